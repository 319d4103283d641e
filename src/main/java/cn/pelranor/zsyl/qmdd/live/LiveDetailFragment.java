/*
 * Builds the live detail tab as a pull-to-refresh list. The header shows title, address, time, an
 * optional ad banner and the program count, the rows are programs, and a footer WebView shows the
 * intro page. A refresh runs LiveDetailLoader on message code 0, and onMessage rebinds from the
 * shared detailInfo and ends the refresh. The list adapter reports remind toggles on code 3, which
 * are applied to both the adapter rows and detailInfo. refreshThread keeps refreshes from
 * overlapping, and dismissDialog tears down the WebView and banner.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveItemBean;
import cn.pelranor.zsyl.qmdd.util.AdBannerController;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.MyWebChromeClient;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;

import app.ui2.ItemClickListener;

import app.normerio.LiveDetailAdapter;

import app.live.task.LiveDetailLoader;

import app.text.FormatUtils;

import app.log.AppLog;

public class LiveDetailFragment extends BaseLayoutHelper implements OnClickListener {
	MsgListView listView;
	View moreView;
	TextView moreTitle;
	
	View adView;
	AdBannerController adBanner;
	AdTimer adTimer;
	LiveDetailAdapter listAdapter;
	LinearLayout inforView;
	WebView webView;
	TextView titleView;
	TextView addressView;
	TextView timeView;
	TextView programNumView;
	LiveDetailInfo detailInfo;
	LiveDetailController detailController;
	InputMethodManager inputMethodManager;
	ItemClickListener itemClickListener;
	Thread refreshThread;
	
	/**
	 * Starts in state 0 with the program count at 0 until bindDetail runs.
	 */
	public LiveDetailFragment(Activity activity, LiveDetailInfo detailInfo, LiveDetailController controller, InputMethodManager inputMethodManager, ItemClickListener itemClickListener, AdTimer adTimer) {
		super(activity, R.layout.refresh_listview_divider_lucid);

		this.detailController = controller;
		this.detailInfo = detailInfo;
		this.inputMethodManager = inputMethodManager;
		this.itemClickListener = itemClickListener;
		this.adTimer = adTimer;

		moreView = activity.findViewById(R.id.livedetail_more_view);
		moreView.setVisibility(View.GONE);
		moreTitle = (TextView) moreView.findViewById(R.id.livedetail_more_title);
		moreView.findViewById(R.id.livedetail_more_cancel_btn).setOnClickListener(this);
		
		listView = (MsgListView) rootView.findViewById(R.id.refresh_listview);
		// The divider is 2 units scaled by screen density; for example, a scale of 3.0 gives 6 px.
		listView.setDividerHeight((int) (AppState.screenScale * 2.0F));
		View headerView = inflater.inflate(R.layout.live_detail_tab_live_headview, null);
		listView.headerLayout.addView(headerView);
		adView = headerView.findViewById(R.id.ad_viewpager);
		adView.setPadding(padding, 0, padding, padding);
		adView.setVisibility(View.GONE);
		inforView = (LinearLayout) inflater.inflate(R.layout.live_detail_tab_live_inforview, null);
		// The footer is not selectable and stays hidden until there is intro content.
		listView.addFooterView(inforView, null, false);
		webView = (WebView) inforView.findViewById(R.id.infor_web);
		inforView.setVisibility(View.GONE);
		
		// Remind results from the rows come back through handler on code 3.
		listAdapter = new LiveDetailAdapter(activity, detailInfo, handler, 3, itemClickListener);
		listView.setAdapter(listAdapter);
		
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			@Override
			public void onRefresh() {
				refreshData();
			}
			@Override
			public void onTouch(android.view.MotionEvent ev) {}
		});
		
		titleView = (TextView) headerView.findViewById(R.id.livedetail_title);
		addressView = (TextView) headerView.findViewById(R.id.livedetail_addr);
		timeView = (TextView) headerView.findViewById(R.id.livedetail_time);
		programNumView = (TextView) headerView.findViewById(R.id.live_program_num);
		programNumView.setText(activity.getString(R.string.livedetail_programs_num, 0));
		setState(0);
	}
	
	public void bindDetail() {
		// Without a model or bean there is nothing to show, so the views keep their current
		// contents.
		if(detailInfo == null || detailInfo.bean == null) return;
		
		// 信息
		titleView.setText(detailInfo.bean.title);
		addressView.setText(detailInfo.bean.address);
		timeView.setText(detailInfo.getLiveTime(activity));
		
		// ad
		if(detailInfo.adv.size() > 0) {
			if(adBanner == null) {
				int width = AppState.screenWidth - padding * 2;
				// Keeps the ad's aspect ratio in integer math. For example, a screen 1080 wide
				// with padding 20 gives width 1040; an ad 300 high and 750 wide then gives
				// 300*1040/750 = 416.
				int height = detailInfo.adv_height * width / detailInfo.adv_with;
				// Built on the first bind only; later binds reuse it and just replace its data.
				adBanner = new AdBannerController(activity, adView, 0, width, height, 5, 5, 0, 0, handler, 2);
				adBanner.setTimer(adTimer);
			}
			adBanner.setVideoData(detailInfo.adv, true, 0);
			adView.setVisibility(View.VISIBLE);
		} else {
			// With no ads, the existing banner is paused rather than destroyed, so a later bind
			// can reuse it.
			if(adBanner != null) adBanner.pause();
			adView.setVisibility(View.GONE);
		}
		
		// 节目
		programNumView.setText(activity.getString(R.string.livedetail_programs_num, detailInfo.datas.size()));
		listAdapter.replaceItems(detailInfo.datas, false);

		// 详情
		if(detailInfo == null || detailInfo.bean == null || FormatUtils.nullToEmpty(detailInfo.bean.intro_content).length() == 0) {
			inforView.setVisibility(View.GONE);
			return;
		}
		inforView.setVisibility(View.VISIBLE);
		if(webView != null) {
			webView.setVisibility(View.VISIBLE);
			webView.setWebChromeClient(new MyWebChromeClient(activity) {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// When the page finishes loading, the layout goes back to state 0.
					if(progress >= 100) LiveDetailFragment.this.setState(0);
				}
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
				}
			});
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true cancels every navigation the page starts, so links are not
					// followed inside the view.
					return true;
				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					AppLog.logError("WebViewClient" + errorCode, description);
				}
			});

			final WebSettings webSettings = webView.getSettings();
			webSettings.setSupportZoom(true); // 支持缩放
			webSettings.setAllowFileAccess(true); // 允许访问文件
			webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
			webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setSavePassword(false);
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			// intro_content is loaded as a URL, not as inline HTML.
			String url = detailInfo.bean.intro_content;
			WebViewUtils.loadUrlWithReferer(activity, webView, url);
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch(msg.what) {
		case 0: {
			// Clears the guard first so the next pull can refresh. Only arg1 0 with arg2 1
			// rebinds, but the reward buttons, the listener and the end of the refresh run even
			// when the load fails.
			refreshThread = null;
			if(msg.arg1 == 0 && msg.arg2 == 1) bindDetail();
			if(detailController != null) detailController.updateRewardButtons();
			itemClickListener.onItemClick(-2, -2);
			listView.completeRefresh(true);
		}
		break;
		case 3:
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if(msg.obj != null) {
				if(msg.arg1 == 0 && msg.getData() != null) {
					int pos = msg.arg2;
					// pos must be within both lists, and the returned liveId must match that row's
					// id. This way a result that arrives after the list changed does not mark the
					// wrong row.
					LiveItemBean item = pos >= 0 && pos < listAdapter.items.size() && pos < detailInfo.datas.size() ? (LiveItemBean) listAdapter.items.get(pos) : null;
					String postId = msg.getData().getString("liveId");
					if(item != null && postId != null && postId.equals(item.id)) {
						int isRemind = msg.getData().getInt("if_remind");
						((LiveItemBean) listAdapter.items.get(pos)).is_position = isRemind == 1 ? 0 : 1;
						detailInfo.datas.get(pos).is_position = isRemind == 1 ? 0 : 1;
						listAdapter.refreshItem(pos);
					}
				}
				// The server text is shown whenever obj is present, even when no row matched.
				DateTimeUtils.showToastText(activity, msg.obj.toString());
			}
		break;
		}
	}

	@Override
	public void dismissDialog() {
		super.dismissDialog();
		releaseWebView();
		listView.removeAllViewsInLayout();
		if(webView != null) {
			webView.destroy();
			webView = null;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.livedetail_more_cancel_btn:
			moreView.setVisibility(View.GONE);
			if(webView != null) webView.setVisibility(View.GONE);
			break;
		}
	}

	public void releaseWebView() {
		// Also clears the adapter cache and destroys the ad banner, even when there is no WebView.
		if(listAdapter != null) listAdapter.clearCache();
		if (webView != null) {
			webView.onPause();
			webView.stopLoading();
			webView.clearAnimation();
			webView.clearHistory();
			webView.clearFormData();
			webView.removeAllViews();
			webView.loadUrl("about:blank");
		}
		if(adBanner != null) adBanner.destroy();
	}
	
	public void refreshData() {
		// A load already in flight makes this a no-op; case 0 clears the guard.
		if(refreshThread != null) return;
		refreshThread = new LiveDetailLoader(detailInfo, handler, 0);
		refreshThread.start();
	}

	public void notifyDataChanged() {
		listAdapter.notifyDataSetChanged();
	}

	public void showDetailOrRefresh() {
		// An empty adapter means nothing has been bound yet, so a full bind runs; otherwise only
		// the list is redrawn.
		if(listAdapter.items.size() == 0) bindDetail();
		else notifyDataChanged();
	}
}
