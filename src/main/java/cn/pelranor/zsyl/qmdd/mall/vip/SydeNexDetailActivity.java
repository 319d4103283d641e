/*
 * Shows one member-mall goods item. A background thread fetches the details, a score request and
 * an HTML description, then posts to messageHandler. On the UI thread, messageHandler fills an
 * auto-advancing image pager with dot indicators, a spec list, a price by grade, and an
 * info/discussion tab pair. Comment pages come back as message 4, and scrolling to the bottom
 * decides when to fetch more. LoginClick handles every button, including a multi-step shelving
 * flow whose success opens a result screen. The timer-driven slideshow starts in onResume and
 * after loading, and stops in onPause and onStop.
 */
package cn.pelranor.zsyl.qmdd.mall.vip;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import app.api.EvaluateApi;
import cn.pelranor.zsyl.qmdd.api.GoodsRepository;
import app.api.ApiUrls;
import cn.pelranor.zsyl.qmdd.api.ScoreRequest;
import cn.pelranor.zsyl.qmdd.bean.SydeNexDetailInfo;
import app.ui2.ChatShare;
import app.ui2.SharePopup;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.EvaluateInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import app.discuss.DiscussListAdapter;
import cn.pelranor.zsyl.qmdd.game.adapter.GameDetailInfoViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.util.SListView;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

// 会员商城商品详情
public class SydeNexDetailActivity extends MyBaseActivity {

	private final String logTag = "SydeNexDetailActivity";

	/**
	 * Holds whichever dialog is current (wait, quantity or rules); each new dialog replaces the
	 * reference, so dismissing it closes only the latest one.
	 */
	Dialog progressDialog;
	/**
	 * Points at the most recent background worker; the tasks set it back to null when they finish,
	 * but nothing joins or interrupts it.
	 */
	Thread loadThread;
	int currentGrade = 0;
	String goodsId;

	ViewPager imagePager;
	GameDetailInfoViewPagerAdapter pagerAdapter;
	/**
	 * Set to the screen width in onCreate so the pager is square; it is also passed to the page
	 * adapter as the image height.
	 */
	int pagerHeight;
	LinearLayout pointLayout;
	TextView titleView, beanView, saleNumView, inventoryNumView, shelveNumView;
	EvaluateInfo evaluateInfo = new EvaluateInfo();
	Button gradeButton, inforTabButton, discussTabButton, shareButton;
	boolean loadingFlag = false;
	WebView inforWebView;
	SListView typeListView, discussListView;
	ArrayList<String> picUrls = new ArrayList<String>();
	TypeAdapter typeAdapter;

	int whiteColor, blackColor, darkGrayColor;
	boolean showingDiscuss = false;
	/**
	 * Index of the slide the dots currently mark; the timer task reads it to pick the next slide,
	 * and only updatePointIndicator writes it.
	 */
	int currentPos = 0;
	EditText shelvesNumEdit;
	Timer slideTimer;
	public SlideshowTask slideTask = null;
	TextView emptyView;

	// 轮播图定时任务
	class SlideshowTask extends TimerTask {
		public volatile boolean running = true;
		int nextPos = 0;

