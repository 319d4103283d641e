/*
 * Shows a course explanation in a full-screen WebView. The "url" extra from the launching intent
 * is loaded with a referer, and a wait dialog stays up until progress reaches 100. The WebView is
 * resumed, paused and stopped with the activity and torn down in onDestroy.
 */
package cn.pelranor.zsyl.qmdd.club_course;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyWebChromeClient;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class CourseDetailExplainActivity extends MyBaseActivity {
    WebView webView;
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarColor = R.color.white;
        super.onCreate(savedInstanceState);
        setContentView(cn.pelranor.zsyl.qmdd.activity.R.layout.course_detail_explain);
        // From CourseDetailActivity this holds the course's explain value.
        url = getIntent().getStringExtra("url");
        TextView title = findViewById(androidx.media.R.id.title);
        title.setText(cn.pelranor.zsyl.qmdd.activity.R.string.course_explain_title);

        dialog = DialogUtil.showWaitDialog(CourseDetailExplainActivity.this);

        webView = (WebView)findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.about_web);
        webView.setWebChromeClient(new MyWebChromeClient(this) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can report 100 more than once; the dialog is not cleared, so it may be
                // dismissed repeatedly.
                if (newProgress >= 100) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        webSettings.setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebViewUtils.loadUrlWithReferer(CourseDetailExplainActivity.this
                , webView, url);
    }

    @Override
    protected void onDestroy() {
        // The view is hidden, emptied and destroyed, then nulled so later callbacks can test for
        // it.
        super.onDestroy();
        if(webView != null){
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping pauses the WebView and aborts any load in progress; onResume resumes it.
        webView.onPause();
        webView.stopLoading();
    }

}
