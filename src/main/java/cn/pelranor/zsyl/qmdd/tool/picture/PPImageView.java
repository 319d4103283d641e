package cn.pelranor.zsyl.qmdd.tool.picture;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture under the crop frame: drawn through its image matrix, which the crop screen zooms,
 * moves and scrolls back so the picture keeps covering the crop band (b_height high) and the
 * view's width.
 */
public class PPImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private int imageWidth;
    private int imageHeight;
    private int bHeight;

    public PPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /** The height of the crop band that the picture has to cover. */
    public void setB_height(int height) {
        bHeight = height;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        imageWidth = bitmap == null ? 0 : bitmap.getWidth();
        imageHeight = bitmap == null ? 0 : bitmap.getHeight();
        if (imageWidth > 0 && imageHeight > 0) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
            // Covers the view width and the crop band, centred.
            float scale = Math.max((float) width / imageWidth, (float) bHeight / imageHeight);
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((width - imageWidth * scale) / 2, (height - imageHeight * scale) / 2);
            setImageMatrix(matrix);
        }
    }

    public float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Scales the picture to scale, keeping the point (centerX, centerY) in place. */
    public void zoomTo(float scale, float centerX, float centerY) {
        float current = getScale();
        if (current <= 0) return;
        float factor = scale / current;
        matrix.postScale(factor, factor, centerX, centerY);
        setImageMatrix(matrix);
    }

    public void moveBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    public void animateScrollX(float dx, float durationMs) {
        animateBy(dx, 0, durationMs);
    }

    public void animateScrollY(float dy, float durationMs) {
        animateBy(0, dy, durationMs);
    }

    private void animateBy(final float dx, final float dy, float durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                moveBy(dx * (fraction - done), dy * (fraction - done));
                done = fraction;
            }
        });
        animator.start();
    }
}
