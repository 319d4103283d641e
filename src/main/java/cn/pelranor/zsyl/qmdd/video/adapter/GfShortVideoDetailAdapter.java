/*
 * Shows a list of short videos, each row an inline player with a cover image and a title, and
 * starts playback only for the row at currentPosition. Incoming lists are copied into videos and
 * matched by range notifications. Each bound holder is recorded in holderCache by position, and
 * autoPlay keeps only the newest playing holder in playingHolders, pausing the others. Detach,
 * recycle, clearItems and a changed first item all pause players through releasePlayer, while
 * clicks go out through the handler or DetailRouter.
 */
package cn.pelranor.zsyl.qmdd.video.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.view.LivePlayOverlay;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoCommitBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkBean;

import app.image.ImageCache;

import java.util.ArrayList;

import app.ui2.DetailRouter;

import app.text.FormatUtils;

import app.imageload.ImageRequest2;

public class GfShortVideoDetailAdapter extends RecyclerView.Adapter<GfShortVideoDetailAdapter.LatestViewHolder> {
    /**
     * Raw list whose elements every bind and click casts to VideoWorkBean; its size is the item
     * count.
     */
    public ArrayList videos = new ArrayList();
    public int currentPosition;
    /**
     * Maps each position to the holder last bound there, and getHolder reads it; entries stay
     * until refreshItems or reset clears the map.
     */
    private SparseArray holderCache = new SparseArray(); // 记录每行对应的ViewHolder的随器
    /**
     * Once autoPlay has passed its paused check, this holds exactly the holder it started;
     * releasePlayers empties it.
     */
    private ArrayList playingHolders = new ArrayList();
    ImageRequest2 imageOptions;
    /**
     * Cache-key list shared with ImageRequest2 and with every holder's LivePlayOverlay; reset
     * hands it to ImageCache.recycleBitmaps.
     */
    public ArrayList playlist = new ArrayList();

    Activity activity;
    Handler handler;
    int messageWhat;

    LayoutInflater inflater;
    /**
     * While true, autoPlay returns at once, so binding the current row starts nothing.
     */
    public boolean paused = false;
    int itemWidth;
    int screenWidth;
    int placeholderRes;
    float spacing;
    int playerHeight;

    public GfShortVideoDetailAdapter(Activity activity, Handler handler, int messageWhat) {
        this.activity = activity;
        this.handler = handler;
        this.messageWhat = messageWhat;
        // 获取LayoutInflater对象
        inflater = LayoutInflater.from(activity);
        // Screen width less 24 scaled units, e.g. 1080 - 72 = 1008 at scale 3.
        itemWidth = AppState.screenWidth - (int)(24 * AppState.screenScale);
        playerHeight = 1;
        screenWidth = AppState.screenWidth;
        // The integer division runs before the float store, so a width of 1079 gives 215.0.
        spacing = screenWidth / 5;
        placeholderRes = -1;
        // Square of 50 scaled units, e.g. 150 by 150 at scale 3.
        int imgWidth = (int)(50 * AppState.screenScale);
        int imgHeight = imgWidth;
        // 数据初始化
        imageOptions = new ImageRequest2(imgWidth, imgHeight).setCacheKeys(playlist);
    }

    /**
     * clearItems pauses players and removes every row, and then the playlist bitmaps and both
     * holder tables are dropped.
     */
    public void reset(){
        clearItems();
        ImageCache.recycleBitmaps(playlist);
        if(holderCache != null){
            holderCache.clear();
        }

        if(playingHolders != null){
            playingHolders.clear();
        }
    }

    public void append(ArrayList list){
        append(list, true);
    }

    /**
     * With recycle true the caller's list is emptied after its items are copied.
     */
    public void append(ArrayList list, boolean recycle){
        insertAt(list, recycle, videos.size());
    }

    /**
     * Ignores a null or empty list; index must lie in 0..videos.size(), and e.g. 5 items at index
     * 3 are notified as rows 3 to 7.
     */
    public void insertAt(ArrayList list, boolean recycle, int index){
        if(list != null && list.size() > 0){
            int startIndex = videos.size();
            videos.addAll(index, list);
            notifyItemRangeInserted(index, list.size());
            if(recycle){
                list.clear();
            }
        }
    }

