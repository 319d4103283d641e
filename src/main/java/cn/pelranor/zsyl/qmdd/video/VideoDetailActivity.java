/*
 * Runs a video detail screen. It loads one video's data on a background loader, plays the chosen
 * episode in an embedded player, and lets the user switch episodes, open recommended videos, like,
 * subscribe, comment, share and open a shop panel. Worker threads report back through the
 * inherited handler, and handleCustomMessage dispatches each result by its what code, clearing
 * that thread's field so the next request can start. A repeating timer posts message 1 to keep
 * seekPosition current, and that position is saved to watch history when leaving or switching.
 * closeActivity unwinds landscape first, then fullscreen, before finishing.
 */
package cn.pelranor.zsyl.qmdd.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.StreamCallback;
import app.basetype.StatisticsAdapter;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.live.view.LivePlayOverlay;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.mall.MallDetailPopup;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoDetailInfo;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieBean;
import app.comment.CommentPopup;
import app.contacts.UserInfoLauncher;
import app.subscribe.task.PraiseTask;
import app.report.task.ApplyReportThread;
import app.task.CollectSubscribeThread;
import app.text.FormatUtils;
import app.ui2.ChatShare;
import app.ui2.DetailRouter;
import app.ui2.ItemClickListener;
import app.ui2.NetworkUtil;
import app.ui2.SelectCallback;
import app.ui2.SharePopup;
import app.ui2.TouchTargetFinder;
import app.video.task.AddWatchHistoryThread;
import app.video.task.BuyCheckTask;
import app.video.task.VideoDetailLoader;

import java.util.ArrayList;

/**
 * Implements SurfaceHolder.Callback only to keep the surfaceReady flag in step with the surface's
 * lifetime.
 */
public class VideoDetailActivity extends NetworkTipsBaseActivity implements  SurfaceHolder.Callback{

    /**
     * Used as the log tag by receiverHandler.
     */
    private final String tag = VideoDetailActivity.class.getSimpleName();
    /**
     * playLayout switches between full-window size and a 16:9 height of videoHeight. dataFlowView
     * stays null until the data notice is first needed, then it is inflated once from its ViewStub
     * and reused.
     */
    View playLayout, bottomView, headView, dataFlowView;
    InputMethodManager inputMethodManager;
    VideoDetailController detailView;
    QmddPlayer player;
    LivePlayOverlay controller;
    /**
     * Set to the running activity in onCreate and set back to null in onDestroy. Because it is
     * static, it always refers to the most recently created instance.
     */
    public static StreamCallback instance;

    MallDetailPopup mallView;
    AdTimer timer;
    ResultReceiver resultReceiver;

    /**
     * Becomes true once the user taps play on the data notice. It is never reset, so later episode
     * switches and reloads play directly without showing the notice again.
     */
    boolean dataFlowPlayed = false;
    /**
     * Playback position in whole seconds; it is multiplied by 1000 when passed to setDefinitions.
     */
    int seekPosition;
    TextView dataFlowText;
    /**
     * Each field doubles as an in-flight guard: a non-null value blocks a second request of that
     * kind. Handler cases 0 and 2 clear loadThread, case 6 clears likeThread, and case 33 clears
     * subscribeThread.
     */
    Thread loadThread, likeThread, subscribeThread;
    /**
     * Only assigned when the launching intent carries a non-empty series_id.
     */
    String lastSeriesId;
    /**
     * videoHeight is screenWidth*9/16, so a width of 1080 gives 9720/16 = 607 with integer
     * division. bottomSpacing is five times the inherited spacing value.
     */
    int videoHeight, bottomSpacing;
    // 当前屏幕方向
    int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    ScreenWatcherBroadcastReceiver screenWatcher;
    VideoDetailInfo detailInfo = new VideoDetailInfo();

    /**
     * Start position in seconds taken from the intent's "duration" extra, or -1 if absent. The
     * first successful load consumes it and resets it to -1, so later reloads fall back to saved
     * history.
     */
    int extraDuration  = -1;
    /**
     * Keeps the intent's duration until the user switches episode or video, which sets it to -1.
     * While it is not -1, closeActivity returns the final position to the caller.
     */
    int initialDuration = -1;
    boolean surfaceReady = false;
    /**
     * Always combined with AND against playWithTitle's result, so once it turns false it stays
     * false. The only way back to true is a successful purchase check in message case 3.
     */
    boolean highDefinitionAllowed = true;

