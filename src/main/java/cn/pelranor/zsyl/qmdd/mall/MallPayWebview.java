/*
 * Hosts a WebView that opens a payment page and turns the page's navigation into a payment result
 * for the calling screen. When the "post" extra is 2, the "gethttp" string is loaded directly as a
 * URL. Otherwise that string is POSTed as the body to ApiUrls.getPayUrl(). The WebViewClient
 * inspects every navigation. Known result URLs and an encoded result string set
 * PayState.payInProgress, then either finish with RESULT_OK or show a toast and finish. Wallet or
 * bank scheme links go to external apps, and every other link loads in place. handleCustomMessage
 * applies the same success and failure handling to messages 0 and 1.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyWebChromeClient;

import app.api.ApiUrls;
import app.pay.PayState;
import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.TextHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MallPayWebview extends NetworkTipsBaseActivity{
	WebView webView;
	String payUrl;
	String currentUrl;
	WebViewClient webViewClient;
	private final String TAG = MallPayWebview.class.getSimpleName();
	boolean sessionFlag = false;
	/**
	 * Counts in-page navigations made through shouldOverrideUrlLoading; loginRedirectIndex stores
	 * the count at which a cashier login page was last loaded.
	 */
	int navCount = 0;
	int loginRedirectIndex = 0;
	int postMode = 0;// 2=直接url访问，其他为post
	/**
	 * Lets onProgressChanged switch to the content state only once per load cycle; onRetry sets it
	 * back to true.
	 */
	boolean firstLoad = true;

	/**
	 * Message 0 means success and 1 means failure; any other value is only logged.
	 */
	@Override
	public void handleCustomMessage(Message msg) {
		AppState.logEvent(TAG, msg.what + "   page=" + TAG);
		switch (msg.what) {
		case 0:
			PayState.payInProgress = true;
			setResult(RESULT_OK);
			finish();
			break;
		case 1:
			PayState.payInProgress = false;
			DateTimeUtils.showToastText(this,
					getString(R.string.payment_failure));
			finish();
			break;
		}
	}

	@Override
	public void onRetry() {
		// Shows the wait dialog and state 2 again, and resets firstLoad so the next completed load
		// shows content; reload repeats the last request, which may be the initial POST.
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		showStateWithMessage(2, "");
		firstLoad = true;
		webView.reload();
	}

	private void loadPaymentPage() {
		if (postMode == 2) {
			// 直接url访问模式
			loadDirectUrl();
		} else {
			// In POST mode, payUrl holds the request body rather than a URL, and it is sent UTF-8
			// encoded.
			String urlString = ApiUrls.getPayUrl();
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setSavePassword(false);// 不保存密码
			webView.getSettings().setDatabaseEnabled(false);

			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示
			// A scale of 0 leaves the initial zoom to the WebView default.
			webView.setInitialScale(0);
			try {
				webView.postUrl(urlString, payUrl.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadDirectUrl() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setUseWideViewPort(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示
		webView.setInitialScale(0);
		// In direct mode, payUrl is used as the address itself.
		webView.loadUrl(payUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.event_webview);
		AppState.activityStack.add(this);
		AppState.currentPageTag = TAG;// 全局化当前页面
		PayState.payWebviewOpened = true;// 表示当前pay页面已经显示

		Intent intent = getIntent();
		// A missing "post" extra gives 0, which selects the POST path.
		postMode = intent.getIntExtra("post", 0);
		payUrl = intent.getStringExtra("gethttp");
		// currentUrl starts as the pay endpoint and afterwards tracks the last URL loaded in
		// place.
		currentUrl = ApiUrls.getPayUrl();
		dialog = DialogUtil.showWaitDialog(this);
		// 启动WebView
		webView = (WebView) findViewById(R.id.about_web);

		MyWebChromeClient mwcc = new MyWebChromeClient(this) {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress dismisses the wait dialog; the first time it happens after
				// creation or retry, the page content is shown.
				if (newProgress == 100) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					if (firstLoad) {
						showState(0);// 显示正常数据
						firstLoad = false;
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};

		webView.setWebChromeClient(mwcc);
		webViewClient = new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Every error reported through this callback goes to closeActivity(false); no
				// retry is attempted here.
				closeActivity(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppState.logEvent(TAG, "page=pay shouldOverrideUrlLoading="
						+ url);
				// The checks run in order: exact failure URL, exact success URL, an encoded result
				// inside the URL, the exact price-change URL, external schemes, and finally a
				// normal load.
				if (url.equals(ApiUrls
						.getGfResourceUrl(R.string.pay_web_result_fail))) {
					// 支付失败
					PayState.payInProgress = false;
					AppState.logEvent(TAG,
							"page=pay shouldOverrideUrlLoading pay_fail");
					DateTimeUtils.showToastText(MallPayWebview.this,
							getString(R.string.payment_failure));
					finish();
				} else if (url.equals(ApiUrls
						.getGfResourceUrl(R.string.pay_web_result_success))) {
					// 支付成功
					PayState.payInProgress = true;
					AppState.logEvent(TAG,
							"page=pay shouldOverrideUrlLoading pay_ok");
					setResult(RESULT_OK);
					finish();
				} else if (url.indexOf(DateTimeUtils.getCurrentContext()
						.getString(R.string.pay_web_result_success)) > 0) {
					// 解析返回的支付结果
					String paydata = url
							.substring(
									url.indexOf(DateTimeUtils
											.getCurrentContext()
											.getString(
													R.string.pay_web_result_success_check))
											+ DateTimeUtils
													.getCurrentContext()
													.getString(
															R.string.pay_web_result_success_check)
													.length(), url.length());
					PayState.payInProgress = true;
					// The tail is Base64-decoded and parsed as a query string. A missing or
					// non-numeric "error" becomes -1 and so falls into the generic failure branch;
					// 0 is success and 2 is a price change.
					Map<?, ?> dataMap = TextHelper
							.parseQueryString(Base64Codec.decode(paydata));
					int errCode = FormatUtils.parseIntOrDefault(
							(String) dataMap.get("error"), -1);
					AppState.logEvent(TAG,
							"page=pay shouldOverrideUrlLoading pay_err="
									+ errCode);
					if (errCode == 0) {
						PayState.payInProgress = true;
						setResult(RESULT_OK);
						finish();
					} else if (errCode == 2) {
						PayState.payInProgress = false;
						DateTimeUtils.showToastText(MallPayWebview.this,
								getString(R.string.payment_price_changes));
						finish();
					} else {
						PayState.payInProgress = false;
						DateTimeUtils.showToastText(MallPayWebview.this,
								getString(R.string.payment_failure));
						finish();
					}
				} else if (url.equals(ApiUrls
						.getGfResourceUrl(R.string.pay_web_price_change))) {
					// 价格变动
					PayState.payInProgress = false;
					DateTimeUtils.showToastText(MallPayWebview.this,
							getString(R.string.payment_price_changes));
					finish();
				} else if (url.contains("alipays://platformapi")
						|| url.contains("upwrp://")) {
					// 支付宝或银联: handed to the wallet or bank app that the scheme opens
					try {
						// If no installed app handles the scheme, the exception is caught and the
						// WebView stays on the current page.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// 请求普通url
					webView.loadUrl(url);
					currentUrl = url;
					navCount++;
					// Both tests see the same URL, because currentUrl was just set to url.
					if ((url.indexOf("wapcashier_confirm_login.htm") != -1)
							|| (currentUrl.indexOf("wapcashier_login.htm") != -1)) {
						loginRedirectIndex = navCount;
					}
				}
				// Returning true stops the WebView from loading anything by itself; in-page
				// navigation happens only through the explicit loadUrl above.
				return true;
			}

		};
		webView.setWebViewClient(webViewClient);
		loadPaymentPage();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Loading is stopped, and history, form data and cached files are wiped, so the payment
		// pages do not persist after exit.
		webView.stopLoading();
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		webView.clearAnimation();
		webView.clearView();
		AppState.activityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never leaves directly. OK in the dialog clears payInProgress and finishes, the
		// other button only closes the dialog, and returning true skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = DialogUtil.showNormalDialog(this,
					getString(R.string.order_pay_close), "",
					getString(R.string.ok_btn), getString(R.string.back_btn),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							PayState.payInProgress = false;
							finish();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			return true;
		} else {
			// For any other key, the inherited backKeyEnabled flag is cleared before the default
			// handling runs.
			backKeyEnabled = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The global page tag is restored on resume because other screens overwrite it.
		AppState.currentPageTag = TAG;
	}
}