		/**
		 * Runs on the Timer's own thread, so it only computes the next index and hands it to
		 * slideHandler, which moves the pager on the UI thread.
		 */
		public void run() {
			synchronized (this) {
				while (!running) {
					try {
						Thread.sleep(100);
						wait();
					}
					catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}

			try {
				// Wraps after the last picture: with 3 pictures and currentPos 2, nextPos becomes
				// 3, which equals the size, so it resets to 0.
				nextPos = currentPos + 1;
				if(nextPos == picUrls.size()) nextPos = 0;

				Message message = slideHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("pos", nextPos);
				message.setData(bundle);
				message.what = 1;
				slideHandler.sendMessage(message);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	SydeNexDetailInfo goodsInfo;
	String description = "", shelvesNum;
	int pageSize = 10;
	DiscussListAdapter discussAdapter;
	/**
	 * -1 means no comment response has arrived yet; because -1 is never greater than a list size,
	 * scroll-triggered paging stays off until message 4 stores the server total.
	 */
	int totalCount = -1;
	/**
	 * Set when a scroll fetch starts and cleared by message 4, so hitting the bottom repeatedly
	 * starts only one fetch at a time.
	 */
	boolean loadingMore = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_vip_mall_detail);
		AppState.activityList.add(this);
		AppState.currentPageTag = logTag;

		// Also becomes the service id for comment queries, with order type 2, before any comment
		// request is made.
		goodsId = getIntent().getStringExtra("goods_id");
		evaluateInfo.service_id = goodsId;
		evaluateInfo.order_type = 2;

		shareButton = (Button) findViewById(R.id.more);
		shareButton.setBackgroundResource(R.drawable.head_share);
		shareButton.setVisibility(View.VISIBLE);
		Button chatButton = (Button) findViewById(R.id.chat);
		chatButton.setBackgroundResource(R.drawable.head_service);
		chatButton.setVisibility(Button.VISIBLE);

		TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		title.setText(R.string.club_mall_goods_detail);

		pagerHeight = AppState.screenWidth;
		imagePager = (ViewPager) findViewById(R.id.viewPager);
		imagePager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, pagerHeight));
		// Both manual swipes and timer moves arrive here; the indicator is redrawn only when the
		// page differs from currentPos.
		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			// 当新的页面被选中时调用
			public void onPageSelected(int pos) {
				if(currentPos != pos) {
					updatePointIndicator(pos);
				}
			}

			// 当滑动状态改变时调用
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		pointLayout = (LinearLayout) findViewById(R.id.img_point);
		whiteColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		darkGrayColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkgray_bg);

		inforTabButton = (Button) findViewById(R.id.vip_mall_infor);
		discussTabButton = (Button) findViewById(R.id.vip_mall_discuss);
		inforTabButton.setTextColor(whiteColor);
		discussTabButton.setTextColor(blackColor);
		inforTabButton.setBackgroundColor(darkGrayColor);
		discussTabButton.setBackgroundColor(whiteColor);

		typeListView = (SListView) findViewById(R.id.vip_mall_type_list);
		titleView = (TextView) findViewById(R.id.vip_mall_title);
		gradeButton = (Button) findViewById(R.id.vip_mall_grade);
		beanView = (TextView) findViewById(R.id.vip_mall_bean);
		saleNumView = (TextView) findViewById(R.id.sale_num);
		inventoryNumView = (TextView) findViewById(R.id.inv_num);
		shelveNumView = (TextView) findViewById(R.id.shelve_num);
		discussListView = (SListView) findViewById(R.id.vip_mall_discuss_list);
		inforWebView = (WebView) findViewById(R.id.vip_mall_infor_webview);
		emptyView = (TextView) findViewById(R.id.none_view);
		emptyView.setVisibility(View.GONE);

