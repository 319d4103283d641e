package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.net.Uri;

import cn.pelranor.zsyl.qmdd.zxing.R;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.c2_2;
import com.google.android.exoplayer2.s2_2;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.o_2;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.e_2;
import com.google.android.exoplayer2.util.y0_2;
import com.google.android.exoplayer2.v2_2;
import com.google.android.exoplayer2.w2_2;

import x7.g1_2;

/**
 * Wraps one ExoPlayer bound to the given PlayerView. After releasePlayer the guarded methods do
 * nothing until initPlayer builds a new player.
 */
public class ExoVideoPlayer {
    ExoPlayer player;
    PlayerView playerView;
    /**
     * player must be non-null; playIfReady checks this. The branch tests run in order, so a URL
     * starting with "rtmp" takes the first path even if it contains ".m3u8".
     */
    public void play(String url,boolean ready,int rule,int cache) {
        c2_2 mediaItem = c2_2.d(Uri.parse(url));
        if(url.startsWith("rtmp")){
            a8.a_2.a_3 rtmpFactory = new a8.a_2.a_3();
            o_2 mediaSource = new o_2.b_2(rtmpFactory).b(mediaItem);
            player.w(ready);
            player.a(mediaSource);
        } else if (url.contains(".m3u8")){
            e_2.b_2 fact = new e_2.b_2()
                    .c(y0_2.j0(context, context.getString(R.string.app_name)));
            DefaultDataSource.Factory dsf = new DefaultDataSource.Factory(context, fact);
            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dsf).a(mediaItem);
            player.w(ready);
            player.a(hlsMediaSource);
        }
        else {
            e_2.b_2 fact = new e_2.b_2()
                    .c(y0_2.j0(context, context.getString(R.string.app_name)));
            DefaultDataSource.Factory dsf = new DefaultDataSource.Factory(context, fact);
            o_2 mediaSource;
            // The cached source is used unless cache is 1, and only when rule is 2 or the
            // media-cache check passes for this URL. rule is also the repeat mode, and 2 is
            // Player.REPEAT_MODE_ALL, so looping items take the cache path.
            if(cache!=1&&(rule==2||VideoCacheManager.getMediaCache().q(url,0,0))){
                q1.a_2.c_2 cf = new q1.a_2.c_2()
                        .d(VideoCacheManager.getInnerCache())
                        .f(dsf)
                        .e(3);
                mediaSource = new o_2.b_2(cf).b(mediaItem);
            }else {
                mediaSource = new o_2.b_2(dsf).b(mediaItem);
            }
            player.w(ready);
            player.a(mediaSource);
            // The repeat mode is set only on this path. RTMP and HLS sources keep the mode left by
            // an earlier call.
            player.setRepeatMode(rule);
        }
        player.prepare();
    }
    public ExoVideoPlayer(Context context,PlayerView view) {
        this.context = context;
        playerView = view;
        initPlayer();
    }
    Context context;
    int retryCount = 0;
    /**
     * These getters return 0 or false once the player is released, so callers need no null check.
     */
    public long getPosition() {
        return player!=null?player.getCurrentPosition():0;
    }
    public long getDuration() {
        return player!=null?player.getDuration():0;
    }
    public boolean isStarted() {
        return player!=null && player.i();
    }
    public int getPlaybackState() {
        return player!=null?player.getPlaybackState():0;
    }
    public int getVideoWidth() {
        return player!=null&&player.b()!=null?player.b().r:0;
    }
    public int getVideoHeight() {
        return player!=null&&player.b()!=null?player.b().q:0;
    }

    public PlayerListener listener;
    public interface PlayerListener{
        void onPlaybackState(int state);
        void onLoadingChanged(boolean isLoading);
        void onError(s2_2 e);
        void onPlayWhenReadyChanged(boolean played, int reason);
    }
    /**
     * Does nothing while a player exists. After releasePlayer it builds a fresh player and binds
     * it to the same view.
     */
    public void  initPlayer(){
        if (player != null)
            return;
        p_2 loadControl;
        loadControl = new p_2.a_2().b(5*1000, true)
                .a();
        FfmpegRenderersFactory rf = new FfmpegRenderersFactory(context);
        DefaultTrackSelector ts = new DefaultTrackSelector(context);
        player =new ExoPlayer.Builder(context,
                rf,
                new DefaultMediaSourceFactory(context),
                ts,
                loadControl,
                DefaultBandwidthMeter.n(context),
                new g1_2(com.google.android.exoplayer2.util.e_2.a)).l();
        playerView.setPlayer(player);
        // listener is read at each event, so setListener may be called after init. With a null
        // listener, events are dropped.
        player.z(new w2_2.e_2() {
            public void a(int p1) {
                if(listener!=null)listener.onPlaybackState(p1);
            }

            public void c(boolean p1) {
                if(listener!=null)listener.onLoadingChanged(p1);
            }

            public void d(s2_2 p1) {
                if(listener!=null)listener.onError(p1);
            }

            @Override
            public void i(boolean p1, int p2) {
                if(listener!=null)listener.onPlayWhenReadyChanged(p1,p2);
            }
        });
        retryCount = 0;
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
     * The field is nulled after release so later calls become no-ops and initPlayer can rebuild.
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
            player.q();
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }
    public void setPlayWhenReady(boolean player_ready) {
        if(player!=null)player.w(player_ready);
    }
    public void setPlaybackSpeed(float speed) {
        if(player==null)return;
        v2_2 playbackParameters = new v2_2(speed, 1.0f);
        player.d(playbackParameters);
    }

    public void stop() {
        stopInternal(false);
    }
    /**
     * stop() always passes false, so only direct callers reach the clear branch.
     */
    public void stopInternal(boolean clear) {
        if (player != null) {
            player.stop();
            if(clear){
                player.j();
            }
        }

    }
}
