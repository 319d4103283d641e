/*
 * Wraps a QmddVideoPlayerAli view and forwards playback commands to the AliPlayer it holds in its
 * player field. Position, buffering, duration and state are read back from fields on that view.
 * Most commands first check that the player exists and otherwise do nothing, so they can be called
 * before a source is opened. openSource turns the integer player type and play mode into the two
 * flags the view's playUrl takes.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.util.Log;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;

public class AliPlayerController {
    /**
     * Callbacks for position, preparation, state, interruption and play/pause changes. They are
     * handed to the video view through setEventListener; this class never calls them itself.
     */
    public interface PlayerEventListener {
        void onPositionChanged(long position, long duration);
        void onPrepared();
        void onStateChanged(int state);
        void onInterrupted(int reason);
        void onPlayingChanged(boolean isPlaying);
    }

    Context context;
    String logTag = "PlayerAli";
    QmddVideoPlayerAli videoPlayer;
    public String playUrl;

    public long getCurrentPosition() {
        return videoPlayer.position;
    }

    public long getBufferedPosition() {
        return videoPlayer.bufferedPosition;
    }

    public long getDuration() {
        // Gives 0 when no view is attached instead of reading its duration field.
        return videoPlayer == null ? 0 : videoPlayer.duration;
    }

    public int getPlayerState() {
        return videoPlayer.playerState;
    }

    public int getVideoHeight() {
        IPlayer player = videoPlayer.player;
        // Both video dimensions read 0 until the view has created its player.
        return player != null ? player.getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        IPlayer player = videoPlayer.player;
        return player != null ? player.getVideoWidth() : 0;
    }

    public boolean isReady() {
        // Means "currently playing", not merely prepared, and is false when no view is attached.
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    public AliPlayerController(Context context, QmddVideoPlayerAli videoPlayer) {
        this.context = context;
        this.videoPlayer = videoPlayer;
    }

    /**
     * playerType 2 is passed as the loop flag, and playMode 1 turns the local cache off. playUrl
     * records url, not key.
     */
    public void openSource(String key, String url, boolean autoPlay, int playerType, int playMode) {
        playUrl = url;
        // For example, openSource(k, u, true, 2, 1) calls playUrl(k, u, true, true, false).
        videoPlayer.playUrl(key, url, autoPlay, playerType == 2, playMode != 1);
    }

    public void prepare() {
        // Does nothing before a player exists, so call openSource first.
        if (videoPlayer.player != null) {
            videoPlayer.player.prepare();
        }
    }

    /**
     * Pause is followed by stop.
     */
    public void pauseAndStop() {
        if (videoPlayer.player != null) {
            // Pause is sent before stop, so playback halts before the player is stopped.
            videoPlayer.player.pause();
            videoPlayer.player.stop();
        }
    }

    public void seekTo(long position) {
        AliPlayer player = videoPlayer.player;
        // The log line is written before the null check, so seeks made without a player still show
        // up as "null".
        Log.e(logTag, videoPlayer.url + " " + position + " seekTo " + (player == null ? "null" : player.toString()));
        if (videoPlayer.player != null) {
            videoPlayer.player.seekTo(position);
        }
    }

    public void seekToStart() {
        if (videoPlayer.player != null) {
            videoPlayer.player.seekTo(0L);
            Log.e(logTag, videoPlayer.url + " seekTo 0");
        }
    }

    /**
     * The listener is stored by the video view, which is where the callbacks come from.
     */
    public void setEventListener(PlayerEventListener listener) {
        videoPlayer.setIeListener(listener);
    }

    public void setSpeed(float rate) {
        if (videoPlayer.player != null) {
            videoPlayer.player.setSpeed(rate);
        }
    }

    public void stop() {
        // Stops without reset, so the source stays set on the player.
        stopPlayer(false);
    }

    public void stopPlayer(boolean clearSource) {
        // With no player it only logs and returns, so the reset below is skipped as well.
        if (videoPlayer.player == null) {
            Log.e(logTag + "2", videoPlayer.url + " stop null");
            return;
        }
        videoPlayer.player.stop();
        Log.e(logTag + "2", videoPlayer.url + " stop " + videoPlayer.player.toString());
        // 清除已设置的播放源。
        if (clearSource) {
            videoPlayer.player.reset();
        }
    }
}