    /**
     * Returns true when the back action was consumed. A landscape screen is only rotated back to
     * portrait, and a fullscreen window is only restored. Only the next call saves the position
     * and finishes the activity.
     */
    @Override
    public boolean closeActivity(boolean force) {
        if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        if(player.isFullscreen()){
            setFullScreen(false);
            return true;
        }
        if(player!=null)
            seekPosition = (int)player.getCurrentPosition()/1000;
        // A position of 0 seconds writes no history entry.
        if(seekPosition>0){
            detailInfo.last_watch.last_time = seekPosition;
            detailInfo.last_watch.definition = player.getDefinitionName();
            new AddWatchHistoryThread(detailInfo.video_id, detailInfo.last_watch, null, 3).start();
        }
        player.resumePlay();

        // Only callers that supplied a duration, and whose user did not switch away, get the
        // result. It carries type "6", the video id and the position in seconds under "seekto".
        if(initialDuration != -1){
            Intent intent = new Intent();
            intent.putExtra("type", "6");
            intent.putExtra("data_id", detailInfo.video_id);
            intent.putExtra("seekto", seekPosition);
            setResult(RESULT_OK, intent);
        }
        return super.closeActivity(force);
    }

    @Override
    public void LoginClick(View v) {
        // Until the loaded detail has put "pic" into the map, every click is ignored except the
        // back, iv_back and data_flower_back buttons.
        if(detailInfo.map.get("pic") == null  && ( v.getId() != R.id.back && v.getId() != R.id.iv_back && v.getId() != R.id.data_flower_back) ) return;
        switch (v.getId()) {
            case R.id.club_logo:
            case R.id.club_name:
                // A positive gfid opens the user profile; otherwise the club detail is opened
                // through DetailRouter with type "9".
                if(detailInfo.gfid > 0){
                    Intent intent = UserInfoLauncher.buildUserInfoIntent(this, detailInfo.gfid, 6, 0, false);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }else{
                    DetailRouter.openDetail(this, "9", detailInfo.club_id, detailInfo.club_name, detailInfo.club_logo);
                }
                break;
            case R.id.back:
            case R.id.iv_back:
            case R.id.pay_back:
            case R.id.data_flower_back:
                closeActivity(false);
                break;
            case R.id.iv_more:
            case R.id.data_flower_more:
                // The share popup is built once and reused. Its map is refreshed on every tap with
                // is_invite "0" and the current series id.
                detailInfo.map.put("is_invite", "0");
                detailInfo.map.put("series_id", detailInfo.series_id);
                 if(taskHelper == null)
                    taskHelper = new SharePopup(this, detailInfo.map, handler);
                taskHelper.showWithParams(detailInfo.map);
                break;
            // The user accepted the data notice, so the notice is hidden for good and the current
            // episode starts at seekPosition, converted from seconds to milliseconds.
            case R.id.data_flow_play:
                if(dataFlowView!=null){
                    dataFlowPlayed = true;
                    dataFlowView.setVisibility(View.GONE);
                    player.setDefinitions(detailInfo.bean.video_series_title_show, detailInfo.getShowVideoUrl(highDefinitionAllowed), detailInfo.bean.definition_pos, true, seekPosition*1000);
                }

                break;
            case R.id.iv_fullscreen:
                // Screen type 0 cannot go fullscreen. Type 2 in portrait toggles window
                // fullscreen. Any other type in portrait requests landscape, and
                // onConfigurationChanged then applies fullscreen.
                if(player.getScreen_type() == 0) return;
                switch (screenOrientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        // 竖屏时：竖屏视频切换窗口全屏，否则转为横屏
                        if(player.getScreen_type() == 2){
                            if(player.isFullscreen()){
                                setFullScreen(false);
                            }else
                                setFullScreen(true);
                        }else
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Swaps the window's fullscreen flags first and hides the soft keyboard if a focused view has
     * a window token. Only then does it resize playLayout. Fullscreen fills the window and hides
     * the head and bottom views; leaving fullscreen restores the videoHeight and shows them again.
     */
    public void setFullScreen(final boolean isFullScreen) {
        if(isFullScreen){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            final boolean isOpen = imm.isActive();
            if (isOpen) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
       // With no player the window flags have already changed, but the layout is left as it is.
       if(player == null) return;
        player.setFullscreen(isFullScreen);
       if(isFullScreen){
            playLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            bottomView.setVisibility(View.GONE);
            headView.setVisibility(View.GONE);
        }else {
           playLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoHeight));
           bottomView.setVisibility(View.VISIBLE);
           headView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the video id, series id and start duration from the launching intent and builds the
     * detail controller with its item callbacks. It uses bottomView's window token and
     * videoHeight, so onCreate must find the views and size the player before calling it.
     */
    private void initDetailData(){
        detailInfo.video_id = getIntent().getStringExtra("id");
        detailInfo.series_id = getIntent().getStringExtra("series_id");
        if(detailInfo.series_id != null && detailInfo.series_id.length() > 0 )
            lastSeriesId = detailInfo.series_id;
        extraDuration = getIntent().getIntExtra("duration",-1);
        initialDuration = extraDuration;
        detailInfo.map.put("id", detailInfo.video_id);
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(bottomView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        resultReceiver = new MyResultReceiver(receiverHandler);
        detailView = new VideoDetailController(this, detailInfo, inputMethodManager, dialog, new ItemClickListener() {
            @Override
            public void onItemClick(int code, int position) {
                // Code 2 reloads the detail without a wait dialog. It is skipped when there is no
                // video id or a load is already running.
                if (code == 2){
                    if(detailInfo.video_id == null || loadThread!=null) return;
                    loadThread = new VideoDetailLoader(detailInfo, handler, 0);
                    loadThread.start();
                    return;
                }else {
                    // Switching episode or video drops the caller's start duration, so
                    // closeActivity no longer returns a result.
                    initialDuration = -1;
                    if (code == 0) {
                        // 切换选集
                        detailInfo.bean.definition = player.getDefinitionName();
                        detailInfo.bean.definition_pos = player.getDefinitionPos();
                        detailInfo.bean.last_time = (int)player.getCurrentPosition()/1000;
                        detailInfo.last_watch.pre_last_time = detailInfo.bean.last_time;
                        detailInfo.last_watch.pre_series_id = detailInfo.bean.id;
                        detailInfo.last_watch.pre_series_title = detailInfo.bean.video_series_title;
                        detailInfo.last_watch.pre_definition = detailInfo.bean.definition;
                        detailInfo.bean = detailInfo.datas.get(position);
                        detailInfo.series_id = detailInfo.bean.id;
                        detailInfo.last_watch.last_time = detailInfo.bean.last_time;
                        detailInfo.last_watch.video_series_id = detailInfo.series_id;
                        detailInfo.last_watch.video_series_title = detailInfo.bean.video_series_title;
                        detailInfo.last_watch.definition = FormatUtils.nullToEmpty(detailInfo.bean.definition);
                        new AddWatchHistoryThread(detailInfo.video_id, detailInfo.last_watch, null, 0).start();

                        // A paid video restarts at 0 when its saved position has reached the trial
                        // length t_duration. For example, with t_duration 300 a saved position of
                        // 320 gives 0, while 120 resumes at 120.
                        seekPosition =  (detailInfo.pay==1 && detailInfo.t_duration > 0 && detailInfo.last_watch.last_time>=detailInfo.t_duration)  ? 0 : detailInfo.last_watch.last_time;
                        controller.setLiveInfo(false, detailInfo.video_id, detailInfo.gf_price, detailInfo.member_price, detailInfo.is_member);
                        controller.watchedTime = seekPosition; // 设置已观看时长
                        Log.e("vd"+detailInfo.bean.video_series_title, detailInfo.bean.definition_pos+"-"+detailInfo.bean.last_time+ "-"+detailInfo.bean.definition+ "-"+seekPosition);
                        highDefinitionAllowed = controller.playWithTitle(detailInfo.pay, detailInfo.t_duration, null) && highDefinitionAllowed;
                        // When networkType is 0 and the user has not yet accepted the notice, the
                        // notice with the file size is shown instead of playing.
                        if (networkType == 0 && !dataFlowPlayed) {
                            if (dataFlowView == null) {
                                ViewStub viewStub = (ViewStub) findViewById(R.id.video_data_flow_notify_view);
                                dataFlowView = viewStub.inflate();
                                dataFlowView.findViewById(R.id.data_flower_more).setVisibility(View.VISIBLE);
                                dataFlowText = (TextView) dataFlowView.findViewById(R.id.data_flow_play_notify);
                            }
                            dataFlowText.setText(getString(R.string.livedetail_data_flow_play_notify, detailInfo.bean.v_file_size));
                            dataFlowView.setVisibility(View.VISIBLE);
                        } else {
                            player.setDefinitions(detailInfo.bean.video_series_title_show, detailInfo.getShowVideoUrl(highDefinitionAllowed), detailInfo.bean.definition_pos, true, seekPosition * 1000);
                        }
                    } else if (code == 1){
                        // 切换到推荐视频
                        if(player != null){
                            // Code 1: the current video's position is saved to history and
                            // playback pauses. The recommended item's id replaces video_id with an
                            // empty series, the old controller content is released, and onRetry
                            // loads the new video.
                            seekPosition = (int)player.getCurrentPosition()/1000;
                        }
                        detailInfo.last_watch.last_time = seekPosition;
                        detailInfo.last_watch.definition = player.getDefinitionName();
                        new AddWatchHistoryThread(detailInfo.video_id, detailInfo.last_watch, null, 0).start();
                        player.pausePlay();
                        detailInfo.video_id = ((VideoBean) detailView.likesAdapter.items.get(position)).id;
                        detailInfo.series_id = "";
                        detailInfo.map.put("id", detailInfo.video_id);
                        detailView.release();
                        onRetry();
                    }
                }
            }
        }, new StatisticsAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View view, int sel_id, int position) {
                onBottomButtonClick(view, sel_id);
            }
        });
        // Pushes the intro view below the video area with a top margin of videoHeight.
        ViewGroup.MarginLayoutParams marginLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        marginLayoutParams.setMargins(0,videoHeight,0,0);
        detailView.introShowView.setLayoutParams(marginLayoutParams);
        showStateWithMessage(2, "");
    }

    /**
     * Dispatches results by what: 1 is the timer tick, 0 and 2 come from loading, 3 from the
     * purchase check, 6 from liking, 29 from menu actions and 33 from subscribing.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what){
            case 1:
                // 定时刷新播放进度
                if(detailInfo!=null && detailInfo.bean != null){
                    // seekPosition only grows here, to the larger of itself and the player
                    // position. A stored 120 with the player at 45 seconds stays 120.
                    float currentPosition = player == null? 0.0f : player.getCurrentPosition()/1000;
                    seekPosition = (int)(currentPosition > seekPosition ? currentPosition : seekPosition);
                    controller.watchedTime = seekPosition; // 更新已观看时长

                    highDefinitionAllowed = controller.playWithTitle(detailInfo.pay, detailInfo.t_duration, null) && highDefinitionAllowed;
                }
                // The wake lock is held only while the player reports that it is playing.
                if(player!=null && player != null && player.isPlaying()){
                    acquireWakeLock();
                }else
                    releaseWakeLock();
                break;
            case 0:
                // Clears the loader guard before anything else, so every outcome allows a new
                // load.
                loadThread = null;
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                if(detailView != null) {
                    detailView.headGridView.finishRefresh(false);
                }
                // A positive arg1 shows the deletion notice. Otherwise, missing data or an empty
                // title shows state 1, but only when arg1 is -100.
                if(msg.arg1>0){
                    showDeleteNotice();
                }else if(detailInfo == null || detailInfo.bean == null || FormatUtils.nullToEmpty(detailInfo.video_title).length() == 0){
                    if(msg.arg1 == -100)
                        showState(1);
                }else {
                    detailView.bind();
                    player.setSpeeds(detailInfo.speed_data, detailInfo.speed_pos);
                    // An intent duration wins whenever it is set. Without one, the saved position
                    // is used, unless the video is paid and that position reaches t_duration*60.
                    // With t_duration 5 the limit is 300: a saved 320 gives 0 and 200 gives 200.
                    // An intent duration of 45 always gives 45.
                    seekPosition =  extraDuration==-1 ? (detailInfo.pay==1 && detailInfo.t_duration > 0 && detailInfo.last_watch.last_time>=detailInfo.t_duration*60)  ? 0 : detailInfo.last_watch.last_time : extraDuration;
                    controller.setLiveInfo(false, detailInfo.video_id, detailInfo.gf_price, detailInfo.member_price, detailInfo.is_member);
                    controller.watchedTime = seekPosition; // 设置已观看时长
                    highDefinitionAllowed = controller.playWithTitle(detailInfo.pay, detailInfo.t_duration, null) && highDefinitionAllowed;
                    controller.loadCoverVisible(detailInfo.video_logo, true);
                    if (networkType == 0 && !dataFlowPlayed) {
                        if (dataFlowView == null) {
                            ViewStub viewStub = (ViewStub) findViewById(R.id.video_data_flow_notify_view);
                            dataFlowView = viewStub.inflate();
                            dataFlowView.findViewById(R.id.data_flower_more).setVisibility(View.VISIBLE);
                            dataFlowText = (TextView) dataFlowView.findViewById(R.id.data_flow_play_notify);
                        }
                        dataFlowText.setText(getString(R.string.livedetail_data_flow_play_notify, detailInfo.bean.v_file_size));
                        dataFlowView.setVisibility(View.VISIBLE);
                    } else {
                        // The fourth argument is true only when no intent duration was given.
                        player.setDefinitions(detailInfo.bean.video_series_title_show, detailInfo.getShowVideoUrl(highDefinitionAllowed), detailInfo.bean.definition_pos, extraDuration == -1, seekPosition * 1000);
                    }
                    // Consumed after one use, so loading a recommended video later resumes from
                    // its own saved history.
                    extraDuration = -1;
                    showState(0);
                }
                break;
            // Besides the loader, onText also posts what 2. Both only clear loadThread; the posted
            // text is not read.
            case 2:
                loadThread = null;
                break;
            // Result of the purchase check started in onActivityResult. An arg1 of 0 marks the
            // video as unpaid and re-allows high definition, then either shows the data notice or
            // plays.
            case 3:
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }if(msg.arg1 == 0){
                    detailInfo.pay = 0;
                    highDefinitionAllowed = true;
                    controller.playWithTitle(detailInfo.pay, detailInfo.t_duration, null);
                    if (networkType == 0 && !dataFlowPlayed) {
                        if (dataFlowView == null) {
                            ViewStub viewStub = (ViewStub) findViewById(R.id.video_data_flow_notify_view);
                            dataFlowView = viewStub.inflate();
                            dataFlowView.findViewById(R.id.data_flower_more).setVisibility(View.VISIBLE);
                            dataFlowText = (TextView) dataFlowView.findViewById(R.id.data_flow_play_notify);
                        }
                        dataFlowText.setText(getString(R.string.livedetail_data_flow_play_notify, detailInfo.bean.v_file_size));
                        dataFlowView.setVisibility(View.VISIBLE);
                    } else {
                        ArrayList<TCVDefinitionBean> data_def = detailInfo.getShowVideoUrl(highDefinitionAllowed);
                        // If the player already holds the same definition list, playback simply
                        // resumes; otherwise the new list is loaded at seekPosition.
                        if(player.getDefinitionList().equals(data_def)) player.resumePlayback();
                        else player.setDefinitions(detailInfo.bean.video_series_title_show, data_def, detailInfo.bean.definition_pos, true, seekPosition * 1000);
                    }
                }
                break;
            // Like result. liked becomes 1 only when both add and action are 0. likes goes up by
            // one when add is 1 or action is 0, otherwise down by one, and is then raised to the
            // server's liked_num if that is larger. For example, add 0, action 0, likes 10 and
            // liked_num 12 end with liked 1 and likes 12.
            case 6:
                if(msg.arg1 == 0){
                    Bundle data = msg.getData();
                    int action = data.getInt("action");
                    int add = data.getInt("add");
                    int likedNum = data.getInt("liked_num");
                    detailInfo.liked = add == 0 && action == 0 ? 1 : 0;
                    detailInfo.likes += add == 1 || action == 0 ? 1 : -1;
                    if(likedNum > detailInfo.likes) {
                        detailInfo.likes = likedNum;
                    }
                    detailView.bottomBar.refreshItem(184);
                    if(add == 1) {
                        StatisticsAdapter bottomMenu = detailView.bottomBar.bottomMenu;
                        if (bottomMenu != null)
                            bottomMenu.stopCurveGif();
                    }
                }
                likeThread = null;
                break;
            // An arg1 of 1 toggles the subscription in the same way as bottom button 187,
            // returning at once if one is already running. An arg1 of 2 opens the report screen
            // with the parsed report_type.
            case 29:
                if(msg.arg1 == 1){
                    if(subscribeThread != null) return;
                    subscribeThread = new CollectSubscribeThread("6", detailInfo.video_id, detailInfo.subscribed, 0, 33, handler);
                    subscribeThread.start();
                }else if(msg.arg1 == 2){
                    int reportType = FormatUtils.parseInt(((DetailBottomBean) detailInfo).report_type);
                    ApplyReportThread.startReportActivity(this, reportType, detailInfo.video_id, detailInfo.video_title);
                }
                break;
            // An arg2 of 0 means success. An arg1 of 0 then means subscribed and adds one to the
            // count; any other arg1 unsubscribes and takes one away. The share popup and the 187
            // bottom item are refreshed to match.
            case 33:
                if(msg.arg2 == 0){
                    if(msg.arg1 == 0) {
                        detailInfo.subscribed = 1;
                        detailInfo.subscribes ++;
                    }else {
                        detailInfo.subscribed = 0;
                        detailInfo.subscribes --;
                    }
                    if(taskHelper != null) {
                        taskHelper.collect(detailInfo.subscribed);
                    }
                    detailView.bottomBar.refreshItem(187);
                }
                subscribeThread = null;
                break;
        }
    }

    /**
     * Needs a video id and no load already running. Any open dialog is replaced by a wait dialog,
     * which case 0 dismisses when the loader reports back.
     */
    @Override
    public void onRetry() {
        if(detailInfo.video_id == null || loadThread!=null) return;
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new VideoDetailLoader(detailInfo, handler, 0);
        loadThread.start();
    }

    /**
     * Clears the inherited hideKeyboardOnTouch flag on every event. On a touch down, it hides the
     * keyboard when the comment popup exists and does not claim the touched view. The event always
     * continues to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideKeyboardOnTouch = false;
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float y = ev.getY();
            View targetView = TouchTargetFinder.findTouchTarget(this, (int) x, (int) y);
            if (targetView != null && detailView != null && detailView.bottomBar != null && detailView.bottomBar.refresher!=null && !detailView.bottomBar.refresher.shouldInterceptTouch(targetView, ev)) {
               detailView.bottomBar.refresher.hideKeyboard(targetView.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onText(String content) {
        handler.sendMessage(handler.obtainMessage(2, content));
    }

    /**
     * Request 1023 starts the purchase check. Later results update counts from a "num" extra, jump
     * to an episode chosen in the download screen, forward comment results, or pass an address to
     * the shop panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the switch, so the purchase check runs even when data is null; the other
        // results need data.
        if(resultCode == RESULT_OK && requestCode == 1023){
            if(dialog != null)
                dialog.dismiss();
            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
            BuyCheckTask task = new BuyCheckTask(detailInfo.video_id, handler, 3);
            task.start();
            return;
        }
        switch (resultCode){
            case RESULT_OK:
                if(data == null) return;
                switch (requestCode){
                    case 1047:
                        int share_num = data.getIntExtra("num", 0);
                        // Share counts are added to the stored count, while the download count
                        // below replaces it.
                        detailInfo.share_num += share_num;
                        detailView.stopBottom();
                        break;
                    case 1:
                        int download_num = data.getIntExtra("num", 0);
                        detailInfo.download_num = download_num;
                        detailView.stopBottom();
                        break;
                    case 1040:
                        int pos = data.getIntExtra("series_pos", -1);
                        String now_id = data.getStringExtra("now_series_id");
                        // The series tab is clicked only when the index is inside the tab list and
                        // its id still matches now_series_id.
                        if(detailView.seriesTabs.items.size() > pos && ((VideoSerieBean) detailView.seriesTabs.items.get(pos)).id.equals(now_id)){
                            ((TextView) detailView.seriesTabs.titleViews.get(pos)).performClick();
                        }
                        break;
                    case 1045:
                        CommentPopup commentPopup = detailView.bottomBar.refresher;
                        if(commentPopup != null && commentPopup.isShowing())
                            detailView.bottomBar.refresher.onActivityResult(requestCode, data);
                       break;
                    case 1016:
                      if(data.getParcelableExtra("address")!=null && mallView!=null)
                          mallView.setAddress((MallAddressInfo)data.getParcelableExtra("address"));

                }
        }
    }

    /**
     * Landscape goes fullscreen only for screen type 1, and portrait goes fullscreen only for type
     * 2. A type 1 video rotated to landscape fills the window, and rotating back to portrait
     * leaves fullscreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenOrientation = newConfig.orientation;
        if(player == null) return;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(player.getScreen_type() == 1);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(player.getScreen_type() == 2);
        }
    }

    /**
     * Forces portrait if the screen starts in landscape. It sizes the player and head view from
     * videoHeight before initDetailData and onRetry run, because both depend on those views. The
     * progress timer starts last, after the first load is already under way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenOrientation = getResources().getConfiguration().orientation;
        if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentLayout(R.layout.video_detail_activity);
        applyStatusBarColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        instance = this;
        videoHeight = AppState.screenWidth*9/16;
        bottomSpacing = spacing * 5;
        playLayout = findViewById(R.id.video_play_layout);
        playLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoHeight));
        player = (QmddPlayer) findViewById(R.id.player_control_view);
        player.initWithMode(0);
        player.setShowBuffering(1);
        controller = new LivePlayOverlay(this, player, playLayout, null);
        bottomView = (View) findViewById(R.id.video_bottom);
        findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
        headView = findViewById(R.id.video_detail_view_head);
        ViewGroup.MarginLayoutParams marginLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The head view sits below the video area and leaves bottomSpacing free for the bottom
        // bar.
        marginLayoutParams.setMargins(0,videoHeight,0,bottomSpacing);
        headView.setLayoutParams(marginLayoutParams);
        // Turning the screen off pauses playback and releases the wake lock; the other screen
        // events do nothing.
        screenWatcher = new ScreenWatcherBroadcastReceiver(this);
        screenWatcher.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }
            @Override
            public void onScreenOff() {
                if (player.isPlaying()) {
                    player.pausePlay();
                }
                releaseWakeLock();
            }
            @Override
            public void onUserPresent() {
            }
        });
        screenWatcher.register();

        initDetailData();
        onRetry();
        // 每秒发送一次进度刷新消息
        timer = new AdTimer(handler, 1, 1000L);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the player and timer, clears the static instance, unregisters the screen receiver
        // and drops any pending messages on receiverHandler.
        player.release();
        timer.stop();
        instance = null;
        screenWatcher.unregister();
        receiverHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer stops with the activity, so no progress ticks or wake-lock changes happen
        // while it is in the background.
        timer.stop();
        player.pausePlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer.start();
        // Refreshes networkType before resuming, so the next play decision uses the current
        // network.
        networkType = NetworkUtil.getNetworkType(this);
        player.resumePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        timer.stop();
        player.pauseKeepingPosition();
    }

    /**
     * Handles the bottom bar ids: 189 download, 187 subscribe, 184 like, 186 comments, 185 share
     * and 7 shop.
     */
    public void onBottomButtonClick(View view, int sel_id) {
        switch (sel_id){
            case 189:
                // A paid video opens the order dialog instead of the download screen.
                if(detailInfo.pay == 1 ){
                    controller.showOrderDialog();
                    return;
                }
                Intent intent = new Intent(this, VideoSeriesDownLoadActivity.class);
                intent.putExtra("video_id", detailInfo.video_id);
                intent.putExtra("video_title", detailInfo.video_title);
                intent.putExtra("video_logo", detailInfo.video_logo);
                intent.putExtra("video_type_id", detailInfo.video_classify);
                intent.putExtra("now_series_id", detailInfo.bean.id);
                intent.putExtra("series_data", detailInfo.series_jsstr);
                intent.putExtra("show_item_w", detailInfo.show_item_w);
                intent.putExtra("serie_type", detailInfo.serie_type);
                // Request code 1 returns the new download count to onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case 187:
                // Like the like button below, a second tap is ignored while a request is still
                // running.
                if(subscribeThread != null) return;
                subscribeThread = new CollectSubscribeThread("6", detailInfo.video_id, detailInfo.subscribed, 0, 33, handler);
                subscribeThread.start();
                break;
            case 184:
                if(likeThread != null) return;
                likeThread = new PraiseTask("6", detailInfo.video_id, detailInfo.liked, 6, handler, 0);
                likeThread.start();
                break;
            case 186:
                // The comment popup is created once, and its callback copies each new comment
                // count into detailInfo.
                if(detailView.bottomBar.refresher == null){
                    detailView.bottomBar.refresher = new CommentPopup(this, baseLayout, ((DetailBottomBean) detailInfo).comment_type, detailInfo.video_id, detailInfo.video_title, inputMethodManager, dialog);
                    detailView.bottomBar.refresher.setListener(new SelectCallback(){
                        @Override
                        public void onIndexSelected(int commentNum) {
                            detailInfo.comment_num = commentNum;
                            detailView.stopBottom();
                        }
                    });
                }
                detailView.bottomBar.refresher.setCommentConfig(detailInfo.open_comments, detailInfo.comment_close_notice);
                detailView.bottomBar.refresher.show();
                break;
            case 185:
                detailInfo.map.put("series_id", detailInfo.series_id);
                // Removes "collect" from the map and builds a new share task each time, replacing
                // the popup kept for the more button.
                detailInfo.map.remove("collect");
                taskHelper = ChatShare.newShareTask(this, detailInfo.map);
                taskHelper.showSheet(true);
                break;
            case 7:
                // The shop panel is created once and added below the video area with the same
                // margins as the head view. Later taps toggle it, and it loads only when shown.
                if(mallView==null){
                    mallView = new MallDetailPopup(this, getIntent().getIntExtra("from_gfid", 0), "6", detailInfo.video_id, baseLayout);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.topMargin = videoHeight;
                    layoutParams.bottomMargin = bottomSpacing;
                    baseLayout.addView(mallView.getRootView(), layoutParams);
                    mallView.getRootView().setVisibility(View.VISIBLE);
                    mallView.loadIfEmpty();
                }else{
                    if(mallView.getRootView().getVisibility() == View.VISIBLE )
                        mallView.getRootView().setVisibility(View.GONE);
                    else {
                        mallView.getRootView().setVisibility(View.VISIBLE);
                        mallView.loadIfEmpty();
                    }
                }
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // surfaceReady only tracks the surface's lifetime and is not read by the other shown
        // methods.
        if(!surfaceReady){
            surfaceReady = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
    }

    final int retryCount = 4;
    /**
     * -1 until onResume reads the real network type. Playback choices compare it with 0.
     */
    public int networkType = -1;
    private final int tickMessage = 1;
    private final int detailType = 6;
    /**
     * Logs each message's what code through AppState.logEvent, passes it to the default handling,
     * and prints any exception instead of letting it escape. onDestroy drops its pending messages.
     */
    private Handler receiverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                AppState.logEvent(tag, tag + " inHandler msg-> " + msg.what);
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Built in initDetailData on receiverHandler; its onReceiveResult only calls the parent.
     */
    public class MyResultReceiver extends ResultReceiver{
        Handler handler;
        public MyResultReceiver(Handler handler){
            super(handler);
            this.handler = handler;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

        }
    }
}
