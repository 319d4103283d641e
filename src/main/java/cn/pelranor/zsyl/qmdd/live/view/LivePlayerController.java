/*
 * Connects an ExoPlayer PlayerView, inflated from a ViewStub in init, to an ExoVideoPlayer and to
 * the views layered over it: placeholder, tip, replay and reload panels, speed and definition
 * buttons, seek bar and gesture feedback. init must run first, because the playback methods use
 * the views and player it creates. The play overloads all lead to startPlayback, which resolves
 * the URL through prepareSource and then lets startPlaying hand it to the player. Player callbacks
 * registered in init report back: readiness applies a pending seek and records orientation, an
 * error stops playback but keeps the position, and a change in playing state toggles screen-on
 * flags and audio focus. pause, pauseKeepingPosition, resume and togglePlay share controlState,
 * autoPlay, resumeUrl and lastPosition, so a stopped stream can restart where it left off.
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

import app.media.VolumeController;
import app.task2.VideoSpeedSaver;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVSpeedBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

/**
 * Implements OnClickListener so the play, pause, replay, reload, speed and definition views wired
 * in init all send their clicks to onClick.
 */
public class LivePlayerController implements View.OnClickListener {
    private Context context;
    private View rootView;
    private final String TAG = "QmddPlayerExo";
    /**
     * Stays null until init inflates the player layout; several methods check it before touching
     * the controller.
     */
    public PlayerView playerView;
    public View playerContainer;
    //0未限定，1竖屏，2横屏
    public int orientation = 0;
    public MyImageView placeholderImage;
    public ImageView livingTagView;
    public ImageView bgView;
    public ImageView watermarkView;
    public TextView controllerShowCeshi,showCeshi;
    public Button tipView;
    /**
     * Zero until the first speed or definition popup opens, then fixed at screenScale*100 and
     * shared by both popups.
     */
    int definitionPopupWidth;
    private View bottomLeftView;
    Button speedButton;
    Button definitionButton;
    /**
     * Created in init and set back to null by release, so most playback methods check it for null
     * first.
     */
    public ExoVideoPlayer player;
    public View replayLayout;
    public View reloadLiveLayout;
    public TextView titleView;
    public View playControlView;
    private View playIcon, pauseIcon, bufferingView;
    public View controllerView;

    /**
     * A playMode above 0 hides the timeline, speed and definition controls and forces speed 1;
     * playMode 1 also resets the player instead of seeking when play is toggled. autoPlay is
     * cleared when the user pauses through togglePlay, and resume reads it to decide whether to
     * restart.
     */
    public int playMode = 0; public boolean autoPlay = true;
    public int sourceType = 0; //2试看视频
    private ImageView fullscreenIcon;
    /**
     * Only tracks the icon state set by setFullscreen; nothing here changes the layout.
     */
    private boolean fullscreen;
    VolumeController audioHelper;

    private FlagCallback visibilityListener;
    private CacheCallback readyListener;
    private LivePlayOverlay playbackCallback;
    private View clickPlayView;
    public String title;
    public String playUrl;
    public String tipText;
    public String resumeUrl; //暂停时播放的url
    /**
     * A position of -1 means no pending seek; startPlayback sets it, and the ready callback uses
     * it once and then resets it to -1.
     */
    private long seekPosition;
    /**
     * pointTime is a position limit. When progress passes it, playback pauses, and for sourceType
     * 2 the tip shows pointText.
     */
    private long pointTime;
    private String pointText;
    private int playerErrorCode = -1; //-1表示无错误

    public int placeholderHeight;
    private int controlState = -1; //0播放,1暂停,2停止
    private View.OnLongClickListener longClickListener;
    /**
     * Set by init; in compact mode touches are not consumed, and a tap toggles play instead of the
     * controller.
     */
    boolean compactMode;
    public boolean startOnPrepare = false;
    protected GestureDetector gestureDetector;
    protected TextView positionView;
    protected TextView durationView;
    protected TCPointSeekBar seekBar;
    protected TCVolumeBrightnessProgressLayout volumeBrightnessLayout;
    protected TCVideoProgressLayout progressLayout;
    protected VideoGestureUtil gestureUtil;
    /**
     * Becomes true when a seek gesture moves the bar and false when the finger lifts in
     * onTouchEvent.
     */
    protected boolean seeking;
    /**
     * When true, controller toggling, scrolls and double taps are ignored.
     */
    protected boolean gesturesLocked;
    long lastPosition = 0; //上次播放进度

    /**
     * Holds the single open speed or definition popup, so a new one can dismiss the old one.
     */
    PopupWindow popupWindow;
    /**
     * Created lazily and shared by both popups; each open replaces its data and selected index.
     */
    SelectableTextAdapter optionAdapter;

    /**
     * Stores only the root and its context; no views are resolved until init.
     */
    public LivePlayerController(View root){
        rootView = root;
        context = root.getContext();
    }

    /**
     * Returns autoPlay only when it actually pauses. With no player, or when already paused
     * (controlState 1), it returns false, so a second call in a row reports false.
     */
    public boolean pause(){
        if(player!=null && controlState!=1){
            controlState = 1;
            player.setPlayWhenReady(false);
            playerView.onPause();
            return autoPlay;
        }
        return false;
    }

