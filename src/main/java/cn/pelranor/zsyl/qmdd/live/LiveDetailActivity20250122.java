/*
 * Runs the live-program detail page: a video player on top, five tab panels below it and a bottom
 * action bar, all sharing one LiveDetailInfo model. onCreate reads the intent extras and starts a
 * LiveDetailLoader. The loader fills detailInfo and posts message 0 to the handler, which builds
 * the panels and starts refreshTimer. After that, each handler message 1 tracks play position and
 * live watch time, rechecks free-watch limits and calls refreshLiveState, which calls
 * updatePlayback to pick a live, cut-in or replay source. Pushed text arrives through onText and
 * is handled as message 2, and results from child screens come back through onActivityResult.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.api.JsonBeanUtil;
import app.base.StreamCallback;
import app.basetype.SelectableLineAdapter;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.view.LiveWatchController;
import cn.pelranor.zsyl.qmdd.live.view.TCVodControllerBase;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageScanActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import app.dateutil.DateUtil;
import app.live.LiveDetailTpPage;
import app.live.LiveMallView;
import app.live.LiveRankTabView;
import app.live.task.LiveBuyChecker;
import app.live.task.LiveDetailLoader;
import app.live.task.WatchTimeRecordTask;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.ui2.SharePopup;
import app.ui2.TouchTargetFinder;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

/**
 * Forced-orientation calls appear throughout (portrait at start, landscape for fullscreen video),
 * hence the lint suppression; the surface callbacks only toggle surfaceReady.
 */
@SuppressLint("SourceLockedOrientationActivity")
public class LiveDetailActivity20250122 extends NetworkTipsBaseActivity implements SurfaceHolder.Callback {
	private final String TAG = LiveDetailActivity20250122.class.getSimpleName();
	/**
	 * Static reference to the running instance, set in onCreate and cleared in onDestroy, so it
	 * points at the newest page only.
	 */
	public static StreamCallback currentActivity;
	boolean hideHead = false;
	/**
	 * duration holds a seek value from the intent, or -1 for none, and is reset to -1 after each
	 * load and playback update; lastDuration keeps the intent value until the user picks another
	 * program, and closeActivity uses it to decide whether to return a seek result.
	 */
	int duration = -1, lastDuration = -1, orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * videoHeight is the 16:9 height for the screen width and is used for the portrait player box
	 * and its watermark area.
	 */
	int fromGfid = 0, videoHeight;

	ScreenWatcherBroadcastReceiver screenWatcher;

	MyScrollLayout tabLayout;
	HorizontalScrollView tabScroll;
	LinearLayout tabContainer;
	SelectableLineAdapter tabHelper;
	int colorOrange, colorLucid;

	/**
	 * One model shared by every panel, the action controller and the loader threads; loaders write
	 * into it and report back through the handler.
	 */
	LiveDetailInfo detailInfo = new LiveDetailInfo();
	LiveDetailController actionManager;

	LiveDetailFragment infoPanel;        //信息
	LiveRankTabView rankPanel;
	LiveDetail_im imPanel;
	LiveDetailTpPage interactionPanel;
	LiveMallView addressPanel;           //商城模块

	View bottomLayout4;       //底部模块
	View redPacketView;
	View clubView;
	Button sysButton;

	LiveWatchController playerController;
	TCVodControllerBase vodController;
	PlayerView playerView;
	FrameLayout playerContainer;
	View topLayout;           //全屏顶部view
	/**
	 * portraitParams is built once in onCreate; fullscreenParams is created on first use in
	 * setFullscreen and then reused.
	 */
	RelativeLayout.LayoutParams fullscreenParams, portraitParams;

	InputMethodManager inputMethodManager;
	AdTimer refreshTimer;
	ResultReceiver resultReceiver;
	/**
	 * currBar is the index of the visible tab, 0 to 4 in the column order set in initTabs; canPlay
	 * turns false when the countdown or free-watch check blocks playback, and updatePlayback then
	 * only drops the wake lock.
	 */
	int currBar = 0;
	boolean surfaceReady = false, canPlay = true;

	//下列字段从上一个页面得来
	String liveId, programId, title, clubId, localPath;
	private int project;
	/**
	 * Intent flag passed straight to the chat panel when it is built.
	 */
	int fromLatest = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
		super.onCreate(savedInstanceState);
		orientation = getResources().getConfiguration().orientation;
		// Starting in landscape is forced back to portrait because the player box below is sized
		// for a portrait screen width.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentLayout(R.layout.live_detail_activity_old);
		addBottomView(R.layout.livedetail_bottom);
		currentActivity = this;

		// Example: a screen width of 1080 gives 1080*9/16 = 607 after integer truncation.
		videoHeight = AppState.screenWidth * 9 / 16;
		playerContainer = findViewById(R.id.video_play_layout);
		playerContainer.setBackgroundColor(Color.BLACK);
		topLayout = playerContainer.findViewById(R.id.layout_top);
		topLayout.setVisibility(View.GONE);
		portraitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
		// This margin is scaled by screenScale; fullscreenParams carry no margin, so in fullscreen
		// the player reaches the top.
		portraitParams.topMargin = (int) (AppState.screenScale * 45.0F);
		playerContainer.setLayoutParams(portraitParams);

		playerView = findViewById(R.id.player);
		playerView.setShowBuffering(1);
		vodController = findViewById(R.id.player_control_view);
		vodController.init(playerView, 0, false, true);//初始化播放器控制器
		// playerController wraps vodController and the container; this activity reads and writes
		// its playPosition and liveWatchTime fields on every tick.
		playerController = new LiveWatchController(this, vodController, playerContainer, null);

