/*
 * Wraps one ExoPlayer bound to a PlayerView and picks a media source for each URL before preparing
 * it. The constructor builds the player at once. releasePlayer nulls it, and initPlayer or
 * setActive(true) builds it again, so every accessor and control checks for null and returns 0,
 * false or nothing while it is released. Player events pass through one forwarding Player.Listener
 * to the replaceable listener field. play needs a live player and ends with prepare, so callers
 * that cannot be sure of one go through playIfReady.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.net.Uri;

import cn.pelranor.zsyl.qmdd.zxing.R;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;

import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;

public class ExoVideoPlayer {
    ExoPlayer player;
    PlayerView playerView;
    /**
     * Chooses the source from the URL: an "rtmp" prefix uses the RTMP extension, any URL
     * containing ".m3u8" goes to HLS, and all others are progressive. The player is not
     * null-checked here, so it must exist. Only the progressive branch sets the repeat mode, so
     * RTMP and HLS keep whatever mode was set before.
     */
    public void play(String url,boolean ready,int rule,int cache) {
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        if(url.startsWith("rtmp")){
            RtmpDataSource.Factory rtmpFactory = new RtmpDataSource.Factory();
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(rtmpFactory).createMediaSource(mediaItem);
            player.setPlayWhenReady(ready);
            player.setMediaSource(mediaSource);
        } else if (url.contains(".m3u8")){
            // The HTTP factory sends a user agent built from the app name, and DefaultDataSource
            // wraps it so that local file, asset and content URIs are read directly and only
            // network URIs reach HTTP.
            DefaultHttpDataSource.Factory fact = new DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(context, context.getString(R.string.app_name)));
            DefaultDataSource.Factory dsf = new DefaultDataSource.Factory(context, fact);
            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dsf).createMediaSource(mediaItem);
            player.setPlayWhenReady(ready);
            player.setMediaSource(hlsMediaSource);
        }
        else {
            DefaultHttpDataSource.Factory fact = new DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(context, context.getString(R.string.app_name)));
            DefaultDataSource.Factory dsf = new DefaultDataSource.Factory(context, fact);
            ProgressiveMediaSource mediaSource;
            // cache equal to 1 always bypasses the cache. Otherwise the cached source is used when
            // rule is 2 (Player.REPEAT_MODE_ALL) or when isCached(url,0,0) returns true. For
            // example, rule 0 with an uncached URL streams straight from upstream.
            if(cache!=1&&(rule==2||VideoCacheManager.getMediaCache().isCached(url,0,0))){
                // FLAG_BLOCK_ON_CACHE makes a read wait while the cache content is locked by
                // another reader, and FLAG_IGNORE_CACHE_ON_ERROR sends reads upstream, bypassing
                // the cache, after any cache error.
                CacheDataSource.Factory cf = new CacheDataSource.Factory()
                        .setCache(VideoCacheManager.getInnerCache())
                        .setUpstreamDataSourceFactory(dsf)
                        .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
                mediaSource = new ProgressiveMediaSource.Factory(cf).createMediaSource(mediaItem);
            }else {
                mediaSource = new ProgressiveMediaSource.Factory(dsf).createMediaSource(mediaItem);
            }
            player.setPlayWhenReady(ready);
            player.setMediaSource(mediaSource);
            // rule is passed straight through as an ExoPlayer repeat mode, so it must be 0 (off),
            // 1 (one) or 2 (all).
            player.setRepeatMode(rule);
        }
        player.prepare();
    }
    public ExoVideoPlayer(Context context,PlayerView view) {
        // context must be assigned before initPlayer, which uses it for the renderers, track
        // selector and bandwidth meter.
        this.context = context;
        playerView = view;
        initPlayer();
    }
    Context context;
    int retryCount = 0;
    public long getPosition() {
        return player!=null?player.getCurrentPosition():0;
    }
    public long getDuration() {
        // Returns 0 while released; with a live player and an unknown duration, ExoPlayer reports
        // C.TIME_UNSET instead.
        return player!=null?player.getDuration():0;
    }
    public boolean isStarted() {
        return player!=null && player.getPlayWhenReady();
    }
    public int getPlaybackState() {
        // 0 lies outside ExoPlayer's states 1 to 4, so callers can tell a released player from
        // STATE_IDLE.
        return player!=null?player.getPlaybackState():0;
    }
    public int getVideoWidth() {
        // Width and height are 0 both when released and before any video format is known.
        return player!=null&&player.getVideoFormat()!=null?player.getVideoFormat().width:0;
    }
    public int getVideoHeight() {
        return player!=null&&player.getVideoFormat()!=null?player.getVideoFormat().height:0;
    }

    public PlayerListener listener;
    /**
     * The first three callbacks must be implemented; onPlayWhenReadyChanged defaults to doing
     * nothing.
     */
    public interface PlayerListener{
        void onPlaybackStateChanged(int state);
        void onIsPlayingChanged(boolean isPlaying);
        void onPlayerError(PlaybackException e);
        default void onPlayWhenReadyChanged(boolean played, int reason) {}
    }
    public void  initPlayer(){
        // Returning early stops a second call from building another player while one still exists.
        if (player != null)
            return;
        DefaultLoadControl loadControl;
        // Keeps 5000 ms of played media behind the position, retained from a keyframe, so short
        // backward seeks can avoid reloading.
        loadControl = new DefaultLoadControl.Builder().setBackBuffer(5*1000, true)
                .build();
        FfmpegRenderersFactory rf = new FfmpegRenderersFactory(context);
        DefaultTrackSelector ts = new DefaultTrackSelector(context);
        player =new ExoPlayer.Builder(context,
                rf,
                new DefaultMediaSourceFactory(context),
                ts,
                loadControl,
                DefaultBandwidthMeter.getSingletonInstance(context),
                new DefaultAnalyticsCollector(Clock.DEFAULT)).build();
        playerView.setPlayer(player);
        // The forwarder reads the listener field on each event, so setListener works before or
        // after this point, and a null listener drops the events.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if(listener!=null)listener.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if(listener!=null)listener.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                if(listener!=null)listener.onPlayerError(error);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                if(listener!=null)listener.onPlayWhenReadyChanged(playWhenReady,reason);
            }
        });
        retryCount = 0;
    }

    public long getBufferedPosition() {
        return player!=null?player.getBufferedPosition():0;
    }
    /**
     * Called before each playback: true builds the player again if it was released, false
     * releases it.
     */
    public void setActive(boolean active) {
        if (active) initPlayer(); else releasePlayer();
    }

    public boolean isPlaying() {
        return player!=null&&player.isPlaying();
    }
    public void playIfReady(String url, boolean immediate, int repeat,int cache) {
        if(player!=null){
            play(url,immediate,repeat,cache);
        }
    }
    public void prepare() {
        if(player!=null){
            player.prepare();
        }
    }
    public void release() {
        releasePlayer();
    }
    /**
     * stop comes before release, which frees the player. Nulling the field lets initPlayer build a
     * fresh player and makes the guarded methods fall back to their defaults.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
    public void seekTo(long millisecond) {
        if (player != null) {
                player.seekTo(millisecond);
        }
    }
    public void reset() {
        if (player != null) {
            // Moves to the default position of the current item, which is the live edge for a live
            // stream.
            player.seekToDefaultPosition();
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }
    public void setPlayWhenReady(boolean player_ready) {
        if(player!=null)player.setPlayWhenReady(player_ready);
    }
    public void setPlaybackSpeed(float speed) {
        if(player==null)return;
        // The second argument holds pitch at 1.0, so only the speed changes.
        PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1.0f);
        player.setPlaybackParameters(playbackParameters);
    }

    public void stop() {
        stopInternal(false);
    }
    /**
     * stop leaves the media items in place, so a later prepare restarts the same item; with clear
     * set to true they are removed, and play must supply a new source.
     */
    public void stopInternal(boolean clear) {
        if (player != null) {
            player.stop();
            if(clear){
                player.clearMediaItems();
            }
        }

    }
}
