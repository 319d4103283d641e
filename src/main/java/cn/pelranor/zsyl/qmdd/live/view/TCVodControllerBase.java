/*
 * Drives an ExoVideoPlayer shown in a PlayerView and lays a touch-driven control overlay over it,
 * for both on-demand and live video. init must run first, because it inflates the layout, finds
 * the child views, creates the player and wires up the player, seek bar, gesture and click
 * listeners. Play requests pass through the play* methods into updateUrl, which decides whether
 * the URL really changed, and then into startPlayback. Pausing, stopping and resuming share
 * playState, savedPosition, pendingUrl and resumePosition, so a stream stopped by savePosition or
 * by an error can later restart at its old position.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

public class TCVodControllerBase extends FrameLayout implements View.OnClickListener {
    private final String logTag = "TCVodControllerBase";
    /**
     * Takes audio focus whenever the player reports it is playing and gives it up when it stops.
     */
    VolumeController audioFocusHelper;

    /**
     * While true, double taps, scrolls, controller toggles and drag seeks are ignored.
     */
    protected boolean locked;
    protected GestureDetector gestureDetector;
    protected TCPointSeekBar seekBar;
    protected TextView positionView;
    protected TextView durationView;
    protected TCVolumeBrightnessProgressLayout volumeBrightnessLayout;
    protected TCVideoProgressLayout videoProgressLayout;
    /**
     * Set by the seek gesture and cleared in onTouchEvent when the finger lifts and the seek is
     * applied.
     */
    protected boolean seeking;
    protected VideoGestureUtil gestureUtil;
    public PlayerView playerView;
    public ExoVideoPlayer player;
    /**
     * 0 is normal playback with seek bar, resume seeks and speed/definition buttons; any value
     * above 0 forces autoplay and the playlist layout; 1 also skips the resume seek and resets the
     * player on play.
     */
    public int playMode = 0;
    /**
     * Position to seek to once the player is ready; -1 means none, and it goes back to -1 after
     * every ready state.
     */
    private long resumePosition;
    public View replayLayout;
    public View reloadLiveLayout;
    public boolean shouldPlay = true;
    /**
     * Value 2 turns on preview-point behaviour: the hint shows pointText once progress passes
     * pointTime, and the stop past the duration is skipped.
     */
    public int urlType = 0;
    public int videoOrientation = 0;  //视屏方向，1竖屏，2横屏
    public Button hintView;
    /**
     * Shown in hintView when there is no URL to play; an empty text hides the hint instead.
     */
    public String hintText;
    public MyImageView placeholderView;
    public ImageView watermarkView;
    public ImageView liveTagView;
    public ImageView bgView;
    public TextView titleView;
    private ImageView fullscreenView;
    private boolean fullScreen;
    boolean isPlaying = false;
    public boolean isPrepared = false;
    public String playUrl;
    public String title;
    private CacheCallback vodStateListener;
    public View controlView;
    private View clickPlayView;
    private View playView;
    private View pauseView;
    private View bufferingView;
    Button speedButton;
    Button definitionButton;
    /**
     * Preview point: playback pauses once progress passes it; 0 or less turns the check off.
     */
    private long pointTime;
    private String pointText;
    /**
     * -1 while there is no error; holds the PlaybackException code after a failure and goes back
     * to -1 when the player becomes ready.
     */
    private int errorCode = -1;
    private int playState = -1; // 0=playing, 1=paused, 2=stopped
    private View bottomLeftView;
    public TextView controllerDebugView;//测试使用
    public TextView debugView;//测试使用
    private LiveWatchController liveListener;
    private View.OnLongClickListener longClickListener;
    protected LayoutInflater inflater;
    /**
     * Written by savePosition and read back when pendingUrl is played again; zeroed whenever
     * playback starts.
     */
    long savedPosition;
    public ArrayList speedList = null;
    /**
     * Index into speedList of the chosen speed; -1 means none chosen.
     */
    private int speedIndex = -1;
    /**
     * Starts at -1 so the first positive speed is always applied to the player.
     */
    private float playSpeed = -1;
    boolean liveMode;
    public int videoHeight;
    public ArrayList definitionList = null;
    private int definitionIndex = -1;
    /**
     * Filled by savePosition; while non-empty, resume and togglePlay after an error restart this
     * URL instead of just unpausing.
     */
    public String pendingUrl; // 待播放的URL
    /**
     * Computed lazily from the screen scale the first time a popup opens.
     */
    int popupWidth;
    /**
     * One adapter is shared by the definition and speed popups; each popup refills it before
     * showing.
     */
    SelectableTextAdapter listAdapter;
    PopupWindow popupWindow;

    public TCVodControllerBase(Context context) {
        super(context);
    }

    public TCVodControllerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TCVodControllerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 更新播放地址
     */
    private boolean updateUrl(String title, String url, int urlType) {
        // Returns true when the caller must not start playback and false when startPlayback should
        // run; it also stores the title, the resolved URL and urlType.
        this.title = title;
        // A null or empty URL becomes ""; any other URL goes through DownloadVideoDb, and every
        // later comparison uses this resolved value.
        String urlLocal = url == null || FormatUtils.nullToEmpty(url).length() == 0 ? "" : DownloadVideoDb.getLocalPathByUrl(url);
        if (urlLocal.equals(FormatUtils.nullToEmpty(this.playUrl))) {
            // Old and new URL are both empty: show the placeholder and hint, hide the controls,
            // and report that there is nothing to start.
            if (FormatUtils.nullToEmpty(this.playUrl).length() == 0) {
                this.placeholderView.setVisibility(View.VISIBLE);
                if (this.hintView != null && this.hintText != null) {
                    this.hintView.setText(this.hintText);
                    this.hintView.setVisibility(this.hintText.length() > 0 ? View.VISIBLE : View.GONE);
                    View controlView = this.controlView;
                    if (controlView != null) {
                        controlView.setVisibility(View.GONE);
                    }
                }
            } else if (this.playMode == 0 && FormatUtils.nullToEmpty(this.pendingUrl).length() > 0) {
                this.playUrl = urlLocal;
                this.urlType = urlType;
                resumePosition = savedPosition;
                pendingUrl = "";
                return false;
            }
            // Same non-empty URL with nothing pending is already loaded, so playback is not
            // restarted.
            return true;
        } else {
            this.playUrl = urlLocal;
            this.urlType = urlType;
            return false;
        }
    }

    /**
     * Must run once before any other method, since the other methods use the views and player
     * created here. extraBottom 0 outside live mode gives full gesture controls; otherwise a
     * compact layout lifted by extraBottom is used. cover picks a 16:9 video height and a
     * FIT_CENTER placeholder.
     */
    public void init(PlayerView playerView, int extraBottom, boolean liveMode, boolean cover) {
        this.liveMode = liveMode;
        this.playerView = playerView;
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        inflater = LayoutInflater.from(getContext());
        View rootLayout = inflater.inflate(R.layout.videolive_controller_view, this);
        // The later setShowBuffering(0) call, made after exo_buffering is looked up, replaces this
        // setting.
        playerView.setShowBuffering(1);
        placeholderView = playerView.findViewById(R.id.placeholder_mage);
        // For example, a screen width of 1080 gives 1080 * 9 / 16 = 607 in integer division;
        // without cover the height is 0.
        videoHeight = cover ? AppState.screenWidth * 9 / 16 : 0;
        placeholderView.setScaleType(cover ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

        liveTagView = playerView.findViewById(R.id.living_tagview);
        bgView = playerView.findViewById(R.id.bg_view);
        watermarkView = playerView.findViewById(R.id.watermark);
        controllerDebugView = playerView.findViewById(R.id.controller_show_ceshi);
        debugView = playerView.findViewById(R.id.show_ceshi);
        controllerDebugView.setVisibility(View.GONE);
        debugView.setVisibility(View.GONE);
        titleView = playerView.findViewById(R.id.tv_title);
        fullscreenView = playerView.findViewById(R.id.iv_fullscreen);

        playView = playerView.findViewById(R.id.exo_play);
        pauseView = playerView.findViewById(R.id.exo_pause);
        bottomLeftView = playerView.findViewById(R.id.bottom_left);
        // The overlay starts in the paused look: play button shown, pause button hidden.
        playView.setVisibility(View.VISIBLE);
        pauseView.setVisibility(View.GONE);
        playView.setOnClickListener(this::onClick);
        pauseView.setOnClickListener(this::onClick);
        clickPlayView = playerView.findViewById(R.id.iv_click_play);

        speedButton = playerView.findViewById(R.id.btn_speed);
        definitionButton = playerView.findViewById(R.id.btn_definition);
        // Both buttons stay hidden until a list with more than one entry arrives through
        // setSpeedList or playWithDefinitions.
        speedButton.setVisibility(View.GONE);
        definitionButton.setVisibility(View.GONE);
        speedButton.setOnClickListener(this::onClick);
        definitionButton.setOnClickListener(this::onClick);

        bufferingView = playerView.findViewById(R.id.exo_buffering);
        playerView.setShowBuffering(0);

        positionView = playerView.findViewById(R.id.exo_position);
        durationView = playerView.findViewById(R.id.exo_duration);
        seekBar = playerView.findViewById(R.id.exo_progress);

        replayLayout = rootLayout.findViewById(R.id.layout_replay);
        rootLayout.findViewById(R.id.iv_replay).setOnClickListener(this::onClick);

        reloadLiveLayout = rootLayout.findViewById(R.id.layout_reload_live);
        rootLayout.findViewById(R.id.iv_reload_live).setOnClickListener(this::onClick);
        reloadLiveLayout.setVisibility(View.GONE);

        controlView = playerView.findViewById(R.id.exo_play_control_view);

        // The player is created only after every view has been looked up, because its listener
        // uses placeholderView, playerView and the overlay views.
        this.player = new ExoVideoPlayer(getContext(), playerView);
        this.audioFocusHelper = new VolumeController((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
        player.setListener(new ExoVideoPlayer.PlayerListener() {
            // 播放状态：1=空闲，3=就绪，4=结束
            @Override
            public void onPlaybackStateChanged(int state) {
                // On ready the placeholder hides unless the URL contains ".mp3", so audio keeps
                // its cover image; it shows again on end, or on idle with zero duration.
                if (state == 3 && !FormatUtils.nullToEmpty(playUrl).contains(".mp3")) {
                    placeholderView.setVisibility(View.GONE);
                } else if (state == 4 || state == 1 && player.getDuration() == 0) {
                    placeholderView.setVisibility(View.VISIBLE);
                }

                if (state == 3) {
                    errorCode = -1;
                    int height = player.getVideoHeight();
                    int width = player.getVideoWidth();
                    if (liveListener != null) {
                        liveListener.refreshWatermark();
                    }
                    if (height > 0 && width > 0) {
                        // 1 means portrait and 2 landscape; if either size is unknown the previous
                        // orientation is kept.
                        videoOrientation = height > width ? 1 : 2;
                    }
                    if (playMode != 1 && resumePosition >= 0 && player.getDuration() > 0) {
                        // The resume point wraps around the duration: resumePosition 130000 with
                        // duration 120000 seeks to 10000; the seek is skipped when the player is
                        // already there.
                        long position = player.getDuration() > 0 ? resumePosition % player.getDuration() : resumePosition;
                        if (player.getPosition() != position) {
                            player.seekTo(position);
                            Log.e(logTag, "STATE_READY= " + position);
                        }
                    }
                    // Cleared on every ready state so later ready transitions, such as after
                    // buffering or a seek, do not jump back to the old point.
                    resumePosition = -1;
                    updateControlsVisibility();
                    if (vodStateListener != null) {
                        vodStateListener.onDone();
                    }
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isLoading) {
                updateControlsVisibility();
                if (isLoading) {
                    if (audioFocusHelper != null) {
                        audioFocusHelper.setAudioFocus(true);
                    }
                } else {
                    if (audioFocusHelper != null) {
                        audioFocusHelper.setAudioFocus(false);
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // The error code is kept so updateControlsVisibility shows the live play button,
                // and savePosition stores the URL in pendingUrl so togglePlay can rebuild playback
                // later.
                TCVodControllerBase.this.errorCode = error.errorCode;
                placeholderView.setVisibility(View.VISIBLE);
                pausePlayer();
                savePosition();
                updateControlsVisibility();
                Throwable e = error.getCause();
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // isPlaying follows playWhenReady, the request to play, rather than actual
                // playback; the screen stays on while it is set.
                isPlaying = playWhenReady;
                playerView.setKeepScreenOn(playWhenReady);
                if (playWhenReady) {
                    // A new play request hides the replay and reload overlays, which also updates
                    // the live play button.
                    setReloadLiveVisible(false);
                    setReplayVisible(false);
                }
            }
        });

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new TCPointSeekBar.SeekBarListener() {
                @Override
                public void onStartTrackingTouch(TCPointSeekBar seekBar) {
                    if (player != null && player.getDuration() > 0 && videoProgressLayout != null) {
                        // The preview text is passed only when pointTime falls inside the
                        // duration; otherwise the bubble gets an empty string.
                        videoProgressLayout.setProgress((int) player.getPosition(), pointTime > 0 && pointTime < player.getDuration() ? pointText : "");
                        videoProgressLayout.show();
                    }
                }

                @Override
                public void onProgressUpdate(long position, long duration) {
                    if (player == null) {
                        return;
                    }
                    // Once progress passes the preview point, urlType 2 shows pointText as the
                    // hint, and playback is paused.
                    if (pointTime > 0 && position > pointTime) {
                        if (urlType == 2 && hintView != null && pointText != null) {
                            hintView.setText(pointText);
                            hintView.setVisibility(pointText.length() > 0 ? View.VISIBLE : View.GONE);
                        }
                        // Pausing only when the player is started keeps later progress updates
                        // from pausing again.
                        if (player.isStarted()) {
                            player.setPlayWhenReady(false);
                            playerView.onPause();
                        }
                    } else {
                        if (hintView != null && urlType == 2) {
                            hintView.setVisibility(View.GONE);
                        }
                        long duration1 = player.getDuration();
                        // In normal mode a reported position beyond the duration stops playback,
                        // except for urlType 2.
                        if (player.isStarted() && playMode == 0 && duration1 > 0 && position > player.getDuration() && urlType != 2) {
                            player.setPlayWhenReady(false);
                        }
                    }
                }

                @Override
                public void onProgressChanged(TCPointSeekBar seekBar, long progress, boolean byUser) {
                    if (player != null && player.getDuration() > 0 && videoProgressLayout != null && byUser) {
                        videoProgressLayout.setProgress((int) progress, pointTime > 0 && pointTime < player.getDuration() ? pointText : "");
                        videoProgressLayout.show();
                    }
                }

                @Override
                public void onStopTrackingTouch(TCPointSeekBar seekBar) {
                    if (player != null && player.getDuration() > 0) {
                        long progress = seekBar.getProgress();
                        long duration = seekBar.getMax();
                        // The seek is applied only when progress is within the seek bar's range.
                        if (progress >= 0 && progress <= duration) {
                            setReplayVisible(false);
                            player.seekTo(progress);
                            // A player left idle by a stop or an error must be prepared again
                            // before it can play from the new position.
                            if (player.getPlaybackState() == 1) {
                                player.prepare();
                            }
                            playerView.onResume();
                        }

                        if (videoProgressLayout != null) {
                            videoProgressLayout.hide();
                        }
                    }
                }

                @Override
                public void setDuration(long duration) {
                    if (videoProgressLayout != null && player != null) {
                        // The bubble takes the player's own duration; the value passed in is not
                        // used.
                        videoProgressLayout.setDuration((int) player.getDuration());
                    }
                }
            });
        }

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            /**
             * 双击切换播放/暂停并显示控制面板
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When not locked, a double tap toggles playback without the rewind of autoSeek
                // and then makes sure the controller is showing.
                if (locked) {
                    return false;
                }
                togglePlay(false);
                showController();
                return true;
            }

            /**
             * 单击：直播模式下切换播放/暂停，否则显示/隐藏控制面板
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.e(logTag, "onSingleTapConfirmed");
                // In live mode a single tap toggles playback; otherwise it shows or hides the
                // controller.
                if (liveMode) {
                    togglePlay(false);
                } else {
                    toggleController();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // The gesture start is recorded only in normal mode with a non-empty URL and a
                // visible seek bar, passing the view width and current progress share to
                // gestureUtil.
                if (!locked && playMode <= 0 && playUrl != null && gestureUtil != null) {
                    if (FormatUtils.nullToEmpty(playUrl).length() > 0 && seekBar.getVisibility() == View.VISIBLE) {
                        gestureUtil.reset(rootLayout.getWidth(), seekBar.getProgressPer());
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(rootLayout);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (locked) {
                    return false;
                }
                // A scroll can be reported without its first event, so it is dropped instead of
                // being handed on.
                if (e1 == null || e2 == null) {
                    return false;
                }
                // gestureUtil is null in compact or live mode, so scrolls there are consumed but
                // do nothing.
                if (gestureUtil != null) {
                    gestureUtil.handleScroll(rootLayout.getHeight(), e1, e2, distanceX, distanceY);
                }
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(true);

        videoProgressLayout = rootLayout.findViewById(R.id.video_progress_layout);
        // Full mode: swipe gestures for seek, brightness and volume, using the large gesture
        // overlay.
        if (extraBottom == 0 && !liveMode) {
            volumeBrightnessLayout = rootLayout.findViewById(R.id.gesture_progress);
            gestureUtil = new VideoGestureUtil(this.getContext());
            gestureUtil.setCallback(new VideoGestureUtil.GestureCallback() {
                @Override
                public void onSeekGesture(int progressPer) {
                    if (player != null && player.getDuration() > 0 && seekBar != null && seekBar.getVisibility() != GONE) {
                        seeking = true;
                        if (seekBar != null) {
                            // The percentage is clamped to 0..100, so 150 becomes 100 and -5
                            // becomes 0.
                            int percent = progressPer > 100 ? 100 : (progressPer < 0 ? 0 : progressPer);
                            // For example 25 percent of a max of 200000 gives progress 50000.
                            int progress = (int) (percent * seekBar.getMax() / 100L);
                            // Only the seek bar and bubble move here; the real seek happens on
                            // ACTION_UP in onTouchEvent.
                            seekBar.updateProgress(progress, true);
                            if (videoProgressLayout != null) {
                                videoProgressLayout.setProgress(progress, pointTime > 0 && pointTime < player.getDuration() ? pointText : "");
                                videoProgressLayout.showFromGesture();
                            }
                        }
                    }
                }

                @Override
                public void onBrightnessGesture(float brightness) {
                    if (volumeBrightnessLayout != null) {
                        // The brightness fraction becomes a percentage, so 0.42 shows as 42.
                        volumeBrightnessLayout.setProgress((int) (brightness * 100));
                        volumeBrightnessLayout.setImageResource(R.drawable.ic_light_max);
                        volumeBrightnessLayout.show();
                    }
                }

                @Override
                public void onVolumeGesture(float curVolume) {
                    if (volumeBrightnessLayout != null) {
                        volumeBrightnessLayout.setImageResource(R.drawable.ic_volume_max);
                        // The volume value is cut to an int before display.
                        volumeBrightnessLayout.setProgress((int) curVolume);
                        volumeBrightnessLayout.show();
                    }
                }
            });
        } else {
            // Compact mode: small progress bubble lifted above the bottom inset, with no swipe
            // gestures.
            videoProgressLayout.setBackgroundResource(R.drawable.rounded_black_333333_40_28dp);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // For example extraBottom 100 with screenScale 2 gives a bottom margin of 100 + 60 =
            // 160.
            layoutParams.bottomMargin = extraBottom + (int) (30 * AppState.screenScale);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            videoProgressLayout.setLayoutParams(layoutParams);
            videoProgressLayout.useSmallStyle();
            if (liveMode) {
                positionView.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
            }
            if (extraBottom > 0) {
                // Existing layout params are reused when present so their other fields are kept;
                // only bottom margin and gravity change.
                LayoutParams params = controlView.getLayoutParams() == null ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) : (LayoutParams) controlView.getLayoutParams();
                params.bottomMargin = extraBottom;
                params.gravity = Gravity.BOTTOM;
                controlView.setLayoutParams(params);
                RelativeLayout.LayoutParams params2 = debugView.getLayoutParams() == null ? new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) : (RelativeLayout.LayoutParams) debugView.getLayoutParams();
                params2.bottomMargin = extraBottom;
                debugView.setBackgroundResource(cn.pelranor.zsyl.R.drawable.lucid);
                debugView.setLayoutParams(params2);
            }

            // Compact mode also drops the control background, the top bar and the fullscreen
            // button.
            controlView.setBackgroundColor(Color.TRANSPARENT);
            playerView.findViewById(R.id.layout_top).setVisibility(View.GONE);
            fullscreenView.setVisibility(View.GONE);
            if (liveMode) {
                // In live mode touches do not hide the controller, and click_play toggles playback
                // with autoSeek on.
                playerView.setControllerHideOnTouch(false);
                playerView.findViewById(R.id.click_play).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlay(true);
                    }
                });
            }
        }

        // Sets the first state of the live play button and the bottom-left area before any
        // playback.
        updateControlsVisibility();
    }

    /**
     * Only the live-mode play button and the bottom-left area depend on this; it runs after every
     * overlay or player state change.
     */
    private void updateControlsVisibility() {
        // error ends true only when the replay, reload and hint overlays are all hidden and
        // playUrl is null or empty.
        boolean error = replayLayout == null || replayLayout.getVisibility() != View.VISIBLE;
        if (error) {
            error = reloadLiveLayout == null || reloadLiveLayout.getVisibility() != View.VISIBLE;
        }
        if (error) {
            error = hintView == null || hintView.getVisibility() != View.VISIBLE;
        }
        if (error) {
            error = playUrl == null || playUrl.length() == 0;
        }
        // 播放状态 4=结束，1=空闲
        boolean visible = player != null && player.getPlaybackState() != 4 && player.getPlaybackState() != 1 && player.isStarted();
        // For example, in live mode with no URL, no overlays and an idle player, error is true and
        // visible false, so the button shows; any errorCode of 0 or more also shows it.
        clickPlayView.setVisibility(liveMode && (error && !visible || errorCode >= 0) ? View.VISIBLE : View.GONE);
        bottomLeftView.setVisibility(liveMode ? GONE : View.VISIBLE);
    }

    /**
     * index must be valid for speedList; the button label, the player speed and a started
     * VideoSpeedSaver all take the chosen bean.
     */
    private void setSpeed(int index) {
        speedIndex = index;
        TCVSpeedBean speedBean = (TCVSpeedBean) speedList.get(index);
        speedButton.setText(speedBean.getShow_name());
        setSpeed(speedBean.speed);
        new VideoSpeedSaver(speedBean.speed).start();
    }

    /**
     * Loads the URL without autoplay or resume point and keeps the current urlType.
     */
    public void playUrl(String url) {
        play(title, url, false);
    }

    /**
     * Same as playUrl but starts playing once ready.
     */
    public void playWithTitle(String title, String url) {
        play(title, url, true);
    }

    public void play(String title, String url, boolean autoPlay) {
        playWithPosition(title, url, autoPlay, -1L, urlType);
    }

    /**
     * Like play, but seeks to position once the player is ready.
     */
    public void playFrom(String title, String url, boolean autoPlay, long position) {
        playWithPosition(title, url, autoPlay, position, urlType);
    }

    /**
     * Every play variant ends here. resumePosition is stored before updateUrl, which may replace
     * it with savedPosition; a true result from updateUrl ends the call.
     */
    public void playWithPosition(String title, String url, boolean autoPlay, long resumePosition, int urlType) {
        Log.e(logTag, resumePosition + " m=" + urlType + " title=" + title + " playerUrl3 " + autoPlay + url);
        this.titleView.setText(title);
        this.resumePosition = resumePosition;
        if (this.updateUrl(title, url, urlType)) {
            return;
        }
        this.startPlayback(autoPlay);
    }

    /**
     * Called from the play chain and directly by the reload button. A non-empty playUrl starts the
     * player; an empty one shows the placeholder and hint and pauses.
     */
    public void startPlayback(boolean autoPlay) {
        Log.e("playerUrl a=" + autoPlay, FormatUtils.nullToEmpty(this.title) + " play_url=" + this.playUrl);
        if (this.player == null) {
            return;
        }
        this.player.setActive(true);
        // Any playMode above 0 uses the playlist layout without the seek bar, times or
        // speed/definition buttons.
        this.updateLayout(this.playMode > 0);
        this.titleView.setText(this.title);
        if (this.playUrl != null && this.playUrl.length() != 0) {
            // The saved position is reused only in normal mode, when the URL being started is the
            // one savePosition stopped.
            if (this.playMode == 0 && this.pendingUrl != null && this.pendingUrl.equals(this.playUrl) && this.savedPosition > 0L) {
                this.resumePosition = this.savedPosition;
            }
            if (this.playMode > 0) {
                autoPlay = true;
            }
            // Pending state is consumed here, so a later resume does not restart this URL again.
            this.pendingUrl = "";
            this.savedPosition = 0L;
            this.isPlaying = autoPlay;
            // Setting playState to 0 lets a later pause act again, since pause ignores calls while
            // playState is 1.
            this.playState = 0;
            if (this.hintView != null) {
                this.hintView.setVisibility(View.GONE);
            }

            View controlView = this.controlView;
            if (controlView != null) {
                controlView.setVisibility(View.VISIBLE);
            }
            this.player.playIfReady(this.playUrl, autoPlay, this.urlType, this.playMode);
            Log.e("TCVodControllerBase", this.title + " play_url s=" + autoPlay + this.playUrl);
        } else {
            this.placeholderView.setVisibility(View.VISIBLE);
            if (this.hintView != null && this.hintText != null) {
                this.hintView.setText(this.hintText);
                this.hintView.setVisibility(this.hintText.length() > 0 ? View.VISIBLE : View.GONE);
                View controlView = this.controlView;
                if (controlView != null) {
                    controlView.setVisibility(View.GONE);
                }
            }

            this.updateControlsVisibility();
            // With nothing to play the player is paused, and the watermark is refreshed for the
            // live screen.
            this.pause();
            if (this.liveListener != null) {
                this.liveListener.refreshWatermark();
            }
        }
    }

    /**
     * Hides the replay overlay and prepares the player again without changing the URL or seeking.
     */
    public void replay() {
        setReplayVisible(false);
        if (player != null) {
            player.prepare();
        }
    }

    /**
     * index must be valid for a non-empty list. An empty list clears the button and plays "",
     * which leads to the placeholder and hint path.
     */
    public void playWithDefinitions(String title, ArrayList definitionList, int index, boolean autoplay, long position) {
        this.definitionList = definitionList;
        if (definitionList.size() == 0) {
            clearDefinitions();
            playFrom(title, "", autoplay, position);
            return;
        }

        this.definitionIndex = index;
        TCVDefinitionBean definitionBean = (TCVDefinitionBean) definitionList.get(index);
        playFrom(title, definitionBean.url, autoplay, position);
        definitionButton.setText(((TCVDefinitionBean) definitionList.get(definitionIndex)).name);
        // The definition button shows only in normal mode and only with more than one choice.
        definitionButton.setVisibility(playMode == 0 && definitionList.size() > 1 ? VISIBLE : GONE);
    }

    /**
     * speedIndex -1 keeps the current player speed; any other value applies that entry at once.
     */
    public void setSpeedList(ArrayList speedList, int speedIndex) {
        this.speedList = speedList;
        this.speedIndex = speedIndex;
        if (speedIndex > -1) {
            setSpeed(speedIndex);
        }

        speedButton.setVisibility(playMode == 0 && speedList != null && speedList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Defines the preview point used by the progress listener and by togglePlay's rewind; a time
     * of 0 turns it off.
     */
    public void setPoint(long pointTime, String pointText) {
        this.pointTime = pointTime;
        this.pointText = pointText;
    }

    public void showController() {
        Log.e("TCVodControllerBase", "show");
        if (playerView != null) {
            if (!playerView.isControllerVisible()) {
                playerView.showController();
            }
        }
    }

    public void hideController() {
        Log.e("TCVodControllerBase", "hide");
        if (playerView != null) {
            if (playerView.isControllerVisible()) {
                playerView.hideController();
            }
        }
    }

    /**
     * Each overlay setter also recomputes the live play button, which depends on the overlay
     * states.
     */
    public void setHintVisible(boolean visible) {
        if (hintView != null) {
            hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
            updateControlsVisibility();
        }
    }

    public void setReloadLiveVisible(boolean visible) {
        if (reloadLiveLayout != null) {
            reloadLiveLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            updateControlsVisibility();
        }
    }

    public void setReplayVisible(boolean visible) {
        if (replayLayout != null) {
            replayLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            updateControlsVisibility();
        }
    }

    /**
     * Drops the list and hides the button; definitionIndex stays as it was.
     */
    public void clearDefinitions() {
        definitionList = null;
        definitionButton.setText("");
        definitionButton.setVisibility(View.GONE);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Pauses when playing. Otherwise it prepares an idle player, restarts pendingUrl after an
     * error, or unpauses, and shows the controller. shouldPlay records the choice for resume.
     */
    public void togglePlay(boolean autoSeek) {
        if (playerView == null) {
            return;
        }
        if (player != null && player.isPlaying()) {
            shouldPlay = false;
            pausePlayer();
        } else if (player != null && !player.isPlaying()) {
            shouldPlay = true;
            if (player.getPlaybackState() == 1) {
                player.prepare();
            }
            setReplayVisible(false);
            if (errorCode >= 0 && FormatUtils.nullToEmpty(pendingUrl).length() > 0) {
                // Clearing playUrl makes updateUrl see a new URL, so the pending URL is fully
                // reloaded.
                playUrl = "";
                playWithTitle(this.title, pendingUrl);
            } else {
                playerView.onResume();
                // playMode 1 resets the player before playing instead of seeking.
                if (playMode == 1) {
                    player.reset();
                } else if (autoSeek && (pointTime > 0 && player.getPosition() >= pointTime || player.getPosition() + 10 >= player.getDuration())) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            }
            showController();
        }
        playState = 0;
    }

    /**
     * Stores the flag and swaps the icon; the layout itself is not resized here.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        fullscreenView.setImageResource(fullScreen ? R.drawable.ic_vod_fullscreen_close : R.drawable.ic_vod_fullscreen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_definition: {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                if (definitionList == null || definitionList.size() <= 0) {
                    return;
                }
                // The old timeout is kept and 0 stops the controller from auto-hiding while the
                // list is open; it is restored only when an item is picked.
                int timeout = this.playerView.getControllerShowTimeoutMs();
                playerView.setControllerShowTimeoutMs(0);
                if (popupWidth == 0) {
                    popupWidth = (int) (AppState.screenScale * 100);
                }
                int itemHeight = (int) (AppState.screenScale * 30);
                if (listAdapter == null) {
                    listAdapter = new SelectableTextAdapter(getContext(), 0, 0, 2, itemHeight, 0, getContext().getResources().getColor(R.color.orange_ff9200), Color.WHITE);
                }
                listAdapter.setItems(definitionList, false);
                listAdapter.setSelectedIndex(definitionIndex);
                // The popup is centred over the button and placed its list height above it: button
                // x 500, width 80, popupWidth 200 gives left 440.
                int[] location = DateTimeUtils.getViewLocation(v);
                // List height is one item height per entry, with itemHeight 30 times the screen
                // scale.
                int height = itemHeight * listAdapter.items.size();
                final PopupWindow popupWindow;
                int marginLeft = location[0] - (popupWidth - v.getWidth()) / 2;
                popupWindow = ChannelFactory.showListView(getContext(), marginLeft, location[1] - height, popupWidth, 0x40000000);
                ListView listView = popupWindow.getContentView().findViewById(R.id.normal_listview);
                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        playerView.setControllerShowTimeoutMs(timeout);
                        setDefinition(position);
                        popupWindow.dismiss();
                    }
                });
                break;
            }
            case R.id.btn_speed: {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                int timeout0 = this.playerView.getControllerShowTimeoutMs();
                playerView.setControllerShowTimeoutMs(0);
                if (popupWidth == 0) {
                    popupWidth = (int) (AppState.screenScale * 100);
                }
                int itemHeight0 = (int) (AppState.screenScale * 30);
                if (listAdapter == null) {
                    listAdapter = new SelectableTextAdapter(getContext(), 0, 0, 2, itemHeight0, 0, getContext().getResources().getColor(R.color.orange_ff9200), Color.WHITE);
                }
                // The speed popup is built the same way as the definition popup, using speedList
                // and speedIndex.
                listAdapter.setSelectedIndex(speedIndex);
                listAdapter.setItems(speedList, false);
                int[] location0 = DateTimeUtils.getViewLocation(v);
                int height0 = itemHeight0 * listAdapter.items.size();
                int marginLeft0 = location0[0] - (popupWidth - v.getWidth()) / 2;
                popupWindow = ChannelFactory.showListView(getContext(), marginLeft0, location0[1] - height0, popupWidth, 0x40000000);
                ListView listView0 = popupWindow.getContentView().findViewById(R.id.normal_listview);
                listView0.setAdapter(listAdapter);
                listView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        playerView.setControllerShowTimeoutMs(timeout0);
                        setSpeed(position);
                        popupWindow.dismiss();
                    }
                });
                break;
            }
            // The pause button toggles without rewinding; the play button passes autoSeek so a
            // finished or past-point video starts again from 0.
            case R.id.exo_pause:
                togglePlay(false);
                break;
            case R.id.exo_play:
                togglePlay(true);
                break;
            case R.id.iv_replay:
                setReplayVisible(false);
                replay();
                break;
            // Reload hides its overlay and restarts the current URL with autoplay, using no new
            // URL.
            case R.id.iv_reload_live:
                setReloadLiveVisible(false);
                startPlayback(true);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In live mode touches are not consumed, so the gesture detector and drag seek are never
        // used.
        if (liveMode) {
            return false;
        }
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
        }

        // On finger lift after a swipe seek in normal mode, the seek bar progress is applied to
        // the player and playback view resumes.
        if (!locked && this.playMode == 0 && this.player != null && event.getAction() == MotionEvent.ACTION_UP && this.gestureUtil != null && gestureUtil.isSeeking()) {
            if (seekBar != null) {
                long progress = seekBar.getProgress();
                seekBar.updateProgress(progress, false);
                player.seekTo(progress);
                playerView.onResume();
                seeking = false;
            }
        }
        // All other touches are consumed so the gesture detector keeps getting the rest of each
        // gesture.
        return true;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * True while the player is playing or has been started.
     */
    public boolean isActive() {
        return player != null && (player.isPlaying() || player.isStarted());
    }

    public void setLiveController(LiveWatchController liveController) {
        this.liveListener = liveController;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setVodStateListener(CacheCallback cacheCallback) {
        vodStateListener = cacheCallback;
    }

    /**
     * The playlist layout hides the times, seek bar and buttons and shows debugView; otherwise
     * those return, with live mode still hiding the times and buttons.
     */
    public void updateLayout(boolean asPlaylist) {
        debugView.setVisibility(View.GONE);
        if (asPlaylist) {
            positionView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            definitionButton.setVisibility(View.GONE);
            this.debugView.setVisibility(View.VISIBLE);
        } else {
            if (!liveMode) {
                positionView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                speedButton.setVisibility(playMode == 0 && speedList != null && speedList.size() > 1 ? View.VISIBLE : View.GONE);
                definitionButton.setVisibility(playMode == 0 && definitionList != null && definitionList.size() > 1 ? View.VISIBLE : View.GONE);
            }
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After release the player is null, so methods that check it, such as startPlayback, pause and
     * savePosition, do nothing.
     */
    public void release() {
        if (player != null) {
            player.setPlayWhenReady(false);
            playerView.onPause();
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Returns false with no player or when already paused; otherwise pauses and returns shouldPlay
     * so the caller knows whether to resume later.
     */
    public boolean pause() {
        if (player == null || playState == 1) {
            return false;
        }

        playState = 1;
        player.setPlayWhenReady(false);
        playerView.onPause();
        return shouldPlay;
    }

    /**
     * An idle player is prepared first. If shouldPlay is set and a URL is pending, playUrl is
     * cleared and the pending URL replayed, so startPlayback can restore savedPosition.
     */
    public void resume() {
        Log.e(logTag, shouldPlay + " onresume " + playUrl);
        if (player != null && player.getPlaybackState() == 1) {
            player.prepare();
        }

        if (player != null && shouldPlay) {
            if (FormatUtils.nullToEmpty(pendingUrl).length() > 0) {
                playUrl = "";
                playWithTitle(title, pendingUrl);
            } else {
                player.setPlayWhenReady(shouldPlay);
                playerView.onResume();
            }
        }
        playState = 0;
    }

    /**
     * Returns the stopped position, or 0 with no player; playState 2 marks the stop, and
     * pendingUrl keeps the URL for a later restart.
     */
    public long savePosition() {
        savedPosition = 0;
        if (player != null) {
            playState = 2;
            savedPosition = player.getPosition();
            player.setPlayWhenReady(false);
            playerView.onPause();
            player.stop();
            pendingUrl = FormatUtils.nullToEmpty(playUrl);
            if (liveListener != null) {
                liveListener.refreshWatermark();
            }
        }
        return savedPosition;
    }

    /**
     * Does nothing while locked; otherwise flips the controller's visibility.
     */
    protected void toggleController() {
        Log.e(logTag, "onToggleControllerView");
        if (!locked && playerView != null) {
            if (playerView.isControllerVisible()) {
                playerView.hideController();
            } else {
                playerView.showController();
            }
        }
    }

    /**
     * Unlike pause, it leaves playState and shouldPlay alone and makes sure the controller is
     * showing.
     */
    public void pausePlayer() {
        if (player == null) {
            return;
        }
        playerView.onPause();
        player.setPlayWhenReady(false);
        showController();
    }

    /**
     * 设置清晰度
     */
    private void setDefinition(int index) {
        // Picking the current definition again does nothing.
        if (this.definitionIndex == index) {
            return;
        }
        this.definitionIndex = index;
        // Position and started state are read before playFrom swaps the URL, so the new definition
        // carries on from the same point and the same paused or playing state.
        long currentPosition = player.getPosition();
        boolean isPlaying = player.isStarted();
        TCVDefinitionBean definitionBean = (TCVDefinitionBean) definitionList.get(index);
        definitionButton.setText(definitionBean.name);
        playFrom(title, definitionBean.url, isPlaying, currentPosition);
    }

    /**
     * 设置播放速度
     */
    private void setSpeed(float speed) {
        // A repeated positive speed is skipped; a speed of 0 or less is stored but never sent to
        // the player.
        if (this.playSpeed == speed && speed > 0) {
            return;
        }
        this.playSpeed = speed;
        if (this.player != null && speed > 0) {
            player.setPlaybackSpeed(speed);
        }
    }
}
