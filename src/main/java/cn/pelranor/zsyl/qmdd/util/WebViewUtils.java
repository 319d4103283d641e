package cn.pelranor.zsyl.qmdd.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.api.ApiUrls;

import app.text.FormatUtils;
import app.text.TextHelper;

import java.util.HashMap;

/**
 * App WebView 辅助函数:轻量级封装
 */
public abstract class WebViewUtils {

	/**
	 * Loads encoded HTML content into the provided web view.
	 * 加载html文本内容
	 *
	 * @param context the context to use.
	 * @param wv      the web view to load the content into.
	 * @param content the html content to load.
	 */
	public static void loadHtmlContent(Context context, WebView wv, String content) {
		wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		ApiUrls.syncRefererUrl();
		content = FormatUtils.wrapHtml(content);
		content = TextHelper.encodeBase64String(content);
		wv.loadData(content, "text/html; charset=utf-8", "base64");
	}

	/**
	 * Loads a url with a Referer header, or the text as html content when it is not a url.
	 * 加载带Referer的url
	 */
	public static void loadUrlWithReferer(Activity context, WebView wv, String url) {
		if (wv != null) {
			if (context != null) {
				String bz = url.toLowerCase();
				if (bz.indexOf("http") != 0) {
					WebViewUtils.loadHtmlContent(context, wv, url);
				} else {
					HashMap<String, String> header = new HashMap<String, String>();
					String referer = ApiUrls.syncRefererUrl();

					String systemVersions = Build.VERSION.RELEASE;
					if ("4.4.3".equals(systemVersions) || "4.4.4".equals(systemVersions)) {
						header.put("Referer ", referer);
					} else {
						header.put("Referer", "upgrade-insecure-requests");
					}
					header.put("Referer", referer);
					wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
					wv.loadUrl(url, header);
				}
			}
		}

	}
}
