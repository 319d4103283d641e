package cn.pelranor.zsyl.qmdd.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import app.ui2.LinkRouter;

/**
 * WebView的客户端，控制WebView的跳转：只加载绑定的域名，非http链接交给应用内路由或intent处理
 */
public abstract class AppWebViewClient extends WebViewClient {
	// 绑定的域名
	private ArrayList allowedHosts = new ArrayList();
	// 是否禁止加载其它的页面，如果true，只会加载你绑定的域名和资源
	private boolean blockUnlisted = true;

	/**
	 * 把非http的链接作为intent打开
	 */
	private void launchIntentUri(Context context, String url) {
		// Parse failures and intents with no matching activity are only printed; the page stays
		// where it is.
		Intent in = null;
		try {
			in = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			// 不允许网页指定具体的组件
			in.setComponent(null);
			// The component and the selector are both cleared, and BROWSABLE is added, so the
			// intent can only reach activities that accept browsable links.
			in.setSelector(null);
			in.addCategory(Intent.CATEGORY_BROWSABLE);
			// NEW_TASK is needed because the WebView's context may not be an Activity.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(in);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 是否允许跳转到当前的网址
	 */
	public boolean isUrlAllowed(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host != null) {
			host = host.toLowerCase();
			String authority = uri.getPort() == -1 ? host : host + ":" + uri.getPort();
			Iterator it = allowedHosts.iterator();
			while (it.hasNext()) {
				String entry = ((String) it.next()).toLowerCase();
				if (hostMatches(host, entry) || hostMatches(authority, entry)) {
					return true;
				}
			}
		}
		// A host that is missing or not listed is refused only while blockUnlisted is true, which
		// is its default.
		if (blockUnlisted) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 网址的主机是否为绑定的域名或其子域名
	 */
	private static boolean hostMatches(String host, String entry) {
		// The leading dot in the suffix test stops "notexample.com" from matching "example.com".
		return host.equals(entry) || host.endsWith("." + entry);
	}

	/**
	 * 绑定的域名是否出现在网址的前15个字符内
	 */
	public boolean matchesAllowedHostNearStart(String url) {
		Iterator it = allowedHosts.iterator();
		while (it.hasNext()) {
			String host = (String) it.next();
			// A plain, case-sensitive substring search; it matches only if the host starts within
			// the first 15 characters of the URL.
			if ((url.indexOf(host) != -1) && (url.indexOf(host) < 15)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 添加跳转url
	 */
	public void addAllowedUrl(String url) {
		url = url.replace("http://", "");
		url = url.replace("https://", "");
		if (url.length() == 0) {
			return;
		}
		int preLen = url.indexOf("/");
		if (preLen == -1) {
			preLen = url.indexOf("?");
		}
		if (preLen == -1) {
			allowedHosts.add(url);
		} else {
			url = url.substring(0, preLen);
			String[] array = url.split("\\.");
			// 二级后缀（如 com.cn）保留三段
			if (array.length >= 3 && array[array.length - 2].matches("com|net|org|gov|edu|ac|co")) {
				allowedHosts.add(array[array.length - 3] + "." + array[array.length - 2] + "." + array[array.length - 1]);
			} else if (array.length >= 2) {
				allowedHosts.add(array[array.length - 2] + "." + array[array.length - 1]);
			} else {
				allowedHosts.add(url);
			}
		}
	}

	/**
	 * 添加绑定的域名
	 */
	public void addAllowedHosts(ArrayList hosts) {
		// Entries are added as given, with no scheme stripping or shortening.
		allowedHosts.addAll(hosts);
	}

	/**
	 * 是否禁止在添加的链接之外进行跳转
	 */
	public void setBlockUnlisted(boolean blockUn) {
		this.blockUnlisted = blockUn;
	}

	/*
	 * 限制跳转
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Always returns true, so the WebView never navigates on its own. http(s) URLs are loaded
		// again through loadUrl without the isUrlAllowed check; that check runs only in
		// shouldInterceptRequest.
		String url = request.getUrl().toString();
		if (!url.startsWith("http")) {
			if (url.startsWith("qmdd://share/from")) {
				LinkRouter.openLinkFromUrl(view.getContext(), url);
			} else {
				// 其他的页面跳转等,使用intent转换
				launchIntentUri(view.getContext(), url);
			}
		} else {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		AppState.logEvent("", "SslError=" + error);
		// 证书校验失败时不加载页面
		handler.cancel();
	}


	/**
	 * URLs that isUrlAllowed refuses get a response with null MIME type, encoding and data, so
	 * nothing is loaded for them.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		String bz = url.toLowerCase();
		boolean allow = isUrlAllowed(bz);
		if (allow == false) {
			return new WebResourceResponse(null, null, null);
		}
		return super.shouldInterceptRequest(view, url);
	}
}
