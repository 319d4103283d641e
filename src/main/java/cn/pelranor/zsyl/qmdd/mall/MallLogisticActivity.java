/*
 * Loads and shows the shipping status of one mall order. onCreate reads the order number and id
 * from the intent into the shared `logisticInfo` and builds the views. It then calls onRetry,
 * which shows a wait dialog and starts a `MallLogisticsLoader` thread. The loader fills
 * `logisticInfo` and replies through the handler with `what` 0. handleCustomMessage then either
 * fills the text views and loads the tracking page into the WebView, or shows the "no detail"
 * state. `initViews` must run before `onRetry`, because the reply writes to views that `initViews`
 * looks up.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.mall.loader.MallLogisticsLoader;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;
import cn.pelranor.zsyl.qmdd.bean.MallLogisticInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyWebChromeClient;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;

public class MallLogisticActivity extends NetworkTipsBaseActivity {
    /**
     * Set by onRetry and cleared when the `what` 0 reply arrives, so it is non-null only while a
     * load is running.
     */
    Thread logisticThread;
    TextView orderNumberView;
    TextView companyView;
    TextView stateView;
    WebView webView;
    WebViewClient webViewClient;
    /**
     * Shared with the loader thread: onCreate writes the order keys, the loader fills the
     * logistics fields, and fillLogisticInfo reads them.
     */
    MallLogisticInfo logisticInfo = new MallLogisticInfo();

    private void initViews() {
        this.orderNumberView = (TextView) findViewById(R.id.mall_logistic_order);
        this.companyView = (TextView) findViewById(R.id.mall_logistic_company);
        this.stateView = (TextView) findViewById(R.id.mall_logistic_state);
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.setWebChromeClient(new MyWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Dialog dialog = MallLogisticActivity.this.dialog;
                // The wait dialog from onRetry may still be up while the tracking page loads, so
                // it is closed once page progress passes 90 percent.
                if (dialog != null && newProgress > 90) {
                    dialog.dismiss();
                }
            }
        });
        this.webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page is reloaded through WebViewUtils with a
                // referer. Returning true stops the WebView from also loading the URL on its own.
                WebViewUtils.loadUrlWithReferer(MallLogisticActivity.this, MallLogisticActivity.this.webView, url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        };
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so the tracking page is always fetched fresh.
        this.webView.getSettings().setCacheMode(2);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setScrollBarStyle(0);
    }

    private void fillLogisticInfo() {
        // An empty tracking number means the order has no shipment yet: the "none" state is shown,
        // the text views stay blank and no page is loaded.
        if (this.logisticInfo.logistics_number.length() == 0) {
            showStateWithTextRes(2, R.string.mall_logistic_detail_none);
            return;
        }
        this.stateView.setText(this.logisticInfo.logistics_state_name);
        this.companyView.setText(this.logisticInfo.logistics_name);
        this.orderNumberView.setText(this.logisticInfo.logistics_number);
        this.webView.loadUrl(this.logisticInfo.logistics_url);
    }

    @Override
    public void LoginClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void handleCustomMessage(Message message) {
        // `what` 0 is the code onRetry hands to the loader. `arg1` 0 means success, and any other
        // value shows the "no detail" state.
        if (message.what == 0) {
            Dialog dialog = this.dialog;
            if (dialog != null) {
                dialog.dismiss();
                this.dialog = null;
            }
            if (message.arg1 == 0) {
                showStateWithMessage(0, "");
                fillLogisticInfo();
            } else {
                showStateWithTextRes(2, R.string.mall_logistic_detail_none);
            }
            this.logisticThread = null;
        }
    }

    @Override
    public void onRetry() {
        // Any earlier dialog is dismissed first, so only one dialog is referenced by the `dialog`
        // field at a time.
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
            this.dialog = null;
        }
        this.dialog = DialogUtil.showWaitDialog(this);
        this.logisticThread = new MallLogisticsLoader(this.logisticInfo, this.handler, 0);
        this.logisticThread.start();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.mall_order_logistic);
        Intent intent = getIntent();
        this.logisticInfo.order_num = intent.getStringExtra("order_num");
        this.logisticInfo.order_id = intent.getStringExtra("order_id");
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.mall_order_logistics_title);
        // The screen is put into state 2 before the load starts. The reply then switches it to 0
        // on success, or to the "no detail" text on failure.
        showStateWithMessage(2, "");
        initViews();
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
