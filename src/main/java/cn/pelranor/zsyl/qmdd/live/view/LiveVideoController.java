/*
 * Drives an inflated QmddVideoPlayerAli view and its AliPlayerController engine for live and
 * on-demand video, turning taps, gestures, seek-bar drags and speed or definition picks into
 * engine calls. A play request flows from playUrl, playAndResume, playFromPosition or
 * setDefinitionList through startPlayback, where applyUrl decides whether anything must reload,
 * and on to loadAndPlay, which opens the source. The engine's onPrepared callback then hides the
 * placeholder, sizes the surface and performs any pending seek. Pausing, backgrounding and
 * resuming share lastPosition, pendingUrl, seekPosition and playState, so a stopped stream can be
 * reopened where it left off. initPlayer must run before nearly every other method, since it binds
 * the views and creates the engine.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVSpeedBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import app.media.VolumeController;
import app.task2.VideoSpeedSaver;
import app.text.FormatUtils;

import java.util.ArrayList;

public class LiveVideoController implements View.OnClickListener{

    public QmddVideoPlayerAli player;
    /**
     * Null before initPlayer and after release; most playback methods check it before doing
     * anything.
     */
    public AliPlayerController engine;
    public View playerView;
    public Button hintText;
    public ImageView livingTagView;
    public ImageView backgroundView;
    public TextView controllerTipView;
    public TextView centerTipView;
    public MyImageView placeholderImage;
    public View bottomLayout;
    private View bottomLeftLayout;
    public ImageView watermarkView;
    public View replayLayout;
    public View reloadLayout;
    private View clickPlayView;
    public TextView titleView;
    private ImageView fullscreenIcon;
    private boolean fullscreen;
    public String placeholderText;
    /**
     * 0 allows the speed and definition buttons, seek gestures and the start seek; any value above
     * 0 forces play on load and speed 1, and 1 also skips the seek in onPrepared and seeks to
     * start in togglePlayPause.
     */
    public int playMode = 0;
    boolean isLive;
    Button speedButton;
    /**
     * The user's wish to play: cleared by a pause in togglePlayPause, set by a play there or by
     * resumeFromBackground(true), and read by resumePlayback.
     */
    public boolean shouldPlay = true;
    public ArrayList speedList = null;
    private int speedIndex = -1;
    /**
     * -1 until a speed is chosen; a non-positive value means normal speed in setPlayMode.
     */
    private float speedValue = -1;
    protected TextView currentTimeView;
    protected TextView durationView;
    protected TCPointSeekBar seekBar;
    protected GestureDetector gestureDetector;
    public ArrayList definitionList = null;
    /**
     * -1 at start, 0 after a play, resume or load, 1 after pausePlayback, 2 after
     * pauseAndGetPosition.
     */
    private int playState = -1;
    Button definitionButton;
    PopupWindow speedPopup;
    private View.OnLongClickListener longClickListener;
    int popupWidth;
    private String logTag = "QmddPlayerAli";
    protected TCVolumeBrightnessProgressLayout volumeBrightnessLayout;
    protected TCVideoProgressLayout progressLayout;
    protected boolean isSeeking;
    protected boolean gestureDisabled;
    protected VideoGestureUtil gestureUtil;
    /**
     * Position saved by pauseAndGetPosition or seekToPosition and consumed by applyUrl or
     * loadAndPlay when the same stream is reopened.
     */
    long lastPosition = 0;
    /**
     * Url kept when the engine was stopped; a non-empty value means a reopen is pending.
     */
    public String pendingUrl;
    public String currentUrl;
    public String title;
    public int playerType = 0;
    public int videoOrientation = 0;
    /**
     * Positions past this value pause playback; 0 or less turns the limit off.
     */
    private long previewLimit;
    private String previewText;
    /**
     * Interruption reason reported by the engine; -1 when there is none or after a successful
     * prepare.
     */
    private int pendingSeekIndex = -1;
    private LivePlayOverlay stateListener;
    public int playerHeight;
    boolean autoPlay = false;
    public boolean resumed = false;
    public boolean startOnPrepare = false;
    /**
     * Start position applied once in onPrepared and then reset; -1 means no seek.
     */
    private long seekPosition;
    SelectableTextAdapter popupAdapter;
    private CacheCallback completionListener;
    private Context context;

    private View rootView;

    VolumeController volumeHelper;

    private Context getContext(){
        return context;
    }


    /**
     * Only keeps the root view and its context; views and engine are bound later by initPlayer.
     */
    public LiveVideoController(View rootView){
        this.rootView = rootView;
        this.context = rootView.getContext();
    }

    /**
     * Needs initPlayer to have run, since bottomLayout is read whenever player is set.
     */
    public boolean isControllerShowing(){
        return player != null && player.isControllerVisible() && bottomLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Called by loadAndPlay with playMode > 0. Landscape hides timing, seek, speed and definition
     * controls and shows only the center tip. Otherwise the seek bar returns, and for non-live
     * video the time labels come back, while the speed and definition buttons show only in
     * playMode 0 with more than one choice.
     */
    public void setLandscapeLayout(boolean isLandscape){
        this.centerTipView.setVisibility(View.GONE);
        if (isLandscape) {
            currentTimeView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            definitionButton.setVisibility(View.GONE);
            this.centerTipView.setVisibility(View.VISIBLE);
        }
        else {
            if (!isLive) {
                currentTimeView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                speedButton.setVisibility(playMode == 0 && speedList!=null && speedList.size()>1 ? View.VISIBLE : View.GONE);
                definitionButton.setVisibility(playMode == 0 && definitionList!=null && definitionList.size()>1 ? View.VISIBLE : View.GONE);
            }
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored while gestures are disabled; otherwise flips the controller and lets showControllers
     * or hideControllers notify the visibility listener.
     */
    protected void toggleControllerVisibility() {
        if (gestureDisabled || player == null) {
            return;
        }
        if (player.isControllerVisible()) {
            this.hideControllers();
        }
        else{
            this.showControllers();
        }
    }

    /**
     * Stops the engine in two steps and drops it, so later methods that check engine for null do
     * nothing until initPlayer creates a new one. Nothing happens when engine is already null.
     */
    public void release(){
        if (engine != null) {
            player.pause();
            engine.stop();
            engine.pauseAndStop();
            engine=null;
        }
    }

    //临时停止播放
    public boolean pausePlayback(){
        // Only the first call after a resume pauses: it sets playState to 1 and returns
        // shouldPlay, telling the caller whether playback was wanted. A repeat call, or one
        // without a player, skips the pause, refreshes the watermark and returns false.
        if (player!=null && playState != 1) {
            playState = 1;
            player.pause();
            return shouldPlay;
        }
        if (stateListener != null) {
            stateListener.refreshWatermark();
        }
        return false;
    }

    /**
     * When the engine reports player state 0 (idle), it is prepared before resuming. A saved pendingUrl is
     * reopened by clearing currentUrl, so applyUrl treats it as new and loadAndPlay seeks back to
     * lastPosition. playState becomes 0 even without an engine.
     */
    public void resumePlayback(){
        if (engine != null && engine.getPlayerState() == 0){
            engine.prepare();
        }
        // Nothing restarts unless shouldPlay is set. A non-empty pendingUrl, left by
        // pauseAndGetPosition, takes the reopen path; otherwise the player is created if needed
        // and started.
        if (engine != null && shouldPlay){
            if (FormatUtils.nullToEmpty(pendingUrl).length() > 0) {
                currentUrl = "";
                playAndResume(title, pendingUrl);
            }
            else {
                player.ensurePlayerCreated();
                if (shouldPlay){
                    player.start();
                }
                else{
                    player.pause();
                }
            }
        }
        playState = 0;
    }

    /**
     * A true argument forces shouldPlay on; false keeps the last choice, so a pause by the user
     * survives a trip to the background.
     */
    public void resumeFromBackground(boolean shouldGoon){
        shouldPlay = shouldGoon ? true : shouldPlay;
        resumePlayback();
    }

    /**
     * Returns 0 when there is no engine. Otherwise playState becomes 2, the position goes into
     * lastPosition and the current url into pendingUrl, and the engine is stopped; resumePlayback
     * or togglePlayPause later reopens pendingUrl, and loadAndPlay seeks back to lastPosition.
     */
    public long pauseAndGetPosition(){
        lastPosition = 0;
        if (engine != null){
            playState  = 2;
            lastPosition = engine.getCurrentPosition();
            player.pause();
            engine.stop();
            pendingUrl = FormatUtils.nullToEmpty(currentUrl);
            if (stateListener != null) {
                stateListener.refreshWatermark();
            }
        }
        return lastPosition;
    }

    /**
     * Live video returns false so the touch is not consumed. Every other event first reaches the
     * gesture detector and is then consumed; only a finger lift during a gesture seek in playMode
     * 0 commits the seek bar's progress to the engine.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (isLive) {
            return false;
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        if (gestureDisabled || playMode != 0) {
            return true;
        }
        if (engine != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (gestureUtil != null && gestureUtil.isSeeking()) {
                if (seekBar != null) {
                    // The seek gesture callback only moves the bar; this is where a
                    // horizontal-swipe seek reaches the engine.
                    long progress = seekBar.getProgress();
                    seekBar.updateProgress(progress, false);
                    engine.seekTo(progress);
                    this.isSeeking = false;
                }
            }
        }
        return true;
    }

    /**
     * Pauses and shows the controllers; used by togglePlayPause and by the interruption callback.
     */
    public void resetControllerState(){
        if (engine == null) {
            return;
        }
        player.pause();
        this.showControllers();
    }

    /**
     * Keeps the current title and passes -1 as start position, which means no explicit seek.
     */
    public void playUrl(String url){
        playFromStart(this.title, url, false);
    }

    public void playAndResume(String title, String url){
        playFromStart(title, url, true);
    }

    public void playFromStart(String title, String url, boolean playOnLoad){
        startPlayback(title, url, playOnLoad, -1, playerType);
    }

    public void playFromPosition(String title, String url, boolean playOnLoad, long startPosition){
        startPlayback(title, url, playOnLoad, startPosition, playerType);
    }

    /**
     * startPosition is kept in seekPosition for onPrepared, where -1 means no seek. When applyUrl
     * returns true there is nothing to load and the engine is left alone; otherwise the
     * orientation is reset and loadAndPlay opens the url.
     */
    public void startPlayback(String title, String url, boolean playOnLoad, long startPosition, int playerType) {
        this.titleView.setText(title);
        this.seekPosition = startPosition;
        if (FormatUtils.nullToEmpty(url).length() == 0){
            this.videoOrientation = 0;
        }
        if (this.applyUrl(title, url, playerType)) {
            return;
        }
        this.videoOrientation = 0;
        this.loadAndPlay(playOnLoad);
    }

    /**
     * Returns true to stop startPlayback. The url is passed through
     * DownloadVideoDb.getLocalPathByUrl and compared with currentUrl; a different url is stored
     * with its player type and returns false so it loads.
     */
    private boolean applyUrl(String title, String url, int playerType) {
        this.title = title;
        url = (url = FormatUtils.nullToEmpty(url)).length() == 0 ? "" : DownloadVideoDb.getLocalPathByUrl(url);
        if (!url.equals(FormatUtils.nullToEmpty(currentUrl))) {
            currentUrl = url;
            this.playerType = playerType;
            return false;
        }
        // Same url and both empty: show the placeholder and its hint, hide the bottom bar, load
        // nothing.
        if (FormatUtils.nullToEmpty(currentUrl).length() == 0){
            placeholderImage.setVisibility(View.VISIBLE);
            if (hintText != null && placeholderText != null) {
                hintText.setText(placeholderText);
                hintText.setVisibility(placeholderText.length() > 0 ? View.VISIBLE : View.GONE);
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
            return true;
        }
        // Same non-empty url: it reloads only in playMode 0 when pendingUrl holds a stopped
        // stream, seeking back to lastPosition; otherwise nothing is done.
        if (playMode != 0 || FormatUtils.nullToEmpty(pendingUrl).length() <= 0) {
            return true;
        }
        seekPosition = lastPosition;
        pendingUrl = "";
        currentUrl = url;
        this.playerType = playerType;
        return false;
    }

    /**
     * The current source is stopped first, so an empty url leaves the engine idle behind the
     * placeholder and a call to pausePlayback.
     */
    public void loadAndPlay(boolean playOnLoad) {
        if (engine == null) {
            return;
        }
        engine.stopPlayer(true);
        this.setLandscapeLayout(playMode > 0);
        titleView.setText(this.title);
        if (currentUrl == null || currentUrl.isEmpty()){
            placeholderImage.setVisibility(View.VISIBLE);
            if (hintText != null && placeholderText != null) {
                hintText.setText(placeholderText);
                hintText.setVisibility(placeholderText.length() > 0 ? View.VISIBLE : View.GONE);
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
            updateControlsVisibility();
            pausePlayback();
        }
        else {
            // A reopen of the stream stopped by pauseAndGetPosition resumes at lastPosition,
            // replacing the start position given by the caller.
            if (playMode == 0 && pendingUrl != null && pendingUrl.equals(currentUrl) && lastPosition > 0){
                seekPosition = lastPosition;
            }
            // Any playMode above 0 plays on load whatever the caller asked.
            if (playMode > 0){
                playOnLoad = true;
            }
            // pendingUrl and lastPosition are used up here, so a later load of the same url starts
            // fresh.
            pendingUrl = "";
            lastPosition = 0;
            autoPlay = playOnLoad;
            playState = 0;
            if (hintText != null){
                hintText.setVisibility(View.GONE);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            engine.openSource(title, currentUrl, playOnLoad, playerType, playMode);
        }
    }

    /**
     * Hides the replay view and prepares the engine again; no seek is issued, so the position
     * comes from the engine.
     */
    public void replay(){
        this.setReplayLayoutVisible(false);
        if (engine != null) {
            engine.prepare();
        }
    }

    /**
     * engine must not be null. pos is saved in lastPosition and wrapped by the duration, e.g. pos
     * 130000 with a duration of 120000 seeks to 10000; no seek is sent when the engine is already
     * there.
     */
    public void seekToPosition(int pos) {
        long seekPos = this.lastPosition = pos;
        if (engine.getDuration() > 0) {
            seekPos = pos % this.engine.getDuration();
        }
        if (this.engine.getCurrentPosition() != seekPos) {
            this.engine.seekTo(seekPos);
        }
    }

    /**
     * Call once per root view: the ViewStub is replaced by its inflated layout on inflate, so a
     * second lookup no longer finds it. bottomLayoutHeight 0 with non-live video gets the full
     * gesture set; any other combination gets the compact style above a bottom bar of that height.
     */
    public void initPlayer(int bottomLayoutHeight, boolean isLive, boolean isLandscape) {
        this.isLive = isLive;
        this.playerView = rootView.findViewById(R.id.player_ali);
        playerView = ((ViewStub)playerView).inflate();
        player = (QmddVideoPlayerAli) playerView;
        engine = new AliPlayerController(getContext(), player);

        player.setShowBuffering(1);
        placeholderImage = (MyImageView) player.findViewById(R.id.placeholder_mage);

        // Landscape reserves a 16:9 height from the screen width, e.g. 1080 gives 1080 * 9 / 16 =
        // 607; portrait leaves it at 0.
        this.playerHeight = isLandscape ? AppState.screenWidth * 9 / 16 : 0;
        placeholderImage.setScaleType(isLandscape ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

        livingTagView = player.findViewById(R.id.living_tagview);
        backgroundView = player.findViewById(R.id.bg_view);
        watermarkView = player.findViewById(R.id.watermark);

        controllerTipView = player.findViewById(R.id.controller_show_ceshi);
        centerTipView = player.findViewById(R.id.show_ceshi);
        controllerTipView.setVisibility(View.GONE);
        centerTipView.setVisibility(View.GONE);
        titleView = player.findViewById(R.id.tv_title);
        fullscreenIcon = player.fullscreenButton;
        bottomLeftLayout = player.findViewById(R.id.bottom_left);
        player.playPauseButton.setOnClickListener(this::onClick);
        clickPlayView = player.findViewById(R.id.iv_click_play);
        speedButton = player.findViewById(R.id.btn_speed);
        definitionButton = player.findViewById(R.id.btn_definition);
        speedButton.setVisibility(View.GONE);
        definitionButton.setVisibility(View.GONE);
        speedButton.setOnClickListener(this::onClick);
        definitionButton.setOnClickListener(this::onClick);
        player.setShowBuffering(0);
        this.currentTimeView = player.currentTimeView;
        this.durationView = player.totalTimeView;
        this.seekBar = player.seekBar;

        this.replayLayout = rootView.findViewById(R.id.layout_replay);
        rootView.findViewById(R.id.iv_replay).setOnClickListener(this::onClick);
        this.reloadLayout = rootView.findViewById(R.id.layout_reload_live);
        rootView.findViewById(R.id.iv_reload_live).setOnClickListener(this::onClick);
        reloadLayout.setVisibility(View.GONE);
        bottomLayout = player.getBottomLayout();
        bottomLayout.setVisibility(View.GONE);
        volumeHelper = new VolumeController((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
        engine.setEventListener(new AliPlayerController.PlayerEventListener() {
            @Override
            public void onStateChanged(int state) {
                // && binds tighter than ||, so this reads state 6, state 5, or state 0 with no
                // known duration; each shows the placeholder again.
                if (state == 6 || state == 5 || state == 0 && engine.getDuration() == 0) {
                    placeholderImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPositionChanged(long position, long duration) {
                // Engine progress goes through the same preview-limit check as seek-bar progress,
                // but pauses the player directly.
                onProgress(position, false);
            }

            @Override
            public void onPlayingChanged(boolean isPlaying) {
                // Screen-on flags follow engine.isReady() rather than the isPlaying argument,
                // while audio focus follows isPlaying.
                updateControlsVisibility();
                if (engine == null || !engine.isReady()){
                    ((Activity) context).getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }
                else {
                    ((Activity) context).getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }
                if (isPlaying){
                    if (volumeHelper != null) {
                        volumeHelper.setAudioFocus(true);
                    }
                }
                else {
                    if (volumeHelper != null) {
                        volumeHelper.setAudioFocus(false);
                    }
                }
            }

            @Override
            public void onInterrupted(int reason) {
                // While the reason is 0 or more, the live click-play view stays visible and
                // togglePlayPause reopens pendingUrl instead of restarting the player.
                pendingSeekIndex = reason;
                placeholderImage.setVisibility(View.VISIBLE);
                resetControllerState();
                // Saves the position and url and stops the engine so playback can be reopened
                // later.
                pauseAndGetPosition();
                updateControlsVisibility();
            }

            @Override
            public void onPrepared() {
                if (engine == null || currentUrl == null) {
                    return;
                }
                // Urls containing .mp3 keep the placeholder image over the surface.
                if (!FormatUtils.nullToEmpty(currentUrl).contains(".mp3")) {
                    placeholderImage.setVisibility(View.GONE);
                }
                pendingSeekIndex = -1;
                int videoWidth = engine.getVideoWidth();
                int videoHeight = engine.getVideoHeight();
                if (stateListener != null) {
                    stateListener.refreshWatermark();
                }
                View renderSurface = player.surfaceContainer;
                // Only compact or live layouts resize the surface. A wider-than-tall frame gets a
                // height scaled from the screen width, e.g. 1280x720 on a 1080-wide screen gives
                // 1080 * 720 / 1280 = 607; other frames get -1, MATCH_PARENT. Gravity 17 is
                // Gravity.CENTER.
                if (renderSurface != null && (bottomLayoutHeight > 0 || isLive)) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) renderSurface.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    }
                    layoutParams.height = videoHeight < videoWidth ? AppState.screenWidth * videoHeight / videoWidth : -1;
                    layoutParams.gravity = 17;
                    player.surfaceContainer.setLayoutParams(layoutParams);
                }
                // The orientation stays as reset by startPlayback unless both sizes are known: 1
                // for wider than tall, 2 otherwise.
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth > videoHeight) {
                        videoOrientation = 1;
                    }
                    else {
                        videoOrientation = 2;
                    }
                }
                // playMode 1 never seeks here. A start position is wrapped by the duration as in
                // seekToPosition, and seekPosition is cleared to -1 afterwards so a later prepare
                // does not seek again.
                if (playMode != 1 && seekPosition >= 0 && engine.getDuration() > 0) {
                    long seekPos = seekPosition;
                    if (engine.getDuration() > 0) {
                        seekPos = seekPosition % engine.getDuration();
                    }
                    if (engine.getCurrentPosition() != seekPos) {
                        engine.seekTo(seekPos);
                    }
                }
                seekPosition = -1;
                updateControlsVisibility();
                // The completion listener runs after every prepare that gets past the first check,
                // once any seek has been issued.
                if (completionListener != null) {
                    completionListener.onDone();
                }
            }
        });
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new TCPointSeekBar.SeekBarListener() {
                @Override
                public void onStartTrackingTouch(TCPointSeekBar seekBar) {
                    // The drag bubble shows the current time, and the preview text only when a
                    // preview limit shorter than the whole video is set.
                    if (engine == null || engine.getDuration() <= 0) {
                        return;
                    }
                    if (progressLayout != null) {
                        progressLayout.setProgress((int) engine.getCurrentPosition(), previewLimit > 0 && previewLimit < engine.getDuration() ? previewText : "");
                        progressLayout.show();
                    }
                }

                @Override
                public void onProgressUpdate(long position, long duration) {
                    onProgress(position, true);
                }

                @Override
                public void onProgressChanged(TCPointSeekBar seekBar, long progress, boolean fromUser) {
                    if (engine == null || engine.getDuration() <= 0) {
                        return;
                    }
                    if (progressLayout != null && fromUser) {
                        progressLayout.setProgress((int) progress, previewLimit > 0 && previewLimit < engine.getDuration() ? previewText : "");
                        progressLayout.show();
                    }
                }

                @Override
                public void onStopTrackingTouch(TCPointSeekBar seekBar) {
                    if (engine == null || engine.getDuration() <= 0) {
                        return;
                    }
                    // Out-of-range progress is ignored, but the bubble is hidden either way. A
                    // valid seek also hides the replay view and prepares the engine when it
                    // reports state 0.
                    long progress = seekBar.getProgress();
                    long max = seekBar.getMax();
                    if (progress >= 0 && progress <= max) {
                        setReplayLayoutVisible(false);
                        engine.seekTo(progress);
                        if (engine.getPlayerState() == 0){
                            engine.prepare();
                        }
                    }
                    if (progressLayout != null) {
                        progressLayout.hide();
                    }
                }

                @Override
                public void setDuration(long duration) {
                    if (progressLayout != null && engine != null) {
                        progressLayout.setDuration((int) engine.getDuration());
                    }
                }
            });
        }

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (gestureDisabled || playMode > 0 || currentUrl == null) {
                    return true;
                }
                // With a url and a visible seek bar, a gesture starts from the current progress
                // fraction and the view width, so swipe distance maps onto a seek position.
                if (gestureUtil != null && FormatUtils.nullToEmpty(currentUrl).length() > 0 && seekBar.getVisibility() == View.VISIBLE) {
                    gestureUtil.reset(rootView.getWidth(), seekBar.getProgressPer());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles play and pause even for live video and then shows the
                // controllers.
                if (gestureDisabled){
                    return false;
                }
                togglePlayPause();
                showControllers();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(rootView);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(gestureDisabled){
                    return false;
                }
                // Either event may be null; such scrolls are not handled.
                if (e1 == null || e2 == null) {
                    return false;
                }
                if (gestureUtil != null) {
                    gestureUtil.handleScroll(rootView.getHeight(), e1, e2, distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.e(logTag, "onSingleTapConfirmed");
                // Live video has no seek controls to reveal, so a single tap toggles playback
                // instead.
                if (isLive){
                    togglePlayPause();
                }
                else {
                    toggleControllerVisibility();
                }
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(true);
        progressLayout = rootView.findViewById(R.id.video_progress_layout);
        // Only full-screen on-demand video gets swipe seek, volume and brightness; everything else
        // uses the small progress bubble above the bottom bar.
        if (bottomLayoutHeight == 0 && !isLive){
            volumeBrightnessLayout = rootView.findViewById(R.id.gesture_progress);
            gestureUtil = new VideoGestureUtil(getContext());
            gestureUtil.setCallback(new VideoGestureUtil.GestureCallback() {
                @Override
                public void onSeekGesture(int position) {
                    if (engine == null || engine.getDuration() <= 0) {
                        return;
                    }
                    if (seekBar == null || seekBar.getVisibility() == View.GONE) {
                        return;
                    }
                    isSeeking = true;
                    if (seekBar != null) {
                        // position is a percentage clamped to 0..100 and scaled to the bar, e.g.
                        // 25 on a bar with max 200000 gives 50000, and 150 becomes the full max.
                        // Only the bar and bubble move here.
                        seekBar.updateProgress((int) ((position > 100 ? 100 : position < 0 ? 0 : position) * seekBar.getMax() / 100), true);
                        if (progressLayout != null) {
                            progressLayout.setProgress((int) ((position > 100 ? 100 : position < 0 ? 0 : position) * seekBar.getMax() / 100), previewLimit > 0 && previewLimit < engine.getDuration() ? previewText : "");
                            progressLayout.showFromGesture();
                        }
                    }
                }

                @Override
                public void onBrightnessGesture(float position) {
                    if (volumeBrightnessLayout != null) {
                        // Brightness arrives as a fraction, so 0.4 shows as 40; volume below is
                        // shown as it arrives.
                        volumeBrightnessLayout.setProgress((int) (position * 100));
                        volumeBrightnessLayout.setImageResource(R.drawable.ic_light_max);
                        volumeBrightnessLayout.show();
                    }
                }

                @Override
                public void onVolumeGesture(float position) {
                    if (volumeBrightnessLayout != null) {
                        volumeBrightnessLayout.setImageResource(R.drawable.ic_volume_max);
                        volumeBrightnessLayout.setProgress((int) position);
                        volumeBrightnessLayout.show();
                    }
                }
            });
        }
        else{
            progressLayout.setBackgroundResource(R.drawable.rounded_black_333333_40_28dp);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = bottomLayoutHeight;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            progressLayout.setLayoutParams(layoutParams);
            progressLayout.useSmallStyle();
            if (isLive){
                currentTimeView.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
            }
            // Lifts the bottom bar, controller tip and center tip above the host's bottom area of
            // this height.
            if (bottomLayoutHeight > 0){
                player.setBottomLayoutLayoutParam(bottomLayoutHeight);
                controllerTipView.setPadding(0, 0, 0, bottomLayoutHeight);
                RelativeLayout.LayoutParams layoutParams1 = centerTipView.getLayoutParams()==null ? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT) :
                        (RelativeLayout.LayoutParams) centerTipView.getLayoutParams();
                layoutParams1.bottomMargin = bottomLayoutHeight;
                centerTipView.setBackgroundResource(cn.pelranor.zsyl.R.drawable.lucid);
                centerTipView.setLayoutParams(layoutParams1);
            }
            bottomLayout.setBackgroundColor(Color.TRANSPARENT);
            player.findViewById(R.id.layout_top).setVisibility(View.GONE);
            player.findViewById(R.id.iv_fullscreen).setVisibility(View.GONE);
            if (isLive){
                // The live compact layout keeps the controllers on touch and lets the click-play
                // view toggle playback.
                player.setControllerHideOnTouch(false);
                player.findViewById(R.id.click_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayPause();
                    }
                });
            }

        }
        updateControlsVisibility();
    }
    /**
     * Shows the live click-play view only for live video, when nothing covers the player and the
     * engine is not playing, or after an interruption. isHidden stays true only when the replay,
     * reload and hint views are all hidden and a url is set.
     */
    private void updateControlsVisibility() {
        boolean isHidden = replayLayout == null || replayLayout.getVisibility() != View.VISIBLE;
        if (isHidden && reloadLayout != null && reloadLayout.getVisibility() == View.VISIBLE) {
            isHidden = false;
        }
        if (isHidden && hintText != null && hintText.getVisibility() == View.VISIBLE) {
            isHidden = false;
        }
        if (isHidden && (currentUrl == null || currentUrl.length() == 0)) {
            isHidden = false;
        }
        // Requires a ready engine with a player state other than 0 and 6.
        boolean playedMp4 = engine != null && engine.getPlayerState() != 6 && engine.getPlayerState() != 0 && engine.isReady();
        // e.g. live, url set, no overlays, engine in state 0: isHidden is true and playedMp4
        // false, so click-play shows.
        boolean liveVisible = isLive && ((isHidden && !playedMp4) || pendingSeekIndex >= 0);
        clickPlayView.setVisibility(liveVisible ? View.VISIBLE : View.GONE);
        bottomLeftLayout.setVisibility(isLive ? View.GONE : View.VISIBLE);
    }

    /**
     * Any mode above 0 runs at speed 1; mode 0 restores the chosen speed, or 1 when none was
     * chosen.
     */
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        if (this.engine != null) {
            engine.setSpeed(playMode > 0 || this.speedValue <= 0 ? 1 : this.speedValue);
        }
    }

    // Past the preview limit playback stops; the seek bar path stops through pausePlayback()
    private void onProgress(long position, boolean fromSeekBar) {
        if (engine == null) {
            return;
        }
        // e.g. previewLimit 60000 and position 61000: for playerType 2 the preview hint shows, a
        // ready engine pauses, and the remaining checks are skipped.
        if (previewLimit > 0 && position > previewLimit) {
            if (playerType == 2 && hintText != null && previewText != null) {
                hintText.setText(previewText);
                hintText.setVisibility(previewText.length() > 0 ? View.VISIBLE : View.GONE);
            }
            if (engine.isReady()) {
                if (fromSeekBar) {
                    pausePlayback();
                }
                else {
                    player.pause();
                }
            }
            return;
        }
        // Below the limit the preview hint is hidden again for playerType 2.
        if (hintText != null && playerType == 2) {
            hintText.setVisibility(View.GONE);
        }
        long total = engine.getDuration();
        // Outside previews, progress beyond the reported duration in playMode 0 pauses the same
        // way.
        if (engine.isReady() && playMode == 0 && total > 0 && position > engine.getDuration() && playerType != 2) {
            if (fromSeekBar) {
                pausePlayback();
            }
            else {
                player.pause();
            }
        }
    }

    /**
     * Reports engine.isReady(), not player.isPlaying(); false once release has dropped the engine.
     */
    public boolean isPlaying() {
        return engine != null && engine.isReady();
    }

    /**
     * Kept here as well as on the player, so showControllers, hideControllers and
     * updateBottomLayout can notify it.
     */
    public void setControllerVisibleListener(FlagCallback controllerVisibleListener) {
        this.controllerVisibleListener = controllerVisibleListener;
        if (player != null) {
            player.setControllerVisibleListener(controllerVisibleListener);
        }
    }

    /**
     * definitionList must not be null. An empty list clears the button and plays an empty url,
     * leaving the placeholder. Otherwise defIndex must be in range; its url plays from
     * startPosition and the button shows its name, visible only in playMode 0 with more than one
     * entry.
     */
    public void setDefinitionList(String title, ArrayList definitionList, int defIndex, boolean playOnLoad, long startPosition) {
        this.definitionList = definitionList;
        if (definitionList.size() == 0){
            clearDefinitions();
            this.playFromPosition(title, "", playOnLoad, startPosition);
            return;
        }
        this.definitionIndex = defIndex;
        this.playFromPosition(title, ((TCVDefinitionBean)definitionList.get(this.definitionIndex)).url, playOnLoad, startPosition);
        definitionButton.setText(((TCVDefinitionBean) definitionList.get(this.definitionIndex)).name);
        definitionButton.setVisibility((playMode == 0 && definitionList.size() > 1) ? View.VISIBLE : View.GONE);
    }

    public void setStateListener(LivePlayOverlay stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * An index of -1 leaves the speed unchanged; any other index is selected and applied at once.
     */
    public void setSpeedList(ArrayList speedList, int currentIndex) {
        this.speedList = speedList;
        this.speedIndex = currentIndex;
        if (currentIndex > -1) {
            this.selectSpeed(currentIndex);
        }
        speedButton.setVisibility(playMode == 0 && speedList != null && speedList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * index must be inside speedList. The speed is applied to the engine and handed to a
     * VideoSpeedSaver, which is started.
     */
    private void selectSpeed(int index) {
        this.speedIndex = index;
        TCVSpeedBean speedBean = (TCVSpeedBean) this.speedList.get(this.speedIndex);
        speedButton.setText(speedBean.getShow_name());
        this.applySpeed(speedBean.speed);
        new VideoSpeedSaver(speedBean.speed).start();
    }

    /**
     * speedValue is stored even without an engine or with a non-positive speed, so setPlayMode can
     * apply it later; the same positive speed twice is skipped.
     */
    private void applySpeed(float speed) {
        if (this.speedValue == speed && speed > 0) {
            return;
        }
        this.speedValue = speed;
        if (engine == null || speed <= 0) {
            return;
        }
        engine.setSpeed(speed);
    }

    public void clearDefinitions() {
        definitionList = null;
        definitionButton.setText("");
        definitionButton.setVisibility(View.GONE);
    }

    /**
     * A limit of 0 or less turns the check in onProgress off; the text feeds the hint and the seek
     * bubble.
     */
    public void setPreview(long previewLimit, String previewText) {
        this.previewLimit = previewLimit;
        this.previewText = previewText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause:
            {
                // The state is read before toggling. If playback was paused at or past the preview
                // limit, the engine goes back to 0 so the preview starts over instead of pausing
                // at once.
                boolean isPlaying = player.isPlaying();
                this.togglePlayPause();
                if (!isPlaying) {
                    if (engine != null && playMode == 0 && previewLimit > 0 && engine.getCurrentPosition() >= previewLimit) {
                        engine.seekTo(0);
                    }
                }
                break;
            }
            case R.id.iv_replay:
            {
                this.setReplayLayoutVisible(false);
                this.replay();
                break;
            }
            // Opens currentUrl again and forces playback.
            case R.id.iv_reload_live: {
                setReloadLayoutVisible(false);
                loadAndPlay(true);
                break;
            }
            case R.id.btn_speed: {
                // Only one speed list is kept; an open one is replaced.
                if (speedPopup != null) {
                    speedPopup.dismiss();
                    speedPopup = null;
                }
                ListView listView;
                int controllerShowTimeoutMs = player.getControllerShowTimeoutMs();
                // Auto-hide is set to 0 while the list is open. The old timeout is restored when
                // the list is dismissed.
                player.setControllerShowTimeoutMs(0);
                // Width defaults to 100 scaled units and each row is 30 units high.
                popupWidth = popupWidth == 0 ? (int) (100.0f * AppState.screenScale) : popupWidth;
                int height = (int) (AppState.screenScale * 30.0f);
                if (this.popupAdapter == null) {
                    popupAdapter = new SelectableTextAdapter(getContext(), 0, 0, 2, height, 0, getContext().getResources().getColor(R.color.orange_ff9200), -1);
                }
                popupAdapter.setSelectedIndex(speedIndex);
                this.popupAdapter.setItems(this.speedList, false);

                int[] locationXY = DateTimeUtils.getViewLocation(v);
                int btnX = locationXY[0];
                int y = locationXY[1];
                // The list is centered over the button and raised by one row per item so it sits
                // above it, e.g. width 300 over a 100-wide button at x 500 starts at 400, and 4
                // rows of 90 lift it by 360.
                speedPopup = ChannelFactory.showListView(getContext(), btnX - ((popupWidth - v.getWidth()) / 2), y - height * popupAdapter.items.size(), popupWidth, 0x40000000);
                speedPopup.setOnDismissListener(() -> player.setControllerShowTimeoutMs(controllerShowTimeoutMs));
                listView = (ListView) speedPopup.getContentView().findViewById(R.id.normal_listview);
                listView.setAdapter(this.popupAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The timeout is restored here and again by the dismiss listener.
                        player.setControllerShowTimeoutMs(controllerShowTimeoutMs);
                        selectSpeed(position);
                        speedPopup.dismiss();
                    }
                });
                break;
            }
            case R.id.btn_definition: {
                // An open speed list is closed first; the definition list is local and not
                // tracked.
                if (this.speedPopup != null) {
                    this.speedPopup.dismiss();
                    this.speedPopup = null;
                }
                if (this.definitionList != null && this.definitionList.size() > 0) {
                    int timeout = player.getControllerShowTimeoutMs();
                    player.setControllerShowTimeoutMs(0);
                    popupWidth = popupWidth == 0 ? (int) (100.0f * AppState.screenScale) : popupWidth;
                    int height2 = (int) (AppState.screenScale * 30.0f);
                    if (popupAdapter == null) {
                        popupAdapter = new SelectableTextAdapter(getContext(), 0, 0, 2, height2, 0, getContext().getResources().getColor(R.color.orange_ff9200), -1);
                    }
                    this.popupAdapter.setItems(this.definitionList, false);
                    this.popupAdapter.setSelectedIndex(this.definitionIndex);
                    int[] xy = DateTimeUtils.getViewLocation(v);
                    int x = xy[0];
                    int y = xy[1];
                    int h = height2 * this.popupAdapter.items.size();
                    PopupWindow definitionPopup = ChannelFactory.showListView(this.getContext(), x - (((popupWidth - v.getWidth()) / 2)), y - h, popupWidth, 0x40000000);
                    definitionPopup.setOnDismissListener(() -> player.setControllerShowTimeoutMs(timeout));
                    ListView listView = (ListView) definitionPopup.getContentView().findViewById(R.id.normal_listview);
                    listView.setAdapter(popupAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            player.setControllerShowTimeoutMs(timeout);
                            selectDefinition(pos);
                            definitionPopup.dismiss();
                        }
                    });
                }

                break;
            }
        }
    }

    /**
     * Picking the current definition does nothing. Otherwise the position and engine.isReady() are
     * read before switching, so the new url resumes there and plays only if the old one was ready;
     * engine must still exist.
     */
    private void selectDefinition(int index) {
        if (definitionIndex == index) {
            return;
        }
        this.definitionIndex = index;
        long position = engine.getCurrentPosition();
        boolean playing = engine.isReady();
        TCVDefinitionBean def = (TCVDefinitionBean)definitionList.get(index);
        definitionButton.setText(def.name);
        this.playFromPosition(title, def.url, playing, position);
    }

    public boolean isFullscreen() {
        return this.fullscreen;
    }

    public void setCompletionListener(CacheCallback callback) {
        this.completionListener = callback;
    }

    /**
     * The listener hears only an actual change from hidden to shown.
     */
    public void showControllers(){
        if (player != null && !player.isControllerVisible()) {
            player.showController();
            if (controllerVisibleListener != null) {
                controllerVisibleListener.onResult(true);
            }
        }
    }

    /**
     * show must not be null because it is unboxed. The bottom layout shows only when a
     * url is set or there is no placeholder text, and the listener is always told the controllers
     * are hidden.
     */
    public void updateBottomLayout(Boolean show) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(show.booleanValue() && ( !FormatUtils.nullToEmpty(currentUrl).isEmpty() ||  placeholderText == null ) ? View.VISIBLE : View.GONE);
        }
        if (controllerVisibleListener != null) {
            controllerVisibleListener.onResult(false);
        }
    }

    public void setFullscreenIconVisible(boolean isVisible) {
        fullscreenIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setHintVisible(boolean isVisible) {
        if (hintText != null) {
            hintText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            updateControlsVisibility();
        }
    }

    private FlagCallback controllerVisibleListener;

    public void setReloadLayoutVisible(boolean isVisible) {
        if (reloadLayout != null) {
            reloadLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            updateControlsVisibility();
        }
    }

    public void setReplayLayoutVisible(boolean isVisible) {
        if (replayLayout != null) {
            replayLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            updateControlsVisibility();
        }
    }

    public void setFullscreen(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        fullscreenIcon.setImageResource(isFullscreen ? R.drawable.ic_vod_fullscreen_close : R.drawable.ic_vod_fullscreen);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public View getControllerView(){
        return player != null ? player.controllerView : null;
    }

    /**
     * Empty string when no list is set or nothing is selected.
     */
    public String getCurrentDefinitionName(){
        if (definitionList == null || definitionIndex == -1) {
            return "";
        }
        return ((TCVDefinitionBean)definitionList.get(definitionIndex)).name;
    }

    public int getDefinitionIndex() {
        return definitionIndex;
    }

    public void hideControllers(){
        if (player != null && player.isControllerVisible()) {
            player.hideController();
            if (controllerVisibleListener != null) {
                controllerVisibleListener.onResult(false);
            }
        }
    }

    private int definitionIndex = -1;

    /**
     * With a ready engine this pauses, clearing shouldPlay unless pausePlayback had already
     * paused. Otherwise shouldPlay is set, an engine in state 0 is prepared, and playback either
     * reopens pendingUrl after an interruption or restarts the player; playMode 1 also seeks to
     * start. playState ends at 0 whenever player is set.
     */
    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (engine != null && engine.isReady()){
            if (this.playState != 1) {
                shouldPlay = false;
            }
            resetControllerState();
        }
        else if (engine != null && !engine.isReady()){
            shouldPlay = true;
            if (engine.getPlayerState() == 0){
                engine.prepare();
            }
            setReplayLayoutVisible(false);
            // Reopening clears currentUrl so applyUrl treats pendingUrl as a new url.
            if (pendingSeekIndex >= 0 && (FormatUtils.nullToEmpty(pendingUrl).length() > 0 )){
                currentUrl = "";
                playAndResume(title, pendingUrl);
            }
            else {
                player.ensurePlayerCreated();
                player.start();
                if (this.playMode == 1) {
                    this.engine.seekToStart();
                }
            }
            showControllers();
        }
        this.playState = 0;
    }
}