		//进入屏幕监控逻辑
		screenWatcher = new ScreenWatcherBroadcastReceiver(this);
		// Only screen-off does anything: it pauses active playback and drops the wake lock.
		// Screen-on and unlock do nothing, so playback is not resumed automatically.
		screenWatcher.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {

			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				//停止播放
				if (vodController.player.isPlaying()) vodController.pause();
				releaseWakeLock();
			}

			@Override
			public void onUserPresent() {
			}
		});
		// Registered here and unregistered in onDestroy; both must stay paired.
		screenWatcher.register();

		//获取上一个页面的直播信息
		readIntentExtras();

		//首次进入，获取直播数据
		onRetry();

		//创建定时器对象
		refreshTimer = new AdTimer(handler, 1, 1000);

		// The loader started above answers with message 0, and that case calls showState(0) after
		// a successful load.
		showStateWithMessage(2, "");
	}


	/**
	 * Switches the window between fullscreen and normal, hides any open keyboard, resizes the
	 * player box and re-lays the watermark for the new area. It then sets the bottom views: the
	 * red packet and bottom bar are hidden in fullscreen or on the mall tab, and the club view and
	 * system button swap places only on the chat tab.
	 */
	public void setFullscreen(boolean fullscreen) {
		if (fullscreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive()) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}

		// Window flags and keyboard are still handled when there is no player controller; only the
		// layout changes are skipped.
		if(vodController == null) return;
		vodController.setFullScreen(fullscreen);
		if (fullscreen) {
			if (fullscreenParams == null) fullscreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			playerContainer.setLayoutParams(fullscreenParams);
			topLayout.setVisibility(View.VISIBLE);
			if (playerController != null ) {
				// videoOrientation 2 goes fullscreen without rotating the activity (see
				// LoginClick), so the area is width by height. Other values reach here after a
				// rotation to landscape, so the stored height is passed as the width.
				if (vodController.videoOrientation == 2) playerController.layoutWatermark(AppState.screenWidth, AppState.screenHeight);
				else playerController.layoutWatermark(AppState.screenHeight, AppState.screenWidth);
			}
		} else {
			topLayout.setVisibility(View.GONE);
			playerContainer.setLayoutParams(portraitParams);
			// Back in the portrait box, the watermark area is the screen width by the 16:9
			// videoHeight, for example 1080 by 607.
			if (playerController != null) playerController.layoutWatermark(AppState.screenWidth, videoHeight);
		}
		redPacketView.setVisibility((fullscreen || currBar == detailInfo.mall_bar)?View.GONE:View.VISIBLE);
		bottomLayout4.setVisibility((fullscreen || currBar == detailInfo.mall_bar)?View.GONE:View.VISIBLE);

		clubView.setVisibility((currBar == detailInfo.im_bar)?View.GONE:View.VISIBLE);
		sysButton.setVisibility((currBar == detailInfo.im_bar)?View.VISIBLE:View.GONE);
	}

	private void initTabs() {
		// Runs once; after tabs exist, later calls return at once.
		if (tabContainer != null && tabContainer.getChildCount() > 0) return;

		colorOrange = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
		colorLucid = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		tabScroll = findViewById(R.id.scroll_tab);
		tabContainer = findViewById(R.id.tabPager);
		tabContainer.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		// A tab tap passes the current bar as the old index, so switchTab ignores taps on the tab
		// already shown.
		tabHelper = new SelectableLineAdapter(tabContainer, this, new ItemClickListener() {
			@Override
			public void onItemClick(int type, int index) {
				switchTab(currBar, index);
			}
		});

		tabHelper.setDividerWithMargins(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
		ArrayList<SimpleBean> columns = new ArrayList<>();
		// Columns are shown in this order, so positions are 0 info, 1 interaction/chat, 2
		// pictures, 3 rank, 4 mall; the ids "1","4","5","3","6" do not match the positions.
		columns.add(new SimpleBean("1", getString(R.string.livedetail_infor), ""));
		columns.add(new SimpleBean("4", getString(R.string.livedetail_interaction), ""));
		columns.add(new SimpleBean("5", getString(R.string.livedetail_pics), ""));
		columns.add(new SimpleBean("3", getString(R.string.livedetail_rank), ""));
		columns.add(new SimpleBean("6", getString(R.string.livedetail_mall), ""));
		tabHelper.setStyle(0, spacing * 45 / 10, R.style.textsize_42px, R.style.textsize_45px_bold, R.color.black_4f4f4f, R.color.brown_E69700, 0, R.drawable.rounded_orange_fb8406_2dp);
		// These bar indices must match the column positions above and the case numbers in
		// switchTab; position 2 has no named bar and maps to interactionPanel.
		detailInfo.live_bar = 0;
		detailInfo.im_bar = 1;
		detailInfo.rank_bar = 3;
		detailInfo.mall_bar = 4;
		// Each tab is at least a fifth of the screen width, for example 1080/5 = 216.
		tabHelper.minWidth = AppState.screenWidth / columns.size();
		tabHelper.setItems(columns);
	}

	/**
	 * Called from readIntentExtras before the first load, so the bottom views and tab strip exist
	 * before setFullscreen or initViews touch them; the red packet and bottom bar stay hidden
	 * until initViews shows them.
	 */
	public void initBottomViews() {
		bottomLayout4 = baseLayout.findViewById(R.id.livedetail_bottom);
		redPacketView = findViewById(R.id.v_lw_hb);
		redPacketView.setVisibility(View.GONE);
		bottomLayout4.setVisibility(View.GONE);
		clubView = bottomLayout4.findViewById(R.id.v_club);
		sysButton = bottomLayout4.findViewById(R.id.btn_sys);

		tabLayout = findViewById(R.id.tab_vPager);
		initTabs();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘 在初始化时关闭
		inputMethodManager.hideSoftInputFromWindow(tabLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Wraps messageHandler and is handed to hideSoftInputFromWindow in hideKeyboard.
		resultReceiver = new MyResultReceiver(messageHandler);

	}

	/**
	 * Runs on every successful load (message 0). On the first load with a bean it builds the
	 * action controller and all five panels once, adds them to tabLayout, shows the info panel and
	 * restores the current tab. Later loads find imPanel set and only refresh the reward buttons.
	 */
	private void initViews() {
		// When a reload happens while tab 2 is open, the interaction panel is emptied first.
		if(currBar == 2 && interactionPanel != null) interactionPanel.onEmptyData();
		if(imPanel == null && detailInfo != null && detailInfo.bean != null) {
			// The controller's send callback forwards chat text to the chat panel once it exists.
			if (actionManager == null) actionManager = new LiveDetailController(this, baseLayout, inputMethodManager, detailInfo, new SelectCallback() {
				@Override
				public void onSelected(int sel_pos, String s) { //聊天可发送回调
					if (imPanel != null) imPanel.sendImMessage(sel_pos, s);
				}
			}, handler);
			if (infoPanel == null) {
				// The click protocol is: (-1,-1) opens the buy dialog for paid programs, (-2,-2)
				// re-applies the playback source, and any other pair selects program show_pos from
				// detailInfo.datas and reloads the details for it.
				infoPanel = new LiveDetailFragment(this, detailInfo, actionManager, inputMethodManager, new ItemClickListener() {
					@Override
					public void onItemClick(int show_pos, int rank_type) {
						if(show_pos == -1 && rank_type == -1) {
							if(detailInfo.bean.pay == 1) playerController.showBuyDialog();
							return;
						}
						if(show_pos == -2 && rank_type == -2) {
							updatePlayback(false);
							return;
						}
						// Clearing lastDuration stops closeActivity from returning a seek result
						// meant for the program first opened.
						lastDuration = -1;
						detailInfo.show_pos = show_pos;
						if (dialog != null) dialog.dismiss();
						dialog = DialogUtil.showWaitDialogWithMessage(LiveDetailActivity20250122.this, "");
						int state = detailInfo.bean.getState();
						// Saves progress before switching only when it changed. Example: in replay
						// (state 2) with playPosition 120 and a stored user_watch_last_time of 90,
						// a record task is sent with 120 and live time 0. A live program needs a
						// nonzero liveWatchTime that differs from the stored one.
						if(detailInfo.datas.size() > 0 && ((state == 2 && detailInfo.bean.user_watch_last_time != playerController.playPosition) || (state == 1 && playerController.liveWatchTime > 0 && detailInfo.bean.user_watch_live_time != playerController.liveWatchTime))) {
							Thread thread = new WatchTimeRecordTask(detailInfo.id,detailInfo.bean.program_id,(state == 2)?playerController.playPosition:0,(state == 1)?playerController.liveWatchTime:0,null,3);
							thread.start();
						}
						detailInfo.program_id = detailInfo.datas.get(show_pos).id;
						if(imPanel != null) imPanel.onStart();
						// The loader answers with message 0; because imPanel now exists, initViews
						// only refreshes buttons, and case 0 then resets positions and playback
						// for the new program.
						new LiveDetailLoader(detailInfo, handler, 0).start();
					}
				}, refreshTimer);
				tabLayout.addView(infoPanel.getView());
			}
			if (imPanel == null) {
				imPanel = new LiveDetail_im(this, detailInfo, actionManager, inputMethodManager, chatPicService, fromLatest);
				tabLayout.addView(imPanel.getView());
			}
			if(interactionPanel == null) {
				interactionPanel = new LiveDetailTpPage(this, detailInfo, TAG);
				tabLayout.addView(interactionPanel.getView());
			}
			if (rankPanel == null) {
				rankPanel = new LiveRankTabView(this, detailInfo);
				tabLayout.addView(rankPanel.getView());
			}
			if (addressPanel == null) {
				addressPanel = new LiveMallView(this, detailInfo, baseLayout);
				tabLayout.addView(addressPanel.getView());
			}
			// The same visibility rules as switchTab, applied here because the first build
			// bypasses it.
			redPacketView.setVisibility((currBar == detailInfo.mall_bar)?View.GONE:View.VISIBLE);
			bottomLayout4.setVisibility((currBar == detailInfo.mall_bar)?View.GONE:View.VISIBLE);
			clubView.setVisibility((currBar == detailInfo.im_bar)?View.GONE:View.VISIBLE);
			sysButton.setVisibility((currBar == detailInfo.im_bar)?View.VISIBLE:View.GONE);
			infoPanel.getView().setVisibility(View.VISIBLE);
			infoPanel.showDetailOrRefresh();
			imPanel.getView().setVisibility(View.GONE);
			imPanel.refreshLiveDetail();
			rankPanel.getView().setVisibility(View.GONE);
			interactionPanel.getView().setVisibility(View.GONE);
			// -1 never equals a tab index, so switchTab always runs and shows the remembered tab
			// after the panels are built.
			if (currBar != 0) switchTab(-1, currBar);
			refreshActions();
		}else {
			if (actionManager != null) actionManager.updateRewardButtons();
		}
	}


	/**
	 * Chooses what the player shows from the bean state: 1 is live, any other value is replay. A
	 * live program with line_show 0 plays the live stream, and with another line_show it uses the
	 * cut-in content by cut_type. A replay plays one URL or a definition list. Finally it takes or
	 * releases the wake lock based on whether the player is playing.
	 */
	private void updatePlayback(boolean is_update) {
		if(!canPlay) {
			releaseWakeLock();
			return;
		}
		int state = detailInfo.bean.getState();
		if(state == 1) { //直播
			// A live program with no program entries clears the player's URL and returns early,
			// skipping the duration reset and wake-lock update.
			if(detailInfo.datas.size() == 0) {
				vodController.hintText = "";
				vodController.playUrl("");
				return;
			} else {
				vodController.hintText = "";
				if(detailInfo.bean.line_show == 0) {
					vodController.setPlayMode(1);
					// With is_update true, only the play mode is set and the current stream is
					// left running.
					if(is_update) return;
					String title = detailInfo.bean.title + "-" + detailInfo.bean.program_title;
					long progress = (detailInfo.bean.isLive() && DateUtil.diffMillis(detailInfo.bean.program_start_time,null) > 0 && DateUtil.diffMillis(detailInfo.bean.program_end_time,null) < 0) ? DateUtil.diffMillis(detailInfo.bean.program_start_time,null) : 0;
					String url = detailInfo.bean.LiveUrl();
					// Returning when the URL is already loaded keeps repeated calls (state
					// changes, pushes) from restarting the live stream.
					if(url.equals(vodController.playUrl)) return;
					playerController.loadCoverImage(detailInfo.bean.logo);
					vodController.playWithPosition(title, url, duration == -1, progress,0);
					playerController.onScreenModeChanged(true);
					playerController.updateNoticeText(detailInfo.bean.is_ceshi, detailInfo.bean.ceshi_name,null);
				}else{
					vodController.setPlayMode(2);
					playerController.updateNoticeText(detailInfo.bean.is_ceshi, detailInfo.bean.ceshi_name, detailInfo.bean.stop_living_notice);
					int cut_type = detailInfo.bean.cut_type;
					// Cut type 252 stops the player and shows cut_path as a still cover; 253 plays
					// cut_path as media. Any other cut type changes the notice and mode only.
					if(cut_type == 252) {
						vodController.pause();
						vodController.playUrl("");
						playerController.showCoverArt(detailInfo.bean.cut_path, true);
					} else if(cut_type == 253) {
						String title = detailInfo.bean.title + "-" + detailInfo.bean.program_title;
						String url = detailInfo.bean.cut_path;
						vodController.playWithPosition(title, url, duration == -1, -1,2);
						url.contains(".mp3");
					}
					playerController.onScreenModeChanged(false);
				}
			}
		} else { //回放
			vodController.setPlayMode(0);
			playerController.onScreenModeChanged(false);
			if(detailInfo.bean.show_live) detailInfo.bean.show_live = false;
			// The no-source notice is used only when program entries exist; otherwise the hint is
			// blank.
			vodController.hintText = (detailInfo.datas.size() == 0)?"":detailInfo.stateBean.no_source_notice;
			String title = detailInfo.bean.title + "-" + detailInfo.bean.program_title;
			// Paid programs and programs without definitions get a single URL chosen with canPlay.
			// playPosition is in seconds and is converted to milliseconds, for example 75 to
			// 75000.
			if(detailInfo.bean.pay == 1 || detailInfo.bean.definition_data == null || detailInfo.bean.definition_data.size() == 0) {
				String url = detailInfo.getShowVideoUrl(canPlay);
				vodController.clearDefinitions();
				vodController.playFrom(title, url, duration == -1, playerController.playPosition * 1000);
			}else{
				// The definition list is reloaded only when it differs from the one already on the
				// player, so repeat calls do not restart replay.
				if(vodController.definitionList == null || !vodController.definitionList.equals(detailInfo.bean.definition_data)) vodController.playWithDefinitions(title, detailInfo.bean.definition_data, detailInfo.bean.definition_pos, duration == -1, playerController.playPosition * 1000);
			}
		}
		// The intent seek value applies to the first playback only.
		duration = -1;
		if(vodController != null && vodController.player != null && vodController.player.isPlaying()) acquireWakeLock();
		else releaseWakeLock();
	}

	private void refreshActions() {
		if (actionManager != null) actionManager.updateRewardButtons();
	}

	/**
	 * Reads the launch extras. program_id and local_path become "" when absent and club_id becomes
	 * "0", while id and title may stay null. It must run before onRetry, which copies liveId,
	 * programId and fromGfid into detailInfo.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		fromGfid = intent.getIntExtra("from_gfid", 0);
		hideHead = intent.getBooleanExtra("hideHead", false);
		liveId = intent.getStringExtra("id");
		programId = FormatUtils.nullToEmpty(intent.getStringExtra("program_id"));
		localPath = FormatUtils.nullToEmpty(intent.getStringExtra("local_path"));
		title = intent.getStringExtra("title");
		clubId = intent.getStringExtra("club_id");
		clubId = (clubId == null)?"0":clubId;
		project = intent.getIntExtra("project",0);

		fromLatest = intent.getIntExtra("from_latest", 0);       //是否从最新信息跳转

		// The duration extra is read only when a program id was passed, so a seek never applies to
		// a default program; lastDuration then copies it, or -1.
		if(programId.length() > 0) duration = getIntent().getIntExtra("duration", -1);
		lastDuration = duration;
		initBottomViews();
	}

	/**
	 * When the live countdown is active, playback is blocked and the logo is shown. Otherwise the
	 * info list is refreshed when the program tag time check is positive or the state changed, and
	 * the source is re-applied when forced or the state changed. Case 0 calls it with true, and
	 * each tick calls it with false.
	 */
	private void refreshLiveState(boolean must_update) {
		if(playerController.updateLiveCountdown(detailInfo.bean.program_start_time, detailInfo.stateBean.live_downtime)) {
			canPlay = false;
			playerController.showCoverArt(detailInfo.bean.logo, true);
		}else{
			boolean state_change = detailInfo.bean.StateChange();
			if(infoPanel != null) {
				if(detailInfo.program_tag_time != null && DateUtil.diffMillis(detailInfo.program_tag_time,null) > 0) infoPanel.refreshData();
				else if(state_change) infoPanel.refreshData();
			}
			if(must_update || state_change) updatePlayback(false);
		}
	}

	/**
	 * act1_bar is the old tab and act2_bar the new one. detailInfo.curr_bar is updated even when
	 * they are equal, but panels change only when they differ. The imPanel check stands in for all
	 * five panels, since initViews builds them together.
	 */
	public void switchTab(int act1_bar, int act2_bar) {
		if(detailInfo == null || detailInfo.bean == null || imPanel == null) return;
		detailInfo.curr_bar = act2_bar;
		if (act1_bar == act2_bar) return;
		currBar = act2_bar;
		infoPanel.getView().setVisibility(View.GONE);
		imPanel.getView().setVisibility(View.GONE);
		rankPanel.getView().setVisibility(View.GONE);
		interactionPanel.getView().setVisibility(View.GONE);
		addressPanel.getView().setVisibility(View.GONE);
		redPacketView.setVisibility((currBar == detailInfo.mall_bar)?View.GONE:View.VISIBLE);
		bottomLayout4.setVisibility((currBar == detailInfo.mall_bar)?View.GONE:View.VISIBLE);
		clubView.setVisibility((currBar == detailInfo.im_bar)?View.GONE:View.VISIBLE);
		sysButton.setVisibility((currBar == detailInfo.im_bar)?View.VISIBLE:View.GONE);
		// Case numbers are the column positions from initTabs; a value outside 0 to 4 leaves every
		// panel hidden.
		switch(act2_bar) {
			case 0:
				infoPanel.getView().setVisibility(View.VISIBLE);
				infoPanel.showDetailOrRefresh();
				break;
			case 1:
				imPanel.getView().setVisibility(View.VISIBLE);
				imPanel.onVisible();
				break;
			case 2:
				interactionPanel.getView().setVisibility(View.VISIBLE);
				interactionPanel.initData();
				break;
			case 3:
				rankPanel.getView().setVisibility(View.VISIBLE);
				rankPanel.onResume();
				break;
			case 4:
				addressPanel.getView().setVisibility(View.VISIBLE);
				addressPanel.checkLoad();
				break;
		}
	}

	//底部按钮响应事件
	public void LiveClick(View view) {
		//限制快速点击
		long currentTimeMillis = System.currentTimeMillis();
		// Taps less than 1000 ms after the previous accepted tap are dropped; lastClickTime comes
		// from the base activity.
		if (this.lastClickTime > 0 && currentTimeMillis - this.lastClickTime < 1000) {
			return;
		}
		this.lastClickTime = currentTimeMillis;

		switch (view.getId()) {
			case R.id.iv_close:
				closeActivity(false);
				break;
			case R.id.iv_more:
				// Sharing needs a "pic" entry in the bottom map; without it the tap does nothing.
				if(detailInfo.bottom_bean.map.get("pic") == null) return;
				detailInfo.bottom_bean.map.put("title", detailInfo.bean.title);
				detailInfo.bottom_bean.map.put("live_program_id", detailInfo.bean.program_id);
				detailInfo.bottom_bean.map.put("live_program_title", detailInfo.bean.program_title);
                detailInfo.bottom_bean.map.put("show_hb", "1");
				// The popup is created once and reused; "collect" is written after creation so
				// each opening gets the current subscribe state.
				if(taskHelper == null) taskHelper = new SharePopup(this, detailInfo.bottom_bean.map, handler);
				detailInfo.bottom_bean.map.put("collect", detailInfo.bottom_bean.subscribed +"");
				taskHelper.showWithParams(detailInfo.bottom_bean.map);
				break;
		}
	}

	@Override
	public void LoginClick(View view) {
		// The fullscreen button ignores videoOrientation 0. In portrait, videoOrientation 2
		// toggles fullscreen in place, and other values rotate to landscape, where
		// onConfigurationChanged enters fullscreen. In landscape it rotates back to portrait.
		if(isDoubleClick()) return;
		switch (view.getId()) {
			case R.id.pay_back:
			case R.id.iv_back:
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.iv_fullscreen: {
				if (vodController == null || vodController.videoOrientation == 0) return;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (vodController.videoOrientation == 2) {
						if (vodController.isFullScreen()) setFullscreen(false);
						else setFullscreen(true);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			break;
		}
	}

	//关闭页面
	@Override
	public boolean closeActivity(boolean is_back) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return true;
		}
		if (vodController.isFullScreen()) {
			setFullscreen(false);
			return true;
		}
		if(detailInfo != null && detailInfo.bean != null && detailInfo.datas.size() > 0) {
			int state = detailInfo.bean.getState();
			// Replay progress is always recorded when programs exist; live time is recorded only
			// if some was counted.
			if(state == 2 || (state == 1 && playerController.liveWatchTime > 0)) {
				Thread thread = new WatchTimeRecordTask(detailInfo.id, detailInfo.bean.program_id,(state == 2)?playerController.playPosition:0,(state == 1)?playerController.liveWatchTime:0,null,3);
				thread.start();
			}
			// 关闭之前返回结果
			if(lastDuration != -1) {
				Intent intent = new Intent();
				intent.putExtra("type", "5");
				intent.putExtra("data_id", detailInfo.id);
				intent.putExtra("seekto",(state == 2) ? (int) playerController.playPosition : 0);
				setResult(RESULT_OK, intent);
			}
		}
		vodController.release();
		return super.closeActivity(is_back);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1042 is handled whatever the result code: the red envelope dialog is shown again only on
		// a reported success and closed otherwise.
		if (requestCode == 1042) {
			if(actionManager.envelopesDialog != null) {
				if(resultCode == Activity.RESULT_OK && data.getIntExtra("success",0) == 1) actionManager.envelopesDialog.show();
				else actionManager.envelopesDialog.dismiss();
			}
			return;
		}
		// Any return from 1023 starts a purchase check posting code 3; handler case 3 resumes play
		// once bean.pay reads 0.
		if(requestCode == 1023) {
			LiveBuyChecker bc = new LiveBuyChecker(detailInfo, handler, 3);
			bc.start();
			return;
		}

		if(resultCode == RESULT_OK && requestCode == 1041 && data.getIntExtra("success",0) == 1 ) {
			if(actionManager.coinDialog != null) actionManager.coinDialog.dismiss();
			actionManager.refreshMyCoin(1);          //刷新金币
			return;
		}
		if(resultCode == RESULT_OK && requestCode == 1007) {
			String s = data.getStringExtra("sendStr");
			imPanel.sendImMessage(43, s);
			return;
		}
		// From here on only successful results are handled.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
			case 1003:
				// Picked pictures go to the open bottom-bar refresher first, otherwise to chat
				// only while the chat tab shows, joined with commas.
				if(data != null && data.getStringArrayListExtra("pic") != null && data.getStringArrayListExtra("pic").size() > 0) {
					if(actionManager.bottomBar != null && actionManager.bottomBar.refresher != null && actionManager.bottomBar.refresher.isShowing()) {
						actionManager.bottomBar.refresher.onActivityResult(requestCode, data);
					} else if (currBar == detailInfo.im_bar) {

						imPanel.sendPendingRequest(TextHelper.joinList(data.getStringArrayListExtra("pic"), ","));
					}
				}
				break;
			case 1005: //接收裁剪后的图片
				if(data != null && data.getStringExtra("pic_cut") != null) {
					String pic = data.getStringExtra("pic_cut");
					if(actionManager.bottomBar != null && actionManager.bottomBar.refresher != null && actionManager.bottomBar.refresher.isShowing()) {
						actionManager.bottomBar.refresher.onActivityResult(requestCode, data);
					}else if (currBar == detailInfo.im_bar) {
						imPanel.sendPendingRequest(pic);
					}
				}
				break;
			case 1004:
				if(data != null && data.getStringExtra("pic") != null) { //大图
					String path = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
					if(path.trim().length() > 0) {
						Intent newInt = new Intent();
						newInt.setClass(this, ShowImageScanActivity.class);
						newInt.putExtra("path", path);
						// The chosen picture opens in the image viewer, and its answer returns
						// here as 1005 with a "pic_cut" path.
						startActivityForResult(newInt, 1005);
					}
				}
				break;
			case 1045:
				if (actionManager.bottomBar != null && actionManager.bottomBar.refresher != null && actionManager.bottomBar.refresher.isShowing()) {
					actionManager.bottomBar.refresher.onActivityResult(requestCode, data);
				}
				break;
			case 1047:  //分享
				if(data != null) {
					// The share count grows by the returned num, defaulting to 1; the share rank
					// is marked changed and reloaded now only when the rank tab is showing rank
					// type 2.
					int num = data.getIntExtra("num",1);
					detailInfo.bottom_bean.share_num += num;
					if(detailInfo.share_rank.view != null) {
						detailInfo.share_rank.change = true;
						if (detailInfo.curr_bar == detailInfo.rank_bar && detailInfo.rank_type == 2) {
							detailInfo.share_rank.view.checkLoad();
						}
					}
					refreshActions();
				}
				break;
			case 1016://地址列表
				if(data != null && data.getParcelableExtra("address") != null) {
					if(addressPanel != null) addressPanel.setAddress((MallAddressInfo) data.getParcelableExtra("address"));
				}
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		if(vodController == null) return;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏时为2，竖屏时为1
			setFullscreen(vodController.videoOrientation == 1);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullscreen(vodController.videoOrientation == 2);
		}
	}

	/**************************主线程回调**************************/
	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 1: //刷新播放器位置, 每秒回调一次
				if (detailInfo == null || detailInfo.bean == null) return;
				// The player position is converted from milliseconds to whole seconds, or 0
				// without a player.
				long position = (vodController.player == null)?0:vodController.player.getPosition() / 1000;
				playerController.playPosition = position;
				//检查直播状态
				if(detailInfo.datas.size() > 0 && detailInfo.bean.getState() == 1 && vodController.isActive()) {
					// Each active live tick adds one second and saves it on every tenth tick, for
					// example at 10, 20 and 30 seconds.
					playerController.liveWatchTime++;
					playerController.playPosition = playerController.liveWatchTime;
					detailInfo.bean.user_watch_live_time = playerController.liveWatchTime;
					if(playerController.liveWatchTime % 10 == 0) {
						new WatchTimeRecordTask(detailInfo.id,detailInfo.bean.program_id,0,playerController.liveWatchTime,null,3).start();
					}
				}
				//记录时长
				canPlay = playerController.checkFreeWatch(detailInfo.bean.pay, detailInfo.bean.t_duration, detailInfo.bean.program_start_time, detailInfo.stateBean.live_downtime);

				// imPanel is set only after a successful first load, so ticks before that do
				// nothing beyond the position and watch-time updates.
				if (imPanel != null) {
					imPanel.onTick();
					refreshLiveState(false);
				}
				break;
			case 2:
				if (imPanel == null || msg.obj == null || detailInfo == null || detailInfo.bean == null) return;
				// These values are captured before handleImResponse so that changes made by the
				// push can be detected afterwards.
				int open_comments = detailInfo.bean.open_comments;
				int line_show = detailInfo.bean.line_show;
				int is_reward = detailInfo.bean.is_reward;
				int is_reward_red_packets = detailInfo.bean.is_reward_red_packets;
				String program_end_time = detailInfo.bean.program_end_time;
				if (imPanel != null && msg.obj != null) imPanel.handleImResponse(msg.obj.toString());
				if(detailInfo.water_change) {
					detailInfo.water_change = false;
					if(playerController != null) playerController.refreshWatermark();
				}
				if(detailInfo.live_source_hls_h_change) {
					detailInfo.live_source_hls_h_change = false;
					updatePlayback(false);
				}
				if(detailInfo.programs_change) {
					detailInfo.programs_change = false;
					if(infoPanel != null) infoPanel.refreshData();  //刷新回看列表
					// A program-list change ends handling of this message early, skipping the
					// comment, line and reward checks below.
					break;
				}
				if (open_comments != detailInfo.bean.open_comments && actionManager.bottomBar != null && actionManager.bottomBar.refresher != null && actionManager.bottomBar.refresher.isShowing()) {
					actionManager.bottomBar.refresher.setCommentConfig(detailInfo.bean.open_comments, detailInfo.notifyInfo.comment_close_btn);
				}
				Log.e("MessageCallbackImp live", line_show + " line_show " + detailInfo.bean.line_show);
				// A line switch or a changed end time re-applies the source, for example moving
				// from the live stream to a cut-in.
				if (line_show != detailInfo.bean.line_show || !program_end_time.equals(detailInfo.bean.program_end_time)) updatePlayback(false);

				if (is_reward != detailInfo.bean.is_reward || is_reward_red_packets != detailInfo.bean.is_reward_red_packets) {
					if (detailInfo.curr_bar == detailInfo.rank_bar) rankPanel.onResume();
					actionManager.updateRewardButtons();
				}
				break;
			case 3:
				// Playback is unlocked only if the purchase check set pay to 0. The same live URL
				// resumes in place, and any other source is reloaded.
				if (detailInfo.bean.pay == 0) {
					playerController.checkFreeWatch(detailInfo.bean.pay, detailInfo.bean.t_duration, detailInfo.bean.program_start_time, detailInfo.stateBean.live_downtime);
					canPlay = true;
					if(FormatUtils.nullToEmpty(vodController.playUrl).equals(detailInfo.bean.LiveUrl())) vodController.startPlayback(true);
					else updatePlayback(false);
				}
				break;
			case 6://点赞
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// arg1 0 means the like call succeeded; arg2 0 adds a like and any other value
				// removes one. The toast text is shown either way.
				if (msg.arg1 == 0) {
					if (msg.arg2 == 0) detailInfo.bottom_bean.likes++;
					else detailInfo.bottom_bean.likes--;
					refreshActions();
				}
				DateTimeUtils.showToastText(this, msg.obj.toString());
				break;
			case 11:
			case 12:
			case 15:
			case 16:
			case 17:
			case 20:
			case 21:
			case 22:
			case 29:
			case 33:
				// These codes belong to the action controller and are forwarded unchanged.
				if (actionManager != null) actionManager.handleMessage(msg);
				break;
			case 0://直播详情加载完成
				if (dialog != null) dialog.dismiss();
				// A missing bean means the load failed; arg1 and obj carry the error for the retry
				// screen.
				if (detailInfo == null || detailInfo.bean == null) {
					showErrorState(msg.arg1, msg.obj.toString());
					break;
				}
				initViews();
				playerController.setPayInfo(true, detailInfo.id, detailInfo.bean.gf_price, detailInfo.bean.member_price, detailInfo.bean.is_member);
				refreshTimer.start();

				String title = detailInfo.bean.title + "-" + detailInfo.bean.program_title;
				// Live resumes from the intent duration if given, else from the server's watch
				// time. Replay uses the intent duration only for the program it named. Example:
				// opened for "p7" with 120 and loaded "p7" gives 120, and any other program uses
				// user_watch_last_time.
				if(detailInfo.bean.getState() == 1) {
					playerController.liveWatchTime = (duration == -1)?detailInfo.bean.user_watch_live_time:duration;
					playerController.playPosition = playerController.liveWatchTime;
				} else {
					playerController.playPosition = (duration != -1 && FormatUtils.nullToEmpty(programId).equals(detailInfo.bean.program_id)) ? duration : detailInfo.bean.user_watch_last_time;
				}
				Log.e("live_detail m", playerController.playPosition + " show_l " +detailInfo.bean.program_id);
				canPlay = playerController.checkFreeWatch(detailInfo.bean.pay, detailInfo.bean.t_duration, detailInfo.bean.program_start_time, detailInfo.stateBean.live_downtime);
				// The cover stays up unless program_type is 1 and the program is not a live
				// program that has not started.
				playerController.showCoverArt(detailInfo.bean.logo, detailInfo.bean.program_type != 1 || (detailInfo.bean.getState() == 1 && !detailInfo.bean.isLive()));//封面显示
				// Zero sizes are passed once the container has been laid out; before that the
				// portrait box size is given.
				if (playerContainer.getWidth() > 0) playerController.setWatermark(detailInfo.bean.watermark, 0, 0);
				else playerController.setWatermark(detailInfo.bean.watermark, AppState.screenWidth, videoHeight);

				vodController.hintText = "";
				vodController.playWithTitle(title,"");
                // The speed list is set only once, from the first loaded details.
                if (vodController.speedList == null) {
                    vodController.setSpeedList(detailInfo.speed_data, detailInfo.speed_pos);
                }
				// Forced so the chosen source starts right after loading, unless the countdown
				// blocks it.
				refreshLiveState(true);
				duration = -1;
				showState(0);
				break;
		}
	}

	//点击错误重试的响应
	@Override
	public void onRetry() {
		// Drops any earlier wait dialog before showing a new one.
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		detailInfo.from_gfid = fromGfid;
		detailInfo.id = liveId;
		// A retry restores the program from the intent, so after switching programs a retry
		// reloads the first one.
		detailInfo.program_id = programId;
		detailInfo.project_id = String.valueOf(AppState.projectId);
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		LiveDetailLoader loader = new LiveDetailLoader(detailInfo, handler, 0);
		loader.start();
	}

	/**
	 * Built with messageHandler and passed to the keyboard hide call; results go to the base class
	 * unchanged.
	 */
	public class MyResultReceiver extends ResultReceiver {
		Handler handler;

		public MyResultReceiver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
		}
	}

	private void hideKeyboard(IBinder windowToken) {
		// A null token is ignored, and hiding is tried only while the input method is active.
		if (windowToken == null) return;
		if (inputMethodManager.isActive())inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS, resultReceiver);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The base class's own touch-to-hide is turned off so the rules below decide when the
		// keyboard closes.
		hideKeyboardOnTouch = false;
		if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			View target = TouchTargetFinder.findTouchTarget(this, (int)ev.getX(), (int)ev.getY());
			// This reduces to: a view was hit and no bottom-bar refresher is showing. On the chat
			// tab the keyboard closes unless the chat panel handles the touch.
			if ((target == null || actionManager == null || actionManager.bottomBar == null || actionManager.bottomBar.refresher == null || !actionManager.bottomBar.refresher.isShowing()) && target != null) {
				if (currBar == detailInfo.im_bar && imPanel != null && !imPanel.handleTouch(target, ev)) {
					hideKeyboard(target.getWindowToken());
				} else if (actionManager != null && actionManager.bottomBar != null && actionManager.bottomBar.refresher != null && actionManager.bottomBar.refresher.shouldInterceptTouch(target, ev)) {
					hideKeyboard(target.getWindowToken());
				}
			}
		}
		// The event always goes on to normal dispatch, whether or not the keyboard was hidden.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!surfaceReady) surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	@Override
	public void onText(final String s) {
		Log.e("live im js", s + "");
		// Pushes are ignored until the panels and bean exist.
		if (imPanel == null || s == null || detailInfo == null || detailInfo.bean == null) return;
		// Type 35 marks the program as ended now and refreshes the replay list without passing the
		// push on.
		if (JsonBeanUtil.getInt(JsonBeanUtil.parseJsonObject(s), "type") == 35) {
			detailInfo.bean.program_end_time = DateUtil.formatNow(this);
			if(infoPanel != null) infoPanel.refreshData();//刷新回看列表
			return;
		}
		if(interactionPanel != null) interactionPanel.handlePush(s);
		// Everything else goes to the interaction panel raw and is then handled as message 2,
		// which compares state before and after.
		handler.sendMessage(handler.obtainMessage(2, s));
	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared and the receiver unregistered here, matching onCreate;
		// pending messageHandler work is dropped before the base teardown.
		if (dialog != null) dialog.dismiss();
		vodController.release();
		refreshTimer.stop();
		currentActivity = null;
		screenWatcher.unregister();//注销广播监听

		if(infoPanel != null) infoPanel.dismissDialog();
		if (imPanel != null) imPanel.dismissDialog();
		if (rankPanel != null) rankPanel.dismissDialog();
		if(interactionPanel != null) interactionPanel.dismissDialog();
		if(actionManager != null)actionManager.release();
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The chat panel decides first. Action 1 returns false without calling super, so base key
		// handling such as back does not run; 0, 2 and any other value fall through. Without a
		// panel it uses 2.
		int action = (imPanel != null)?imPanel.handleBackKey(keyCode):2;
		switch (action) {
			case 0:
				return super.onKeyDown(keyCode, event);
			case 1:
				return false;
			case 2:
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message is logged. Message 3 resets the chat panel, and any exception,
			// including when imPanel is still null, is caught and printed.
			try {
				AppState.logEvent(TAG, TAG + " inHandler msg-> " + msg.what);
				if (msg.what == 3) imPanel.resetPanelState();
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onPause() {
		// Stopping the timer also stops live watch time from counting while the page is hidden.
		super.onPause();
		refreshTimer.stop();
		vodController.pause();
	}

	@Override
	protected void onResume() {
		// The timer restarts ticks on return; the chat panel's click flag is cleared so it starts
		// fresh.
		super.onResume();
		refreshTimer.start();
		vodController.resume();
		if(imPanel != null && imPanel.isclick) {
			imPanel.isclick = false;
		}
	}
}
