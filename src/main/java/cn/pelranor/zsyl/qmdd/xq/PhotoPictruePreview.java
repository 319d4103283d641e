/*
 * Shows the image whose path arrives in the "path" extra as a preview sized to the design aspect
 * ratio and, when the header's right button is tapped, uploads it on a background thread. onCreate
 * sizes the preview and onResume loads the cropped image and the user icon through ImageCache,
 * passing the pictures list that onDestroy later hands to ImageCache.recycleBitmaps. The upload
 * thread replies to handler with what 0, which dismisses the wait dialog, clears uploadThread, and
 * either finishes with RESULT_OK or shows a failure toast.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.ui.list.DesignSize;
import app.xq.EditMoodBgThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class PhotoPictruePreview extends MyBaseActivity {
    /**
     * Used as the log tag and message prefix when handler logs each incoming message.
     */
    private final String tag = PhotoPictruePreview.class.getSimpleName();
    String imagePath = "";
    ImageView picPreview;
    ImageView myIcon;
    ArrayList pictures = new ArrayList();
    Thread uploadThread;
    private Dialog progressDialog;

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // An earlier dialog is dismissed before the field is overwritten, so it is not
                // left on screen with no reference to close it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = DialogUtil.showWaitDialogWithMessage(this, this
                        .getString(R.string.upload_please));
                // The 0 passed here is the what value that handler.handleMessage switches on to
                // recognise the upload reply.
                uploadThread = new EditMoodBgThread(imagePath, handler, 0);
                uploadThread.start();
                break;
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.xqphoto_pic_preview);
        imagePath = getIntent().getStringExtra("path");
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.scan_album_cover));
        Button more = (Button) findViewById(R.id.more);
        more.setText(R.string.ok_btn);
        more.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        more.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        more.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        more.setPadding(15, 10, 15, 10);
        more.setVisibility(View.VISIBLE);

        picPreview = (ImageView) findViewById(R.id.pic_preview);
        myIcon = (ImageView) findViewById(R.id.my_icon);
        myIcon.setVisibility(View.GONE);
        // 按设计稿宽高比计算预览图高度
        int height = (int) ((float) DesignSize.DESIGN_HEIGHT * AppState.screenWidth / DesignSize.DESIGN_WIDTH);
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        picPreview.setLayoutParams(para);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
        ImageCache.recycleBitmaps(pictures);
        // Pending messages are dropped so an upload reply arriving after destruction is not
        // handled against a finished activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageCache.showCropped(pictures, picPreview, imagePath, AppState.screenWidth, 0);
        // The icon is a square of 71 design units scaled to pixels, e.g. a screenScale of 3.0
        // gives 213 by 213.
        int size = (int) (71*AppState.screenScale);
        ImageCache.loadCoverWithStyle(pictures, AppState.userIcon, null, myIcon, size, size, 2, true, -1);
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                AppState.logEvent(tag, tag + " msg-> " + message.what);
                switch (message.what) {
                    case 0:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        uploadThread = null;
                        // Success needs both arg2 == 1 and arg1 == 0; any other combination keeps
                        // the activity open and shows the failure toast.
                        if (message.arg2 == 1 && message.arg1 == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            DateTimeUtils.showToastText(PhotoPictruePreview.this, getString(R.string.change_album_cover_failure));
                        }
                    break;
                }
                // Any exception raised while handling a message is printed and swallowed here, so
                // the handler keeps running.
                super.handleMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
