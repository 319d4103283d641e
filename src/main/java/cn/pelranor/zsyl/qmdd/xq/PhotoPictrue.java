/*
 * Lets the user change an album cover by taking a photo or picking one from the gallery. Both
 * sources lead to a crop screen sized to DesignSize, and the cut image path then goes to
 * PhotoPictruePreview. When the preview returns OK, this activity returns OK to its caller and
 * closes. Any step that returns without RESULT_OK stops the chain, and nothing is sent back.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.ui.list.DesignSize;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.CamerapActivty;
import cn.pelranor.zsyl.qmdd.tool.picture.PictrueShotActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * 更换相册封面（拍照、相册）
 */
public class PhotoPictrue extends MyBaseActivity {
    /**
     * Used as the log tag and message prefix in the handler.
     */
    private final String tag = PhotoPictrue.class.getSimpleName();

    @Override
    public void LoginClick(View v) {
        int View_Id = v.getId();
        switch (View_Id) {
            case R.id.back:
                finishActivity();
                break;
            case R.id.to_camera:
                // Request code 1004 routes the camera's photo path to the crop step.
                startActivityForResult(new Intent(this, CamerapActivty.class), 1004);
                break;
            case R.id.to_pictrue:
                // Request code 1003 routes the gallery pick to the crop step.
                Intent i = new Intent(this, ShowImageActivity.class);
                i.putExtra("page", 1);
                i.putExtra("original", 1);
                startActivityForResult(i, 1003);
                break;
        }
    }

    String picPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xq_photo_pictrue);

        TextView title = findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.change_album_cover));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Checked before the null-data test because the preview's answer needs no extras. A
        // successful preview is what ends this screen with RESULT_OK.
        if (requestCode == 1021) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (data == null) return;
        String file_path = "";
        switch (requestCode) {
            // Only the first selected path is used, and only when the "pic" list is present and
            // non-empty and its first entry is non-empty; otherwise nothing happens.
            case 1003:
                //从相册选择
                if (data.getStringArrayListExtra("pic") != null && data.getStringArrayListExtra("pic").size() > 0 && data.getStringArrayListExtra("pic").get(0).length() > 0) {
                    ArrayList<String> selectedP = data.getStringArrayListExtra("pic");
                    Intent i = new Intent(this, PictrueShotActivity.class);
                    i.putExtra("pic", selectedP.get(0));
                    // Both sources crop to the same DesignSize width and height and use the same
                    // title, so camera and gallery pictures go through one identical crop setup.
                    i.putExtra("shot_w", DesignSize.DESIGN_WIDTH);
                    i.putExtra("shot_h", DesignSize.DESIGN_HEIGHT);
                    i.putExtra("shot_show", 1);
                    i.putExtra("title", getString(R.string.crowd_bg_change));
                    startActivityForResult(i, 1005);
                }
                break;
            case 1004:
                //拍照

                file_path = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                // A missing path becomes an empty string, and a path that is blank after trimming
                // is ignored.
                if (file_path.trim().length() > 0) {
                    Intent i = new Intent(this, PictrueShotActivity.class);
                    i.putExtra("pic", file_path);
                    i.putExtra("shot_w", DesignSize.DESIGN_WIDTH);
                    i.putExtra("shot_h", DesignSize.DESIGN_HEIGHT);
                    i.putExtra("shot_show", 1);
                    i.putExtra("title", getString(R.string.crowd_bg_change));
                    startActivityForResult(i, 1005);
                }
                break;
            case 1005:
                // 裁剪图片
                String path = FormatUtils.nullToEmpty(data.getStringExtra("pic_cut"));
                // The cut path is passed on as given, or empty if "pic_cut" was missing, and the
                // preview's answer comes back as request 1021.
                Intent i = new Intent(this, PhotoPictruePreview.class);
                i.putExtra("path", path);
                startActivityForResult(i, 1021);
                break;
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the activity. Every message is logged: message 0 shows its String obj as an
     * error toast, 1 does nothing, and 2 shows the cover-change failure text. Any exception, such
     * as obj not being a String, is caught and printed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                AppState.logEvent(tag, tag + " mag-> " + msg.what);
                switch (msg.what) {
                    case 0:
                        DateTimeUtils.showErrorToast(PhotoPictrue.this, (String) msg.obj);
                        break;
                    case 1:
                        break;
                    case 2:// 更换封面失败
                        DateTimeUtils.showErrorToast(PhotoPictrue.this, getString(R.string.change_album_cover_failure));
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