		progressDialog = DialogUtil.showTimedWaitDialog(this, "", false);
		loadThread = new Thread(loadDetailTask);
		loadThread.start();
	}

	protected void onResume() {
		super.onResume();
		AppState.currentPageTag = logTag;
		// Does nothing while picUrls has fewer than two entries, so on the first resume the
		// slideshow waits for fillGoodsInfo to call it again.
		startSlideshow();
	}

	protected void onPause() {
		super.onPause();
		// Cancels and discards both timer and task, since a cancelled Timer or TimerTask cannot be
		// scheduled again; startSlideshow then builds fresh ones.
		stopSlideshow();
	}

	protected void onStop() {
		super.onStop();
		stopSlideshow();
	}

	protected void onDestroy() {
		super.onDestroy();

		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if(discussAdapter != null) discussAdapter.release();
		// Drops queued background results so none of them reaches views that are being torn down.
		messageHandler.removeCallbacksAndMessages(null);

		inforWebView.removeAllViews();
		inforWebView.destroy();
		inforWebView = null;

		if(goodsInfo != null) {
			goodsInfo.getBeans_map().clear();
			goodsInfo.getPics().clear();
			goodsInfo.getShevelsArray().clear();
			goodsInfo = null;
		}

		AppState.activityList.remove(this);
		System.gc();
	}

	/**
	 * Shelving needs this order: vip_shelves opens the quantity dialog; ok_view stores the trimmed
	 * quantity in shelvesNum and shows the rules page; agree starts shelvesTask, which reads
	 * shelvesNum. num_down, num_up and ok_view read shelvesNumEdit, so they depend on vip_shelves
	 * having run first.
	 */
	public void LoginClick(View v) {
		// 点击事件
		HashMap<String, String> map = new HashMap<String, String>();
		// The share and chat payload is filled only once details have loaded; the branches that
		// use it return early while goodsInfo is null, and the map is cleared after the switch.
		if(goodsInfo != null) {
		map.put("type_id", "1");
		map.put("title", goodsInfo.getGoods_name());
		map.put("pic", goodsInfo.getPic());
		map.put("id", goodsId);
		map.put("type", "1");
		map.put("club_id", goodsInfo.getClub_id());
		map.put("fee", goodsInfo.getPay_beans());
		map.put("time", "");
		map.put("is_mall", "1");
		}
		switch(v.getId()) {
			case R.id.vip_shelves:  // 上架
				if(goodsInfo == null) return;
				// Grades below 6 get a toast instead of the quantity dialog; fillGoodsInfo applies
				// the same floor of 6 when it picks a price.
				if(FormatUtils.parseInt(goodsInfo.getGrade()) < 6) {
					DateTimeUtils.showToastObject(this, R.string.shelves_grade_notify);
					return;
				}
				if(progressDialog != null) progressDialog.dismiss();
				progressDialog = DialogUtil.showShelvesDialog(this);
				shelvesNumEdit = (EditText) progressDialog.findViewById(R.id.shelves_num);
				shelvesNumEdit.addTextChangedListener(new ShelvesNumWatcher());

				break;
			case R.id.more: // 分享
				if(goodsInfo == null) return;
				SharePopup shareDialog = ChatShare.newShareTask(this, map);
				shareDialog.showSheet(true);
				break;
			case R.id.close: // 关闭弹出层
			case R.id.cancel_view: // 取消
				if(progressDialog != null) progressDialog.dismiss();
				break;
			case R.id.ok_view: // 确定
				shelvesNum = shelvesNumEdit.getText().toString().trim();
				if(progressDialog != null) progressDialog.dismiss();
				String tip2 = ApiUrls.getProjectRuleUrl(R.string.php_rule_shelf_information);
				progressDialog = DialogUtil.showWebDialog(this, getString(R.string.center_vip_mall_up_notify), tip2);
				break;
			case R.id.agree: // 同意
				if(progressDialog != null) progressDialog.dismiss();
				if(goodsInfo == null) return;
				progressDialog = DialogUtil.showTimedWaitDialog(this, "", false);
				loadThread = new Thread(shelvesTask);
				loadThread.start();
				break;
			case R.id.num_down:  // 数量-1
				// Going below 1 is undone by ShelvesNumWatcher: "1" becomes 0, and the text "0" is
				// then replaced with "1".
				int num1 = FormatUtils.parseInt(shelvesNumEdit.getText().toString().trim());
				num1 --;
				shelvesNumEdit.setText(num1 + "");
				break;
			case R.id.num_up:  // 数量+1
				int num2 = FormatUtils.parseInt(shelvesNumEdit.getText().toString().trim());
				num2 ++;
				shelvesNumEdit.setText(num2 + "");
				break;
			case R.id.vip_mall_infor:  // 信息
				showingDiscuss = false;
				inforTabButton.setTextColor(whiteColor);
				discussTabButton.setTextColor(blackColor);
				inforTabButton.setBackgroundColor(darkGrayColor);
				discussTabButton.setBackgroundColor(whiteColor);
				inforWebView.setVisibility(View.VISIBLE);
				discussListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				break;
			case R.id.vip_mall_discuss:  // 讨论区
				showingDiscuss = true;
				discussTabButton.setTextColor(whiteColor);
				inforTabButton.setTextColor(blackColor);
				discussTabButton.setBackgroundColor(darkGrayColor);
				inforTabButton.setBackgroundColor(whiteColor);
				inforWebView.setVisibility(View.GONE);
				discussListView.setVisibility(View.VISIBLE);

				// 已读取过列表但列表为空时重新读取
				if(totalCount != -1 && discussAdapter != null && discussAdapter.items.size() == 0) {
					progressDialog = DialogUtil.showTimedWaitDialog(this, "", false);
					loadThread = new Thread(discussTask);
					loadThread.start();
					break;
				}

				// 列表为空时显示空白提示
				if(discussAdapter == null || discussAdapter.items.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else
					emptyView.setVisibility(View.GONE);
				break;
			case R.id.chat: // 社团聊天
				if(goodsInfo == null) return;
				ChatShare.startChat(this, 0, FormatUtils.parseInt(goodsInfo.getClub_id()),
						goodsInfo.getClub_name(), FormatUtils.parseInt(goodsInfo.getProject_id()), goodsInfo.getProject_title(), map);
				break;
			case R.id.back:
				finish();
				break;
		}
		map.clear();
	}

	public class ShelvesNumWatcher implements TextWatcher {

		public ShelvesNumWatcher() {
			super();
		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int before, int count) {

		}

		/**
		 * Setting the text inside this callback fires it again, so the corrections chain: "005"
		 * becomes "05", then "5", and "0" or an empty field becomes "1". After each pass the caret
		 * moves to the end.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String num = s.toString().trim();
			if(num.equals("0") || num.equals(""))  // 数量不能填0或空
				shelvesNumEdit.setText("1");
			else if(num.length() > 1 && num.substring(0, 1).equals("0"))  // 不能以0开头
				shelvesNumEdit.setText(num.substring(1, num.length()));
			shelvesNumEdit.setSelection(shelvesNumEdit.getText().length());
		}
	}

	// 更新页面指标
	public void updatePointIndicator(int newPos) {
		// The children of pointLayout are the dots that fillGoodsInfo adds, one per picture. The
		// null check covers positions without a dot, and currentPos is updated even then.
		View oldPoint = pointLayout.getChildAt(currentPos);
		View newPoint = pointLayout.getChildAt(newPos);
		if(oldPoint != null && newPoint != null) {
			ImageView imgView1 = (ImageView)oldPoint;
			ImageView imgView2 = (ImageView)newPoint;
			imgView1.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c3_s1);
			imgView2.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c1_s1);
		}
		currentPos = newPos;
	}

	// 加载商品详情
	public Runnable loadDetailTask = new Runnable() {
		public void run() {
			// Runs off the UI thread; the UI reads goodsInfo only after message 0 arrives.
			goodsInfo = GoodsRepository.getGoodsDetail(goodsId);
			if(goodsInfo != null) {
				int count = 0;
				// ScoreRequest.send is retried until it returns true or three attempts have been
				// made; with false, false, true it stops after the third call. Its result never
				// changes what is displayed.
				do{
					count ++;
				} while(!ScoreRequest.send("0", FormatUtils.parseInt(goodsInfo.getProject_id()), messageHandler) && count < 3);
				// A null description becomes "", so fillGoodsInfo always has some HTML to load.
				description = FormatUtils.nullToEmpty(GoodsRepository.getGoodsDescription(goodsId, messageHandler));
				messageHandler.sendMessage(messageHandler.obtainMessage(0));
			} else {
				// Message 1 with no obj only dismisses the wait dialog and shows no toast.
				messageHandler.sendMessage(messageHandler.obtainMessage(1));
			}
			loadThread = null;
		}
	};

	// 商品上架
	public Runnable shelvesTask = new Runnable() {
		public void run() {
			if(GoodsRepository.shelveGoods(goodsId, shelvesNum, messageHandler))  // 发送数据
				messageHandler.sendMessage(messageHandler.obtainMessage(3));  // 跳转到结果页
			else
				messageHandler.sendMessage(messageHandler.obtainMessage(1));  // 显示提示
			loadThread = null;
		}
	};

	// 加载讨论区评论的下一页
	public Runnable discussTask = new Runnable() {
		public void run() {
			try {
				// The page number comes from the items already shown: 23 items with pageSize 10
				// gives 23 / 10 + 1 = 3, so a partly loaded last page is requested again.
				int listLength = discussAdapter.items.size();
				int currentPage = listLength / pageSize + 1;
				EvaluateApi.getCommentsList(evaluateInfo, currentPage, pageSize, messageHandler, 4);
				loadThread = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 处理后台线程返回的结果
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			AppState.logEvent(logTag, msg.what + " info  page=" + logTag);
			try {
				switch(msg.what) {
					case 16:  // 加载图片
						// Bitmaps are drawn only while the comment list is idle; during scrolling
						// the adapter is flagged instead, and refreshImages redraws once scrolling
						// stops.
						if(listIdle) {
							ImageView imageView = (ImageView) msg.obj;
							Bundle data = msg.getData();
							String url = data.getString("url");
							// The tag check skips views that were recycled for another URL since
							// the load began; the bitmap is used only if it is still in
							// ImageCache.
							if(imageView != null && imageView.getTag().equals(url)) {
								if(ImageCache.bitmapCache.get(url) != null) {
									imageView.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
								}
							}
						} else
							discussAdapter.needRefresh = true;
						break;
					case 0:
						if(progressDialog != null) progressDialog.dismiss();
						fillGoodsInfo();
						break;
					case 1:  // 显示错误信息
						if(progressDialog != null) progressDialog.dismiss();
						if(msg.obj != null && !((String)msg.obj).equals(""))
							DateTimeUtils.showToastObject(SydeNexDetailActivity.this, (String)msg.obj);
						break;
					case 3:  // 商品上架成功
						if(progressDialog != null) progressDialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("gfid", AppState.userId);
						intent.putExtra("goods_id", goodsId);
						intent.putExtra("goods_title", goodsInfo.getGoods_name());
						intent.putExtra("goods_logo", goodsInfo.getPic());
						intent.setClass(SydeNexDetailActivity.this, SydeNexShelvesResultActivity.class);
						startActivity(intent);
						break;
					case 4:  // 讨论区评论
						if(progressDialog != null) progressDialog.dismiss();
						loadingMore = false;
						// Result code 0 with data updates the list: an arg2 of 1 replaces it, and
						// any other value appends the next page.
						if(msg.arg1 == 0 && evaluateInfo.datas.size() > 0) {
							if(msg.arg2 == 1)  // 刷新
								discussAdapter.setData(evaluateInfo.datas);
							else // 加载
								discussAdapter.addData(evaluateInfo.datas);
						}

						if(discussAdapter.items.size() == 0)
							emptyView.setVisibility(View.VISIBLE);
						else
							emptyView.setVisibility(View.GONE);

						totalCount = evaluateInfo.total;
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	boolean listIdle = true;

	// 列表滚动监听：停止滚动时加载图片，滚到底部时加载更多
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any state other than idle marks the list as busy, which defers image messages (code
			// 16).
			listIdle = false;
			if(scrollState == SCROLL_STATE_IDLE) {
				listIdle = true;
				discussAdapter.refreshImages();
			}

			// Paging starts only when the last row is visible, no fetch is running and the server
			// total exceeds what is shown; for example, a total of 25 with 20 items fetches page
			// 3.
			if(view.getLastVisiblePosition() == view.getCount() - 1) {
				AppState.logEvent(logTag, totalCount + " size=" + discussAdapter.items.size());
				if(!loadingMore && totalCount > discussAdapter.items.size()) {
					loadingMore = true;
					loadThread = new Thread(discussTask);
					loadThread.start();
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	// 填充商品信息
	public void fillGoodsInfo() {
		discussAdapter = new DiscussListAdapter(this, logTag, goodsId, messageHandler, goodsInfo.getGoods_name());
		discussListView.setAdapter(discussAdapter);
		discussListView.setOnScrollListener(scrollListener);

		picUrls = goodsInfo.getPics();
		pagerAdapter = new GameDetailInfoViewPagerAdapter(this, picUrls, logTag, AppState.screenWidth, pagerHeight, messageHandler);
		imagePager.setAdapter(pagerAdapter);

		typeAdapter = new TypeAdapter(this, goodsInfo.getShevelsArray());
		typeListView.setAdapter(typeAdapter);
		titleView.setText(goodsInfo.getGoods_name());
		// The grade is raised to at least 6, so grade 3 shows level 6 and the price keyed "6",
		// while grade 8 uses index 8. The same index picks the label from lh_level and the price
		// from the beans map, whose keys are grade numbers written as strings.
		int gradeIndex = FormatUtils.parseInt(goodsInfo.getGrade());
		if(gradeIndex < 6) gradeIndex = 6;
		String[] gradeStrings = getResources().getStringArray(R.array.lh_level);
		String grade = gradeStrings[gradeIndex];

		gradeButton.setText(goodsInfo.getProject_title() + grade);
		beanView.setText(goodsInfo.getBeans_map().get(gradeIndex + "") + getString(R.string.beans) + "/" + getString(R.string.ship));

		saleNumView.setText(goodsInfo.getSaled_num() + getString(R.string.ship));
		inventoryNumView.setText(goodsInfo.getOnsale_num() + getString(R.string.ship));
		shelveNumView.setText(goodsInfo.getShevels_num() + getString(R.string.ship));

		discussAdapter.notifyDataSetChanged();  // 初始化时加载一次图片

		// 添加指标
		if(pointLayout.getChildCount() > 0) pointLayout.removeAllViews();
		// Adds one dot per picture, and the first dot starts highlighted.
		for(int i = 0 ; i < picUrls.size() ; i ++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			image.setLayoutParams(params);
			if(i==0) image.setBackgroundResource(R.drawable.num_a5_1080_r3_c4_s1);
			else image.setBackgroundResource(R.drawable.num_a5_1080_r3_c2_s1);
			pointLayout.addView(image);
		}
		// picUrls is filled by now, so this call can schedule the timer that onResume skipped.
		startSlideshow();

		inforWebView.getSettings().setJavaScriptEnabled(true);
		AppState.logEvent(logTag, "description=" + description);
		WebViewUtils.loadHtmlContent(this, inforWebView, description);
	}

	// 切换到轮播图的指定页
	Handler slideHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				Bundle bundle = msg.getData();
				imagePager.setCurrentItem(bundle.getInt("pos"), true);
			}
		}
	};

	// 开始播放轮播图
	public void startSlideshow() {
		if(picUrls.size() <= 1) return;
		boolean reload = false;
		// Schedules only when both the timer and the task are newly created; calling this while a
		// slideshow is running leaves it untouched, since a scheduled task cannot be scheduled
		// again.
		if(slideTimer == null && slideTask == null) reload = true;

		if(slideTimer == null) slideTimer = new Timer();
		if(slideTask == null) {
			slideTask = new SlideshowTask();
		}
		// The first advance comes after 5 seconds, then one every 5 seconds at a fixed rate.
		if(slideTimer != null && slideTask != null && reload)
			slideTimer.scheduleAtFixedRate(slideTask, 5000, 5000);
	}

	// 暂停播放轮播图
	public void stopSlideshow() {
		if(slideTimer != null) {
			slideTimer.cancel();
			slideTimer = null;
		}
		if(slideTask != null) {
			slideTask.cancel();
			slideTask = null;
		}
	}

	class TypeAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private ArrayList<SimpleBean> items;

		public TypeAdapter(Context context, ArrayList<SimpleBean> items) {
			this.context = context;
			this.items = items;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return null;
		}

		public long getItemId(int pos) {
			return 0;
		}

		/**
		 * Rows are reused: a new view gets a ViewHolder stored as its tag, and a recycled view
		 * reuses that holder. A null name or content is shown as empty text.
		 */
		public View getView(int pos, View view, ViewGroup viewGroup) {

			ViewHolder holder = null;

			if(view == null) {
				view = inflater.inflate(R.layout.personal_vip_mall_detail_type_item, null);

				holder = new ViewHolder();
				holder.titleText = (TextView)view.findViewById(cn.pelranor.zsyl.R.id.title);
				holder.paramText = (TextView)view.findViewById(R.id.param);

				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}

			if(pos >= items.size()) return view;

			if(holder == null) {
				holder = new ViewHolder();
			}

			if(pos >= items.size()) return view;
			if(holder.titleText == null) {
				holder.titleText = (TextView)view.findViewById(cn.pelranor.zsyl.R.id.title);
			}
			if(holder.paramText == null) {
				holder.paramText = (TextView)view.findViewById(R.id.param);
			}

			String titleStr = FormatUtils.nullToEmpty(items.get(pos).name);
			String paramStr = FormatUtils.nullToEmpty(items.get(pos).content);
			holder.titleText.setText(titleStr);
			holder.paramText.setText(paramStr);
			return view;
		}

		public class ViewHolder {
			TextView titleText;
			TextView paramText;
		}
	}
}
