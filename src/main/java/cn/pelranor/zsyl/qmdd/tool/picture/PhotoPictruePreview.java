/*
 * Shows one picture, passed as the "path" extra, as a full-width cropped preview, and processes it
 * on a background thread behind a progress dialog when the confirm button is tapped. loadTask runs
 * EditMoodBgThread with the activity's handler. The handler's message 0 closes the dialog and then
 * either returns RESULT_OK and finishes or shows a failure toast. imagePaths is handed to the
 * image cache while loading and again in onDestroy to recycle those bitmaps, after the dialog is
 * dismissed and before pending handler messages are dropped.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.xq.EditMoodBgThread;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class PhotoPictruePreview extends MyBaseActivity {

    private final String logTag = PhotoPictruePreview.class.getSimpleName();

    ImageView previewImage;   //图像预览
    ImageView myIcon;   //正方形图像预览

    String imagePath = ""; //图像路径
    ArrayList<String> imagePaths = new ArrayList<String>();

    private Dialog progressDialog;

    Thread loadThread; //启动线程
    
    private Runnable loadTask = new Runnable() {     //上传任务
        @Override
        public void run(){  //图像处理线程
            // run() is called directly, so the work executes on loadThread itself, and the field
            // is cleared only after it returns.
            new EditMoodBgThread(imagePath, handler, 0).run();
            loadThread = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState);
        setContentView(R.layout.xqphoto_pic_preview);

        imagePath = getIntent().getStringExtra("path");

        TextView tv_title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        tv_title.setText(getString(R.string.scan_album_cover));

        Button mLog = (Button) findViewById(R.id.more);
        mLog.setText(R.string.ok_btn);
        mLog.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        mLog.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        mLog.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        mLog.setPadding(15, 10, 15, 10);
        mLog.setVisibility(View.VISIBLE);

        previewImage = (ImageView)findViewById(R.id.pic_preview);
        myIcon = (ImageView) findViewById(R.id.my_icon);
        // The square icon view is hidden, yet onResume still loads the user icon into it.
        myIcon.setVisibility(View.GONE);
        // Height scales the screen width by baseWidth/baseHeight. The float cast stops the product
        // from being truncated before dividing; e.g. baseWidth 4, baseHeight 3 and screenWidth
        // 1080 give 1440.
        int imgH = (int)((float)AppState.baseWidth * AppState.screenWidth / AppState.baseHeight); //图像预览高度
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgH);
        previewImage.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loaded in onResume, so the preview is drawn again each time the activity returns to the
        // foreground; imagePaths is the same list later passed to recycleBitmaps.
        ImageCache.showCropped(imagePaths, previewImage, imagePath, AppState.screenWidth,0);

        // 71 dp converted to pixels; at screenScale 3.0 this is 213.
        int dp71 = (int)(71 * AppState.screenScale); //71dp
        ImageCache.loadCoverWithStyle(imagePaths, AppState.userIcon, null, myIcon,
                dp71, dp71, 2, true, -1);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so no dialog stays attached to the finishing activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
        ImageCache.recycleBitmaps(imagePaths);
        // Drops queued results so handleMessage does not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void LoginClick(View v) { //界面点击操作事件
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // An earlier dialog is closed before the field is overwritten, since after that it
                // could no longer be dismissed.
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = DialogUtil.showProgressDialog(PhotoPictruePreview.this, getString(R.string.upload_please));
                loadThread = new Thread(loadTask);
                loadThread.start();
                break;
        }
    }

    //界面消息处理
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                AppState.logEvent(logTag, logTag + " msg-> " + msg.what);
                switch (msg.what) {
                    case 0: //更换相册封面
                        if (progressDialog != null) progressDialog.dismiss();
                        // Success only when arg2 is 1 and arg1 is 0; any other pair shows the
                        // failure toast and leaves the screen open so the button can be pressed
                        // again.
                        if (msg.arg2 == 1 && msg.arg1 == 0) {
                            PhotoPictruePreview.this.setResult(RESULT_OK);
                            finish();
                        }
                        else {
                            DateTimeUtils.showToastObject(PhotoPictruePreview.this,
                                    PhotoPictruePreview.this.getString(R.string.change_album_cover_failure));
                        }
                        break;
                }
                super.handleMessage(msg);
            }
            catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

}
