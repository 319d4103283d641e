/*
 * Shows a goods detail page in a web view, with a list of product attributes next to it. load
 * opens the web view directly when url is set. Otherwise it shows a wait dialog and starts a
 * background task, which clears loadThread. onMessage sets up the web view on message 0 and shows
 * a toast on message 1. release tears everything down, so no other method can be used after it.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.adapter.AttributeAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SListView;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;

public class GoodsDetailPage extends BaseLayoutHelper {
	private final String tag;
	
	WebView webView;
	public String url;
	
	Dialog loadingDialog;
	Thread loadThread;
	int loadState = 0;
	
	//规格属性
	SListView attrList;
	TextView attrTitle;
	AttributeAdapter attrAdapter;

	String title;
	
	/**
	 * The loadState argument is stored in a field.
	 */
	public GoodsDetailPage(Activity ac,int layout, String title,String tag, int loadState) {
		super(ac, layout);
		this.tag  = tag;
		this.title  = title;
		this.loadState = loadState;
		webView = (WebView)findView(R.id.mall_detail_webview);
		
		attrList  = (SListView)findView(R.id.attr_list);
		attrTitle  = (TextView)findView(R.id.attr_title);
		attrAdapter = new AttributeAdapter(ac);
		attrList.setAdapter(attrAdapter);
		
	}

	@SuppressLint("HandlerLeak")
	@SuppressWarnings({"deprecation"})
	@Override
	public void onMessage(Message msg){
		// Every message is logged with its what code and the page tag.
		AppState.logEvent(tag, msg.what+" info  page="+tag);
		
		switch(msg.what) {
		case 0:
			setupWebView();
			if(loadingDialog != null)
				loadingDialog.dismiss();
			break;

		case 1:
			if(loadingDialog != null)
				loadingDialog.dismiss();
			DateTimeUtils.showToastText(activity,(String) msg.obj);
			break;
		}
	}
	
	public void load(){
		// When no URL has been set yet, the web view is not loaded here. Only the background task
		// is started.
		if(url == null){
			if(loadingDialog != null)
				loadingDialog.dismiss();
			loadingDialog = DialogUtil.showWaitDialog(activity);
			
			loadThread = new Thread(loadTask);
			loadThread.start();
			return;
		}
		
		setupWebView();
	}
	
	@SuppressWarnings("NewApi")
	@SuppressLint("SetJavaScriptEnabled")
	public void setupWebView(){
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);//支持Javascript
		// No cache is used, so the page is always fetched from the network.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setSupportZoom(true);
		setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(true);
		setting.setDisplayZoomControls(false);
		
		setting.setLoadsImagesAutomatically(true);
		setting.setMediaPlaybackRequiresUserGesture(false);
		setting.setSavePassword(false);
		
		// The single-column layout fits content to the screen width.
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		webView.setHorizontalScrollBarEnabled(true);
		
		webView.setHorizontalScrollbarOverlay(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		WebViewUtils.loadUrlWithReferer(activity,webView, url);
		// The initial scale of 100 shows the page at 100 percent.
		webView.setInitialScale(100);
	}
	
	public void release(){
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		Thread thread = loadThread;
		// A running load thread is interrupted and forgotten, so the page holds no reference to
		// it.
		if(thread != null && !thread.isInterrupted()){
			thread.interrupt();
			loadThread = null;
		}
		
		webView.setVisibility(View.GONE);
		webView.removeAllViews();
		// After destroy, the web view is dropped. Any later load or setupWebView call would hit a
		// null webView.
		webView.destroy();
		webView = null;
	}
	
	public Runnable loadTask = new Runnable() {  
        @Override  
        public void run() {
        	try {
				// This task only clears loadThread, so a later load() can start another task.
				loadThread = null;  
			} catch (Exception e) {
				e.printStackTrace();
			}
        }  
    };
}