    /**
     * A player in state 1 is prepared again before anything else. Nothing restarts unless autoPlay
     * is set, and controlState becomes 0 in every case.
     */
    public void resume(){
        Log.e(TAG,autoPlay+" onresume "+playUrl);
        if(player!=null && player.getPlaybackState()==1)
            player.prepare();

        if(player!=null && autoPlay){
            // resumeUrl is filled by pauseKeepingPosition. Clearing playUrl makes prepareSource
            // see a different URL, so the source is rebuilt instead of being skipped as unchanged.
            if(FormatUtils.nullToEmpty(resumeUrl).length()>0){
                playUrl = "";
                playWithResume(title,resumeUrl);
            }else {
                player.setPlayWhenReady(autoPlay);
                playerView.onResume();
            }
        }
        controlState = 0;
    }

    /**
     * forceAutoPlay overrides an earlier user pause that cleared autoPlay; resume then does the
     * work.
     */
    public void resumeFromStart(boolean forceAutoPlay){
        Log.e(TAG,autoPlay+" onresume start "+playUrl);
        if(forceAutoPlay)
            autoPlay = true;
        resume();
    }

    /**
     * Stops the player outright instead of only pausing it. It saves the position in lastPosition
     * and the URL in resumeUrl so resume or togglePlay can rebuild the source and seek back. It
     * returns 0 when there is no player.
     */
    public long pauseKeepingPosition(){
        lastPosition = 0;
        if(player!=null){
            controlState = 2;
            lastPosition = player.getPosition();
            player.setPlayWhenReady(false);
            playerView.onPause();
            player.stop();
            resumeUrl = FormatUtils.nullToEmpty(playUrl);
            if (playbackCallback != null) playbackCallback.refreshWatermark();
        }
        return lastPosition;
    }

