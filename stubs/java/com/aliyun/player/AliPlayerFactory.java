// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer, served only from
// Aliyun's own repository). A device stand-in: it keeps the player's state machine and reports
// it to the listeners, but decodes and draws nothing.
package com.aliyun.player;

import android.content.Context;
import android.view.Surface;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

/**
 * createAliPlayer always hands out a StandInPlayer, which decodes, draws and buffers nothing,
 * unlike the SDK's player.
 */
public class AliPlayerFactory {

    public static AliPlayer createAliPlayer(Context context) {
        return new StandInPlayer();
    }

    /** Moves through the SDK's states as its calls ask and tells the listeners at once. */
    static final class StandInPlayer implements AliPlayer {
        private OnPreparedListener preparedListener;
        private OnCompletionListener completionListener;
        private OnInfoListener infoListener;
        private OnStateChangedListener stateListener;
        private PlayerConfig config = new PlayerConfig();
        private UrlSource source;
        private boolean autoPlay;
        private int state = idle;
        private long position;

        private void moveTo(int newState) {
            state = newState;
            if (stateListener != null) stateListener.onStateChanged(newState);
        }

        /**
         * The error listener is dropped, so no error ever reaches the app. Since nothing plays,
         * the state never reaches completion and the stored completion listener is never called.
         */
        public void setOnErrorListener(OnErrorListener l) { }
        public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
        public void setOnCompletionListener(OnCompletionListener l) { completionListener = l; }
        public void setOnInfoListener(OnInfoListener l) { infoListener = l; }
        public void setOnLoadingStatusListener(OnLoadingStatusListener l) { }
        public void setOnStateChangedListener(OnStateChangedListener l) { stateListener = l; }

        public void setDataSource(UrlSource source) {
            this.source = source;
            position = 0;
            moveTo(initalized);
        }

        /**
         * Calls onPrepared at once, inside this call. The SDK instead prepares in the background
         * and calls back later.
         */
        public void prepare() {
            if (source == null) return;
            moveTo(prepared);
            if (preparedListener != null) preparedListener.onPrepared();
            if (autoPlay) start();
        }

        public void start() {
            if (state == prepared || state == paused || state == completion) moveTo(started);
        }

        public void pause() {
            if (state == started) moveTo(paused);
        }

        public void stop() {
            if (state != idle) moveTo(stopped);
        }

        public void reset() {
            source = null;
            position = 0;
            moveTo(idle);
        }

        public void release() {
            reset();
        }

        public void seekTo(long position) {
            this.position = position;
            if (infoListener != null) infoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, position));
        }

        public void setSpeed(float speed) { }
        public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
        public void setLoop(boolean loop) { }
        public void setMute(boolean mute) { }
        public void setSurface(Surface surface) { }
        public void surfaceChanged() { }
        public void setScaleMode(ScaleMode mode) { }
        public void enableHardwareDecoder(boolean enable) { }
        public void setTraceId(String traceId) { }
        public PlayerConfig getConfig() { return config; }
        public void setConfig(PlayerConfig config) { this.config = config; }
        public void setCacheConfig(CacheConfig config) { }
        /** Nothing is decoded, so the length of the media is not known. */
        public long getDuration() { return 0; }
        public int getVideoWidth() { return 0; }
        public int getVideoHeight() { return 0; }
    }
}
