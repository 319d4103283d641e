/*
 * Lets the user pan and pinch a picture behind a fixed crop band and saves the part inside the
 * band as a JPEG, returning its path to the caller. onCreate reads the title, picture path, crop
 * size and display mode from the intent. The first window focus with no bitmap loaded computes the
 * band geometry and decodes the picture, touch handling keeps the image covering the band, and the
 * "more" button maps the band back to bitmap pixels and saves the crop. onStop frees the bitmap,
 * so the next focus gain decodes it again.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import imaging.BitmapUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.text.FormatUtils;

/**
 * 图片截取
 *
 */

public class PictrueShotActivity extends MyBaseActivity {
    private final String logTag = PictrueShotActivity.class.getSimpleName();

    private PPImageView photoView; // 图片展示视图
    String picPath = ""; // 图片路径

    Bitmap bitmap = null;
    int shotWidth; // 截图宽度
    int shotHeight; // 截图高度
    PicShotView shotView; // 截图层的视图
    /**
     * 0 makes the preview frame square at full width; any other value uses shot_w by shot_h.
     */
    int showMode = 0; // 截图层显示模式

    /**
     * Finger distance at the first two-finger move of a gesture; 0 means not measured yet.
     */
    float initialDistance; // 缩放间距
    /**
     * Scale when the gesture began; pinch zoom multiplies this rather than the current scale, so
     * zoom follows the total change in finger spread.
     */
    float startScale;
    float lastX;
    float lastY;
    /**
     * Used as a flag: 0 until the first single-finger move records lastX and lastY.
     */
    float dragging;
    private int frameWidth; // 图片显示宽度
    private int frameHeight; // 图片显示高度
    /**
     * Crop band height in screen pixels; frameTop and frameBottom are its vertical bounds inside
     * the frame.
     */
    private int cropHeight;
    private int frameTop;
    private int frameBottom;

    /**
     * Set when back or save starts so repeated taps are ignored; it is reset only when saving
     * fails.
     */
    boolean busy = false;

    // 关闭界面
    private void closeActivity() {
        finish();
    }

