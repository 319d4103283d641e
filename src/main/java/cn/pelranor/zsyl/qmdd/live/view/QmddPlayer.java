/*
 * Wraps one of two player controllers behind a single FrameLayout, so callers need not know which
 * backend runs. initPlayer inflates the player layout into this view, creates either a
 * LiveVideoController or a LivePlayerController, stores that controller's root in controllerView
 * and routes touches on the gesture view to it. Most other methods forward to whichever controller
 * field is non-null: setters call both when present, while getters check exoPlayerView first and
 * otherwise return a default. Until initPlayer runs, both fields are null, so calls do nothing and
 * getters return defaults, except hideViews, which needs controllerView.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVSpeedBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

public class QmddPlayer extends FrameLayout{
    public QmddPlayer(Context context) {
        super(context);
    }

    public QmddPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QmddPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reports whether any ABI the device lists starts with x86; initPlayer uses this to force the
     * LivePlayerController path on such devices.
     */
    private boolean isX86Abi() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) return true;
        }
        return false;
    }

    /**
     * Root view of the active controller, set in initPlayer; hideViews searches it for the top bar
     * and fullscreen icon.
     */
    public View controllerView;
    public Button playButton;
    /**
     * Each initPlayer call creates exactly one of these two, and the null checks on them choose
     * the backend in every delegating method.
     */
    LivePlayerController exoPlayerView;
    LiveVideoController aliPlayerView;

    public void startPlaying(boolean playOnLoad){
        if(exoPlayerView!=null)
            exoPlayerView.startPlaying(playOnLoad);
        if(aliPlayerView!=null)
            aliPlayerView.loadAndPlay(playOnLoad);
    }

    /**
     * Seeks through the controller's own seek method, unlike seekTo, which goes straight to the
     * underlying object.
     */
    public void seekWithinDuration(int position){
        if(exoPlayerView!=null)
            exoPlayerView.seekTo(position);
        if(aliPlayerView!=null)
            aliPlayerView.seekToPosition(position);
    }


    /**
     * Skips the controller and seeks its player (exo) or engine (ali) directly with a long
     * position, so any controller-side handling done by seekWithinDuration does not run.
     */
    public void seekTo(long position){
        if(exoPlayerView!=null)
            exoPlayerView.player.seekTo(position);
        if(aliPlayerView!=null)
        aliPlayerView.engine.seekTo(position);
    }

    /**
     * Bar height is AppState.screenScale cut to an int, so 2.75 gives 2. Whichever controller
     * exists gets the same colours, height and thumb drawable. initPlayer calls this when type is
     * above 1.
     */
    public void setProgressStyle(){
        final int game_time_bar_progress_height = (int) AppState.screenScale;
        if(exoPlayerView!=null)
            exoPlayerView.seekBar.setStyle(
                    R.color.gray_f0f0f0_50, R.color.orange_edce99_60, R.color.orange_ff7600_80, game_time_bar_progress_height
                    , R.drawable.circular_orange_ff7600_80_5dp_5x10);
        if(aliPlayerView!=null)
            aliPlayerView.seekBar.setStyle(
                    R.color.gray_f0f0f0_50, R.color.orange_edce99_60, R.color.orange_ff7600_80, game_time_bar_progress_height
                    , R.drawable.circular_orange_ff7600_80_5dp_5x10);
    }

    /**
     * Only the exo controller's view has artwork cleared; with the other backend this does
     * nothing.
     */
    public void clearArtwork(){
        if(exoPlayerView!=null)
            exoPlayerView.playerView.setDefaultArtwork(null);
    }

    /**
     * Passes the title, the definition list, the start index and the position straight to the active
     * controller.
     */
    public void setDefinitions(String title, ArrayList definitions, int index, boolean playOnLoad, long position) {
        if (exoPlayerView != null) {
            exoPlayerView.setDefinitions(title, definitions, index, playOnLoad, position);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setDefinitionList(title, definitions, index, playOnLoad, position);
        }
    }

    /**
     * The speed list and index go to the active controller; getSpeedList later reads back that
     * controller's own speedList field.
     */
    public void setSpeeds(ArrayList speedList, int index) {
        if (exoPlayerView != null) {
            exoPlayerView.setSpeeds(speedList, index);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setSpeedList(speedList, index);
        }
    }

    /**
     * The exo controller receives the preview limit and text through setPointTime.
     */
    public void setPreview(long previewLimit, String previewText) {
        if (exoPlayerView != null) {
            exoPlayerView.setPointTime(previewLimit, previewText);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setPreview(previewLimit, previewText);
        }
    }

    /**
     * Toggles the bottom play controls; the ali controller calls this updateBottomLayout.
     */
    public void setControlBarVisible(boolean visible) {
        if (exoPlayerView != null) {
            exoPlayerView.updatePlayControlVisibility(visible);
        }
        if (aliPlayerView != null) {
            aliPlayerView.updateBottomLayout(visible);
        }
    }

    public void setFullscreenIconVisible(boolean visible) {
        if (exoPlayerView != null) {
            exoPlayerView.setFullscreenIconVisible(visible);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setFullscreenIconVisible(visible);
        }
    }

    public void setTipVisible(boolean visible) {
        if (exoPlayerView != null) {
            exoPlayerView.setTipVisible(visible);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setHintVisible(visible);
        }
    }

    public void setReloadVisible(boolean visible) {
        if (exoPlayerView != null) {
            exoPlayerView.setReloadLiveVisible(visible);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setReloadLayoutVisible(visible);
        }
    }

    public void setReplayVisible(boolean visible) {
        if (exoPlayerView != null) {
            exoPlayerView.setReplayVisible(visible);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setReplayLayoutVisible(visible);
        }
    }

    /**
     * The controller fields stay set after release, so later calls still reach the released
     * controller.
     */
    public void release(){
        if(exoPlayerView!=null)
            exoPlayerView.release();
        if(aliPlayerView!=null)
            aliPlayerView.release();
    }

    /**
     * Asks exo first and returns its answer without consulting the other; false when neither
     * exists.
     */
    public boolean isFullscreen(){
        if(exoPlayerView!=null)
            return exoPlayerView.isFullscreen();
        if(aliPlayerView!=null)
            return aliPlayerView.isFullscreen();
        return false;
    }

    /**
     * Returns 0 when no controller exists yet, which callers cannot tell apart from an unknown
     * video size.
     */
    public int getVideoHeight() {
        if (exoPlayerView != null) {
            return exoPlayerView.player.getVideoHeight();
        }
        if (aliPlayerView != null) {
            return aliPlayerView.engine.getVideoHeight();
        }
        return 0;
    }

    /**
     * Same order and default as getVideoHeight: read from the player or engine, 0 without a
     * controller.
     */
    public int getVideoWidth() {
        if (exoPlayerView != null) {
            return exoPlayerView.player.getVideoWidth();
        }
        if (aliPlayerView != null) {
            return aliPlayerView.engine.getVideoWidth();
        }
        return 0;
    }

    /**
     * Reads a stored field rather than a measured view size: placeholderHeight for exo,
     * playerHeight for ali, 0 otherwise.
     */
    public int getPlaceholderHeight() {
        if (exoPlayerView != null) {
            return exoPlayerView.placeholderHeight;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.playerHeight;
        }
        return 0;
    }

    public void setFullscreen(boolean isFullscreen) {
        if (exoPlayerView != null) {
            exoPlayerView.setFullscreen(isFullscreen);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setFullscreen(isFullscreen);
        }
    }

    public void hideController() {
        if (exoPlayerView != null) {
            exoPlayerView.hideController();
        }
        if (aliPlayerView != null) {
            aliPlayerView.hideControllers();
        }
    }

    /**
     * Returns the controller's background image view, or null before initPlayer.
     */
    public ImageView getBgView() {
        if (exoPlayerView != null) {
            return exoPlayerView.bgView;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.backgroundView;
        }
        return null;
    }

    /**
     * Returns the centre tip text view (showCeshi or centerTipView), or null before initPlayer.
     */
    public TextView getCmid_show_ceshi() {
        if (exoPlayerView != null) {
            return exoPlayerView.showCeshi;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.centerTipView;
        }
        return null;
    }

    public View getControllView() {
        if (exoPlayerView != null) {
            return exoPlayerView.getControllerView();
        }
        if (aliPlayerView != null) {
            return aliPlayerView.getControllerView();
        }
        return null;
    }

    /**
     * Position comes from the player's getPosition or the engine's getCurrentPosition; 0 before
     * initPlayer looks the same as the start of playback.
     */
    public long getCurrentPosition() {
        if (exoPlayerView != null) {
            return exoPlayerView.player.getPosition();
        }
        if (aliPlayerView != null) {
            return aliPlayerView.engine.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns the controller's list field itself, so a caller that changes it changes the list
     * that controller holds.
     */
    public ArrayList<TCVDefinitionBean> getDefinitionList() {
        if (exoPlayerView != null) {
            return exoPlayerView.definitionList;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.definitionList;
        }
        return null;
    }

    public ArrayList<TCVSpeedBean> getSpeedList() {
        if (exoPlayerView != null) {
            return exoPlayerView.speedList;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.speedList;
        }
        return null;
    }

    /**
     * An empty string, not null, means no controller.
     */
    public String getDefinitionName() {
        if (exoPlayerView != null) {
            return exoPlayerView.getCurrentDefinitionName();
        }
        if (aliPlayerView != null) {
            return aliPlayerView.getCurrentDefinitionName();
        }
        return "";
    }

    /**
     * -1 means no controller, so callers must check it before using it as a list index.
     */
    public int getDefinitionPos() {
        if (exoPlayerView != null) {
            return exoPlayerView.getDefinitionIndex();
        }
        if (aliPlayerView != null) {
            return aliPlayerView.getDefinitionIndex();
        }
        return -1;
    }

    public MyImageView getPlaceholderImage() {
        if (exoPlayerView != null) {
            return exoPlayerView.placeholderImage;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.placeholderImage;
        }
        return null;
    }

    /**
     * Falls back to 1 without a controller; otherwise returns the controller's orientation or
     * videoOrientation field.
     */
    public int getScreen_type() {
        if (exoPlayerView != null) {
            return exoPlayerView.orientation;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.videoOrientation;
        }
        return 1;
    }

    /**
     * Unlike getCmid_show_ceshi, this returns the tip view inside the control bar
     * (controllerShowCeshi or controllerTipView).
     */
    public TextView getShow_ceshi() {
        if (exoPlayerView != null) {
            return exoPlayerView.controllerShowCeshi;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.controllerTipView;
        }
        return null;
    }

    /**
     * Returns the controller's current URL field, or null before initPlayer.
     */
    public String getUrl() {
        if (exoPlayerView != null) {
            return exoPlayerView.playUrl;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.currentUrl;
        }
        return null;
    }

    public ImageView getWatermark() {
        if (exoPlayerView != null) {
            return exoPlayerView.watermarkView;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.watermarkView;
        }
        return null;
    }

    /**
     * Looks up children under controllerView by id, so initPlayer must have run first:
     * controllerView is null until then.
     */
    public void hideViews(boolean hideTop, boolean hideChange2Full) {
        if (hideTop) {
            controllerView.findViewById(R.id.layout_top).setVisibility(View.GONE);
        }
        if (hideChange2Full) {
            controllerView.findViewById(R.id.iv_fullscreen).setVisibility(View.GONE);
        }
    }

    /**
     * Shortcut for initWithOptions with type 0 and no reopen, so the custom progress style is not
     * applied.
     */
    public void initWithMode(int mode) {
        initWithOptions(mode, 0, false);
    }

    /**
     * Shortcut for initPlayer with showLoading false.
     */
    public void initWithOptions(int mode, final int type, final boolean needReOpen) {
        initPlayer(mode, type, needReOpen, false);
    }

    /**
     * Must run once before the other methods. The layout is attached to this view, so the returned
     * view is this player itself.
     */
    public void initPlayer(int mode, final int type, final boolean needReOpen, boolean showLoading) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.qmdd_video_player_view, this);
        // The ali controller is chosen only when the url_port string resource is "0" and the
        // device has no x86 ABI; any other value, or an x86 device, gets the exo controller.
        if(getContext().getString(R.string.url_port).equals("0") && !isX86Abi()) {
            Log.e("QmddPlayer","ali");
            aliPlayerView = new LiveVideoController(view);
            aliPlayerView.initPlayer(type, needReOpen, showLoading);
            controllerView = aliPlayerView.playerView;
        }
        else{
            Log.e("QmddPlayer","exo");
            exoPlayerView = new LivePlayerController(view);
            exoPlayerView.init(type, needReOpen, showLoading);
            controllerView = exoPlayerView.playerContainer;
        }

        // Touches on the gesture view go to the active controller, and its return value decides
        // whether the event is consumed; with no controller the event is consumed anyway. Each
        // event is also logged.
        view.findViewById(R.id.gesture_progress_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.e("QmddPlayer.onTouchEvent",motionEvent.getAction()+" "+motionEvent.toString());
                if(exoPlayerView!=null){
                    return exoPlayerView.onTouchEvent(motionEvent);
                }
                if(aliPlayerView!=null){
                    return aliPlayerView.handleTouchEvent(motionEvent);
                }
                return true;
            }
        });

        // Only types above 1 get the custom bar style: type 2 does, while type 0 or 1 are left
        // unstyled here.
        if (type > 1) {
            setProgressStyle();
        }
    }

    /**
     * Returns 0 before initPlayer.
     */
    public int getPlayMode() {
        if (exoPlayerView != null) {
            return exoPlayerView.playMode;
        }
        if (aliPlayerView != null) {
            return aliPlayerView.playMode;
        }
        return 0;
    }

    public void setPlayMode(int mode) {
        if (exoPlayerView != null) {
            exoPlayerView.setMode(mode);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setPlayMode(mode);
        }
    }

    /**
     * Asks the exo controller with the flag true; the ali controller takes no argument.
     */
    public boolean isPlaying() {
        if (exoPlayerView != null) {
            return exoPlayerView.isPlaying(true);
        }
        if (aliPlayerView != null) {
            return aliPlayerView.isPlaying();
        }
        return false;
    }

    public boolean isControllerShown() {
        if (exoPlayerView != null) {
            return exoPlayerView.isControllerShown();
        }
        if (aliPlayerView != null) {
            return aliPlayerView.isControllerShowing();
        }
        return false;
    }

    public void resumePlay() {
        if (exoPlayerView != null) {
            exoPlayerView.resume();
        }
        if (aliPlayerView != null) {
            aliPlayerView.resumePlayback();
        }
    }

    public void pausePlay() {
        if (exoPlayerView != null) {
            exoPlayerView.pause();
        }
        if (aliPlayerView != null) {
            aliPlayerView.pausePlayback();
        }
    }

    /**
     * Forwards to the same controller methods as resumePlay().
     */
    public void resumePlayback() {
        if (exoPlayerView != null) {
            exoPlayerView.resume();
        }
        if (aliPlayerView != null) {
            aliPlayerView.resumePlayback();
        }
    }

    /**
     * With a flag, resuming goes to resumeFromStart or resumeFromBackground instead, passing
     * forceAutoPlay along.
     */
    public void resumePlay(boolean forceAutoPlay) {
        if (exoPlayerView != null) {
            exoPlayerView.resumeFromStart(forceAutoPlay);
        }
        if (aliPlayerView != null) {
            aliPlayerView.resumeFromBackground(forceAutoPlay);
        }
    }


    /**
     * Discards the result of the ali controller's pauseAndGetPosition here.
     */
    public void pauseKeepingPosition() {
        if (exoPlayerView != null) {
            exoPlayerView.pauseKeepingPosition();
        }
        if (aliPlayerView != null) {
            aliPlayerView.pauseAndGetPosition();
        }
    }

    public void playUrl(String url) {
        if (exoPlayerView != null) {
            exoPlayerView.playUrl(url);
        }
        if (aliPlayerView != null) {
            aliPlayerView.playUrl(url);
        }
    }

    public void playAndResume(String title, String url) {
        if (exoPlayerView != null) {
            exoPlayerView.playWithResume(title, url);
        }
        if (aliPlayerView != null) {
            aliPlayerView.playAndResume(title, url);
        }
    }

    /**
     * Plays from the start through playFromStart on either controller, passing playOnLoad along.
     */
    public void openUrl(String title, String url,boolean playOnLoad) {
        if (exoPlayerView != null) {
            exoPlayerView.playFromStart(title, url,playOnLoad);
        }
        if (aliPlayerView != null) {
            aliPlayerView.playFromStart(title, url,playOnLoad);
        }
    }

    /**
     * beginTime is forwarded as given, along with the play-on-load flag; the controller decides how to
     * use it.
     */
    public void openLive(String title, String url,boolean playOnLoad,long beginTime) {
        if (exoPlayerView != null) {
            exoPlayerView.playAtPosition(title, url,playOnLoad,beginTime);
        }
        if (aliPlayerView != null) {
            aliPlayerView.playFromPosition(title, url,playOnLoad,beginTime);
        }
    }

    /**
     * beginTime and sourceType pass through unchanged to startPlayback on both backends.
     */
    public void openVod(String title, String url,boolean playOnLoad,long beginTime, int sourceType) {
        if (exoPlayerView != null) {
            exoPlayerView.startPlayback(title, url,playOnLoad,beginTime, sourceType);
        }
        if (aliPlayerView != null) {
            aliPlayerView.startPlayback(title, url,playOnLoad,beginTime, sourceType);
        }
    }

    /**
     * The timeout goes to the exo controller's playerView or the ali controller's player object,
     * not to the controller itself.
     */
    public void setControllerShowTimeoutMs(int showTimeoutMs) {
        if (exoPlayerView != null) {
            exoPlayerView.playerView.setControllerShowTimeoutMs(showTimeoutMs);
        }
        if (aliPlayerView != null) {
            aliPlayerView.player.setControllerShowTimeoutMs(showTimeoutMs);
        }
    }

    public void setControllerVisibleListener(FlagCallback listener) {
        if (exoPlayerView != null) {
            exoPlayerView.setVisibilityListener(listener);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setControllerVisibleListener(listener);
        }
    }

    /**
     * Writes cutPlay straight into each controller's startOnPrepare field.
     */
    public void setCutPlay(boolean cutPlay) {

        if (exoPlayerView != null) {
            exoPlayerView.startOnPrepare = cutPlay;
        }
        if (aliPlayerView != null) {
            aliPlayerView.startOnPrepare = cutPlay;
        }
    }

    /**
     * Registers the overlay as the playback callback (exo) or the state listener (ali).
     */
    public void setLiveController(LivePlayOverlay listener) {
        if (exoPlayerView != null) {
            exoPlayerView.setPlaybackCallback(listener);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setStateListener(listener);
        }
    }

    public void setLongClickListener(OnLongClickListener listener) {
        if (exoPlayerView != null) {
            exoPlayerView.setLongClickListener(listener);
        }
        if (aliPlayerView != null) {
             aliPlayerView.setLongClickListener(listener);
        }
    }

    /**
     * Only stores the text in tipText or placeholderText; nothing is redrawn here.
     */
    public void setNo_video_source(String tip) {
        if (exoPlayerView != null) {
            exoPlayerView.tipText=tip;
        }
        if (aliPlayerView != null) {
            aliPlayerView.placeholderText=tip;
        }
    }

    /**
     * The buffering setting goes to playerView (exo) or player (ali).
     */
    public void setShowBuffering(int showBuffering) {

        if (exoPlayerView != null) {
            exoPlayerView.playerView.setShowBuffering(showBuffering);
        }
        if (aliPlayerView != null) {
            aliPlayerView.player.setShowBuffering(showBuffering);
        }
    }

    /**
     * The same callback becomes a ready listener on exo but a completion listener on ali.
     */
    public void setVodStateListener(CacheCallback completionListener) {
        if (exoPlayerView != null) {
            exoPlayerView.setReadyListener(completionListener);
        }
        if (aliPlayerView != null) {
            aliPlayerView.setCompletionListener(completionListener);
        }
    }
}
