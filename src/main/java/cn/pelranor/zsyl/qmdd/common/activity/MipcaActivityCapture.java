/*
 * Shows a QR-code scanning screen whose camera preview fills ScreenConfig's full screen size, with
 * a title from the caller and an album button for picking a picture instead. A picture path
 * returned by ShowImageActivity is passed to scanImage while a timed wait dialog is shown. Text
 * handed to showResult opens QrResultActivity with it as the "result" extra, and error messages
 * become toasts. Every screen opened from here slides in from the left, and closing slides this
 * screen out to the right.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.zxing.CaptureBaseActivity;

import camera.CameraManager;
import camera.ScreenConfig;

/**
 * 二维码扫描界面，也可以从相册选取图片进行识别。
 */
public class MipcaActivityCapture extends CaptureBaseActivity {

    private final String tag2 = MipcaActivityCapture.class.getSimpleName();

    @Override
    public void showMessage(String message) {
        DateTimeUtils.showErrorToast(this, message);
    }

    /**
     * Handles only the back and album buttons; clicks on any other view id do nothing.
     */
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.more://从相册中拿图片
                Intent intent = new Intent(this, ShowImageActivity.class);
                intent.putExtra("page", 1);
                intent.putExtra("original", 1);
                // requestCode is this class's field, 100, which onActivityResult matches when the
                // picture list comes back.
                startActivityForResult(intent, requestCode);
                break;
        }
    }

    @Override
    public void onOtherMessage(Message msg) {
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // The "back" extra is read again for a reused instance: 1 gives true, while a missing
        // extra or any other value gives false.
        returnResult = newIntent.getIntExtra("back", 0) == 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Same rule as onNewIntent: the screen reports a result only when the caller passed
        // back=1.
        returnResult = getIntent().getIntExtra("back", 0) == 1;
        Button button = findViewById(R.id.more);
        button.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        button.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        button.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        button.setPadding(15, 10, 15, 10);
        button.setText(cn.pelranor.zsyl.qmdd.zxing.R.string.album);
        button.setVisibility(View.VISIBLE);
        TextView title = findViewById(androidx.media.R.id.title);
        String t = getIntent().getStringExtra("title");
        // A missing "title" extra falls back to the default scan title string.
        if (t == null) t = getString(cn.pelranor.zsyl.qmdd.zxing.R.string.main_home_menu_ewm_title);
        title.setText(t);
        SurfaceView preview_view = findViewById(cn.pelranor.zsyl.qmdd.zxing.R.id.preview_view);
        // The preview surface is sized in pixels to the screen size held by ScreenConfig.
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        preview_view.setLayoutParams(cp);
        surfaceHolder = preview_view.getHolder();
        viewfinderView = findViewById(cn.pelranor.zsyl.qmdd.zxing.R.id.viewfinder_view);
        TextView hsv = findViewById(R.id.notify);
        // The hint text's top padding is computed by CameraManager from the same screen width and
        // height used for the preview.
        hsv.setPadding(0, CameraManager.get().getHintTopPadding(ScreenConfig.screenWidth, ScreenConfig.screenHeight), 0, 0);
    }

    final int requestCode = 100;

    @Override
    public void showResult(String t) {
        Intent intent = new Intent(this, QrResultActivity.class);
        intent.putExtra("result", t);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int rc, int rr, Intent data) {
        super.onActivityResult(rc, rr, data);
        // Any result other than RESULT_OK is ignored, whichever request it answers.
        if (rr != RESULT_OK) return;
        // The picture must come back for request 100 as a non-empty "pic" list whose first path is
        // non-empty; only that first path is scanned.
        if (rc == requestCode && data != null && data.getStringArrayListExtra("pic") != null && data.getStringArrayListExtra("pic").size() > 0
                && data.getStringArrayListExtra("pic").get(0).length() > 0) {
            // Any earlier wait dialog is dismissed first so only one is kept in progressDialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = DialogUtil.showTimedWaitDialog(this, getString(cn.pelranor.zsyl.qmdd.zxing.R.string.loading_now), false);
            scanImage(data.getStringArrayListExtra("pic").get(0));
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none_to, R.anim.push_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        ActivityOptions options = ActivityOptions.makeCustomAnimation(
                this, R.anim.push_left_in, R.anim.push_left_out);
        // The slide animation goes into the options Bundle of the two-argument overload.
        startActivity(intent, options.toBundle());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ActivityOptions options = ActivityOptions.makeCustomAnimation(
                this, R.anim.push_left_in, R.anim.push_left_out);
        startActivityForResult(intent, requestCode, options.toBundle());
    }
}