    /**
     * Players are paused before the data goes, and the size is captured first because the removal
     * notice needs the old count.
     */
    public void clearItems(){
        releasePlayers();
        if (videos.size() > 0) {
            int size = videos.size();
            videos.removeAll(videos);
            videos.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    public LatestViewHolder getHolder(int position) {
        return (LatestViewHolder)holderCache.get(position);
    }

    /**
     * Returns 0 past the list and 1 otherwise; onCreateViewHolder ignores the type and inflates
     * one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position >= videos.size() ? 0 : 1;
    }

    @Override
    public LatestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_short_detail_item, parent,  false);
        return new LatestViewHolder(view);
    }

    /**
     * The cover is loaded only when video_logo is non-empty; otherwise the placeholder view is
     * left as it was.
     */
    @Override
    public void onBindViewHolder(LatestViewHolder holder, int position) {
        // 通过这个位置可以拿到页面的实体类
        VideoWorkBean video = (VideoWorkBean)videos.get(position);
        // 将数据和UI绑定
        holderCache.put(position, holder);
        holder.video = video;
        if(FormatUtils.nullToEmpty(video.video_logo).length() > 0){
            holder.player.getPlaceholderImage().setVisibility(View.VISIBLE);
            ImageCache.showPictureSized(null, holder.player.getPlaceholderImage(), video.video_logo, placeholderRes, 0, 0);
        }

        holder.titleView.setText(video.video_title);
        // 首次出现页面时播放视频
        if(currentPosition == position){
            autoPlay(holder);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public boolean onFailedToRecycleView(LatestViewHolder holder) {
        releasePlayer(holder);
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(LatestViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Pauses the detached row only when its video id differs from the one at currentPosition, so
     * the current video is not paused here; the size check keeps get inside the list.
     */
    @Override
    public void onViewDetachedFromWindow(LatestViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // 判断控件是否已经划出，如果已经划出则销毁播放器
        if (videos.size() > currentPosition && !holder.video.id.equals(((VideoWorkBean) videos.get(currentPosition)).id)) {
            releasePlayer(holder);
        }
    }

    @Override
    public void onViewRecycled(LatestViewHolder holder) {
        //将要回收时销毁播放器
        releasePlayer(holder);
    }

    // 销毁播放器
    public void releasePlayers() {
        // Pauses each tracked holder and then forgets them all.
        for (LatestViewHolder holder : (ArrayList<LatestViewHolder>)playingHolders) {
            releasePlayer(holder);
        }
        playingHolders.clear();
    }

    /**
     * A null holder or player, or one not playing, is ignored; otherwise it pauses through
     * pauseKeepingPosition.
     */
    public void releasePlayer(LatestViewHolder holder) {
        if (holder != null && holder.player != null && holder.player.isPlaying()) {
            holder.player.pauseKeepingPosition();
        }
    }

    public void setItems(ArrayList list){
        refreshItems(list, true);
    }

    /**
     * When rows already exist, list must hold at least one item, because its first element is
     * read.
     */
    public void refreshItems(ArrayList list, boolean recycle){
        int count = videos.size();
        if(count > 0){
            int newCount = list.size();
            // The size difference is notified first: old 10 and new 6 report rows 6 to 9 removed,
            // while old 4 and new 7 report rows 4 to 6 inserted.
            if(count > newCount){
                notifyItemRangeRemoved(newCount, count - newCount);
            }else if(count < newCount){
                notifyItemRangeInserted(count, newCount - count);
            }

            // Both first items are taken before videos is cleared and list may be emptied.
            VideoWorkBean oldBean = (VideoWorkBean)videos.get(0);
            VideoWorkBean bean = (VideoWorkBean)list.get(0);
            videos.clear();
            videos.addAll(list);

            if(recycle){
                list.clear();
            }

            // For the same first video, rows 1 onward are marked changed, and row 0 is rebound
            // directly through its cached holder instead of by notification; rebindHolder re-adds
            // it to the cleared cache.
            if(oldBean.id.equals(bean.id)){
                notifyItemRangeChanged(1, newCount - 1);
                LatestViewHolder holder = getHolder(0);
                if(holderCache != null){
                    holderCache.clear();
                }

                if(holder != null){
                    rebindHolder(holder, 0);
                }
            }else{
                // For a different first video, every player is paused and all rows from 0 are
                // marked changed.
                if(holderCache != null){
                    holderCache.clear();
                }

                releasePlayers();
                notifyItemRangeChanged(0, newCount);
            }
        }else{
            // An empty adapter just takes the items as an insertion at 0.
            insertAt(list, recycle, 0);
        }
    }

    /**
     * The cover is reset only when the holder switches to a different video URL and a logo exists;
     * then the title is set, and autoPlay runs for the current row.
     */
    public void rebindHolder(LatestViewHolder holder, int position) {
        // 通过这个位置可以拿到页面的实体类
        VideoWorkBean video = (VideoWorkBean)videos.get(position);
        // 将数据和UI绑定
        holderCache.put(position, holder);
        VideoCommitBean oldVideo = holder.video;
        holder.video = video;

        if(oldVideo != null && !oldVideo.video_url.equals(video.video_url)
                && FormatUtils.nullToEmpty(video.video_logo).length() > 0){
            holder.player.getPlaceholderImage().setVisibility(View.VISIBLE);
            ImageCache.showPictureSized(null, holder.player.getPlaceholderImage(), video.video_logo, placeholderRes, 0, 0);
        }

        holder.titleView.setText(video.video_title);
        // 首次出现页面时播放视频
        if(currentPosition == position){
            autoPlay(holder);
        }
    }

    /**
     * 自动播放
     */
    public void autoPlay(final LatestViewHolder holder) {
        // Returns without touching playingHolders, so earlier players stay as they were.
        if(holder == null || paused){
            return; //当前界面不显示时，不需要播放
        }

        for (LatestViewHolder hd : (ArrayList<LatestViewHolder>)playingHolders) {
            if(!hd.equals(holder)){
                releasePlayer(hd);
            }
        }

        playingHolders.clear();
        playingHolders.add(holder);
        if (holder.player != null && holder.video != null) {
            // playWithTitle's result picks the URL: true uses the row's video_url, false an empty
            // string.
            boolean playLocal = holder.playerHelper.playWithTitle(0, 0, null);
            String url = playLocal ? holder.video.video_url : "";
            // A player already holding this URL just resumes; otherwise openVod loads it, and it
            // resumes only when playWithTitle returned true.
            if(holder.player.getUrl() != null && holder.player.getUrl().equals(url)){
                holder.player.resumePlayback();
            }else{
                holder.player.openVod("", url, true, -1, 2);
                if(playLocal){
                    holder.player.resumePlayback();
                }
            }
        }
    }

    /**
     * Inner class, so each holder reads the adapter's activity, handler, messageWhat, playerHeight
     * and playlist; the views are looked up once, at creation.
     */
    public class LatestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 视频播放控件
        View rootView;
        View itemLayout;
        View playLayout;
        QmddPlayer player;
        LivePlayOverlay playerHelper;

        TextView titleView;
        // 数据体
        public VideoWorkBean video;

        public LatestViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            itemLayout = itemView.findViewById(R.id.video_short_detail_item);
            playLayout = itemLayout.findViewById(R.id.video_play_layout);
            player = (QmddPlayer) playLayout.findViewById(R.id.player_control_view);
            player.initWithOptions(0, playerHeight, true);
            player.setControllerShowTimeoutMs(0);
            player.setShowBuffering(1);
            playerHelper = new LivePlayOverlay(activity, player, playLayout, playlist);

            titleView = (TextView)itemLayout.findViewById(R.id.news_title);
            itemView.findViewById(R.id.share_btn).setOnClickListener(this::onClick);
            itemView.findViewById(R.id.to_detail).setOnClickListener(this::onClick);
        }

        /**
         * Share posts messageWhat with the bound video as the object, skipped without a handler;
         * detail calls DetailRouter with "6" and the video's id, title and logo, skipped when
         * nothing is bound.
         */
        @Override
        // 设置UI的点击事件
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.share_btn:
                    if(handler == null){
                        return;
                    }
                    handler.sendMessage(handler.obtainMessage(messageWhat, video));
                    break;
                case R.id.to_detail:
                    if(video == null){
                        return;
                    }
                    DetailRouter.openDetail(activity, "6", video.id, video.video_title, video.video_logo);
                    break;
            }
        }
    }
}
