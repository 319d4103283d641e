/*
 * Shows an agreement page in a WebView and lets the user accept it. onCreate reads url, state and
 * title from the Intent, shows a wait dialog and calls initWebView, which sets up the read
 * checkbox and loads the page. The chrome client closes the dialog once progress reaches 80, and
 * the web client records load errors in loadFailed so the content state is not shown over an
 * error. The agree button returns RESULT_OK only after the checkbox is ticked; onRetry reloads,
 * and onDestroy tears down the WebView and deletes its cache databases.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppWebViewClient;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyWebChromeClient;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;

import app.api.ClubDataApi;

import app.text.FormatUtils;

/*
 *协议页面
 */
public class AgreementActivity extends NetworkTipsBaseActivity {
    RelativeLayout agreeView;
    TextView titleView;
    /**
     * Set by onReceivedError and cleared by onRetry; while it is true, reaching 80% progress
     * closes the dialog but keeps the error state shown.
     */
    boolean loadFailed = false;

    //组件变量
    public WebView webView;
    String url;
    private LinearLayout readAgreementLayout;//已经详细阅读以上规定

    private ImageView readAgreementIcon;//已经详细阅读以上规定
    /**
     * Whether the read checkbox is ticked; LoginClick ignores the agree button while this is
     * false.
     */
    private boolean agreed = false;
    /**
     * Comes from the "state" extra; 1 hides the agree bar, and any other value, including the
     * default 0, shows it.
     */
    int agreeState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginAllowed = false;
        this.addHeadView(R.layout.header_view_rno);
        this.setContentLayout(R.layout.agreement_layout);

        //初始化头信息
        Intent i = this.getIntent();
        url = i.getStringExtra("url");
        agreeState = i.getIntExtra("state", 0);
        String title = i.getStringExtra("title");
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        // Falls back to the club agreement string when no title extra is given; onReceivedTitle
        // later replaces it with the page's own title when that is non-empty.
        if (FormatUtils.nullToEmpty(title).length() > 0)
            titleView.setText(title);
        else {
            titleView.setText(R.string.settled_in_club_agreement);
        }
        //设置加载对话框，在webView加载失败和加载完成之前一直显示
        dialog = DialogUtil.showWaitDialog(AgreementActivity.this);

        //初始化网页组件
        webView = (WebView) findViewById(R.id.about_web);
        initWebView();
    }

    private void initWebView() {
        showStateWithMessage(2, "");
        Button agreeButton = (Button) findViewById(R.id.agree_btn);
        agreeView = (RelativeLayout) findViewById(R.id.agree_view);
        agreeView.setVisibility(agreeState == 1 ? View.GONE : View.VISIBLE);
        readAgreementLayout = (LinearLayout) findViewById(R.id.read_agreement);
        readAgreementIcon = (ImageView) findViewById(R.id.iv_read_agreement);
        // agreed is always false here because initWebView runs only from onCreate, so the gray
        // styling applies; the click listener then flips the icon and the button styling together.
        if (agreed){
            readAgreementIcon.setBackgroundResource(R.drawable.selected_square_orange_40x40);
            agreeButton.setBackgroundResource(R.drawable.rounded_orange_4dp);
        }else {
            readAgreementIcon.setBackgroundResource(R.drawable.selected_square_gray_40x40);
            agreeButton.setBackgroundResource(R.drawable.rounded_gray_4dp);
        }
        readAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreed) {
                    agreed = true;
                    readAgreementIcon.setBackgroundResource(R.drawable.selected_square_orange_40x40);
                    agreeButton.setBackgroundResource(R.drawable.rounded_orange_4dp);
                } else {
                    agreed = false;
                    readAgreementIcon.setBackgroundResource(R.drawable.selected_square_gray_40x40);
                    agreeButton.setBackgroundResource(R.drawable.rounded_gray_4dp);
                }
            }
        });
        // Both clients are field initializers, so they already exist when onCreate runs.
        webView.setWebChromeClient(chromeClient);//设置网页进度及标题监听
        webView.setWebViewClient(webViewClient);//设置网页跳转监听器
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With no cache, every load, including the one in onRetry, fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);// 不显示缩放按钮
        webSettings.setSavePassword(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条在界面内部右边显示，但不占位
        webViewClient.addAllowedHosts(ClubDataApi.adCache);
        webViewClient.addAllowedUrl(url);
        WebViewUtils.loadUrlWithReferer(this, webView, url);
    }

    //-------------------------------------------------点击事件--------------------------------------------------------
    @Override
    public void LoginClick(View v) {

        switch (v.getId()) {
            case R.id.agree_btn:
                // Returns RESULT_OK with the Intent that started this screen, so the caller gets
                // back its own extras.
                if (agreed) {
                    setResult(RESULT_OK, this.getIntent());
                    finish();
                }
                break;
            case R.id.back:
                closeActivity(false);
                break;
        }
    }

    //-------------------------------------------------以下是网页的监听类--------------------------
    MyWebChromeClient chromeClient = new MyWebChromeClient(this) {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            //在加载完成之前一直等待,加载完成后关闭
            if (progress >= 80) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (!loadFailed)
                    showState(0);
            }
        }

        //设置网页标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles keep the existing header title.
            if (title.length() > 0)
                titleView.setText(title);
        }
    };
    AppWebViewClient webViewClient = new AppWebViewClient() {
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Marks the load as failed so the later progress callback does not switch back to the
            // content state.
            showStateWithMessage(1, "");
            loadFailed = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based variant forwards to the string variant, so both callback paths
            // behave the same.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation inside the page is swallowed, so links in the agreement open
            // nothing; content loads only through loadUrlWithReferer.
            return true;// 拦截页面内的所有跳转
        }
    };

    @Override
    public void handleCustomMessage(Message msg) {

    }

    /**
     * 刷新页面
     */
    @Override
    public void onRetry() {
        //重新加载网页
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // Resets loadFailed before reloading, so a successful retry can show the content again.
        loadFailed = false;
        WebViewUtils.loadUrlWithReferer(this, webView, url);
    }

    /**
     * 页面销毁时释放webView并清除缓存数据库
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The WebView is stopped and cleared, its clients are detached, its databases are deleted,
        // and it loads about:blank before being destroyed; because webView is nulled, nothing can
        // use it after onDestroy.
        webView.onPause();
        webView.stopLoading();
        webView.clearAnimation();
        webView.clearHistory();
        webView.clearFormData();
        webView.removeAllViews();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);// 解除页面跳转监听
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            // A failure to delete the databases is only printed and does not stop the teardown.
            e.printStackTrace();
        }
        webView.loadUrl("about:blank");
        webView.destroy();
        webView = null;
    }

}
