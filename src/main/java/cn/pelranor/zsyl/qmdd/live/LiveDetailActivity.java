/*
 * Runs the detail page for one live item: a 16:9 player above a row of tabs whose content views
 * are built from the loaded data. onCreate sizes the player, registers the screen receiver and
 * reads the intent extras, then onRetry starts a LiveDetailLoader with code 0. handleCustomMessage
 * case 0 builds the tabs in setupTabs, starts the timer, restores the watch position and calls
 * checkLiveState, which calls startPlayback. After that, timer ticks (code 1) count watched
 * seconds, and pushed text from onText (code 2) can add tabs, move the watermark or restart
 * playback. detailInfo is the state shared by the controller and every tab view. Watch progress is
 * reported on pause, on close and before switching program.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.api.JsonBeanUtil;
import app.base.StreamCallback;
import app.basetype.SelectableLineAdapter;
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

import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.view.LivePlayOverlay;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageScanActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SourceLockedOrientationActivity")
public class LiveDetailActivity extends NetworkTipsBaseActivity implements SurfaceHolder.Callback {
    /**
     * Used as the log tag and also handed to LiveDetailTpPage.
     */
    private final String logTag = LiveDetailActivity.class.getSimpleName();
    View topLayout;
    boolean hideHead = false;
    /**
     * durationOverride is a resume position from the "duration" extra, read only when a program_id
     * extra is present; -1 means none. It is used once and then reset to -1 by startPlayback,
     * reshowPlayer and case 0. originalDuration keeps the first value, so closeActivity knows
     * whether the caller expects a result.
     */
    int durationOverride = -1, originalDuration = -1;
    /**
     * videoHeight is the 16:9 height for the screen width: 1080 px wide gives 1080 * 9 / 16 = 607
     * px after integer division.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT, videoHeight;
    View bottomView, hbView, clubView;
    /**
     * setFullscreen swaps playLayout between these two sets; the fullscreen set is created lazily
     * on first use.
     */
    RelativeLayout.LayoutParams normalLayoutParams, fullscreenLayoutParams;
    Button sysButton;
    ResultReceiver resultReceiver;
    AdTimer timer;
    InputMethodManager inputMethodManager;
    /**
     * Copied into detailInfo.from_gfid by onRetry before each load.
     */
    int fromGfid = 0;
    /**
     * Created up front so onRetry can fill in the request fields; the loader fills bean, tabs and
     * datas. The same object is shared with the controller and every tab view.
     */
    LiveDetailInfo detailInfo = new LiveDetailInfo();
    LivePlayOverlay overlay;
    MyScrollLayout tabLayout;
    FrameLayout playLayout;
    String liveId, programId, localPath, title, clubId;
    HorizontalScrollView tabScroll;
    LinearLayout tabPager;
    SelectableLineAdapter tabAdapter;
    /**
     * currentBar is the index into tabAdapter.items of the tab now shown. tabTextColor and
     * tabSelectedColor are loaded by initTabs.
     */
    int currentBar = 0, tabTextColor, tabSelectedColor;
    /**
     * Static reference set in onCreate and cleared in onDestroy.
     */
    public static StreamCallback instance = null;
    LiveDetailFragment liveFragment;
    LiveRankTabView rankView;
    LiveDetail_im imView;
    LiveMallView mallView;
    LiveDetailTpPage tpView;
    /**
     * canWatch holds the last result of overlay.playWithCover or updateCountdown. startPlayback
     * opens nothing while it is false.
     */
    boolean surfaceReady = false, canWatch = true;
    LiveDetailController controller;
    /**
     * The id of the chosen tab, not its index, so that setupTabs can find the same tab again after
     * the list is rebuilt. "1" is the id that setupTabs maps to the live fragment.
     */
    String currentTabId = "1";
    ScreenWatcherBroadcastReceiver screenReceiver;
    /**
     * Read from the intent and passed only to LiveDetail_im.
     */
    int fromLatest = 0;
    QmddPlayer player;

    /**
     * State of the first successful load. closeActivity compares it with the current state to set
     * returnResult.
     */
    int initialState = -1;

    /**
     * Builds the page and starts the first load. It forces portrait if started in landscape, sizes
     * playLayout to 16:9 of the screen width below a 45-unit top margin, and hides the
     * controller's top bar, which only fullscreen shows. Screen-off pauses the player and drops
     * the wake lock. readIntent must run before onRetry, because onRetry copies liveId, programId
     * and fromGfid into detailInfo. The timer gets the handler, code 1 and a 1000 ms period, which
     * matches the case 1 branch that counts one watched second per tick.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base onCreate runs.
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(savedInstanceState);
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentLayout(R.layout.live_detail_activity);
        addBottomView(R.layout.livedetail_bottom);
        instance = this;
        videoHeight = AppState.screenWidth * 9 / 16;
        playLayout = findViewById(R.id.video_play_layout);
        playLayout.setBackgroundColor(Color.BLACK);
        normalLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        // The margin scales with density: a screenScale of 2 gives 90 px.
        normalLayoutParams.topMargin = (int) (45 * AppState.screenScale);
        playLayout.setLayoutParams(normalLayoutParams);
        player = findViewById(R.id.player_control_view);
        player.initPlayer(0, 0, false, true);
        topLayout = player.controllerView.findViewById(R.id.layout_top);
        // Hidden in the inline layout; setFullscreen(true) shows it again.
        topLayout.setVisibility(View.GONE);
        overlay = new LivePlayOverlay(this, player, playLayout, null);
        screenReceiver = new ScreenWatcherBroadcastReceiver(this);
        screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                if (player.isPlaying()) {
                    player.pausePlay();
                }
                // Releasing the wake lock on screen-off lets the device sleep even if playback
                // resumes later.
                releaseWakeLock();
            }

            @Override
            public void onUserPresent() {

            }
        });
        screenReceiver.register();
        readIntent();
        onRetry();
        // The timer is created after the load has started; onResume and the case 0 load result
        // start it.
        timer = new AdTimer(handler, 1, 1000L);
        showStateWithMessage(2, "");
    }

    /**
     * Reads the extras into fields; liveId, title and clubId may stay null apart from the "0"
     * default for clubId. It ends with initBottomViews, so the bottom views, the tab adapter and
     * the input manager exist before any handler result can arrive.
     */
    private void readIntent() {
        Intent intent = getIntent();
        fromGfid = intent.getIntExtra("from_gfid", 0);
        hideHead = intent.getBooleanExtra("hideHead", false);
        liveId = intent.getStringExtra("id");
        programId = FormatUtils.nullToEmpty(intent.getStringExtra("program_id"));
        localPath = FormatUtils.nullToEmpty(intent.getStringExtra("local_path"));
        title = intent.getStringExtra("title");
        clubId = intent.getStringExtra("club_id");
        clubId = clubId != null ? clubId : "0";
        fromLatest = intent.getIntExtra("from_latest", 0);
        // A resume position is only honoured when a specific program was requested. Without
        // program_id, both duration fields stay -1.
        if (!programId.isEmpty()) {
            durationOverride = getIntent().getIntExtra("duration", -1);
        }
        originalDuration = durationOverride;
        initBottomViews();
    }


    /**
     * Creates the tab strip adapter once. The early return makes repeat calls do nothing once
     * tabPager has children. A tab click calls selectTab with the old and the new index.
     */
    private void initTabs() {
        if (tabPager != null && tabPager.getChildCount() > 0) {
            return;
        }
        tabTextColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        tabSelectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        tabScroll = findViewById(R.id.scroll_tab);
        tabPager = findViewById(R.id.tabPager);
        tabPager.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        tabAdapter = new SelectableLineAdapter(tabPager, this, new ItemClickListener() {
            @Override
            public void onItemClick(int view, int position) {
                selectTab(currentBar, position);
            }
        });
        tabAdapter.setDividerWithMargins(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabAdapter.setStyle(0, 45 * spacing / 10, R.style.textsize_45px_bold, R.style.textsize_48px_bold,
                cn.pelranor.zsyl.qmdd.zxing.R.color.black, R.color.brown_E69700, 0, R.drawable.rounded_orange_fb8406_2dp);
    }

    /**
     * Rebuilds the tab strip and tab content from detailInfo. It runs on each load result, on the
     * fragment's (-2, -2) callback and when a push adds the video tab. Tab views and the
     * controller are created once and then re-added, so their state survives a rebuild. Without a
     * bean, only the reward buttons refresh.
     */
    private void setupTabs() {
        if (detailInfo == null || detailInfo.bean == null) {
            if (controller != null) {
                controller.updateRewardButtons();
            }
            return;
        }
        List<SimpleBean> tabList = new ArrayList<>();
        // tabs_id is a comma-separated string checked with contains, and the order of the kept
        // tabs follows detailInfo.tabs. Case 2 of handleCustomMessage appends ",5" to it to add
        // the video tab.
        for (SimpleBean simple : detailInfo.tabs) {
            if (detailInfo.tabs_id.contains(simple.id)) {
                tabList.add(simple);
            }
        }
        // Splits the screen evenly: 1080 px with 4 tabs gives each tab a minimum of 270 px.
        tabAdapter.minWidth = AppState.screenWidth / tabList.size();
        tabAdapter.setItems(new ArrayList(tabList));
        // Cleared before the loop re-adds one view per known tab id. Ids outside the switch below
        // get no view.
        tabLayout.removeAllViews();
        if (controller == null) {
            // The controller's SelectCallback forwards messages to the chat view when it exists.
            // It is built before the tab views because the chat and live views take it as an
            // argument.
            controller = new LiveDetailController(this, baseLayout, inputMethodManager, detailInfo, new SelectCallback() {
                @Override
                public void onSelected(int msgType, String data) {
                    if (imView != null) {
                        imView.sendImMessage(msgType, data);
                    }
                }
            }, handler);
        }
        int size = tabAdapter.items.size();
        for (int i = 0; i < size; i++) {
            SimpleBean tab = (SimpleBean) tabAdapter.items.get(i);
            // currentBar is taken from the remembered tab id. If that id is no longer in the list,
            // currentBar keeps its previous index.
            if (currentTabId.equals(tab.id)) {
                currentBar = i;
                detailInfo.curr_bar = i;
            }
            // Each case stores the tab's index in a *_bar field. selectTab, setFullscreen,
            // dispatchTouchEvent and onActivityResult compare currentBar against these fields to
            // decide what to show.
            switch (FormatUtils.parseInt(tab.id)) {
                case 6://小店
                    detailInfo.mall_bar = i;
                    if (mallView == null) {
                        mallView = new LiveMallView(this, detailInfo, baseLayout);
                    }
                    tabLayout.addView(mallView.getView());
                    break;
                case 5://视频
                    detailInfo.tp_bar = i;
                    if (tpView == null) {
                        tpView = new LiveDetailTpPage(this, detailInfo, logTag);
                    }
                    tabLayout.addView(tpView.getView());
                    break;
                case 4://聊天
                    detailInfo.im_bar = i;
                    if (imView == null) {
                        imView = new LiveDetail_im(this, detailInfo, controller, inputMethodManager, chatPicService, fromLatest);
                    }
                    tabLayout.addView(imView.getView());
                    break;
                case 3://排行
                    detailInfo.rank_bar = i;
                    if (rankView == null) {
                        rankView = new LiveRankTabView(this, detailInfo);
                    }
                    tabLayout.addView(rankView.getView());
                    break;
                case 1://直播
                    detailInfo.live_bar = i;
                    if (liveFragment == null) {
                        // Fragment callback codes: (-1, -1) opens the order dialog when bean.pay
                        // is 1; (-2, -2) rebuilds the tabs and restarts the player from current
                        // data; any other showPos is an index into detailInfo.datas of the program
                        // to switch to.
                        liveFragment = new LiveDetailFragment(this, detailInfo, controller, inputMethodManager, new ItemClickListener() {
                            @Override
                            public void onItemClick(final int showPos, final int pos) {
                                if (showPos == -1 && pos == -1) {
                                    if (detailInfo.bean.pay == 1) { // 显示购买和了解更多
                                        overlay.showOrderDialog();
                                    }
                                    return;
                                }
                                if (showPos == -2 && pos == -2) {
                                    setupTabs();
                                    reshowPlayer();
                                    return;
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                dialog = DialogUtil.showWaitDialogWithMessage(LiveDetailActivity.this, "");
                                int state = detailInfo.bean.getState();
                                if (detailInfo.datas.size() > 0) {
                                    // && binds tighter than ||, so progress is saved when state is
                                    // 2 and watchedTime differs from the last server value, or
                                    // when state is 1, watchDuration is positive and it differs
                                    // from user_watch_live_time. This runs before the switch, so
                                    // the old program's progress is kept.
                                    if (state == 2 && detailInfo.bean.user_watch_last_time != overlay.watchedTime || (state == 1 && overlay.watchDuration > 0 && detailInfo.bean.user_watch_live_time != overlay.watchDuration)) {
                                        Thread thread = new WatchTimeRecordTask(detailInfo.id, detailInfo.program_id, state == 2 ? overlay.watchedTime : 0,
                                                state == 1 ? overlay.watchDuration : 0, player.getDefinitionName(), null, 3);
                                        thread.start();
                                    }
                                }
                                detailInfo.show_pos = showPos;
                                detailInfo.program_id = detailInfo.datas.get(showPos).id;
                                if (imView != null) {
                                    imView.onStart();
                                }
                                // The intent resume position is dropped so it is not applied to
                                // the new program; the reload with code 0 goes through case 0
                                // again.
                                durationOverride = -1;
                                new LiveDetailLoader(detailInfo, handler, 0).start();
                            }
                        }, timer);
                    }
                    tabLayout.addView(liveFragment.getView());
                    break;
            }
        }
        // Layout rule, repeated in selectTab and setFullscreen: the hb view and bottom bar hide on
        // the shop tab, and the club view swaps with the sys button on the chat tab.
        hbView.setVisibility(currentBar == detailInfo.mall_bar ? View.GONE : View.VISIBLE);
        bottomView.setVisibility(currentBar == detailInfo.mall_bar ? View.GONE : View.VISIBLE);
        clubView.setVisibility(currentBar == detailInfo.im_bar ? View.GONE : View.VISIBLE);
        sysButton.setVisibility(currentBar == detailInfo.im_bar ? View.VISIBLE : View.GONE);
        if (imView != null) {
            imView.getView().setVisibility(View.GONE);
            imView.refreshLiveDetail();
        }
        if (rankView != null) {
            rankView.getView().setVisibility(View.GONE);
        }
        if (tpView != null) {
            tpView.getView().setVisibility(View.GONE);
        }
        if (mallView != null) {
            mallView.getView().setVisibility(View.GONE);
        }

        // Index 0 shows the live fragment directly. Any other index goes through selectTab with -1
        // as the old index, so its s == e early return cannot trigger.
        if (currentBar != 0) {
            selectTab(-1, currentBar);
        } else {
            if (liveFragment != null) {
                liveFragment.getView().setVisibility(View.VISIBLE);
                liveFragment.showDetailOrRefresh();
            }
        }
        if (controller != null) {
            controller.updateRewardButtons();
        }
    }

    /**
     * Switches the visible tab from index s to index e. curr_bar is written even when s equals e.
     * On a real change, the tab id is remembered, every view is hidden, the bottom widgets follow
     * the layout rule, and only the view whose *_bar equals e is shown and gets its refresh call.
     */
    public void selectTab(int s, int e) {
        if (detailInfo == null || detailInfo.bean == null) {
            return;
        }
        detailInfo.curr_bar = e;
        if (s == e) {
            return;
        }
        currentBar = e;
        // Storing the id lets a later setupTabs land on the same tab even if indexes shift.
        currentTabId = ((SimpleBean) tabAdapter.items.get(e)).id;
        if (liveFragment != null) {
            liveFragment.getView().setVisibility(View.GONE);
        }
        if (imView != null) {
            imView.getView().setVisibility(View.GONE);
        }
        if (rankView != null) {
            rankView.getView().setVisibility(View.GONE);
        }
        if (tpView != null) {
            tpView.getView().setVisibility(View.GONE);
        }
        if (mallView != null) {
            mallView.getView().setVisibility(View.GONE);
        }
        hbView.setVisibility(currentBar == detailInfo.mall_bar ? View.GONE : View.VISIBLE);
        bottomView.setVisibility(currentBar == detailInfo.mall_bar ? View.GONE : View.VISIBLE);
        clubView.setVisibility(currentBar == detailInfo.im_bar ? View.GONE : View.VISIBLE);
        sysButton.setVisibility(currentBar == detailInfo.im_bar ? View.VISIBLE : View.GONE);

        // The chosen view is matched in this order. An index that matches none of the *_bar fields
        // leaves every view hidden.
        if (e == detailInfo.live_bar) {
            liveFragment.getView().setVisibility(View.VISIBLE);
            liveFragment.showDetailOrRefresh();
        } else if (e == detailInfo.im_bar) {
            imView.getView().setVisibility(View.VISIBLE);
            imView.onVisible();
        } else if (e == detailInfo.tp_bar) {
            //视频
            tpView.getView().setVisibility(View.VISIBLE);
            tpView.initData();
        } else if (e == detailInfo.rank_bar) {
            rankView.getView().setVisibility(View.VISIBLE);
            rankView.onResume();
        } else if (e == detailInfo.mall_bar) {
            mallView.getView().setVisibility(View.VISIBLE);
            mallView.checkLoad();
        }
    }

    /**
     * Picks what the player opens from bean state. State 1 with no programs shows an empty source.
     * With line_show 0 it opens LiveUrl in play mode 1; otherwise mode 2 plays or shows the cut
     * content. Every other state uses mode 0 and opens either one URL or the definition list.
     * isReplay only stops the line_show 0 branch early. At the end the wake lock follows whether
     * the player is playing.
     */
    private void startPlayback(boolean isReplay) {
        Log.e("ld", "play " + isReplay);
        // canWatch comes from the overlay's cover and countdown checks; while it is false nothing
        // is opened.
        if (!canWatch) {
            releaseWakeLock();
            return;
        }
        if (detailInfo.bean.getState() == 1) {
            if (detailInfo.datas.size() == 0) {
                player.setNo_video_source("");
                player.playUrl("");
                return;
            }
            player.setNo_video_source("");
            if (detailInfo.bean.line_show == 0) {
                player.setPlayMode(1);
                if (isReplay) {
                    return;
                }
                String name = detailInfo.bean.title + "-" + detailInfo.bean.program_title;
                // The start offset is the diffMillis against program_start_time. It is used only
                // when isLive() is true, that diff is positive and the diff against
                // program_end_time is negative; otherwise it is 0.
                long startTime = detailInfo.bean.isLive() && DateUtil.diffMillis(detailInfo.bean.program_start_time, null) > 0 && DateUtil.diffMillis(detailInfo.bean.program_end_time, null) < 0 ? DateUtil.diffMillis(detailInfo.bean.program_start_time, null) : 0;
                String url = detailInfo.bean.LiveUrl();
                // Returning on the same URL keeps a running stream from restarting on each check.
                if (url.equals(player.getUrl())) {
                    return;
                }
                overlay.loadCover(detailInfo.bean.logo);
                // The third argument is true exactly when no intent resume position is pending.
                player.openVod(name, url, durationOverride == -1, startTime, 0);
                overlay.onControllerVisible(true);
                overlay.showNotice(detailInfo.bean.is_ceshi, detailInfo.bean.ceshi_name, null);
            } else {
                player.setPlayMode(2);
                overlay.showNotice(detailInfo.bean.is_ceshi, detailInfo.bean.ceshi_name, detailInfo.bean.stop_living_notice);
                // Cut type 252 stops the player and shows cut_path as a cover image. Type 253
                // plays cut_path with start -1 and mode 2. Other types only change the notice.
                switch (detailInfo.bean.cut_type) {
                    case 252://图片
                        player.pausePlay();
                        player.playUrl("");
                        overlay.loadCoverVisible(detailInfo.bean.cut_path, true);
                        break;
                    case 253://视频、音频
                        String name = detailInfo.bean.title + "-" + detailInfo.bean.program_title;
                        String url = detailInfo.bean.cut_path;
                        player.openVod(name, url, durationOverride == -1, -1, 2);
                        if (url.contains(".mp3")) {

                        }
                        break;
                }
                overlay.onControllerVisible(false);
            }
        } else {
            player.setPlayMode(0);
            overlay.onControllerVisible(false);
            if (detailInfo.bean.show_live) {
                detailInfo.bean.show_live = false;
            }
            // The no-source notice from stateBean is used only when the program list is not empty.
            player.setNo_video_source(!detailInfo.datas.isEmpty() ? detailInfo.stateBean.no_source_notice : "");
            String name = detailInfo.bean.title + "-" + detailInfo.bean.program_title;
            // With pay 1 or no definitions, one URL from getShowVideoUrl is opened after a
            // release, starting at watchedTime in milliseconds: 90 s gives 90000. Otherwise
            // definitions are set only when they differ from the player's current list, so an
            // unchanged list does not restart playback.
            if (detailInfo.bean.pay == 1 || detailInfo.bean.definition_data == null || detailInfo.bean.definition_data.isEmpty()) {
                String url = detailInfo.getShowVideoUrl(canWatch);
                player.release();
                player.openLive(name, url, durationOverride == -1, overlay.watchedTime * 1000);
            } else {
                if (player.getDefinitionList() == null || !player.getDefinitionList().equals(detailInfo.bean.definition_data)) {
                    player.setDefinitions(name, detailInfo.bean.definition_data, detailInfo.bean.definition_pos, durationOverride == -1, overlay.watchedTime * 1000);
                }
            }
        }
        // Whatever branch ran, the intent resume position is treated as used.
        durationOverride = -1;

        if (player != null && player.isPlaying()) {
            if (player != null) {
                acquireWakeLock();
            }
        } else {
            releaseWakeLock();
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity. It is passed to MyResultReceiver
     * for keyboard hiding and emptied in onDestroy; code 3 resets the chat panel state.
     */
    private final Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                AppState.logEvent(logTag, logTag + " inHandler msg-> " + msg.what);
                if (msg.what == 3) {
                    if (imView != null) imView.resetPanelState();
                }
                super.handleMessage(msg);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Restarts the player from current detailInfo. It repeats the player part of case 0 without
     * rebuilding tabs, starting the timer or changing the page state. checkLiveState(true) then
     * forces startPlayback.
     */
    private void reshowPlayer() {
        overlay.setLiveInfo(true, detailInfo.id, detailInfo.bean.gf_price, detailInfo.bean.member_price, detailInfo.bean.is_member);
        String name = detailInfo.bean.title + "-" + detailInfo.bean.program_title;
        if (detailInfo.bean.getState() == 1) {
            // In state 1 the larger of the two values is kept when an override exists: override
            // 120 with server 80 gives 120, and server 150 gives 150. Without an override the
            // server value is used.
            long watchLiveTime = (durationOverride != -1 && detailInfo.bean.user_watch_live_time <= durationOverride) ? durationOverride : detailInfo.bean.user_watch_live_time;
            overlay.watchDuration = watchLiveTime;
            overlay.watchedTime = watchLiveTime;
        } else {
            // In other states the override is used only when the intent's program matches the
            // loaded one; otherwise the server's last position applies.
            overlay.watchedTime = durationOverride != -1 && FormatUtils.nullToEmpty(programId).equals(detailInfo.bean.program_id) ? durationOverride : detailInfo.bean.user_watch_last_time;
        }
        canWatch = overlay.playWithCover(detailInfo.bean.pay, detailInfo.bean.t_duration, detailInfo.bean.program_start_time, detailInfo.stateBean.live_downtime);
        // The cover is hidden only when program_type is 1 and the state is not 1 or isLive() is
        // true. In every other case the logo cover stays visible.
        overlay.loadCoverVisible(detailInfo.bean.logo, !(detailInfo.bean.program_type == 1 && !(detailInfo.bean.getState() == 1 && !detailInfo.bean.isLive())));
        // Before the first layout the width is 0, so the watermark gets the expected size: screen
        // width by videoHeight.
        if (playLayout.getWidth() > 0) {
            overlay.setWatermark(detailInfo.bean.watermark, 0, 0);
        } else {
            overlay.setWatermark(detailInfo.bean.watermark, AppState.screenWidth, videoHeight);
        }
        Log.e("ld", "play reshow");
        player.setNo_video_source("");
        player.playAndResume(name, "");
        if (player.getSpeedList() == null) {
            player.setSpeeds(detailInfo.speed_data, detailInfo.speed_pos);
        }
        checkLiveState(true);
        durationOverride = -1;
    }

    /**
     * Runs on load (forced) and on every tick while the chat view exists. While the overlay
     * reports a countdown, watching is blocked behind the logo. Otherwise a state change reported
     * by StateChange, or a program_tag_time whose diffMillis is positive, refreshes the program
     * list. Playback restarts when forced or when the state changed.
     */
    private void checkLiveState(boolean forceReplay) {
        if (overlay.updateCountdown(detailInfo.bean.program_start_time, detailInfo.stateBean.live_downtime)) {
            canWatch = false;
            overlay.loadCoverVisible(detailInfo.bean.logo, true);
        } else {
            boolean changed = detailInfo.bean.StateChange();
            if (liveFragment != null) {
                if (detailInfo.program_tag_time != null && DateUtil.diffMillis(detailInfo.program_tag_time, null) > 0) {
                    liveFragment.refreshData();
                } else if (changed) {
                    liveFragment.refreshData();
                }
            }
            Log.e(logTag, forceReplay + " play---set4 showLiveDownTime " + changed);
            if (forceReplay || changed) {
                startPlayback(false);
            }
        }
    }

    @Override
    public boolean closeActivity(boolean delay) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        } else {
            if (player.isFullscreen()) {
                setFullscreen(false);
                return true;
            }
        }
        if (detailInfo != null && detailInfo.bean != null && !detailInfo.datas.isEmpty()) {
            int state = detailInfo.bean.getState();
            // Unlike the program-switch path, progress is sent here without comparing it to the
            // server values.
            if (state == 2 || (state == 1 && overlay.watchDuration > 0)) {
                Thread thread = new WatchTimeRecordTask(detailInfo.id, detailInfo.bean.program_id, state == 2 ? overlay.watchedTime : 0,
                        state == 1 ? overlay.watchDuration : 0, player.getDefinitionName(), null, 3);
                thread.start();
            }
            if (originalDuration != -1) {
                Intent intent = new Intent();
                intent.putExtra("type", "5"); //直播固定为5
                intent.putExtra("data_id", detailInfo.id);
                intent.putExtra("seekto", state == 2 ? (int) overlay.watchedTime : 0);
                intent.putExtra("watch_live_time", state == 1 ? (int) overlay.watchDuration : 0);
                setResult(RESULT_OK, intent);
            }
        }

        player.resumePlay();
        // True when the state changed during the visit; compared with initialState from the first
        // load.
        returnResult = detailInfo != null && detailInfo.bean != null && initialState != detailInfo.bean.getState();
        return super.closeActivity(delay);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        if (player == null) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen(player.getScreen_type() == 1);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullscreen(player.getScreen_type() == 2);
        }
    }

    @Override
    public void handleCustomMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 2:
                // Adds the video tab once: only when there is none yet (tp_bar is -1), the push is
                // for this live item and its type is 48 or 49.
                if (imView != null && msg.obj != null && detailInfo != null && detailInfo.bean != null) {
                    JSONObject object = JsonBeanUtil.parseJsonObject(msg.obj.toString());
                    int type = JsonBeanUtil.getInt(object, "type");
                    String gfid = JsonBeanUtil.getString(object, "r_gfid");
                    if (detailInfo.tp_bar == -1 && gfid.equals(detailInfo.id)) {
                        if (type == 48 || type == 49) {
                            detailInfo.tabs_id += ",5";
                            setupTabs();
                            //判断是否是上传视频; 视频添加;
                            if (tpView != null) {
                                tpView.handlePush(msg.obj.toString());
                            }
                        }
                    }
                    // Snapshot taken before handleImResponse, which may update the bean; the
                    // checks below compare against it to detect what the push changed.
                    int openComments = detailInfo.bean.open_comments;
                    int lineShow = detailInfo.bean.line_show;
                    int isReward = detailInfo.bean.is_reward;
                    int isRedPackets = detailInfo.bean.is_reward_red_packets;
                    String endTime = detailInfo.bean.program_end_time;
                    if (imView != null && msg.obj != null) {
                        imView.handleImResponse(msg.obj.toString());
                    }
                    if (detailInfo.water_change) {
                        detailInfo.water_change = false;
                        if (overlay != null)
                            overlay.setWatermark(detailInfo.bean.watermark, 0, 0);
                    }
                    if (detailInfo.live_source_hls_h_change) {
                        detailInfo.live_source_hls_h_change = false;
                        Log.e(logTag, "play---set1");
                        startPlayback(false);
                    }
                    // A program list change refreshes the list and ends handling, so the comment,
                    // line and reward checks below are skipped for that push.
                    if (detailInfo.programs_change) { //刷新列表
                        detailInfo.programs_change = false;
                        if (liveFragment != null) {
                            liveFragment.refreshData();
                        }
                        return;
                    }
                    if (openComments != detailInfo.bean.open_comments) {
                        if (controller.bottomBar != null) {
                            if (controller.bottomBar.refresher != null && controller.bottomBar.refresher.isShowing()) {
                                controller.bottomBar.refresher.setCommentConfig(detailInfo.bean.open_comments, detailInfo.notifyInfo.comment_close_btn);
                            }
                        }
                    }
                    Log.e("MessageCallbackImp live", lineShow + " line_show " + detailInfo.bean.line_show);
                    // A change in line_show or program_end_time restarts playback and redraws the
                    // program list.
                    if (lineShow != detailInfo.bean.line_show || !endTime.equals(detailInfo.bean.program_end_time)) {
                        startPlayback(false);
                        if (liveFragment != null) {
                            liveFragment.listAdapter.notifyDataSetChanged();
                        }
                    }

                    // The rank view reloads only when it is the visible tab; the reward buttons
                    // always refresh.
                    if (isReward != detailInfo.bean.is_reward || isRedPackets != detailInfo.bean.is_reward_red_packets) {
                        if (detailInfo.curr_bar == detailInfo.rank_bar) {
                            if (rankView != null) {
                                rankView.onResume();
                            }
                        }
                        controller.updateRewardButtons();
                    }
                }
                break;
            case 6:
                // Like result: arg1 0 means success, and arg2 0 adds one like while any other
                // value removes one. The message text is shown as a toast in every case.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 0) {
                        detailInfo.bottom_bean.likes++;
                    } else {
                        detailInfo.bottom_bean.likes--;
                    }
                    if (controller != null) {
                        controller.updateRewardButtons();
                    }
                }
                DateTimeUtils.showToastText(this, msg.obj.toString());
                break;
            case 3:
                // After a purchase check, only a now-free program (pay 0) is unlocked. If the
                // player already holds the live URL it resumes; otherwise startPlayback opens it.
                if (detailInfo.bean.pay == 0) {
                    overlay.playWithCover(detailInfo.bean.pay, detailInfo.bean.t_duration, detailInfo.bean.program_start_time, detailInfo.stateBean.live_downtime);
                    canWatch = true;
                    if (FormatUtils.nullToEmpty(player.getUrl()).equals(detailInfo.bean.LiveUrl())) {
                        player.startPlaying(true);
                    } else {
                        Log.e(logTag, "play---set3");
                        startPlayback(false);
                    }
                }
                break;
            case 1:
                // Timer tick. Once DateUtil.isAfter(null, show_end) is true, the page shows the
                // end notice and the tick does nothing more.
                if (detailInfo == null || detailInfo.bean == null) {
                    break;
                }
                if (DateUtil.isAfter(null, detailInfo.bean.show_end)) {
                    showErrorState(1, detailInfo.bean.show_end_notice);
                    return;
                }
                // Player position in whole seconds: 93500 ms gives 93.
                long durationPosition = player == null ? 0 : player.getCurrentPosition() / 1000;
                if (!detailInfo.datas.isEmpty() && detailInfo.bean.getState() == 1 && player.isPlaying()) { //增加播放时长
                    // One second is added per tick while state is 1 and the player is playing, and
                    // copied into the bean so later comparisons see no gap. Every 10th second (10,
                    // 20, 30...) is reported.
                    ++overlay.watchDuration;
                    detailInfo.bean.user_watch_live_time = overlay.watchDuration;
                    if (overlay.watchDuration % 10 == 0) {
                        Thread thread = new WatchTimeRecordTask(detailInfo.id, detailInfo.bean.program_id, 0,
                                overlay.watchDuration, player.getDefinitionName(), null, 3);
                        thread.start();
                    }
                }
                // watchedTime is the counted seconds in state 1 and the player position otherwise;
                // the pause, close and switch paths report this value.
                overlay.watchedTime = detailInfo.bean.getState() == 1 ? overlay.watchDuration : durationPosition;

                canWatch = overlay.playWithCover(detailInfo.bean.pay, detailInfo.bean.t_duration, detailInfo.bean.program_start_time, detailInfo.stateBean.live_downtime);
                // The chat tick and the live state check both run only when the chat view exists.
                if (imView != null) {
                    imView.onTick();
                    checkLiveState(false);
                }
                break;
            case 0:
                // Load result. Without a bean it shows the error from arg1 and obj and hides the
                // bottom bar. Otherwise it builds the tabs, starts the timer, restores the
                // position and forced-checks the state. initialState is recorded only on the first
                // successful load.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (detailInfo == null || detailInfo.bean == null) {
                    showErrorState(msg.arg1, msg.obj.toString());
                    bottomView.setVisibility(View.GONE);
                    return;
                }
                setupTabs();

                overlay.setLiveInfo(true, detailInfo.id, detailInfo.bean.gf_price, detailInfo.bean.member_price, detailInfo.bean.is_member);

                timer.start();
                String name = detailInfo.bean.title + "-" + detailInfo.bean.program_title;
                if (detailInfo.bean.getState() == 1) {
                    long watchLiveTime = (durationOverride != -1 && detailInfo.bean.user_watch_live_time <= durationOverride) ? durationOverride : detailInfo.bean.user_watch_live_time;
                    overlay.watchDuration = watchLiveTime;
                    overlay.watchedTime = watchLiveTime;
                } else {
                    overlay.watchedTime = durationOverride != -1 && FormatUtils.nullToEmpty(programId).equals(detailInfo.bean.program_id) ? durationOverride : detailInfo.bean.user_watch_last_time;
                }
                canWatch = overlay.playWithCover(detailInfo.bean.pay, detailInfo.bean.t_duration, detailInfo.bean.program_start_time, detailInfo.stateBean.live_downtime);
                overlay.loadCoverVisible(detailInfo.bean.logo, !(detailInfo.bean.program_type == 1 && !(detailInfo.bean.getState() == 1 && !detailInfo.bean.isLive())));
                if (playLayout.getWidth() > 0) {
                    overlay.setWatermark(detailInfo.bean.watermark, 0, 0);
                } else {
                    overlay.setWatermark(detailInfo.bean.watermark, AppState.screenWidth, videoHeight);
                }
                Log.e("ld", "play handle0");
                player.setNo_video_source("");
                player.playAndResume(name, "");
                if (player.getSpeedList() == null) {
                    player.setSpeeds(detailInfo.speed_data, detailInfo.speed_pos);
                }
                checkLiveState(true);
                durationOverride = -1;
                showState(0);
                if (initialState == -1) {
                    initialState = detailInfo.bean.getState();
                }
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
                if (controller != null) {
                    controller.handleMessage(msg);
                }
                break;
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (!surfaceReady) {
            surfaceReady = true;
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.stop();
        player.pausePlay();
        if (detailInfo == null || detailInfo.bean == null || detailInfo.datas.isEmpty()) {
            return;
        }
        int state = detailInfo.bean.getState();
        if (state == 2 || (state == 1 && overlay.watchDuration > 0)) {
            Thread thread = new WatchTimeRecordTask(detailInfo.id, detailInfo.bean.program_id, state == 2 ? overlay.watchedTime : 0,
                    state == 1 ? overlay.watchDuration : 0, player.getDefinitionName(), null, 3);
            thread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer.start();
        player.resumePlayback();
        if (imView != null) {
            if (imView.isclick) {
                imView.isclick = false;
            }
        }
        if (controller != null) {
            if (controller.exchangeNum > 0) {
                controller.refreshMyCoin(1);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (imView != null ? imView.handleBackKey(keyCode) : 2) {
            case 0:
                return super.onKeyDown(keyCode, event);
            case 1:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        player.release();
        timer.stop();
        instance = null;
        screenReceiver.unregister();
        if (liveFragment != null) {
            liveFragment.dismissDialog();
        }
        if (imView != null) {
            imView.dismissDialog();
        }
        if (rankView != null) {
            rankView.dismissDialog();
        }
        if (tpView != null) {
            tpView.dismissDialog();
        }
        if (mallView != null) {
            mallView.dismissDialog();
        }
        if (controller != null) {
            controller.release();
        }
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Ignores clicks less than 1000 ms after the last one: clicks at 5000 and 5600 keep only the
     * first. The share popup needs a "pic" entry in the bottom map. It is created once, and the
     * title, program and "collect" values are refreshed before each show.
     */
    public void LiveClick(View v) {
        long now = System.currentTimeMillis();
        if (lastClickTime > 0 && now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;
        switch (v.getId()) {
            case R.id.iv_close:
                closeActivity(false);
                break;
            case R.id.iv_more:
                if (detailInfo.bottom_bean.map.get("pic") == null) {
                    return;
                }
                detailInfo.bottom_bean.map.put("title", detailInfo.bean.title);
                detailInfo.bottom_bean.map.put("live_program_id", detailInfo.bean.program_id);
                detailInfo.bottom_bean.map.put("live_program_title", detailInfo.bean.program_title);
                detailInfo.bottom_bean.map.put("show_hb", "1");
                if (taskHelper == null) {
                    taskHelper = new SharePopup(this, detailInfo.bottom_bean.map, handler);
                }
                detailInfo.bottom_bean.map.put("collect", String.valueOf(detailInfo.bottom_bean.subscribed));
                taskHelper.showWithParams(detailInfo.bottom_bean.map);
                break;
        }
    }

    @Override
    public void LoginClick(View v) {
        if (isDoubleClick()) return;
        switch (v.getId()) {
            case R.id.back:
            case R.id.iv_back:
            case R.id.pay_back:
                closeActivity(false);
                break;
            case R.id.iv_fullscreen:
                if (player == null || player.getScreen_type() == 0) {
                    return;
                }
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        if (player.getScreen_type() == 2) {
                            setFullscreen(!player.isFullscreen());
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        detailInfo.from_gfid = fromGfid;
        detailInfo.id = liveId;
        detailInfo.program_id = programId;
        detailInfo.project_id = String.valueOf(AppState.projectId);
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        new LiveDetailLoader(detailInfo, handler, 0).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        hideKeyboardOnTouch = false;
        if (e != null && e.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            View touchedView = TouchTargetFinder.findTouchTarget(this, x, y);
            // 评论弹窗显示时不处理键盘
            boolean popupShowing = touchedView != null && controller != null && controller.bottomBar != null && controller.bottomBar.refresher != null && controller.bottomBar.refresher.isShowing();
            if (!popupShowing && touchedView != null) {
                if (currentBar != detailInfo.im_bar || imView == null || imView.handleTouch(touchedView, e)) {
                    if (controller != null && controller.bottomBar != null && controller.bottomBar.refresher != null && controller.bottomBar.refresher.shouldInterceptTouch(touchedView, e)) {
                        hideKeyboard(touchedView.getWindowToken());
                    }
                } else {
                    hideKeyboard(touchedView.getWindowToken());
                }
            }
        }

        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onText(String text) {
        Log.e("live-im-js", text);
        if (imView == null || text == null || detailInfo == null || detailInfo.bean == null) {
            return;
        }
        JSONObject o = JsonBeanUtil.parseJsonObject(text);
        int type = JsonBeanUtil.getInt(o, "type");
        if (type == 35) { //结束
            detailInfo.bean.program_end_time = DateUtil.formatNow(this);
            if (liveFragment != null) {
                liveFragment.refreshData();
            }
            return;
        } else { //视频处理
            if (tpView != null) {
                tpView.handlePush(text);
            }
        }
        handler.sendMessage(handler.obtainMessage(2, text));
    }

    /**
     * Hides the keyboard only when a token exists and the input method is active; results go to
     * resultReceiver.
     */
    private void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS, resultReceiver);
            }
        }
    }

    @SuppressLint("InlinedApi")
    public void setFullscreen(boolean enabled) {
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        if (enabled) {
            insetsController.hide(WindowInsetsCompat.Type.statusBars());
            insetsController.hide(WindowInsetsCompat.Type.navigationBars());
        } else {
            insetsController.show(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
        }
        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().setNavigationBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Window changes above apply even without a player; only the layout part needs it.
        if (player == null) {
            return;
        }
        player.setFullscreen(enabled);
        if (enabled) {
            if (fullscreenLayoutParams == null) {
                fullscreenLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            playLayout.setLayoutParams(fullscreenLayoutParams);
            topLayout.setVisibility(View.VISIBLE);
            if (overlay != null) {
                // For screen_type 2 the watermark is laid out on screen width by height; for
                // others the two are swapped, matching a landscape screen.
                if (player.getScreen_type() == 2) {
                    overlay.layoutWatermark(AppState.screenWidth, AppState.screenHeight);
                } else {
                    overlay.layoutWatermark(AppState.screenHeight, AppState.screenWidth);
                }
            }
        } else {
            topLayout.setVisibility(View.GONE);
            playLayout.setLayoutParams(normalLayoutParams);
            if (overlay != null) {
                overlay.layoutWatermark(AppState.screenWidth, videoHeight);
            }
        }
        hbView.setVisibility(!enabled && currentBar != detailInfo.mall_bar ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(!enabled && currentBar != detailInfo.mall_bar ? View.VISIBLE : View.GONE);
        clubView.setVisibility(currentBar == detailInfo.im_bar ? View.GONE : View.VISIBLE);
        sysButton.setVisibility(currentBar == detailInfo.im_bar ? View.VISIBLE : View.GONE);
    }


    /**
     * Called from readIntent. It finds the bottom widgets and keeps them hidden until setupTabs
     * applies the layout rule, then creates the tab adapter and the input method manager. The
     * result receiver goes through messageHandler.
     */
    public void initBottomViews() {
        bottomView = baseLayout.findViewById(R.id.livedetail_bottom);
        hbView = findViewById(R.id.v_lw_hb);
        hbView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        clubView = bottomView.findViewById(R.id.v_club);
        sysButton = bottomView.findViewById(R.id.btn_sys);
        tabLayout = findViewById(R.id.tab_vPager);
        initTabs();
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); // 输入管理对象
        inputMethodManager.hideSoftInputFromWindow(tabLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏输入法
        resultReceiver = new MyResultReceiver(messageHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1042) {
            if (controller.envelopesDialog != null) {
                if (resultCode == RESULT_OK && data.getIntExtra("success", 0) == 1) {
                    controller.envelopesDialog.show();
                } else {
                    controller.envelopesDialog.dismiss();
                }
            }
            return;
        } else if (requestCode == 1023) {
            new LiveBuyChecker(detailInfo, handler, 3).start();
            return;
        } else if (resultCode == RESULT_OK && requestCode == 1041 && data.getIntExtra("success", 0) == 1) {
            if (controller.coinDialog != null) controller.coinDialog.dismiss();
            controller.refreshMyCoin(1);
            return;
        } else if (resultCode == RESULT_OK && requestCode == 1007 && imView != null) {
            String sendStr = data.getStringExtra("sendStr");
            imView.sendImMessage(43, sendStr);
            return;
        }
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1016:
                if (data != null && data.getParcelableExtra("address") != null) {
                    if (mallView != null)
                        mallView.setAddress((MallAddressInfo) data.getParcelableExtra("address"));
                }
                break;
            case 1003:
                if (data != null && data.getStringArrayListExtra("pic") != null && !data.getStringArrayListExtra("pic").isEmpty()) {
                    if (controller.bottomBar != null && controller.bottomBar.refresher != null && controller.bottomBar.refresher.isShowing()) {
                        controller.bottomBar.refresher.onActivityResult(requestCode, data);
                        return;
                    }
                    if (currentBar == detailInfo.im_bar && imView != null) {
                        // Several picked paths are joined with commas: ["a.jpg", "b.jpg"] becomes
                        // "a.jpg,b.jpg".
                        imView.sendPendingRequest(TextHelper.joinList(data.getStringArrayListExtra("pic"), ","));
                    }
                    return;
                }
                break;
            case 1004:
                if (data != null && data.getStringExtra("pic") != null) {
                    String path = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                    if (path.trim().isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(this, ShowImageScanActivity.class);
                    intent.putExtra("path", path);
                    // A picked picture opens ShowImageScanActivity; its cropped result comes back
                    // as 1005 and is routed like 1003.
                    startActivityForResult(intent, 1005);
                    return;
                }
                break;
            case 1005:
                if (data != null && data.getStringExtra("pic_cut") != null) {
                    String cutPic = data.getStringExtra("pic_cut");
                    if (controller.bottomBar != null && controller.bottomBar.refresher != null && controller.bottomBar.refresher.isShowing()) {
                        controller.bottomBar.refresher.onActivityResult(requestCode, data);
                        return;
                    }
                    if (currentBar == detailInfo.im_bar && imView != null) {
                        imView.sendPendingRequest(cutPic);
                    }
                    return;
                }
                break;
            case 1045:
                if (controller.bottomBar != null && controller.bottomBar.refresher != null && controller.bottomBar.refresher.isShowing()) {
                    controller.bottomBar.refresher.onActivityResult(requestCode, data);
                }
                break;
            case 1047://分享
                if (data != null) {
                    // The share count defaults to 1. The share ranking is marked changed and
                    // reloads now only when the rank tab is visible with rank_type 2.
                    int shareCount = data.getIntExtra("num", 1);
                    detailInfo.bottom_bean.share_num += shareCount;
                    if (detailInfo.share_rank.view != null) { //分享刷新
                        detailInfo.share_rank.change = true;
                        if (detailInfo.curr_bar == detailInfo.rank_bar && detailInfo.rank_type == 2) {
                            detailInfo.share_rank.view.checkLoad();
                        }
                    }
                    if (controller != null) {
                        controller.updateRewardButtons();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receiver for keyboard hide results, delivered on the handler given to it; onReceiveResult
     * only calls super.
     */
    public static class MyResultReceiver extends ResultReceiver {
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
}
