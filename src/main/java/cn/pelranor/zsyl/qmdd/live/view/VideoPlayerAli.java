/*
 * Supplies AliPlayer instances backed by a SurfaceView, reusing detached views from a static pool
 * keyed by Context. obtain takes a pooled view that has no parent, or else constructs one, and
 * each construction creates and configures a new AliPlayer and registers a surface callback. When
 * the surface is destroyed, the callback stops the player, detaches its surface, notifies
 * destroyListener and calls recycle, which returns the view to the pool and clears the player
 * listeners. If the Context is a finishing Activity, every player pooled for it is released and
 * its pool entry is dropped.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.PlayerConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoPlayerAli extends SurfaceView {
    public int mode = 0;
    Context context;
    public AliPlayer player;
    /**
     * Lets the anonymous surface callback hand this view to recycle.
     */
    VideoPlayerAli self;
    // detached players kept per context for reuse
    private static HashMap playerPool = new HashMap();
    /**
     * Counts constructions and appears only in log output.
     */
    static int instanceCount=0;
    public  static VideoPlayerAli obtain(Context context, boolean fill) {
        Log.e("VideoPlayerAli2", context.toString()+" getAli "+playerPool.size());
        if(playerPool.containsKey(context)){
            ArrayList list = (ArrayList) playerPool.get(context);
            // Views taken from the list are never put back. One that still has a parent is dropped
            // from the pool rather than reused, and the loop continues until a detached view is
            // found or the list is empty.
            while (list.size()>0) {
                VideoPlayerAli ali = (VideoPlayerAli) list.remove(0);
                if(ali.getParent()==null) {
                    // fill set to true selects SCALE_ASPECT_FIT and false selects
                    // SCALE_ASPECT_FILL. The mode is set on pooled and new views alike, because a
                    // pooled view keeps its last mode.
                    ali.player.setScaleMode(fill?IPlayer.ScaleMode.SCALE_ASPECT_FIT: IPlayer.ScaleMode.SCALE_ASPECT_FILL);
                    return ali;
                }
            }
            Log.e("VideoPlayerAli2", context.toString()+" getAli "+list.size());
        }
        VideoPlayerAli ali = new VideoPlayerAli(context);
        ali.player.setScaleMode(fill?IPlayer.ScaleMode.SCALE_ASPECT_FIT: IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        return ali;
    }
    public  static void recycle(Context context,VideoPlayerAli ali) {
        Log.e("VideoPlayerAli2", " removeAli " + (context != null ? context.toString() : "null"));
        if(ali!=null&&context!=null) {
            ViewParent parent = ali.getParent();
            Log.e("VideoPlayerAli2", context.toString()+" removeAli "+(parent != null ? parent.toString() : "null")+" "+ali.toString()+" Ali="+(ali.player != null ? ali.player.toString() : "null"));
            // A view is pooled only when its parent is a FrameLayout, and removeAllViews detaches
            // every child of that parent, not only this view. A view with no parent, or with
            // another kind of parent, is not pooled, but its listeners are still cleared below.
            if (parent != null && parent instanceof FrameLayout) {
                ((FrameLayout) parent).removeAllViews();
                if(playerPool.containsKey(context)){
                    ((ArrayList) playerPool.get(context)).add(ali);
                }else {
                    ArrayList list = new ArrayList();
                    list.add(ali);
                    playerPool.put(context, list);
                }
            }
            ali.clearListeners();
            // For a finishing Activity the whole pool for that context is released, including this
            // view even if it was not pooled above.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                releasePool(context, ali);
            }
        }
    }
    private static void releasePool(Context context, VideoPlayerAli ali) {
        // The entry is removed first, so later obtain calls for this context build new views
        // rather than reuse released players; the player fields themselves stay set.
        ArrayList list = (ArrayList) playerPool.remove(context);
        if (list == null) list = new ArrayList();
        if (!list.contains(ali)) list.add(ali);
        for (Object o : list) {
            AliPlayer p = ((VideoPlayerAli) o).player;
            if (p != null) p.release();
        }
    }
    /**
     * Nulls the player's error, prepared, completion, info, loading and state listeners, so a view
     * reused from the pool carries none of its previous owner's callbacks.
     */
    private void clearListeners(){
        if (player == null) {
            return;
        }
        player.setOnErrorListener(null);
        player.setOnPreparedListener(null);
        player.setOnCompletionListener(null);
        player.setOnInfoListener(null);
        player.setOnLoadingStatusListener(null);
        player.setOnStateChangedListener(null);
    }
    public VideoPlayerAli(Context context) {
        this(context, null);
    }

    public VideoPlayerAli(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Both shorter constructors lead here, so every construction creates its own AliPlayer through
     * initPlayer.
     */
    public VideoPlayerAli(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        self = this;
        instanceCount++;
        initPlayer();
        Log.e("VideoPlayerAli2", context.toString()+" new "+instanceCount+" a="+(player!=null?player.toString():"null"));
    }

    protected void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(context);
        player.setTraceId("DisableAnalytics");
        player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        player.enableHardwareDecoder(true);
        PlayerConfig config = player.getConfig();
        config.mMaxDelayTime = 5000;
// 设置缓冲区大小，单位ms，播放器每次最多加载这么长时间的缓冲数据
        config.mMaxBufferDuration = 20000;
// 当前缓冲区达到这个水位后，播放器会上报bufferedPositionUpdate事件
        config.mHighBufferDuration = 3000;
// 起播缓冲区时长，单位ms，播放器启动后会加载这么长时间的缓冲数据后，才会开始渲染
        config.mStartBufferDuration = 500;
// 最大后向缓冲时长，单位ms，设置为0表示不开启后向缓冲
        config.mMaxBackwardBufferDurationMs = 0L;

// 设置配置到播放器
        player.setConfig(config);
        // The player gets a surface only once the holder has created one.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder holder,int format,int w,int h){
                Log.e("VideoPlayerAli2", context.toString()+" surfaceChanged "+format+" w="+w+" h="+h);
                if(player!=null) player.surfaceChanged();
            }
            public void surfaceCreated(SurfaceHolder holder) {
                Log.e("VideoPlayerAli2", context.toString()+" surfaceCreated "+(player!=null?player.toString():"null"));
                if(player!=null) player.setSurface(holder.getSurface());
            }
            // The player is stopped before its surface is set to null. The destroy listener then
            // runs before recycle detaches the view and clears the player listeners.
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e("VideoPlayerAli2", context.toString()+" surfaceDestroyed "+(player!=null?player.toString():"null"));
                if(player!=null){
                    player.stop();
                    player.setSurface(null);
                }
                if(destroyListener!=null) destroyListener.onDestroy();
                recycle(context,self);
            }
        });

    }

    /**
     * Stores the single listener called from surfaceDestroyed; each call replaces the previous
     * one.
     */
    public void setIeListener(DestroyListener listener) {
        this.destroyListener = listener;
    }

    public DestroyListener destroyListener;

    public interface DestroyListener {
        void onDestroy();
    }
}
