/*
 * Shows a presale product page. onCreate finds the views and starts a background thread that
 * fetches the product detail; its message 0 makes the main-thread handler bind the pictures,
 * prices, favourite and reminder state, the description WebView and a countdown. Background work
 * (favourite toggle, comment pages, sale reminder) reports back only through handler messages
 * keyed by their what code, and the views change in handleCustomMessage. Two Timers drive the
 * page: one advances the picture pager every five seconds while resumed, and one takes a second
 * off remainingSeconds each second until the sale opens, when the regular product page replaces
 * this one.
 */
package cn.pelranor.zsyl.qmdd.mall;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import app.api.EvaluateApi;
import cn.pelranor.zsyl.qmdd.api.NewsApi;
import cn.pelranor.zsyl.qmdd.api.ScoreRequest;
import app.ui2.ChatShare;
import app.ui2.SharePopup;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.EvaluateInfo;
import app.discuss.DiscussListAdapter;
import cn.pelranor.zsyl.qmdd.game.adapter.GameDetailInfoViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.mall.bean.SoonMallDetailInfo;
import app.mall.loader.SaleRemindTask;
import app.api.JsonBeanUtil;
import app.subscribe.task.SectorSubscribeTask;
import app.report.task.ApplyReportThread;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;
import cn.pelranor.zsyl.qmdd.util.SListView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MallGoodsPresellDetailActivity extends NetworkTipsBaseActivity {
	/**
	 * Used as the log tag, as the current page marker in AppState and as an argument to both
	 * adapters.
	 */
	private final String tag = MallGoodsPresellDetailActivity.class.getSimpleName();
	String goodsId;		//商品id
	int projectId;
	private SoonMallDetailInfo detailInfo;
	EvaluateInfo evaluateInfo = new EvaluateInfo();
	Dialog loadingDialog;
	/**
	 * Set to the screen width in onCreate, so the picture pager is square.
	 */
	int picHeight;
	ViewPager picPager;
	LinearLayout pointLayout;
	GameDetailInfoViewPagerAdapter picAdapter;
	private TextView goodsTitle;
	private TextView goodsPrice;
	private TextView oldPrice;
	private RelativeLayout bookSaleLayout;
	private TextView saleButtonText;
	private TextView countDownText;
	private ImageView collectIcon;
	private TextView collectTitle;
	SharePopup shareDialog;
	SListView discussList; //评论列表
	WebView descriptionWebView;
	TextView emptyView;
	Button inforTab;
	Button discussTab;
	/**
	 * orangeColor marks the selected tab and blackColor the other one.
	 */
	int orangeColor;
	int blackColor;
	int grayColor;
	boolean discussLoaded = false;
	DiscussListAdapter commentAdapter;
	boolean showingDiscuss = false;

	/**
	 * Index of the picture whose dot is highlighted; PicSwitchTask reads it from the timer thread
	 * to pick the next page.
	 */
	int currentPage = 0;
	Timer picTimer;
	public PicSwitchTask picSwitchTask = null;
	Timer countdownTimer;
	public CountdownTask countdownTask = null;
	/**
	 * Non-null while a favourite toggle runs; the collect click starts a new thread only when this
	 * is null, so repeated taps do not send parallel requests.
	 */
	private Thread collectThread;
	Thread loadThread;
	int pageSize = 10;
	/**
	 * -1 until the first comment reply arrives; it is then evaluateInfo.total, and the scroll
	 * listener compares it with the loaded item count to decide whether another page exists.
	 */
	int totalCount = -1;
	/**
	 * Blocks a second page fetch until message 4 for the current one has been handled.
	 */
	boolean loadingMore = false;
	/**
	 * customStatus, customId and extraText come from message 10; a zero status or id makes the
	 * chat action show a toast instead of opening chat.
	 */
	int customStatus;
	int customId;
	String extraText;
	/**
	 * Set when the reminder state changes, so leaving through back or the product-page switch
	 * returns RESULT_OK to the caller.
	 */
	boolean resultChanged = false;
	/**
	 * Runs on collectThread: error 0 in the reply means success (a missing field counts as 1), and
	 * the local flag is flipped only then. It sends what 7 with arg1 = the favourite value before
	 * the request and arg2 = 1 on success; e.g. old value 0, success gives value 1 and message
	 * (7,0,1).
	 */
	public Runnable collectRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				int oldValue = detailInfo.getIs_favorites();
				boolean success = JsonBeanUtil.getIntOrDefault(SectorSubscribeTask.subscribeControl("11", goodsId, oldValue), "error", 1) == 0;
				int successState = 0;
				if (success) {
					if (detailInfo.getIs_favorites() == 1) {
						detailInfo.setIs_favorites(0);
					} else {
						detailInfo.setIs_favorites(1);
					}
					successState = 1;
				}
				handler.sendMessage(handler.obtainMessage(7, oldValue, successState));
				collectThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// Network call, so this runnable must run off the main thread.
			detailInfo = NewsApi.getPresellDetail(goodsId,projectId);
			if(detailInfo != null){
				// ScoreRequest.send is retried until it returns true, at most three times: j is
				// raised before each check, so the loop ends after the third failed try. Its
				// outcome does not change the message sent.
				int j=0;
				do{
					j++;
				}while(!ScoreRequest.send("", FormatUtils.parseInt(detailInfo.getRelation_project_id()), handler)&&j<3);
				// Message 0 makes the main thread bind the fetched detail; message 1 only
				// dismisses the wait dialog.
				handler.sendMessage(handler.obtainMessage(0));
			}else{
				handler.sendMessage(handler.obtainMessage(1));
			}
			loadThread =null;
		};
	};

	public Runnable commentsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Next page number from the loaded count: 20 items with pageSize 10 gives page 3.
				// The reply comes back as message 4 after evaluateInfo is filled.
				int page = commentAdapter.items.size() / pageSize + 1;
				EvaluateApi.getCommentsList(evaluateInfo, page, pageSize, handler,4);
				loadThread =null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};


	/**
	 * True while the comment list is not scrolling; message 16 sets downloaded images only then,
	 * otherwise it flags the adapter to refresh later.
	 */
	boolean idle = true;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			idle = false;
			// State 0 is the idle state, so images held back during the scroll are applied here.
			if(scrollState == 0){
				idle = true;
				commentAdapter.refreshImages();
			}
			// 滑到最后一行时加载下一页
			if(view.getLastVisiblePosition() == (view.getCount() - 1)){
				AppState.logEvent(tag, totalCount+" size="+commentAdapter.items.size());
				// Fetches only when no fetch is pending and more comments exist; e.g. totalCount
				// 25 with 20 loaded starts page 3, while 20 of 20 does nothing.
				if(!loadingMore&&totalCount>commentAdapter.items.size()){
					loadingMore = true;
					loadThread = new Thread(commentsRunnable);
					loadThread.start();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Main-thread handler for PicSwitchTask, which runs on a Timer thread and so cannot move the
	 * ViewPager itself.
	 */
	Handler picHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					int pos = msg.getData().getInt("pos");
					picPager.setCurrentItem(pos, true);
					break;
				default:
					break;
			}
		}
	};

	long remainingSeconds = 0;
	/**
	 * Moves the highlight drawable from the dot at currentPage to the dot at position; the null
	 * check covers dots that do not exist yet, and currentPage is updated either way.
	 */
	public void setCurrentDot(int position) {
		//防止快速滑动时,用户已经快速滑动到position ，但在初始化加载前一个图片时候，会把point错乱的情况
		View currentPoit = pointLayout.getChildAt(currentPage);
		View willPoit = pointLayout.getChildAt(position);
		if(currentPoit != null && willPoit != null) {
			ImageView iv;
			iv = (ImageView) currentPoit;
			iv.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c3_s1);
			iv = (ImageView) willPoit;
			iv.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c1_s1);
		}

		currentPage = position;
	}

	@Override
	public void handleCustomMessage(Message msg) {
		AppState.logEvent(tag, msg.what + " info  page=" + tag);
		switch (msg.what) {
			case 0:
				if(loadingDialog != null)
					loadingDialog.dismiss();
				if (detailInfo != null) {
					showState(0);
					bindGoodsDetail();
					// Runs after bindGoodsDetail; it finds the digit views and starts the
					// countdown, which can also close this page at once if the sale has already
					// opened.
					bindCountdownViews();
				}
				break;
			case 1:
				if(loadingDialog != null)
					loadingDialog.dismiss();
				// No toast when the failure text is missing or empty.
				if(msg.obj == null || ((String)msg.obj).equals(""))
					return;
				DateTimeUtils.showToastObject(this, (String) msg.obj);
				break;
			case 29:
				// arg1 is the action picked in the share popup: 0 chat with customer service, 1
				// open the favourites list, 2 report this product.
				switch (msg.arg1) {
					case 0:
						// Customer-service info must have arrived through message 10 before chat
						// can start.
						if(customStatus == 0 || customId == 0){
							DateTimeUtils.showToastObject(this, R.string.mall_no_custom);
							return;
						}

						HashMap<String, String> share = new HashMap<String, String>();
						share.put("type_id", "1");
						share.put("title", detailInfo.getName());
						share.put("", detailInfo.getPic());
						share.put("", goodsId);
						share.put("club_id", detailInfo.getCs_club_id());
						share.put("", detailInfo.getMin_price());
						share.put("time", "");
						share.put("is_mall", "1");

						ChatShare.startChat(this, customId,FormatUtils.parseInt(detailInfo.getCs_club_id()),detailInfo.getCs_club_name(),detailInfo.getCs_project_id(),
								detailInfo.getCs_project_name(),share);
						break;
					case 1:
						//去收藏
						Intent way_club = new Intent(this, MallCollectProductActivity.class);
						startActivity(way_club);
						break;
					case 2://举报
						ApplyReportThread.startReportActivity(this, 10, detailInfo.getId(), detailInfo.getName());
						break;
				}
				break;
			// Sent by CountdownTask each second while time remains.
			case 2:
				refreshCountdownDigits();
				break;
			case 3:
				if(loadingDialog != null)
					loadingDialog.dismiss();

				if(detailInfo != null) {
					// arg2 is the remind state reported by SaleRemindTask; the button and
					// resultChanged change only when it differs from the current state.
					boolean currentBook = detailInfo.getIs_remind() == msg.arg2;
					if(!currentBook) {
						detailInfo.setIs_remind(msg.arg2);
						if(detailInfo.getIs_remind() == 1){
							saleButtonText.setText(R.string.mall_sale_book_cancel);
							bookSaleLayout.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.gray));
						}else{
							saleButtonText.setText(R.string.mall_sale_book);
							bookSaleLayout.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.mall_btn_orange));
						}
						resultChanged = true;
					}
				}
				if(msg.obj != null)
					DateTimeUtils.showToastObject(this, (String) msg.obj);
				break;
			case 4:
				if(loadingDialog != null)
					loadingDialog.dismiss();
				// arg1 0 means the request succeeded; arg2 1 replaces the list with the reloaded
				// first page, otherwise the page is appended.
				if(msg.arg1 == 0 && evaluateInfo.datas.size() > 0){
					if (msg.arg2 == 1)//评价分页重新加载
						commentAdapter.setData(evaluateInfo.datas);
					else
						commentAdapter.addData(evaluateInfo.datas);

				}
				if(commentAdapter.items.size() == 0)
					emptyView.setVisibility(View.VISIBLE);
				else
					emptyView.setVisibility(View.GONE);
				// Taken from every reply, so after the first one totalCount is no longer -1 and
				// the comment tab no longer treats the list as never loaded.
				totalCount = evaluateInfo.total;
				loadingMore = false;
				break;
			// From initCountdown: arg1 0 shows the counting label, arg1 1 means the sale has
			// opened, so the regular product page starts with the same goods and project ids and
			// this page finishes.
			case 6:
				if(msg.arg1 == 0)
					countDownText.setText(getString(R.string.mall_presell_count_down));
				else{
					Intent intent = new Intent();
					intent.putExtra("", goodsId);
					intent.putExtra("project_id",projectId);
					intent.setClass(this, MallProductDetailActivity.class);
					startActivity(intent);
					if(resultChanged)
						setResult(RESULT_OK);
					finish();
				}
				break;
			case 7:
				// arg1 is the favourite value before the toggle and arg2 is 1 on success; an old
				// value of 1 with success means the favourite was removed.
				int stringId;
				if(msg.arg2 == 1){//成功
					if(msg.arg1 == 1){
						collectTitle.setText(R.string.collect);
						collectIcon.setImageResource(R.drawable.commodity_details_a_1080_r5_c12);
						stringId = R.string.club_mall_goods_collect_cancel_success;
					}else{
						collectTitle.setText(R.string.collect_already);
						collectIcon.setImageResource(R.drawable.commodity_details_a_1080_r5_c16);
						stringId = R.string.club_mall_goods_collect_success;
					}
				}else{//失败
					if(msg.arg1 == 1)
						stringId = R.string.club_mall_goods_collect_cancel_fail;
					else
						stringId = R.string.club_mall_goods_collect_fail;
				}
				DateTimeUtils.showToastObject(this, stringId);
				break;
			case 10://获取客服信息
				customStatus = msg.arg1;
				customId = msg.arg2;
				extraText = (String) msg.obj;
				break;
			// The tag check skips views recycled for another URL since the download began; the
			// bitmap must already be in the cache.
			case 16: // 根据返回消息异步加载图片
				if(idle){
					ImageView iv = (ImageView) msg.obj;
					String imgUrl = msg.getData().getString("url");
					if(iv != null && iv.getTag().equals(imgUrl))
						if(ImageCache.bitmapCache.get(imgUrl) != null)
							iv.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(imgUrl));
				}else
					commentAdapter.needRefresh = true;
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("deprecation")
	public void bindGoodsDetail() {
		picAdapter = new GameDetailInfoViewPagerAdapter(this, detailInfo.getPics(), tag, AppState.screenWidth, picHeight,handler);
		picPager.setAdapter(picAdapter);

		commentAdapter = new DiscussListAdapter(this,tag,goodsId,handler,detailInfo.getName());
		discussList.setAdapter(commentAdapter);
		discussList.setOnScrollListener(scrollListener);
		commentAdapter.notifyDataSetChanged();

		// 初始化点点
		if (pointLayout.getChildCount() > 0) {
			pointLayout.removeAllViews();
		}
		int cnt = detailInfo.getPics().size();
		for (int i = 0; i < cnt; i++) {
			// 添加点点到容器
			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams pointMarginLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int divider = 5;// 默认分割线
			pointMarginLP.setMargins(divider, 0, divider,
					0);
			point.setLayoutParams(pointMarginLP);
			// The first dot starts highlighted, matching the pager's first page.
			if (i == 0)
				point.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c1_s1);
			else
				point.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c3_s1);
			pointLayout.addView(point);
		}

		oldPrice.setText(detailInfo.getOldSalePrice());
		goodsPrice.setText(detailInfo.getSalePrice());
		goodsTitle.setText(detailInfo.getName());

		if(detailInfo.getIs_favorites() ==1){
			collectTitle.setText(R.string.collect_already);
			collectIcon.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.commodity_details_a_1080_r5_c16, ""));
		}else{
			collectTitle.setText(R.string.collect);
			collectIcon.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.commodity_details_a_1080_r5_c12, ""));
		}

		if(detailInfo.getIs_remind() == 1){
			saleButtonText.setText(R.string.mall_sale_book_cancel);
			bookSaleLayout.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.gray));
		}else{
			saleButtonText.setText(R.string.mall_sale_book);
			bookSaleLayout.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.mall_btn_orange));
		}

		// Schedules nothing when there is only one picture.
		startPicSwitch();
		loadDescription();
	}

	/**
	 * Sets the WebView to fit the page to its width in one column, with pinch zoom but no
	 * on-screen zoom buttons and no cache, then hands the description HTML to WebViewUtils.
	 */
	public void loadDescription() {
		WebSettings settings = descriptionWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		descriptionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSavePassword(false);
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
		descriptionWebView.setHorizontalScrollBarEnabled(true);
		descriptionWebView.setHorizontalScrollbarOverlay(true);
		descriptionWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		String editTextContent = detailInfo.getDescription();
		WebViewUtils.loadHtmlContent(this,descriptionWebView,editTextContent);
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				if(resultChanged)
					setResult(RESULT_OK);
				finish();
				break;
			case R.id.more:
				if(detailInfo == null)
					return;
				if(shareDialog != null)
					shareDialog.dismissAll();
				HashMap<String, String> share = new HashMap<String, String>();
				share.put("type_id", "1");
				share.put("title", detailInfo.getName());
				share.put("", detailInfo.getPic());
				share.put("", goodsId);
				share.put("club_id", detailInfo.getCs_club_id());
				share.put("", detailInfo.getMin_price());
				share.put("time", "");
				share.put("collect", String.valueOf(detailInfo.getIs_favorites()));
				// One popup is kept and reused; the share map passed to showWithPicture holds the
				// current favourite state.
				shareDialog = shareDialog == null ? new SharePopup(this, share, handler) : shareDialog;
				shareDialog.showWithPicture(share, chatPicService);
				break;
			case R.id.mall_presell_infor:
				showingDiscuss = false;
				inforTab.setTextColor(orangeColor);
				discussTab.setTextColor(blackColor);

				descriptionWebView.setVisibility(View.VISIBLE);
				discussList.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				break;
			case R.id.mall_presell_discuss:
				showingDiscuss = true;
				discussTab.setTextColor(orangeColor);
				inforTab.setTextColor(blackColor);

				descriptionWebView.setVisibility(View.GONE);
				discussList.setVisibility(View.VISIBLE);
				// The first opening of the comment tab fetches page 1 behind a wait dialog; later
				// openings only show or hide the empty view.
				if (totalCount == -1 && commentAdapter.items.size() == 0){
					loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
					loadThread = new Thread(commentsRunnable);
					loadThread.start();
				}else if(commentAdapter.items.size() == 0)
					emptyView.setVisibility(View.VISIBLE);
				else
					emptyView.setVisibility(View.GONE);
				break;
			case R.id.book_sale:
				// Reminders can be set only while the countdown still has time left.
				if(remainingSeconds <= 0)
					return;
				if(loadingDialog != null)
					loadingDialog.dismiss();
				loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
				// Passes the current remind state to the task; the result comes back as message 3.
				SaleRemindTask batch = new SaleRemindTask(goodsId, projectId,detailInfo.getIs_remind(),0,handler, 3);
				batch.start();
				break;
			case R.id.collect_view:
				if(loadingDialog != null)
					loadingDialog.dismiss();
				if(detailInfo == null)
					return;
				else if (collectThread == null) {
					collectThread = new Thread(collectRunnable);
					collectThread.start();
				}
				break;
		}
	}

	@Override
	public void onRetry() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.mall_goods_presell_detail);
		AppState.activityList.add(this);
		AppState.currentPageTag = tag;
		Intent data = getIntent();
		goodsId = data.getStringExtra("");
		projectId = data.getIntExtra("project_id",0);
		evaluateInfo.service_id = goodsId;
		evaluateInfo.order_type = 2;

		((Button) findViewById(R.id.more)).setVisibility(View.VISIBLE);
		((TextView) findViewById(cn.pelranor.zsyl.R.id.title)).setText(R.string.club_mall_digital_infor);

		picHeight = AppState.screenWidth; // 计算图片的高度
		picPager = (ViewPager) findViewById(R.id.viewPager);
		picPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, picHeight));
		picPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if(currentPage != position)
					setCurrentDot(position);
			}
		});
		pointLayout = (LinearLayout) findViewById(R.id.img_point);
		goodsTitle = (TextView) findViewById(R.id.goods_title);

		orangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
		blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		grayColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkgray_bg);

		inforTab = (Button)findViewById(R.id.mall_presell_infor);
		discussTab = (Button) findViewById(R.id.mall_presell_discuss);
		inforTab.setTextColor(orangeColor);
		discussTab.setTextColor(blackColor);

		discussList = (SListView) findViewById(R.id.mall_presell_discuss_list);
		descriptionWebView = (WebView) findViewById(R.id.mall_presell_infor_webview);
		emptyView = (TextView) findViewById(R.id.none_view);
		emptyView.setVisibility(View.GONE);
		// Dismissed by message 0 or 1 once the detail request ends.
		loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);

		goodsPrice = (TextView) findViewById(R.id.goods_price);
		oldPrice = (TextView) findViewById(R.id.goods_price_old);
		bookSaleLayout = (RelativeLayout) findViewById(R.id.book_sale);
		saleButtonText = (TextView) findViewById(R.id.btn_sale_title);
		countDownText = (TextView) findViewById(R.id.count_down);
		collectIcon = (ImageView) findViewById(R.id.collect);
		collectTitle = (TextView) findViewById(R.id.collect_title);
		collectTitle.setText(R.string.center_collect);

		showStateWithMessage(2, "");
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if(shareDialog != null){
			shareDialog.dismissAll();
			shareDialog = null;
		}

		stopCountdown();

		if(commentAdapter != null)
			commentAdapter.release();
		if(picAdapter != null)
			picAdapter.release();
		handler.removeCallbacksAndMessages(null);
		descriptionWebView.removeAllViews();
		descriptionWebView.destroy();
		descriptionWebView = null;
		if(detailInfo != null)
			detailInfo = null;
		AppState.activityList.remove(this);
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPicSwitch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentPageTag = tag;
		startPicSwitch();

		try {
			// The changed favourite ids are a comma list; wrapping both sides in commas stops
			// partial matches, e.g. ",12,345," does not contain ",34,". On a match the page is
			// marked not a favourite and message (7,1,1) reuses the remove-success display.
			if(chatPicService != null && chatPicService.getCollect_change_id() != null && chatPicService.getCollect_change_id().length()>0){
				if(("," + chatPicService.getCollect_change_id() + ",").indexOf("," + goodsId + ",") != -1){
					detailInfo.setIs_favorites(0);
					handler.sendMessage(handler.obtainMessage(7, 1, 1));
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopPicSwitch();
	}

	public void startCountdown() {
		// Schedules only when neither timer nor task existed before the call, so calling again
		// while running adds no second schedule. The first tick comes after one second.
		boolean canReschedule = (countdownTimer == null && countdownTask == null);
		if (countdownTimer == null)
			countdownTimer = new Timer();
		if (countdownTask == null)
			countdownTask = new CountdownTask();
		if (countdownTimer != null && countdownTask != null && canReschedule)
			countdownTimer.scheduleAtFixedRate(countdownTask, 1000, 1000);
	}

	public void startPicSwitch() {
		// Needs at least two pictures; a TimerTask cannot be scheduled twice, so stopPicSwitch
		// nulls both before a new start.
		if (detailInfo != null && detailInfo.getPics().size() > 1){
			boolean canReschedule = (picTimer == null && picSwitchTask == null);
			if (picTimer == null)
				picTimer = new Timer();
			if(picSwitchTask == null)
				picSwitchTask = new PicSwitchTask();
			if(picTimer != null && picSwitchTask != null && canReschedule)
				picTimer.scheduleAtFixedRate(picSwitchTask, 5000, 5000);
		}
	}

	/**
	 * A cancelled Timer or TimerTask cannot be used again, so both are nulled and the next start
	 * makes new ones.
	 */
	public void stopPicSwitch() {
		if (picTimer != null){
			picTimer.cancel();
			picTimer = null;
		}
		if (picSwitchTask != null){
			picSwitchTask.cancel();
			picSwitchTask = null;
		}
	}

	public void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	/**
	 * Must run before initCountdown, because refreshCountdownDigits writes to these views.
	 */
	public void bindCountdownViews() {
		dayHundredsTv = findViewById(R.id.date_hundreds_digit_tv);
		dayTensTv = findViewById(R.id.date_tens_digit_tv);
		daySingleTv = findViewById(R.id.date_single_digit_tv);
		hourTensTv = findViewById(R.id.hour_tens_digit_tv);
		hourSingleTv = findViewById(R.id.hour_single_digit_tv);
		minuteTensTv = findViewById(R.id.minute_tens_digit_tv);
		minuteSingleTv = findViewById(R.id.minute_single_digit_tv);
		secondTensTv = findViewById(R.id.second_tens_digit_tv);
		secondSingleTv = findViewById(R.id.second_single_digit_tv);
		initCountdown();
	}

	public void initCountdown() {
		// getShowTime is divided by 1000 into whole seconds and clamped at zero; e.g. 90061500
		// gives 90061.
		remainingSeconds = detailInfo.getShowTime()/1000;
		remainingSeconds = (remainingSeconds < 0) ? 0 : remainingSeconds;
		Message msg = handler.obtainMessage();
		int state = 0;
		// Both branches draw the digits and send message 6: arg1 0 while time remains, 1 when none
		// is left, which opens the regular product page.
		if (remainingSeconds > 0) {
			refreshCountdownDigits();
			startCountdown();
			msg.what = 6;
		} else {
			refreshCountdownDigits();
			state = 1;
			msg.what = 6;
		}
		msg.arg1 = state;
		handler.sendMessage(msg);
	}

	public void refreshCountdownDigits() {
		// Splits remainingSeconds into days, hours, minutes and seconds; e.g. 90061 gives 1 day, 1
		// hour, 1 minute, 1 second.
		int days = (int) (remainingSeconds / (3600 * 24));
		int hours = (int) ((remainingSeconds % (3600 * 24))/3600);
		int minutes = (int) (((remainingSeconds % (3600 * 24))%3600)/60)  ;
		int second = (int) (((remainingSeconds % (3600 * 24))%3600)%60);

		int daysPart = days % 100;
		// The hundreds digit appears only for 100 or more days; 123 days shows 1, 2, 3, while 45
		// days hides it and shows 4, 5.
		if (days >= 100) {
			dayHundredsTv.setText(""+ days/100);
			dayHundredsTv.setVisibility(View.VISIBLE);
		} else
			dayHundredsTv.setVisibility(View.GONE);
		dayTensTv.setText(""+ daysPart/10);
		daySingleTv.setText(""+ daysPart%10);

		hourTensTv.setText(""+ hours/10);
		hourSingleTv.setText(""+ hours%10);

		minuteTensTv.setText(""+ minutes/10);
		minuteSingleTv.setText(""+ minutes%10);

		secondTensTv.setText(""+ second/10);
		secondSingleTv.setText(""+ second%10);
	}

	private TextView dayHundredsTv;
	private TextView dayTensTv;
	private TextView daySingleTv;
	private TextView hourTensTv;
	private TextView hourSingleTv;
	private TextView minuteTensTv;
	private TextView minuteSingleTv;
	private TextView secondTensTv;
	private TextView secondSingleTv;

	class PicSwitchTask extends TimerTask {
		/**
		 * While running is false, run waits on this task's monitor before moving the pager.
		 */
		public volatile boolean running = true;
		int nextPage = 0;

		@Override
		public void run() {
			synchronized (this) {
				while (!running) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}

			try {
				// Wraps after the last picture; with 3 pictures, currentPage 2 gives 0.
				nextPage = currentPage + 1;
				if (nextPage == detailInfo.getPics().size())
					nextPage = 0;

				// The page change is posted to picHandler; the pager's onPageSelected then moves
				// the dot and updates currentPage.
				Message msg = picHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("pos", nextPage);
				msg.setData(data);
				msg.what = 1;
				picHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class CountdownTask extends TimerTask {
		@Override
		public void run() {
			try {
				// Runs on the Timer thread. At zero it posts to the main thread to stop the timer
				// and rerun initCountdown, which then sends message 6 with arg1 1.
				remainingSeconds--;
				if(remainingSeconds == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopCountdown();
							initCountdown();
						}
					});
				}else
					handler.sendMessage(handler.obtainMessage(2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
