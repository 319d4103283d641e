/*
 * Wraps an Aliyun AliPlayer in a FrameLayout, with an overlay for play/pause, a seek bar, time
 * labels and a loading spinner. The player is created lazily: playUrl, startPlayback and
 * ensurePlayerCreated call preparePlayer. preparePlayer reuses a VideoPlayerAli already in
 * surfaceContainer or obtains a new one, then binds the player callbacks. Those callbacks write
 * duration, position, bufferedPosition and playerState, which drive the seek bar, labels and
 * button icon and are forwarded to ieListener. When the VideoPlayerAli is destroyed, both
 * references are cleared, so the next playback call builds a fresh player. showController queues a
 * delayed hide on a main-thread handler, and hideController applies the current timeout.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dateutil.DateUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

public class QmddVideoPlayerAli extends FrameLayout {
    String logTag = "QmddVideoPlayerAli";
    /**
     * Last state passed to onStateChanged; isPlaying, getPlaybackState, startPlayback and
     * updatePlayPauseButton all read it.
     */
    int playerState;
    public AliPlayer player;
    View controllerView, bottomLayout, topLayout;
    View backButton;
    ImageView playPauseButton, fullscreenButton;
    TCPointSeekBar seekBar;
    TextView currentTimeView, totalTimeView;
    /**
     * 10000 ms, so the controller hides 10 seconds after the latest showController call unless the
     * timeout is changed.
     */
    public final int defaultShowTimeoutMs = 10000;
    VideoPlayerAli playerView;

    public FrameLayout surfaceContainer;//SurfaceContainer
    private ProgressBar loadingBar;
    public AliPlayerController.PlayerEventListener ieListener;//事件监听

    String sourceKey;
    String url;
    boolean autoPlay;
    boolean loop;
    boolean localCacheEnabled;
    /**
     * Playback progress in the units the player reports, which startPlayback passes back to
     * seekTo. playUrl resets all three when the URL changes.
     */
    long duration, position, bufferedPosition;
    private int showBuffering;//网络差时是否显示菊花，1 表示显示
    int controllerShowTimeoutMs = defaultShowTimeoutMs;//操作UI的消失时间
    private FlagCallback controllerVisibleListener;//UI显示隐藏回调
    /**
     * Run when the VideoPlayerAli is destroyed. It clears that view's listener before dropping the
     * reference, and nulls player so that the null checks in startPlayback, playUrl and
     * ensurePlayerCreated rebuild it through preparePlayer.
     */
    VideoPlayerAli.DestroyListener playerDestroyListener = new VideoPlayerAli.DestroyListener() {
        @Override
        public void onDestroy() {
            player  = null;
            playerView.setIeListener(null);
            playerView = null;
        }
    };

    public QmddVideoPlayerAli(Context context) {
        this(context, null);
    }

    public QmddVideoPlayerAli(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QmddVideoPlayerAli(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initPlayer(Context context) {
        // A VideoPlayerAli left as the first child of the container is adopted instead of
        // obtaining another, so the container does not stack two player views.
        if (surfaceContainer.getChildCount() > 0 && surfaceContainer.getChildAt(0) instanceof VideoPlayerAli) {
            playerView = (VideoPlayerAli) surfaceContainer.getChildAt(0);
            player = playerView.player;
        } else {
            playerView = VideoPlayerAli.obtain(context, true);
            // The full-size centered params are built once and kept in the field. adjustVideoSize
            // later replaces the view's params with its own sized instance.
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
            }
            surfaceContainer.addView(playerView, layoutParams);
            player = playerView.player;
        }
    }

    /**
     * Order matters: the view must exist before the destroy listener and the player callbacks are
     * attached. The stored URL is replayed only when autoPlay is requested and one exists. playUrl
     * does not recurse here because player is set by then.
     */
    private void preparePlayer(Context context, boolean autoPlay) {
        initPlayer(context);
        playerView.setIeListener(playerDestroyListener);
        bindPlayerListeners();
        if (autoPlay && url != null && url.length() > 0) {
            playUrl(sourceKey, url, false, loop, localCacheEnabled);
        }
    }

    FrameLayout.LayoutParams layoutParams;
    private void bindPlayerListeners() {
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Errors only log and forward the code value to onInterrupted; playerState and the
                // UI are left as they were.
                ErrorCode code = errorInfo.getCode();
                String extra = errorInfo.getMsg();
                Log.e(logTag, "onError " + code.getValue() + " errorMsg=" + extra);
                if (ieListener != null) {
                    ieListener.onInterrupted(code.getValue());
                }
            }
        });
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The same duration and resize work is repeated in the prepared branch of
                // onStateChanged.
                duration = player.getDuration();
                seekBar.setDuration(duration);
                totalTimeView.setText(DateUtil.formatClock(duration));
                adjustVideoSize();
            }
        });
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {

            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                InfoCode code = infoBean.getCode();
                String extra = infoBean.getExtraMsg();
                long infoValue = infoBean.getExtraValue();
                // Only CurrentPosition and BufferedPosition update the fields. The listener below
                // is called for every info code and gets the last stored pair.
                if (code == InfoCode.CurrentPosition) {
                    position = infoValue;
                    seekBar.setPosition(position);
                    currentTimeView.setText(DateUtil.formatClock(position));
                }
                if (code == InfoCode.BufferedPosition) {
                    bufferedPosition = infoValue;
                    seekBar.setBufferedPosition(bufferedPosition);
                }
                if (ieListener != null) {
                    ieListener.onPositionChanged(position, bufferedPosition);
                }
            }
        });
        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                // The spinner appears only when showBuffering is 1 and the buffer has not run
                // ahead of playback. For example, position 5000 with buffered 4000 shows it, while
                // buffered 8000 keeps it hidden.
                if (showBuffering == 1) {
                    if (bufferedPosition <= position) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onLoadingProgress(int percent, float netSpeed) {
            }

            @Override
            public void onLoadingEnd() {
                // Hidden on every loading end, whatever showBuffering is.
                loadingBar.setVisibility(View.GONE);
            }
        });
        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {

            @Override
            public void onStateChanged(int newState) {
                // Reads the field rather than the captured player, so callbacks arriving after the
                // destroy listener nulled it are ignored.
                IPlayer player = QmddVideoPlayerAli.this.player;
                if (player == null) {
                    return;
                }
                playerState = newState;
                // started and paused report the playing flag. prepared sizes the video, notifies
                // onPrepared and shows the controller. completion is swallowed, and any other
                // state goes to onStateChanged. The play/pause icon is refreshed after every
                // state.
                switch (newState) {
                    case IPlayer.started:
                        if (ieListener != null) {
                            ieListener.onPlayingChanged(true);
                        }
                        break;
                    case IPlayer.paused:
                        if (ieListener != null) {
                            ieListener.onPlayingChanged(false);
                        }
                        break;
                    case IPlayer.prepared:
                        duration = player.getDuration();
                        seekBar.setDuration(duration);
                        totalTimeView.setText(DateUtil.formatClock(duration));
                        adjustVideoSize();
                        if (ieListener != null) {
                            ieListener.onPrepared();
                        }
                        showController();
                        break;
                    case IPlayer.completion:
                        break;
                    default:
                        if (ieListener != null) {
                            ieListener.onStateChanged(newState);
                        }
                }
                updatePlayPauseButton();
            }
        });
    }
    /**
     * 隐藏controllerView
     */
    public void hideController() {
        // With a non-positive timeout the controller stays visible, but the listener is still told
        // it was hidden.
        if (controllerShowTimeoutMs > 0) {
            controllerView.setVisibility(View.GONE);
        }
        if(controllerVisibleListener != null) {
            controllerVisibleListener.onResult(false);
        }
    }
    /**
     * 初始化View
     */
    protected void initViews() {
        // Inflating with this as root attaches the layout to this view, and the returned view is
        // this view itself.
        View linearLayout = LayoutInflater.from(getContext()).inflate(R.layout.qmdd_video_ali, this);
        surfaceContainer = linearLayout.findViewById(R.id.surface_container);
        surfaceContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in width or height re-fits the video; a move with the same size is
                // ignored.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    adjustVideoSize();
                }
            }
        });
        backButton = findViewById(R.id.iv_back);
        playPauseButton = findViewById(R.id.play_pause);
        fullscreenButton = findViewById(R.id.iv_fullscreen);
        seekBar = findViewById(R.id.progress);
        currentTimeView = findViewById(R.id.current);
        totalTimeView = findViewById(R.id.total);
        controllerView = findViewById(R.id.controller_view);
        bottomLayout = findViewById(R.id.controller_bottom);
        topLayout = findViewById(R.id.layout_top);
        loadingBar = findViewById(R.id.loading);
        // Tapping the overlay asks to hide it, and tapping the show_con view brings it back with a
        // fresh timeout.
        controllerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideController();
            }
        });
        linearLayout.findViewById(R.id.show_con).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showController();
            }
        });
    }

    public boolean isControllerVisible() {
        return controllerView.getVisibility() == View.VISIBLE;
    }

    public View getBottomLayout() {
        return bottomLayout;
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * Collapses playerState into two codes: 0 when it is 3 or 7, and 6 for every other value.
     */
    public int getPlaybackState() {
        if (playerState == 3) {
            return 0;
        } else if (playerState == 7) {
            return 0;
        } else {
            return 6;
        }
    }

    public TCPointSeekBar getSeekPro() {
        return seekBar;
    }

    public boolean isPlaying() {
        return playerState == 3;
    }

    /**
     * func 暂停
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Creates the player only when none exists; if a URL was stored earlier, preparePlayer replays
     * it.
     */
    public void ensurePlayerCreated() {
        if (player == null) {
            preparePlayer(getContext(), true);
        }
    }

    public void start() {
        startPlayback(0);
    }

    public void startPlayback(long positionMs) {
        if (player == null) {
            preparePlayer(getContext(), true);
        }
        // From the stopped state the source must be prepared again. The seek target falls back to
        // the last known position, so start() with position 42000 seeks to 42000 and then prepares
        // with auto-play on.
        if ((playerState == IPlayer.stopped)) {
            if (positionMs > 0 || position > 0) {
                if (positionMs <= 0) {
                    positionMs = position;
                }
                player.seekTo(positionMs);
            }
            player.setAutoPlay(true);
            player.prepare();
        } else {
            // Otherwise a positive target seeks before resuming. After completion it seeks even to
            // 0, so start() replays from the beginning.
            if (positionMs > 0 || playerState == IPlayer.completion) {
                player.seekTo(positionMs);
            }
            player.start();
        }
    }

    public void playUrl(String key, String playUrl, boolean autoPlay, boolean loop, boolean localCacheEnabled) {
        // A null or empty URL does nothing at all, not even stopping the current playback.
        if (playUrl != null && !playUrl.isEmpty()) {
            // Progress is reset only for a different URL. Replaying the same URL keeps position,
            // so a later startPlayback can resume from it.
            if (!playUrl.equals(url)) {
                duration = 0;
                position = 0;
                bufferedPosition = 0;
                seekBar.setDuration(duration);
                seekBar.setPosition(position);
                seekBar.setBufferedPosition(bufferedPosition);
            }
            // The running source is stopped before it is replaced. A missing player is created
            // with autoPlay false, so preparePlayer does not start the old URL itself.
            if (player != null) {
                player.stop();
            }
            if (player == null) {
                preparePlayer(getContext(), false);
            }
            // These values are stored so that preparePlayer can replay the same source after the
            // player is rebuilt.
            sourceKey = key;
            url = playUrl;
            this.autoPlay = autoPlay;
            this.loop = loop;
            this.localCacheEnabled = localCacheEnabled;
            String videoUrl = playUrl;
            UrlSource source = new UrlSource();
            source.setUri(videoUrl);
            player.setDataSource(source);
            PlayerConfig config = player.getConfig();
            // Local caching is switched on or off both in PlayerConfig and in the CacheConfig
            // below, which limits it to 300 MB and to videos of at most 600 seconds.
            config.mEnableLocalCache = localCacheEnabled;
            player.setConfig(config);
            CacheConfig cacheConfig = new CacheConfig();
            cacheConfig.mEnable = localCacheEnabled;
            cacheConfig.mDir = StoragePaths.getAliVideoCacheDir();
            cacheConfig.mMaxSizeMB = 300;//最大缓存 M
            cacheConfig.mMaxDurationS = 10 * 60;//允许缓存的最大时长 秒
            player.setCacheConfig(cacheConfig);
            player.setMute(false);
            player.setAutoPlay(autoPlay);
            player.setLoop(loop);
            // prepare comes last so that the source, cache, mute, auto-play and loop settings all
            // apply to this load.
            player.prepare();
        }
    }

    /**
     * Fits the video inside the container while keeping its aspect ratio. For a 1920x1080 video in
     * a 1080x1920 container, the ratio 1.78 exceeds 0.56, so the width stays 1080 and the height
     * is 1080*1080/1920 = 607. For a 720x1280 video in a 1920x1080 container, 0.56 < 1.78, so the
     * size is 720*1080/1280 = 607 wide and 1080 high. Integer division truncates.
     */
    public void adjustVideoSize() {
        // Skipped until both the player and its view exist and the video reports positive
        // dimensions.
        if (player == null || playerView == null) {
            return;
        }
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int playerWidth = surfaceContainer.getWidth();
        int playerHeight = surfaceContainer.getHeight();
        int calWidth = playerWidth;
        int calHeight = videoHeight * playerWidth / videoWidth;
        if (videoWidth * 1.0f / videoHeight < playerWidth * 1.0f / playerHeight) {
            calWidth = videoWidth * playerHeight / videoHeight;
            calHeight = playerHeight;
        }
        FrameLayout.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(calWidth, calHeight);
        layoutParams.gravity = Gravity.CENTER;
        playerView.setLayoutParams(layoutParams);
    }

    public void onOrientationChanged(int orientation) {

    }

    /**
     * func 显示UI
     */
    public void showController() {
        controllerView.setVisibility(View.VISIBLE);
        // Each call drops any pending delayed hide and queues a new one, so the latest call
        // decides when the controller disappears.
        handler.removeMessages(0);
        // With a non-positive timeout no hide is queued, so only a tap can call hideController.
        if (controllerShowTimeoutMs > 0) {
            handler.sendEmptyMessageDelayed(0, controllerShowTimeoutMs);
        }
    }

    protected void updatePlayPauseButton() {
        if (playPauseButton instanceof ImageView) {
            // Only the started state shows the pause icon; every other state, including error,
            // shows the play icon.
            if (playerState == IPlayer.started) {//正在播放
                ((ImageView) playPauseButton).setImageResource(R.drawable.video_pause_btn);
            } else if (playerState == IPlayer.error) {//播放出错
                ((ImageView) playPauseButton).setImageResource(R.drawable.video_play_btn);
            } else {
                ((ImageView) playPauseButton).setImageResource(R.drawable.video_play_btn);
            }
            // The accessibility text follows the same rule as the icon.
            playPauseButton.setContentDescription(playerState == IPlayer.started ? "Pause" : "Play");
        }
    }

    /**
     * func 设置底部layout的参数 用以设置它的位置
     */
    public void setBottomLayoutLayoutParam(int bottomMargin) {
        LayoutParams controllerParams = null;
        // Existing params are reused and cast to FrameLayout params, so other fields set by the
        // layout survive. Only the bottom margin and the bottom gravity change.
        if (bottomLayout.getLayoutParams() == null) {
            controllerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            controllerParams = (LayoutParams) bottomLayout.getLayoutParams();
        }
        controllerParams.bottomMargin = bottomMargin;
        controllerParams.gravity = Gravity.BOTTOM;
        bottomLayout.setLayoutParams(controllerParams);
    }

    /**
     * Controller控件显示隐藏回调设置
     *
     * @param callback
     */
    public void setControllerVisibleListener(FlagCallback callback) {
        controllerVisibleListener = callback;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        // False sets the timeout to 0. That stops the delayed hide, and hideController then leaves
        // the view visible as well.
        setControllerShowTimeoutMs(controllerHideOnTouch ? defaultShowTimeoutMs : 0);
    }

    /**
     * Sets the time out after which the controller will be hidden.
     *
     * @param controllerShowTimeoutMs The timeout in milliseconds. A non-positive value
     *                                will cause the controller not to timeout and remain visible.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    /**
     * func 播放事件通知的时候需要用到
     */
    public void setIeListener(AliPlayerController.PlayerEventListener listener) {
        ieListener = listener;
    }

    /**
     * func 网差时是否显示菊花
     *
     * @param showBuffering 1 表示网络差时显示菊花
     */
    public void setShowBuffering(int showBuffering) {
        this.showBuffering = showBuffering;
    }

    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread. Any message hides
     * through hideController, which means the timeout is checked when the message runs and the
     * visibility listener is notified. Exceptions are only printed.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                hideController();
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