    // 加载图片
    private void loadBitmap(String path) {
        // The decode height leaves a margin of 4 * AppState.screenScale pixels below the frame.
        int h = frameHeight - (int) (4 * AppState.screenScale);
        // 加载成一个小图
        bitmap = BitmapUtils.decodeFileScaled(path, frameWidth, h);
        // A failed decode ends the activity with a toast instead of leaving an empty crop screen.
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        } else {
            DateTimeUtils.showToastText(this, this.getString(R.string.sorry_failed_read_picture));
            closeActivity();
        }
    }

    private void clampImagePosition() {
        // h is the scaled image width and h2 the scaled height, which with the matrix translation
        // give the image's on-screen edges.
        float h = photoView.getScale() * photoView.getImageWidth();
        float h2 = photoView.getScale() * photoView.getImageHeight();

        float[] f = new float[9];
        Matrix m = photoView.getImageMatrix();
        m.getValues(f);
        float v_y = f[Matrix.MTRANS_Y];
        float v_b = v_y + h2;

        float r = 200;
        // The image is moved only when both edges sit on the same side of the band: too high
        // slides it down until its bottom meets frameBottom, too low slides it up to frameTop.
        if (v_y < frameTop && v_b < frameBottom) {
            photoView.animateScrollY(frameBottom - v_b, r);
        } else if (v_y > frameTop && v_b > frameBottom) {
            photoView.animateScrollY(frameTop - v_y, r);
        }
        float v_x = f[Matrix.MTRANS_X];
        float v_r = v_x + h;
        // Horizontally the same rule applies, using 0 and frameWidth as the edges.
        if (v_x < 0 && v_r < frameWidth) {
            photoView.animateScrollX((frameWidth - v_r), r);
        } else if (v_x > 0 && v_r > frameWidth) {
            photoView.animateScrollX(-v_x, r);
        }
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back: //返回按钮
                if (busy)
                    return;
                busy = true;

                this.closeActivity();
                break;
            case R.id.more:
                if (busy)
                    return;

                try {
                    busy = true;
                    // 还原成原元素图像
                    float[] f = new float[9];
                    Matrix m = photoView.getImageMatrix();
                    m.getValues(f);
                    float scale = f[Matrix.MSCALE_X];
                    float transX = f[Matrix.MTRANS_X];
                    float transY = f[Matrix.MTRANS_Y];

                    // Undoes the view matrix: a screen point maps to bitmap pixel (screen -
                    // translation) / scale. With scale 2, transX -100 and a frame left of 0, x is
                    // 50, and a frameWidth of 1080 gives width 540.
                    int x = (int) ((shotView.getFrameShow().left - transX) / scale);
                    int y = (int) ((shotView.getFrameShow().top - transY) / scale);
                    int width = (int) (frameWidth / scale);
                    // Square crops reuse the width so both sides come out exactly equal.
                    int height = shotWidth == shotHeight ? width : (int) (cropHeight / scale);
                    Matrix matrix = new Matrix();
                    // Scaling by the same factor makes the saved image as large as the band on
                    // screen, 1080 wide in the example above.
                    matrix.setScale(scale, scale);
                    Bitmap newbitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);

                    // 保存图像
                    picPath = PictureUtils.saveBitmapJpg(newbitmap);

                    Intent intent = getIntent();
                    intent.putExtra("pic_cut", picPath);
                    // -1 is Activity.RESULT_OK; the path travels back in the launching intent
                    // under "pic_cut".
                    setResult(-1, intent); // 返回选择的图片
                    closeActivity();
                } catch (Exception e) {
                    // Any failure, such as a band reaching past the bitmap, which
                    // Bitmap.createBitmap rejects, clears busy so the user can try again.
                    busy = false;
                    DateTimeUtils.showToastText(this, this.getString(R.string.agree_failure_retry));
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xqphoto_pic_shot);

        Intent intent = getIntent();
        String title = FormatUtils.nullToEmpty(intent.getStringExtra("title")); // 标题
        picPath = FormatUtils.nullToEmpty(intent.getStringExtra("pic")); // 图片路径
        // Both crop sizes default to the screen width, giving a square crop.
        shotWidth = intent.getIntExtra("shot_w", AppState.screenWidth); // 截图宽度
        shotHeight = intent.getIntExtra("shot_h", AppState.screenWidth); // 截图高度
        showMode = intent.getIntExtra("shot_show", 0); // 显示模式

        TextView backtext = (TextView) this.findViewById(androidx.media.R.id.title);
        backtext.setText(title);

        // 引索大图
        photoView = (PPImageView) findViewById(R.id.pic_select);

        // 截图框视图
        shotView = (PicShotView) this.findViewById(R.id.shot_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view is cleared before recycling so it no longer holds the recycled bitmap, and the
        // null bitmap makes onWindowFocusChanged load the picture again.
        if (bitmap != null && !bitmap.isRecycled()) {
            photoView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts a fresh pinch baseline and drag, measured from the
                // current scale.
                initialDistance = 0;
                dragging = 0;
                startScale = photoView.getScale();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float distance = (float) Math.sqrt(x * x + y * y);
                    // The first two-finger move only records the distance; later moves zoom by the
                    // ratio, so going from 200 to 300 pixels at startScale 1.5 gives 2.25.
                    if (initialDistance == 0) {
                        initialDistance = distance;
                    } else {
                        // The focus point x + getX(1) works out to getX(0), and likewise for y, so
                        // the zoom pivots on the first pointer.
                        photoView.zoomTo(startScale * (distance / initialDistance), x + event.getX(1), y + event.getY(1));
                        this.clampImagePosition();
                    }

                } else {
                    // The first single-finger move only records the position, so movement is
                    // measured from that event onward.
                    if (dragging == 0) {
                        dragging = 1;
                        lastX = event.getX();
                        lastY = event.getY();
                    } else {
                        float dx = event.getX() - lastX;
                        float dy = event.getY() - lastY;

                        float scaledWidth = photoView.getScale() * photoView.getImageWidth();
                        float scaledHeight = photoView.getScale() * photoView.getImageHeight();

                        float[] f = new float[9];
                        Matrix m = photoView.getImageMatrix();
                        m.getValues(f);
                        float transY = f[Matrix.MTRANS_Y];
                        float transX = f[Matrix.MTRANS_X];

                        int left = (int) transX;
                        int bottom = (int) (transY + scaledHeight);
                        int right = (int) (transX + scaledWidth);
                        int top = (int) transY;

                        // dx is clamped so the left edge stays at or left of 0 and the right edge
                        // at or right of frameWidth. For example, left -20 with dx 50 becomes dx
                        // 20. dy keeps the band covered in the same way.
                        if (left + dx > 0) {
                            dx = -left;
                        } else if (right + dx < frameWidth) {
                            dx = frameWidth - right;
                        }

                        if (top + dy > frameTop) {
                            dy = frameTop - top;
                        } else if (bottom + dy < frameBottom) {
                            dy = frameBottom - bottom;
                        }

                        // lastX and lastY are updated after each move so every event moves the
                        // image by its own delta only.
                        photoView.moveBy(dx, dy);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs only while no bitmap is loaded, so later focus changes neither recompute the
        // geometry nor decode again.
        if (bitmap == null) {
            frameWidth = AppState.screenWidth;
            int oldHeight = frameHeight;
            // The frame spans from shotView's vertical position down to the bottom of the screen.
            frameHeight = AppState.screenHeight - DateTimeUtils.getViewY(shotView); // 图片高度

            if (showMode == 0) {
                shotView.setPreviewSize(frameWidth, frameHeight, frameWidth, frameWidth);
            } else {
                shotView.setPreviewSize(frameWidth, frameHeight, shotWidth, shotHeight);
            }

            // The band keeps the requested aspect at full width: frameWidth 1080 with shot 400 by
            // 300 gives 810, and with frameHeight 1800 frameTop is 495 and frameBottom 1305,
            // centring the band.
            cropHeight = shotWidth == shotHeight ? frameWidth : (int) (((float) shotHeight * (float) frameWidth) / (float) shotWidth);
            frameTop = (frameHeight - cropHeight) / 2;
            frameBottom = frameTop + cropHeight;

            photoView.setB_height(cropHeight);
            // 加载图像
            this.loadBitmap(picPath);

            // shotView is redrawn only when the frame height differs from the previous
            // computation.
            if (oldHeight != frameHeight) {
                shotView.invalidate();
            }
        }
    }
}
