// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer, served only from
// Aliyun's own repository). A device stand-in: it keeps the player's state machine and reports
// it to the listeners, but decodes and draws nothing.
package com.aliyun.player;

import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

public interface IPlayer {
    int unknow = -1;
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    enum ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }

    interface OnErrorListener { void onError(ErrorInfo errorInfo); }
    interface OnPreparedListener { void onPrepared(); }
    interface OnCompletionListener { void onCompletion(); }
    interface OnInfoListener { void onInfo(InfoBean infoBean); }
    interface OnLoadingStatusListener {
        void onLoadingBegin();
        void onLoadingProgress(int percent, float netSpeed);
        void onLoadingEnd();
    }
    interface OnStateChangedListener { void onStateChanged(int newState); }

    void setOnErrorListener(OnErrorListener l);
    void setOnPreparedListener(OnPreparedListener l);
    void setOnCompletionListener(OnCompletionListener l);
    void setOnInfoListener(OnInfoListener l);
    void setOnLoadingStatusListener(OnLoadingStatusListener l);
    void setOnStateChangedListener(OnStateChangedListener l);

    void setDataSource(UrlSource source);
    void prepare();
    void start();
    void pause();
    void stop();
    void reset();
    void release();
    void seekTo(long position);
    void setSpeed(float speed);
    void setAutoPlay(boolean autoPlay);
    void setLoop(boolean loop);
    void setMute(boolean mute);
    void setSurface(Surface surface);
    void surfaceChanged();
    void setScaleMode(ScaleMode mode);
    void enableHardwareDecoder(boolean enable);
    void setTraceId(String traceId);
    PlayerConfig getConfig();
    void setConfig(PlayerConfig config);
    void setCacheConfig(CacheConfig config);
    long getDuration();
    int getVideoWidth();
    int getVideoHeight();
}
