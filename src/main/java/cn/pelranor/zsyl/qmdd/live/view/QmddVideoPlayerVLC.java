/*
 * Holds a VlcPlayer and a TextureView in a FrameLayout and overlays the same controller views as
 * the Ali player view. The constructor inflates the layout, creates the player, then finds the
 * controls and wires the two taps: show_con shows the controller and the overlay hides it. A
 * main-thread handler hides the controller after the timeout that showController queues.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;

import vlc.VlcPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * vlc 播放器视图
 */
public class QmddVideoPlayerVLC extends FrameLayout {
    String logTag = "QmddVideoPlayerVLC";
    public TextureView textureView;
    public VlcPlayer vlcPlayer;
    /**
     * Read by getPlaybackState.
     */
    int playerState;
    View controllerView, bottomLayout, topLayout;
    View backButton;
    ImageView playPauseButton, fullscreenButton;
    TCPointSeekBar seekBar;
    TextView currentTimeView, totalTimeView;
    public final int defaultShowTimeoutMs = 10000;

    private ProgressBar loadingBar;
    int controllerShowTimeoutMs = defaultShowTimeoutMs;//操作UI的消失时间
    /**
     * Stored by setShowBuffering; nothing else in this class reads it.
     */
    private int bufferingMode;//网络差时是否显示菊花




    public QmddVideoPlayerVLC(Context context) {
        this(context, null);
    }

    public QmddVideoPlayerVLC(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QmddVideoPlayerVLC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Collects VLC options that disable dropping and skipping late frames and set file caching to
     * 10000 ms and network caching to 5000 ms. It then creates the player and calls
     * afterPlayerInit.
     */
    private void initVlcPlayer() {
        List<String> options = new ArrayList<>();
        options.add("--no-drop-late-frames");
        options.add("--no-skip-frames");
        options.add("--file-caching=10000");   // 10秒缓存
        options.add("--network-caching=5000"); // 网络缓存

        vlcPlayer =  new VlcPlayer();
        afterPlayerInit();
    }
    private void afterPlayerInit(){

    }
    /**
     * 隐藏controllerView
     */
    public void hideController() {
        // A non-positive timeout leaves the controller visible. Unlike the Ali view, there is no
        // visibility callback.
        if (controllerShowTimeoutMs > 0) {
            controllerView.setVisibility(View.GONE);
        }
    }
    /**
     * 初始化View
     */
    protected void initViews() {
        // Inflating with this as root attaches the layout here. The player is created right after
        // the TextureView is found and before the controls are looked up.
        View linearLayout = LayoutInflater.from(getContext()).inflate(R.layout.qmdd_video_vlc, this);
        textureView = linearLayout.findViewById(R.id.vlc_textureview);
        initVlcPlayer();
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

    /**
     * func 显示UI
     */
    public void showController() {
        controllerView.setVisibility(View.VISIBLE);
        // Earlier pending hides are removed, so the timeout counts from the latest call.
        handler.removeMessages(0);
        // With a non-positive timeout nothing is queued, and hideController will not hide the
        // controller either.
        if (controllerShowTimeoutMs > 0) {
            handler.sendEmptyMessageDelayed(0, controllerShowTimeoutMs);
        }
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
     * Collapses playerState into two codes: 0 when it is 260 or 266, and 265 for every other
     * value.
     */
    public int getPlaybackState() {
        if (playerState == 260) {
            return 0;
        } else if (playerState == 266) {
            return 0;
        } else {
            return 265;
        }
    }

    public TCPointSeekBar getSeekPro() {
        return seekBar;
    }

    /**
     * func 设置底部layout的参数 用以设置它的位置
     */
    public void setBottomLayoutLayoutParam(int bottomMargin) {
        LayoutParams controllerParams = null;
        // Reuses the bottom bar's current FrameLayout params when present, changing only its
        // bottom margin and pinning it to the bottom.
        if (bottomLayout.getLayoutParams() == null) {
            controllerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            controllerParams = (LayoutParams) bottomLayout.getLayoutParams();
        }
        controllerParams.bottomMargin = bottomMargin;
        controllerParams.gravity = Gravity.BOTTOM;
        bottomLayout.setLayoutParams(controllerParams);
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        // False sets the timeout to 0, so neither the delayed hide nor hideController hides the
        // view.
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
     * func 事件监听，当前未使用
     */
    public void setIeListener(LiveOverlayListener listener) {
    }

    /**
     * func 网差时是否显示菊花
     *
     * @param showBuffering 显示模式
     */
    public void setShowBuffering(int showBuffering) {
        this.bufferingMode = showBuffering;
    }



    /**
     * Hides controllerView directly instead of calling hideController. A hide already queued
     * therefore still takes effect even if the timeout was set to 0 after it was queued.
     * Exceptions are only printed.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                controllerView.setVisibility(View.GONE);
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