    /**
     * After this the player is null, so later calls that check for null do nothing.
     */
    public void release(){
        if(player!=null){
            player.setPlayWhenReady(false);
            playerView.onPause();
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Does nothing while gestures are locked or before init.
     */
    protected void toggleController() {
        Log.e(TAG,"onToggleControllerView");
        if (!gesturesLocked && playerView != null) {
            if(playerView.isControllerVisible()){
                hideController();
            }else {
                showController();
            }
        }
    }

    /**
     * In compact mode it returns false so the touch passes to the parent. Otherwise the event goes
     * to the gesture detector and is always consumed.
     */
    public boolean onTouchEvent(MotionEvent event){
        if(compactMode)
            return false;
        if(gestureDetector!=null){
            gestureDetector.onTouchEvent(event);
        }
        if (!gesturesLocked) {
            if (playMode==0 && player != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // gestureUtil exists only when init ran with zero bottomMargin and without
                        // compact mode. So only that layout commits a drag seek on ACTION_UP,
                        // taking the position the gesture left on the seek bar.
                        if (gestureUtil != null) {
                            if (gestureUtil.isSeeking()) {
                                if (seekBar != null ) {
                                    long progress = seekBar.getProgress();
                                    seekBar.updateProgress(progress, false);
                                    player.seekTo(progress);
                                    playerView.onResume();
                                    seeking = false;
                                }
                            }
                        }

                        break;
                }
            }
        }
        return true;
    }
    /**
     * Pauses without stopping the player or changing controlState, and shows the controller so the
     * user can resume.
     */
    public void stopPlayback() {
        if (player == null) return;
        playerView.onPause();
        player.setPlayWhenReady(false);
        showController();
    }


    /**
     * Uses the stored title, no seek and resume false.
     */
    public void playUrl(String play_url){
        playFromStart(title,play_url,false);
    }

    public void playWithResume(String title,String url){
        playFromStart(title, url, true);
    }


    /**
     * A position of -1 tells startPlayback there is no pending seek.
     */
    public void playFromStart(String title,String url,boolean resume){
        startPlayback(title,url,resume,-1,sourceType);
    }

    public void playAtPosition(String title,String play_url,boolean resume,long position){
        startPlayback(title,play_url,resume,position,sourceType);
    }

    /**
     * prepareSource returns true when the resolved URL matches the current one. In that case the
     * method returns without restarting, and the current playback and orientation stay as they
     * are.
     */
    public void startPlayback(String title, String play_url, boolean resume, long position,int type){
        Log.e(TAG,position+" m="+type+" title="+title+" "+"playerUrl3 "+resume+play_url);
        titleView.setText(title);
        seekPosition = position;
        // Done before prepareSource because an empty URL that equals the current empty playUrl
        // returns early and never reaches the later reset.
        if(FormatUtils.nullToEmpty(play_url).length()==0)
            orientation = 0;
        boolean is_separate_file = prepareSource(title,play_url,type);
        if(is_separate_file)
            return;
        orientation = 0;
        startPlaying(resume);
    }

    /**
     * With an empty playUrl it shows the placeholder and any tip text, hides the play controls,
     * pauses and returns. Otherwise it clears the resume state and starts the player.
     */
    public void startPlaying(boolean resume){
        Log.e("playerUrl a="+resume, FormatUtils.nullToEmpty(title)+" play_url="+playUrl);
        if(player==null)
            return;
        player.setActive(true);
        boolean vod = playMode>0;
        updateVodControls(vod);
        titleView.setText(title);

        if(playUrl==null || playUrl.length()==0){
            placeholderImage.setVisibility(View.VISIBLE);
            if(tipView!=null && tipText!=null){
                tipView.setText(tipText);
                tipView.setVisibility(tipText.length()>0?View.VISIBLE:View.GONE);
                if(playControlView!=null) playControlView.setVisibility(View.GONE);
            }
            updateControlsVisibility();
            pause();
            if (playbackCallback != null) playbackCallback.refreshWatermark();
            return;
        }
        // Restores the saved position when a stopped live-mode stream is replayed with the same
        // URL and lastPosition is above 0.
        if (playMode == 0 && resumeUrl != null && resumeUrl.equals(playUrl) && lastPosition > 0) {
            seekPosition = lastPosition;
        }
        // Any playMode above 0 always starts playing, whatever the caller passed.
        if(playMode>0) resume = true;
        // The resume state is used at most once; clearing it keeps a later play from seeking back
        // to an old position.
        resumeUrl = "";
        lastPosition = 0;
        keepScreenOn = resume;
        controlState = 0;
        if(tipView!=null) tipView.setVisibility(View.GONE);
        if(playControlView!=null) playControlView.setVisibility(View.VISIBLE);

        player.play(playUrl, resume, sourceType, playMode);
        Log.e(TAG,title+" play_url s="+resume+playUrl);
    }

    /**
     * Hides the replay panel and prepares the player again.
     */
    public void replay(){
        setReplayVisible(false);
        if(player!=null){
            player.prepare();
        }
    }

    /**
     * Expects init to have created the player. The position wraps by the duration: with a duration
     * of 60000 and a position of 65000, it seeks to 5000 while lastPosition keeps 65000. No seek
     * is made when the player is already there.
     */
    public void seekTo(int position){
        long pos = position;
        lastPosition = pos;
        if(player.getDuration()>0)
            pos %= player.getDuration();
        if(player.getPosition()!=pos)
            player.seekTo(pos);
    }

    public void setVisibilityListener(FlagCallback visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
    public ArrayList definitionList=null;
    private int definitionIndex = -1;
    /**
     * An empty list clears the definitions and plays an empty URL, which shows the placeholder or
     * tip. Otherwise index must be valid in the list. The button shows only in playMode 0 with
     * more than one definition.
     */
    public void setDefinitions(String title,ArrayList definitions,int index,boolean autostart,long seekPosition){
        definitionList = definitions;
        if(definitionList.size()==0){
            clearDefinitions();
            playAtPosition(title,"",autostart,seekPosition);
            return;
        }
        definitionIndex = index;
        playAtPosition(title,((TCVDefinitionBean)definitionList.get(definitionIndex)).url,autostart,seekPosition);
        definitionButton.setText(((TCVDefinitionBean)definitionList.get(definitionIndex)).name);
        definitionButton.setVisibility(playMode==0 && definitionList.size()>1?View.VISIBLE:View.GONE);
    }
    public void setPlaybackCallback(LivePlayOverlay playbackCallback) {
        this.playbackCallback = playbackCallback;
    }
    public ArrayList speedList=null;
    private int speedIndex = -1;
    private float speed = -1;
    /**
     * An index of -1 keeps the current speed; any other index goes to selectSpeed, which applies
     * and saves it. The button shows only in playMode 0 with more than one speed.
     */
    public void setSpeeds(ArrayList speeds, int index){
        speedList = speeds;
        speedIndex = index;
        if(speedIndex >-1)
            selectSpeed(speedIndex);
        speedButton.setVisibility(playMode==0 && speedList!=null && speedList.size()>1?View.VISIBLE:View.GONE);
    }

    public void clearDefinitions(){
        definitionList = null;
        definitionButton.setText("");
        definitionButton.setVisibility(View.GONE);
    }
    /**
     * Stored values are read by the seek bar listener and the progress bubble; a pointTime of 0 or
     * less turns the limit off.
     */
    public void setPointTime(long pointTime,String pointText){
        this.pointTime = pointTime;
        this.pointText = pointText;
    }
    public boolean isFullscreen(){
        return fullscreen;
    }

    public void setReadyListener(CacheCallback watchVideoListener) {
        this.readyListener = watchVideoListener;
    }


    /**
     * Notifies the listener with true even when the controller is already visible.
     */
    public void showController(){
        Log.e(TAG,"show");
        if(visibilityListener!=null)visibilityListener.onResult(true);
        if(playerView!=null && !playerView.isControllerVisible()){
            playerView.showController();
        }
    }

    /**
     * Shows the controls only when show is true and there is either a URL or no tip text. With an
     * empty URL and a tip set, the tip takes their place.
     */
    public void updatePlayControlVisibility(Boolean show){
        if(playControlView!=null) playControlView.setVisibility(show&&(!FormatUtils.nullToEmpty(playUrl).isEmpty()||tipText==null)?View.VISIBLE:View.GONE);
        if(visibilityListener!=null)visibilityListener.onResult(false);
    }

    public void setFullscreenIconVisible(boolean visible){
        fullscreenIcon.setVisibility(visible?View.VISIBLE:View.GONE);
    }
    /**
     * Each panel setter calls updateControlsVisibility because a visible panel hides the compact
     * click-to-play view.
     */
    public void setTipVisible(boolean show){
        if(tipView!=null){
            tipView.setVisibility(show?View.VISIBLE:View.GONE);
            updateControlsVisibility();
        }
    }

    public void setReloadLiveVisible(boolean show){
        if(reloadLiveLayout!=null) {
            reloadLiveLayout.setVisibility(show?View.VISIBLE:View.GONE);
            updateControlsVisibility();
        }
    }
    public void setReplayVisible(boolean show){
        if(replayLayout!=null) {
            replayLayout.setVisibility(show?View.VISIBLE:View.GONE);
            updateControlsVisibility();
        }
    }

    /**
     * Dispatches on view id, so only the views registered in init reach these cases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exo_play:
                togglePlay(true);
                break;
            case R.id.iv_reload_live:
                setReloadLiveVisible(false);
                startPlaying(true);
                break;
            case R.id.iv_replay:
                setReplayVisible(false);
                replay();
                break;
            case R.id.exo_pause:
                togglePlay(false);
                break;
            // Any open popup is closed first so only one shows. Controller auto-hide is disabled
            // (timeout 0) while the list is open and the old timeout is restored when it closes.
            case R.id.btn_speed:
                if(popupWindow!=null){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                final int timeout = playerView.getControllerShowTimeoutMs();
                playerView.setControllerShowTimeoutMs(0);
                // The width is computed once and reused by both popups.
                if(definitionPopupWidth==0) definitionPopupWidth= (int) (AppState.screenScale*100);
                int itemHeight= (int) (AppState.screenScale*30);
                if (optionAdapter == null) {
                    int selectionBackground = getContext().getResources().getColor(R.color.orange_ff9200);
                    optionAdapter = new SelectableTextAdapter(getContext(), 0, 0, 2, itemHeight, 0, selectionBackground, -1);
                }
                optionAdapter.setSelectedIndex(speedIndex);
                optionAdapter.setData(speedList, false);
                int[] location = DateTimeUtils.getViewLocation(v);
                // The list opens above the button and centred on it. Example with screenScale 2:
                // itemHeight is 60, so 4 items start 240 px above the button's top, and a 200 px
                // popup over an 80 px button starts 60 px left of it.
                int top = location[1] - itemHeight * optionAdapter.items.size();
                int left = location[0] - ((definitionPopupWidth - v.getWidth()) / 2);
                popupWindow = ChannelFactory.showListView(getContext(), left, top, definitionPopupWidth, 0x40000000);
                // Restores the auto-hide timeout however the popup closes, including outside taps.
                popupWindow.setOnDismissListener(() -> playerView.setControllerShowTimeoutMs(timeout));
                ListView pp = popupWindow.getContentView().findViewById(R.id.normal_listview);
                pp.setAdapter(optionAdapter);
                pp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        playerView.setControllerShowTimeoutMs(timeout);
                        selectSpeed(position);
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.btn_definition:
                if(popupWindow!=null){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // With no definitions this case only closes an open popup.
                if (definitionList != null && definitionList.size()>0){
                    final int timeout1 = playerView.getControllerShowTimeoutMs();
                    playerView.setControllerShowTimeoutMs(0);
                    if(definitionPopupWidth==0) definitionPopupWidth= (int) (AppState.screenScale*100);
                    int itemHeight1= (int) (AppState.screenScale*30);
                    if (optionAdapter == null) {
                        int selectionBackground = getContext().getResources().getColor(R.color.orange_ff9200);
                        optionAdapter = new SelectableTextAdapter(getContext(), 0, 0, 2, itemHeight1, 0, selectionBackground, -1);
                    }
                    optionAdapter.setData(definitionList, false);
                    optionAdapter.setSelectedIndex(definitionIndex);
                    int[] location1 = DateTimeUtils.getViewLocation(v);
                    int top1 = location1[1] - itemHeight1 * optionAdapter.items.size();
                    int left1 = location1[0] - ((definitionPopupWidth - v.getWidth()) / 2);
                    // The local pw lets the click handler dismiss this exact popup even if the
                    // field is later replaced.
                    PopupWindow pw = popupWindow = ChannelFactory.showListView(getContext(), left1, top1, definitionPopupWidth, 0x40000000);
                    pw.setOnDismissListener(() -> playerView.setControllerShowTimeoutMs(timeout1));
                    ListView pp1 = pw.getContentView().findViewById(R.id.normal_listview);
                    pp1.setAdapter(optionAdapter);
                    pp1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            playerView.setControllerShowTimeoutMs(timeout1);
                            selectDefinition(position);
                            pw.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Follows playWhenReady through the player callback and is applied to the PlayerView there.
     */
    boolean keepScreenOn = false;

    /**
     * When playing, it pauses and clears autoPlay so resume will not restart. When stopped, it
     * sets autoPlay, prepares an idle player, and either rebuilds the source after an error or
     * resumes in place.
     */
    public void togglePlay(boolean resume){
        if(playerView==null){
            return;
        }
        if(player!=null && player.isPlaying()){
            autoPlay = false;
            stopPlayback();
        }else if(player!=null && !player.isPlaying()){
            autoPlay = true;
            if(player.getPlaybackState()==1)
                player.prepare();
            setReplayVisible(false);
            // A recorded error plus a saved resumeUrl means pauseKeepingPosition stopped the
            // player, so the source is rebuilt instead of only calling play.
            if(playerErrorCode>=0 && FormatUtils.nullToEmpty(resumeUrl).length()>0){
                playUrl = "";
                playWithResume(title,resumeUrl);
            }else {
                playerView.onResume();
                // When resume is true, playback restarts from 0 once the position has passed
                // pointTime or is within 10 ms of the end. For example, position 119995 with
                // duration 120000 restarts at 0.
                if(playMode==1) player.reset();
                else if(resume && ((pointTime>0 && player.getPosition()>=pointTime) || player.getPosition()+10 >= player.getDuration()))
                    player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            showController();
        }
        controlState = 0;
    }

    /**
     * Only swaps the icon; callers handle the actual layout change.
     */
    public void setFullscreen(boolean fullscreen){
        this.fullscreen = fullscreen;
        fullscreenIcon.setImageResource(fullscreen?R.drawable.ic_vod_fullscreen_close:R.drawable.ic_vod_fullscreen);
    }

    public void setLongClickListener(View.OnLongClickListener longclickListener) {
        this.longClickListener = longclickListener;
    }

    /**
     * Must be called once before the other methods. A non-zero bottomMargin or compactMode selects
     * the compact layout with a small bottom progress bubble and no top bar. Otherwise the full
     * layout gets volume, brightness and seek gestures. fitPlaceholder sets a 16:9 placeholder
     * height and FIT_CENTER scaling.
     */
    public void init(int bottomMargin,boolean compactMode,boolean fitPlaceholder) {
        this.compactMode = compactMode;
        ViewStub exoView = (ViewStub) rootView.findViewById(R.id.player_exo);
        playerContainer = exoView.inflate();
        playerView = (PlayerView) (playerContainer.findViewById(R.id.player));
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        placeholderImage = (MyImageView) playerView.findViewById(R.id.placeholder_mage);
        // Integer 16:9 height from the screen width, for example 1080*9/16 = 607.
        placeholderHeight = fitPlaceholder?AppState.screenWidth*9/16:0;
        placeholderImage.setScaleType(fitPlaceholder? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

        livingTagView = (ImageView) playerView.findViewById(R.id.living_tagview);
        bgView = (ImageView) playerView.findViewById(R.id.bg_view);
        watermarkView = (ImageView) playerView.findViewById(R.id.watermark);

        controllerShowCeshi = playerView.findViewById(R.id.controller_show_ceshi);
        showCeshi=playerView.findViewById(R.id.show_ceshi);
        controllerShowCeshi.setVisibility(View.GONE);
        showCeshi.setVisibility(View.GONE);

        titleView = (TextView) playerView.findViewById(R.id.tv_title);
        fullscreenIcon = (ImageView) playerView.findViewById(R.id.iv_fullscreen);

        playIcon = playerView.findViewById(R.id.exo_play);
        pauseIcon = playerView.findViewById(R.id.exo_pause);
        bottomLeftView = playerView.findViewById(R.id.bottom_left);
        // The layout starts in the paused state, with play visible and pause hidden.
        playIcon.setVisibility(View.VISIBLE);
        pauseIcon.setVisibility(View.GONE);
        playIcon.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);

        clickPlayView = playerView.findViewById(R.id.iv_click_play);

        speedButton = playerView.findViewById(R.id.btn_speed);
        definitionButton = playerView.findViewById(R.id.btn_definition);
        speedButton.setVisibility(View.GONE);
         definitionButton.setVisibility(View.GONE);
        speedButton.setOnClickListener(this);
        definitionButton.setOnClickListener(this);

        bufferingView = playerView.findViewById(R.id.exo_buffering);
        // Replaces the earlier SHOW_BUFFERING_WHEN_PLAYING, so the PlayerView's own buffering
        // indicator stays hidden.
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);

        positionView = (TextView) playerView.findViewById(R.id.exo_position);
        durationView = (TextView) playerView.findViewById(R.id.exo_duration);
        seekBar = (TCPointSeekBar) playerView.findViewById(R.id.exo_progress);
        replayLayout = rootView.findViewById(R.id.layout_replay);
        View replayIcon = rootView.findViewById(R.id.iv_replay);
        replayIcon.setOnClickListener(this);

        reloadLiveLayout = rootView.findViewById(R.id.layout_reload_live);
        View reloadLiveIcon = rootView.findViewById(R.id.iv_reload_live);
        reloadLiveIcon.setOnClickListener(this);

        reloadLiveLayout.setVisibility(View.GONE);

        controllerView = playerView.findViewById(R.id.exo_playback_control_view);

        playControlView = playerView.findViewById(R.id.exo_play_control_view);
        playControlView.setVisibility(View.GONE);
        // Reports false to the listener on every visibility change, whatever the new visibility.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibilityListener != null) {
                    visibilityListener.onResult(false);
                }
            }
        });

        player = new ExoVideoPlayer(getContext(),playerView);

        // Used by onIsPlayingChanged to take audio focus while playing and give it up otherwise.
        audioHelper = new VolumeController((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));

        player.setListener(new ExoVideoPlayer.PlayerListener() {

            @Override
            public void onPlaybackStateChanged(int state) {
                // State 3 hides the placeholder except for URLs containing ".mp3", so audio keeps
                // its cover image. State 4, or state 1 with a zero duration, shows it again.
                if(state==3 && !FormatUtils.nullToEmpty(playUrl).contains(".mp3")){
                    placeholderImage.setVisibility(View.GONE);
                }else if(state==4 ||     state==1 && player.getDuration()==0) {
                    placeholderImage.setVisibility(View.VISIBLE);
                }

                // The log below labels state 3 STATE_READY. On this state the error code is
                // cleared and any pending seek is applied.
                if (state == 3) {
                    playerErrorCode = -1;
                    int videoHeight = player.getVideoHeight();
                    int videoWidth = player.getVideoWidth();
                    if (playbackCallback != null) {
                        playbackCallback.refreshWatermark();
                    }
                    // A portrait video sets orientation 1; a landscape or square one sets 2.
                    // Unknown dimensions leave it unchanged.
                    if (videoHeight > 0 && videoWidth > 0)
                        if(videoHeight>videoWidth)
                            orientation = 1;
                        else
                            orientation = 2;

                    // The pending seek wraps by the duration, so 90000 with a 60000 duration seeks
                    // to 30000. It is skipped in playMode 1 or when the duration is unknown, but
                    // it is cleared either way so a later ready state will not seek again.
                    if(playMode!=1 && seekPosition >= 0 && player.getDuration()>0){
                        long position;
                        if(player.getDuration()>0)
                            position = seekPosition % player.getDuration();
                        else
                            position = seekPosition;
                        if(player.getPosition()!=position){
                            player.seekTo(position);
                            Log.e(TAG,"STATE_READY= "+position);
                        }
                    }
                    seekPosition = -1;
                    updateControlsVisibility();
                    if (readyListener != null) {
                        readyListener.onDone();
                    }
                }
            }
            @Override
            public void onIsPlayingChanged(boolean playing) {
                updateControlsVisibility();
                // Casts the context to Activity, so the root view must belong to an Activity
                // window.
                if(player!=null  && player.isPlaying())
                    ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                else
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


                if(playing) {
                    if (audioHelper != null) audioHelper.setAudioFocus(true);
                } else {
                    if (audioHelper != null) audioHelper.setAudioFocus(false);
                }
            }
            @Override
            public void onPlayerError(PlaybackException error){
                // Recording the error code makes togglePlay rebuild the source from the resumeUrl
                // that pauseKeepingPosition saves. It also lets updateControlsVisibility show
                // click-to-play in compact mode.
                playerErrorCode = error.errorCode;
                placeholderImage.setVisibility(View.VISIBLE);
                stopPlayback();
                pauseKeepingPosition();
                updateControlsVisibility();
                Throwable cause = error.getCause();
                if (cause != null){
                    cause.printStackTrace();
                }
            }
            @Override
            public void onPlayWhenReadyChanged(boolean keep,int state) {
                // A true playWhenReady also hides the reload and replay panels, because playback
                // is about to continue.
                keepScreenOn = keep;
                playerView.setKeepScreenOn(keepScreenOn);
                if(keep){
                    setReloadLiveVisible(false);
                    setReplayVisible(false);
                }
            }
        });


        if(seekBar!=null) {
            seekBar.setOnSeekBarChangeListener(new TCPointSeekBar.SeekBarListener() {
                @Override
                public void onStartTrackingTouch(TCPointSeekBar seekBar1) {
                    if(player!=null && player.getDuration()>0 && progressLayout!=null){
                        progressLayout.setProgress((int) player.getPosition(),pointTime>0 && pointTime<player.getDuration()?pointText:"");
                        progressLayout.show();
                    }
                }

                @Override
                public void onProgressUpdate(long position, long duration) {
                    // Past pointTime it pauses a started player, and for sourceType 2 it shows
                    // pointText as a tip. Before it, the trial tip is hidden, and in playMode 0 a
                    // position beyond the duration pauses non-trial sources.
                    if(player==null) return;
                    if(pointTime>0 && position>pointTime){
                        if (sourceType==2 && tipView!=null && pointText!=null){
                            tipView.setText(pointText);
                            tipView.setVisibility(pointText.length()>0?View.VISIBLE:View.GONE);
                        }
                        if(player.isStarted()){
                            player.setPlayWhenReady(false);
                            playerView.onPause();
                        }
                    }else{
                        if(tipView!=null && sourceType==2) tipView.setVisibility(View.GONE);
                        long length = player.getDuration();
                        if(player.isStarted()){
                            if (playMode==0){
                                if(length>0 && position>player.getDuration()){
                                    if (sourceType != 2)
                                        player.setPlayWhenReady(false);
                                }
                            }

                        }
                    }

                }

                @Override
                public void onProgressChanged(TCPointSeekBar seekBar1, long position, boolean fromUser) {
                    if(player!=null && player.getDuration()>0 && progressLayout!=null &&
                            fromUser){
                        progressLayout.setProgress((int) position,pointTime>0 && pointTime<player.getDuration()?pointText:"");
                        progressLayout.show();
                    }
                }

                @Override
                public void onStopTrackingTouch(TCPointSeekBar seekBar1) {
                    // Seeks only within 0..max of the bar and prepares again a player left in
                    // state 1, so dragging after the end or an error restarts playback.
                    if(player!=null && player.getDuration()>0){
                        long progress = seekBar1.getProgress();
                        long length = seekBar1.getMax();
                        if (progress >= 0 && progress <= length) {
                            setReplayVisible(false);
                            player.seekTo(progress);
                            if(player.getPlaybackState()==1)
                                player.prepare();
                            playerView.onResume();
                        }

                        if (progressLayout != null) {
                            progressLayout.hide();
                        }
                    }
                }

                @Override
                public void setDuration(long seekBar) {
                    if(progressLayout!=null && player!=null)
                        progressLayout.setDuration((int) player.getDuration());
                }
            });
        }

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Gestures start from the current progress only in playMode 0 or below, with a URL
                // and a visible seek bar.
                if (!gesturesLocked && playMode <= 0) {
                    if (playUrl != null && gestureUtil != null) {
                        if (FormatUtils.nullToEmpty(playUrl).length() > 0) {
                            if (seekBar.getVisibility() == View.VISIBLE) {
                                gestureUtil.reset(rootView.getWidth(), seekBar.getProgressPer());
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (gesturesLocked) {
                    return false;
                }
                // Returns false without a start and end event, so no scroll is processed.
                if (e1 == null || e2 == null) {
                    return false;
                }
                if (gestureUtil != null) {
                    gestureUtil.handleScroll(rootView.getHeight(),e1,e2, distanceX, distanceY);
                }
                return true;
            }

            // Toggles play without the end-of-stream restart that the play button applies.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gesturesLocked) {
                    return false;
                }
                togglePlay(false);
                showController();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // In compact mode a tap toggles play, because the controller stays up there.
                Log.e(TAG,"onSingleTapConfirmed");
                if(compactMode){
                    togglePlay(false);
                }else {
                    toggleController();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null)
                    longClickListener.onLongClick(rootView);
            }
        });
        gestureDetector.setIsLongpressEnabled(true);

        progressLayout = rootView.findViewById(R.id.video_progress_layout);
        // Compact branch: the progress bubble moves to bottom centre above bottomMargin, and the
        // top bar and fullscreen icon are hidden.
        if(bottomMargin!=0 || compactMode){
            progressLayout.setBackgroundResource(R.drawable.rounded_black_333333_40_28dp);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = bottomMargin;
            params.gravity= Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            progressLayout.setLayoutParams(params);
            progressLayout.useSmallStyle();
            if(compactMode){
                positionView.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
            }
            if(bottomMargin>0){
                // Reuses the existing layout params when present, so only the margin and gravity
                // change.
                FrameLayout.LayoutParams controllerParams = playControlView.getLayoutParams()==null?
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT):
                        (FrameLayout.LayoutParams) playControlView.getLayoutParams();
                controllerParams.bottomMargin = bottomMargin;
                controllerParams.gravity = Gravity.BOTTOM;
                playControlView.setLayoutParams(controllerParams);
                controllerShowCeshi.setPadding(0,0,0,bottomMargin);
                RelativeLayout.LayoutParams showParams = showCeshi.getLayoutParams()==null?
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT):
                        (RelativeLayout.LayoutParams) showCeshi.getLayoutParams();
                showParams.bottomMargin = bottomMargin;
                showCeshi.setBackgroundResource(cn.pelranor.zsyl.R.drawable.lucid);
                showCeshi.setLayoutParams(showParams);
            }
            playControlView.setBackgroundColor(Color.TRANSPARENT);
            playerView.findViewById(R.id.layout_top).setVisibility(View.GONE);
            playerView.findViewById(R.id.iv_fullscreen).setVisibility(View.GONE);
            if(compactMode){
                // The controller stays visible on touch, and the click_play view toggles play
                // directly.
                playerView.setControllerHideOnTouch(false);
                playerView.findViewById(R.id.click_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlay(true);
                    }
                });
            }
        }else {
            // Full branch: only here does gestureUtil exist, so onTouchEvent and onDown seek
            // handling apply only to this layout.
            volumeBrightnessLayout = rootView.findViewById(R.id.gesture_progress);
            gestureUtil = new VideoGestureUtil(getContext());

            gestureUtil.setCallback(new VideoGestureUtil.GestureCallback() {
                @Override
                public void onSeekGesture(int value) {
                    if (player==null || player.getDuration()<=0 ||
                            seekBar == null || seekBar.getVisibility() == View.GONE)
                        return;
                    seeking = true;
                    if (seekBar != null) {
                        // The gesture value is clamped to 0..100 and scaled to the bar's max. For
                        // example, 130 becomes max, and 25 with a max of 200000 becomes 50000.
                        int progress = value > 100 ? 100 : value;
                        progress = progress < 0 ? 0 : progress;
                        progress =(int)  (progress * seekBar.getMax() / 100L);
                        seekBar.updateProgress(progress, true);
                        if (progressLayout != null) {
                            progressLayout.setProgress(progress,pointTime>0 && pointTime<player.getDuration()?pointText:"");
                            progressLayout.showFromGesture();
                        }
                    }
                }

                @Override
                public void onBrightnessGesture(float value) {
                    if (volumeBrightnessLayout != null) {
                        // The brightness value is scaled by 100 (0.5 shows 50), while the volume
                        // value is passed as it is.
                        volumeBrightnessLayout.setProgress((int) (value * 100f));
                        volumeBrightnessLayout.setImageResource(R.drawable.ic_light_max);
                        volumeBrightnessLayout.show();
                    }
                }

                @Override
                public void onVolumeGesture(float value) {
                    if (volumeBrightnessLayout != null) {
                        volumeBrightnessLayout.setImageResource(R.drawable.ic_volume_max);
                        volumeBrightnessLayout.setProgress((int) value);
                        volumeBrightnessLayout.show();
                    }
                }
            });
        }
        updateControlsVisibility();
    }

    /**
     * Uses speed 1 when playMode is above 0 or no speed was chosen; otherwise it uses the stored
     * speed, for example 1.5 in mode 0.
     */
    public void setMode(int mode){
        playMode = mode;
        if(player!=null){
            float speed = playMode > 0 || this.speed<=0?1:this.speed;
            player.setPlaybackSpeed(speed);
        }
    }

    /**
     * Always stores the title and resolves the URL through DownloadVideoDb.getLocalPathByUrl. A
     * new URL is stored and it returns false. A matching URL returns true, which tells
     * startPlayback to skip playback, except in playMode 0 after pauseKeepingPosition, where
     * lastPosition is restored and false restarts the stream.
     */
    private boolean prepareSource(String title, String play_url, int type){
        this.title = title;
        String url=FormatUtils.nullToEmpty(play_url).length()==0?"":DownloadVideoDb.getLocalPathByUrl(play_url);
        if(url.equals(FormatUtils.nullToEmpty(playUrl))){
            // Both URLs are empty: it shows the placeholder and tip text and returns true, so
            // nothing is played.
            if(FormatUtils.nullToEmpty(playUrl).length()==0){
                Log.e("no_video_source s1",this.title+" "+(tipText==null?"null":tipText));
                placeholderImage.setVisibility(View.VISIBLE);
                if(tipView!=null && tipText!=null){
                    tipView.setText(tipText);
                    tipView.setVisibility(tipText.length()>0?View.VISIBLE:View.GONE);
                    if(playControlView!=null) playControlView.setVisibility(View.GONE);
                }
            }else if(playMode==0 && FormatUtils.nullToEmpty(resumeUrl).length()>0){
                seekPosition = lastPosition;
                resumeUrl = "";
                playUrl = url;
                sourceType = type;
                return false;
            }
            return true;
        }
        playUrl = url;
        sourceType = type;
        return false;
    }


    /**
     * The compact click-to-play view shows when no panel or tip covers the player, a URL is set
     * and the player is not running, or whenever an error is recorded. The player counts as not
     * running in state 4, in state 1 or when not started.
     */
    private void updateControlsVisibility() {
        boolean canShowPlay = (replayLayout==null || replayLayout.getVisibility()!= View.VISIBLE) &&
                (reloadLiveLayout==null || reloadLiveLayout.getVisibility()!=View.VISIBLE) &&
                (tipView==null || tipView.getVisibility()!= View.VISIBLE) &&
                (playUrl!=null && playUrl.length()!=0);
        boolean isPlaying = !(player == null || player.getPlaybackState() == 4 || player.getPlaybackState() == 1 || !player.isStarted());
        clickPlayView.setVisibility((compactMode && ((canShowPlay && !isPlaying) || playerErrorCode>=0))?View.VISIBLE:View.GONE);
        bottomLeftView.setVisibility(compactMode?View.GONE:View.VISIBLE);

    }

    /**
     * With buffering true, a player that is started but not yet playing also counts as playing.
     */
    public boolean isPlaying(boolean buffering) {
        return player!=null && (player.isPlaying() || (buffering && player.isStarted())) ;
    }

    /**
     * Choosing the current index does nothing. Otherwise it switches to the new URL at the current
     * position and keeps the started state.
     */
    private void selectDefinition(int index) {
        if(definitionIndex==index)
            return;
        definitionIndex = index;
        long position = player.getPosition();
        boolean autoplay = player.isStarted();
        TCVDefinitionBean bean = (TCVDefinitionBean) definitionList.get(definitionIndex);
        definitionButton.setText(bean.name);
        playAtPosition(title,bean.url,autoplay,position);
    }


    /**
     * With vod true it hides the timeline, speed and definition controls. With vod false the seek
     * bar is shown, and in non-compact mode so are the time labels and any button that has more
     * than one option.
     */
    public void updateVodControls(boolean vod){
        showCeshi.setVisibility(View.GONE);
        if(vod){
            positionView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            definitionButton.setVisibility(View.GONE);
            showCeshi.setVisibility(View.VISIBLE);
        }else {
            if (!compactMode) {
                positionView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                speedButton.setVisibility(playMode == 0 && speedList != null && speedList.size() > 1 ? View.VISIBLE : View.GONE);
                definitionButton.setVisibility(playMode == 0 && definitionList != null && definitionList.size() > 1 ? View.VISIBLE : View.GONE);
            }
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A positive speed equal to the current one is ignored. A speed of 0 or less is stored but
     * never sent to the player, so setMode then falls back to speed 1.
     */
    private void applySpeed(float speed){
        if(this.speed==speed && speed>0)
            return;
        this.speed = speed;
        if(player!=null){
            if(speed>0)
                player.setPlaybackSpeed(speed);
        }
    }

    /**
     * The index must be valid in speedList. The chosen speed is applied and then handed to a
     * VideoSpeedSaver that is started.
     */
    private void selectSpeed(int index) {
        speedIndex = index;
        TCVSpeedBean bean = (TCVSpeedBean) speedList.get(index);
        speedButton.setText(bean.getShow_name());
        applySpeed(bean.speed);

        new VideoSpeedSaver(bean.speed).start();
    }

    public View getControllerView(){
        return playerView!=null?controllerView:null;
    }

    public int getDefinitionIndex() {
        return definitionIndex;
    }

    /**
     * Returns an empty string when there is no list or nothing is selected.
     */
    public String getCurrentDefinitionName(){
        return definitionList==null || definitionIndex==-1?"":((TCVDefinitionBean)definitionList.get(definitionIndex)).name;
    }


    /**
     * Returns false when controllerView is hidden. Otherwise the PlayerView controller and
     * playControlView must both be visible.
     */
    public boolean isControllerShown(){
        return controllerView!=null && (controllerView.getVisibility()!=View.VISIBLE) ? false:
                playerView!=null  && (playerView.isControllerVisible() && playControlView.getVisibility()==View.VISIBLE);
    }
    /**
     * Notifies the listener with false even when the controller is already hidden.
     */
    public void hideController(){
        Log.e(TAG,"hide");
        if(visibilityListener!=null) visibilityListener.onResult(false);
        if (playerView != null && playerView.isControllerVisible()) {
            playerView.hideController();
        }
    }

    private Context getContext() {
        return context;
    }
}
