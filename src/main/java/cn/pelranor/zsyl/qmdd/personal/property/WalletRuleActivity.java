/*
 * A wallet rules page backed by a WebView. onCreate shows a wait dialog and starts a thread
 * running idleTask. messageHandler reacts to message codes. Code 0 configures the WebView and
 * loads `url`, code 1 shows a link-failure toast and code 2 shows the string in the message as a
 * toast. Every message first logs its code and dismisses the wait dialog.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;

public class WalletRuleActivity extends MyBaseActivity {

    private final String tag = "WalletRuleActivity";
    String url;
    WebView webView;
    Thread loadThread;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_about);

        // The header's more button is hidden on this page.
        Button button = (Button) findViewById(R.id.more);
        button.setVisibility(View.GONE);

        TextView title_view = (TextView) findViewById(androidx.media.R.id.title);
        title_view.setText(R.string.center_wallet_rule);

        webView = (WebView) findViewById(R.id.about_web);
        dialog = DialogUtil.showWaitDialog(this);

        // idleTask's body is empty, so the thread ends at once.
        loadThread = new Thread(idleTask);
        loadThread.start();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clears the WebView's displayed content when the screen is destroyed.
        webView.clearView();
    }

    public Runnable idleTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // Logs each message code with the page tag before handling it.
            AppState.logEvent(tag, message.what + "   page=WalletRuleActivity");

            // Any message, including an error, ends the wait dialog.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            try {
                switch (message.what) {
                    case 0:
                        // JavaScript is on, caching is off, the zoom controls are hidden and the
                        // layout is single-column before the page is loaded with a referer.
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setSavePassword(false);
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        webView.setHorizontalScrollBarEnabled(true);
                        webView.setHorizontalScrollbarOverlay(true);
                        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                        WebViewUtils.loadUrlWithReferer( WalletRuleActivity.this, webView, url);
                        break;
                    case 1:
                        DateTimeUtils.showErrorToast(WalletRuleActivity.this,
                                getString(R.string.link_failure));
                        break;
                    case 2:
                        // Code 2 expects a String in obj; any other type throws and is caught
                        // below.
                        DateTimeUtils.showToastText(WalletRuleActivity.this, (String) message.obj);
                        break;
                }
                super.handleMessage(message);
            } catch (Exception e) {
                return;
            }
        }
    };
}
