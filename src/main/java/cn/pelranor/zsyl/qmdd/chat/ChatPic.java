/*
 * Previews a picture chosen for a chat before it is sent, and lets the user rotate it or pick
 * whether the original file is sent. onCreate reads the path and preview mode from the intent,
 * onResume loads and scales the picture once into bitmap, and LoginClick handles back, send, edit,
 * rotate and the compress toggle. On send, sendTask runs on a worker thread and picks a path: the
 * original, a saved JPEG of the rotated bitmap, or a compressed copy. It posts that path to
 * handler, which returns it as the activity result and closes. bitmap, rotateCount and
 * compressCheckBox are shared between the click handling and the worker.
 */
package cn.pelranor.zsyl.qmdd.chat;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.graphics.Bitmap;

import app.image.ImageCache;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import imaging.BitmapUtils;
import app.imageload.BitmapCompressor;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

/**
 * 发送图片时，可以预览要发送的图片、旋转图片和压缩图片的页面
 */
public class ChatPic extends MyBaseActivity {
    // 显示压缩提示的文本
    TextView typeText;
    // 需要预览的图片路径
    String picturePath;
    /**
     * Compressed copy of picturePath written to AppState.editedPicturesPath in loadPicture; it
     * goes to the edit screen and is compressed again on send when the picture has not been
     * rotated.
     */
    String cachePath;
    /**
     * Scaled display bitmap; each rotation replaces it and recycles the previous one, and
     * onDestroy recycles it.
     */
    Bitmap bitmap;
    // 旋转图片的视图
    LinearLayout rotateLayout;
    // 是否需要压缩图片
    CheckBox compressCheckBox;
    // 显示图片的视图
    ShowImageViewPager imagePager;
    /**
     * Passed as the format argument so the compress hint shows no file size.
     */
    private final String emptyValue = "";
    /**
     * 0 keeps the send button and bottom bar; any other value hides them, and 2 also loads the
     * picture through ImageCache instead of decoding it here.
     */
    int previewMode = 0;
    /**
     * Number of quarter turns applied to bitmap, kept in 0..3.
     */
    int rotateCount = 0;
    /**
     * Blocks repeated send taps; it is never cleared, since a send ends by closing the activity.
     */
    boolean sending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_pic_view);
        Intent intent = getIntent();
        picturePath = intent.getStringExtra("path");
        previewMode = intent.getIntExtra("preview",0);
        // 显示标题
        TextView end = findViewById(cn.pelranor.zsyl.R.id.title);
        end.setText(getString(R.string.scan));
        // 顶部的发送按钮
        Button rightBtn = findViewById(R.id.more);
        rightBtn.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        rightBtn.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        rightBtn.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        rightBtn.setPadding(15,10,15,10);
        rightBtn.setText(R.string.send_btn);
        rightBtn.setVisibility(View.VISIBLE);
        // 预览图片的视图
        imagePager = findViewById(R.id.pic_select);
        // 底部的操作按钮
        RelativeLayout bottomLayout = findViewById( cn.pelranor.zsyl.R.id.bottom );
        // 显示提示文本
        typeText = findViewById(R.id.pic_type);
        // 是否压缩图片
        compressCheckBox = findViewById( R.id.type_check );
        // In preview-only modes the picture cannot be sent or changed, so the send controls are
        // hidden.
        if (previewMode != 0){
            bottomLayout.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
        }
        // 旋转视图
        rotateLayout = findViewById(R.id.rotate_view);
        // Stays hidden until loadPicture produces a bitmap.
        rotateLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading only while bitmap is null keeps rotations intact when the user returns from
        // another screen such as the editor.
        if (bitmap == null){
            loadPicture(picturePath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmap's pixel memory as soon as the screen goes away.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // 移除未处理的消息
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return; // 如果结果不正确，直接结束本方法
        switch (requestCode) {
            // Result of the ChatPicShot editor; when it reports finish=true, its data is handed
            // unchanged to this activity's caller and this screen closes too.
            case 1005 : {
                if (data != null && data.getBooleanExtra("finish", false)) {
                    setResult(RESULT_OK, data);
                    close();
                }
                break;
            }
        }
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                close();
                break;
            }
            case R.id.more: {
                // The flag is set before the thread starts, so a second tap during the send does
                // nothing.
                if (sending){
                    return;
                }
                sending = true;
                if ( dialog != null ){
                    dialog.dismiss();
                }
                // The wait dialog is dismissed by handler when the worker posts its result.
                dialog = DialogUtil.showWaitDialog(this);
                new Thread(sendTask).start();
                break;
            }
            case R.id.pic_edit : {
                Intent intent = new Intent();
                intent.setClass(this, ChatPicShot.class);
                // The editor gets the compressed copy, not the original file.
                intent.putExtra("path", cachePath);
                ChatPic.this.startActivityForResult(intent,1005);
                break;
            }
            case R.id.rotate_view : {
                if (bitmap == null || bitmap.isRecycled()){
                    return;
                }
                // rotateBitmap recycles the old bitmap, so the field must take the returned one.
                bitmap = rotateBitmap(bitmap, 90);
                imagePager.setImageBitmap(bitmap);
                rotateCount++;
                // Four taps make a full turn, so the count wraps to 0.
                if (rotateCount == 4){
                    rotateCount = 0;
                }
                break;
            }
            case R.id.pic_type_view : {
                // 切换两种状态
                if (compressCheckBox.isChecked()){
                    // Rotation is offered only while a usable bitmap exists.
                    if (bitmap != null && !bitmap.isRecycled()){
                        rotateLayout.setVisibility(View.VISIBLE);
                    }
                    compressCheckBox.setChecked(false);
                    typeText.setText(getString(R.string.chat_more_pic_compress,emptyValue));
                }else {
                    // Undoes the turns because the checked state sends the original file: with
                    // rotateCount 3 it turns (4 - 3) * 90 = 90 degrees more, 360 in all, back to
                    // the file's orientation.
                    if (rotateCount > 0){
                        bitmap = rotateBitmap(bitmap, ( 4 - rotateCount ) * 90);
                        imagePager.setImageBitmap(bitmap);
                        rotateCount = 0;
                    }
                    rotateLayout.setVisibility(View.GONE);
                    compressCheckBox.setChecked(true);
                    // Shows the size of the original file, which is what gets sent in this state.
                    typeText.setText(getString(R.string.chat_more_pic_compress,MediaFileUtils.getFileSizeText(picturePath)));
                }
                break;
            }
        }
    }

    // 事件线程
    public Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            // Sent unchanged when the checkbox is checked.
            String path = picturePath;
            // 首先判断是否需要压缩图片
            if ( !compressCheckBox.isChecked() ){
                // 首先判断是否旋转过图片
                if (rotateCount > 0){
                    // Saves the displayed bitmap, which is the screen-scaled version, so the turns
                    // are kept.
                    path = PictureUtils.saveBitmapJpg(bitmap);
                }else {
                    // Otherwise the cached copy is compressed again into the edited-pictures
                    // directory.
                    path = BitmapCompressor.create(cachePath,AppState.editedPicturesPath).compress();
                    // 压缩失败的话，就用原来的路径
                    if ( path.equals("") ){
                        path = picturePath;
                    }
                }
            }
            // Hands the path to handler so the dialog and the activity result are handled on the
            // handler's thread rather than on the worker.
            Message msg = handler.obtainMessage();//获得Message实例
            msg.what = 0;
            msg.obj = path;
            handler.sendMessage(msg);
        }
    };

    /** 事件处理 */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                AppState.logEvent("", "" + msg.what);
                switch (msg.what) {
                    // The path goes into the extra under the key used here, and the caller must
                    // read it with the same key.
                    case 0 :
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("", (String) msg.obj);
                        setResult(RESULT_OK, intent);
                        close();
                        break;
                    // Messages with what 16 and arg1 10 carry an ImageView in obj and a url in
                    // their data bundle; the bitmap is applied only when the view's tag still
                    // equals that url and the cache holds it.
                    case 16 :
                        if (msg.arg1 == 10) {
                            ImageView imageview = (ImageView)msg.obj;
                            Bundle data = msg.getData();
                            String url = data.getString("url");
                            if (imageview == null || imageview.getTag() == null
                                    || !imageview.getTag().equals(url)
                                    || ImageCache.bitmapCache.get(url) == null)
                                break;
                            if (imageview != null) {
                                imageview.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void loadPicture(String path){
        // Despite its name, this is the available height: screen height minus 75 scaled units,
        // minus 50 more when previewMode is 0 and the bottom bar is visible. With screenHeight
        // 1920 and screenScale 3 it is 1920 - 225 - 150 = 1545.
        int width = AppState.screenHeight - (int)(75 * AppState.screenScale);
        if (previewMode == 0){
            width = width - (int)(50 * AppState.screenScale);
        }
        // 设置图片显示区域
        imagePager.setViewSize(AppState.screenWidth, width, 1);
        // Mode 2 loads straight into imagePager through ImageCache and leaves bitmap null.
        if (previewMode == 2){
            ImageCache.loadLocal( null, MediaFileUtils.getFileName(path), path, AppState.icCachePath, handler, 0, "", imagePager, AppState.screenWidth);
        }else {
            // An invalid path returns early with bitmap still null.
            if ( !MediaFileUtils.isValidPath(path)) return;
            cachePath = BitmapCompressor.create(path,AppState.editedPicturesPath).compress();
            BitmapFactory.Options options = new BitmapFactory.Options();
            //这个isjustdecodebounds很重要
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            AppState.logEvent("","options.outWidth w=h "+options.outWidth+","+options.outHeight);
            // 首先提取图片
            if (options.outWidth != -1 || options.outHeight != -1) {
                Bitmap selfBitmap = BitmapUtils.decodeFileScaled(path, width, 0);
                if ( selfBitmap != null ){
                    // 图片的宽度和高度
                    int w = selfBitmap.getWidth();
                    int h = selfBitmap.getHeight();
                    // 压缩高度显示的比例大小
                    float scaleHeight = (float) width / h;
                    // 压缩宽度显示的比例大小
                    float scaleWidth = (float) AppState.screenWidth / w;
                    // 判断宽和高缩放的比例小的那个缩放，好显示全图
                    if (scaleWidth < scaleHeight){
                        scaleHeight = scaleWidth;
                    }else {
                        scaleWidth = scaleHeight;
                    }
                    // Scales down when either side overflows and scales up small images when the
                    // ratio is above 1; only an image exactly matching the fit, with a ratio of 1,
                    // is used as decoded.
                    if (w > AppState.screenWidth || h > width || scaleWidth > 1) {
                        Matrix matrix = new Matrix();
                        //缩放
                        matrix.setScale(scaleWidth, scaleHeight);
                        AppState.logEvent("",scaleWidth+""+w+","+h);
                        bitmap = Bitmap.createBitmap(selfBitmap, 0, 0, w, h, matrix,true);
                        // The unscaled decode is no longer needed once the scaled copy exists.
                        if (selfBitmap != null && !selfBitmap.isRecycled()){
                            selfBitmap.recycle();
                        }
                    }else {
                        bitmap = selfBitmap;
                    }
                }
            }
            // Rotation controls appear only when a bitmap could be produced.
            if (bitmap != null){
                // 显示旋转视图
                rotateLayout.setVisibility(View.VISIBLE);
                
                // 显示图片到视图
                imagePager.setImageBitmap(bitmap);
            }else {
                // 提示用户图片不可用
                DateTimeUtils.showToastObject( this , getString(R.string.sorry_failed_read_picture) );
                // The screen closes after the toast because there is nothing to preview or send.
                close();
            }
        }
    }

    //将bitmap旋转指定的角度。
    public static Bitmap rotateBitmap(Bitmap bitmap,float num){
        //得到原图的高和宽
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        //创建旋转指定角度的matrix
        Matrix matrix = new Matrix();
        // A 90-degree turn swaps the result's width and height.
        matrix.postRotate(num);
        //根据上面的matrix创建一个新的bitmap。
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true);
        // Recycles the input, so callers must drop their reference to it and use the returned
        // bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return b;
    }

    /**
     * Single exit point used by back, send completion, the editor result and load failure.
     */
    private void close() {
        finish();
    }
}
