/*
 * Shows a list of video clips, each row an inline player with the publisher's logo and name, a
 * time, a title and an optional notice, and starts playback only for the row at currentPosition.
 * Incoming lists are copied into videos and matched by range notifications. Each bound holder is
 * recorded in holderCache by position, and autoPlay keeps only the newest playing holder in
 * playingHolders, pausing the others. Detach, recycle, clearItems and a changed first item pause
 * players through releasePlayer. Clicks share through the handler, open the clip detail, or open
 * the publisher, picked by gfid.
 */
package cn.pelranor.zsyl.qmdd.video.adapter;

import android.app.Activity;
import android.content.Intent;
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
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;

import app.contacts.UserInfoLauncher;

import app.image.ImageCache;

import java.util.ArrayList;

import app.ui2.DetailRouter;

import app.text.FormatUtils;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class GfVideoClipsAdapter extends RecyclerView.Adapter<GfVideoClipsAdapter.LatestViewHolder> {
    /**
     * Typed list of clips; its size is the item count, and removeAt and refreshItems edit it.
     */
    public ArrayList<VideoBean> videos = new ArrayList<VideoBean>();
    public int currentPosition;
    /**
     * Maps each position to the holder last bound there, and getHolder reads it; refreshItems
     * clears it.
     */
    private SparseArray holderCache = new SparseArray(); // 记录每行对应的ViewHolder的随器
    /**
     * Once autoPlay has passed its paused check, this holds exactly the holder it started;
     * releasePlayers empties it.
     */
    private ArrayList playingHolders = new ArrayList();
    ImageRequest2 imageOptions;
    /**
     * Cache-key list shared with ImageRequest2 and with every holder's LivePlayOverlay.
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

    public GfVideoClipsAdapter(Activity activity, Handler handler, int messageWhat) {
        this.activity = activity;
        this.handler = handler;
        this.messageWhat = messageWhat;
        // 获取LayoutInflater对象
        inflater = LayoutInflater.from(activity);
        itemWidth = AppState.screenWidth - (int)(24 * AppState.screenScale);
        // Player height of 46 scaled units, e.g. 138 at scale 3, which each holder passes to
        // initWithOptions.
        playerHeight = (int)(46 * AppState.screenScale);
        screenWidth = AppState.screenWidth;
        // The integer division runs before the float store, so 1080 gives 216.0.
        spacing = screenWidth / 5;
        placeholderRes = -1;
        int imgWidth = (int)(50 * AppState.screenScale);
        int imgHeight = imgWidth;
        // 数据初始化
        imageOptions = new ImageRequest2(imgWidth, imgHeight).setCacheKeys(playlist);
    }

    /**
     * Appends rather than replaces, and empties the caller's list afterwards.
     */
    public void setData(ArrayList list){
        append(list, true);
    }

    public void append(ArrayList list, boolean recycle){
        insertAt(list, recycle, videos.size());
    }

    /**
     * Ignores a null or empty list; index must lie in 0..videos.size(), and e.g. 2 items at index
     * 0 shift the old rows down by two.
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

    /**
     * An index at or past the end does nothing; a negative index is not checked here.
     */
    public void removeAt(int index){
        if(videos != null && videos.size() > 0 && videos.size() > index){
            videos.remove(index);
            notifyItemRemoved(index);
        }
    }

    public LatestViewHolder getHolder(int position) {
        return (LatestViewHolder)holderCache.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 past the list and 1 otherwise; onCreateViewHolder ignores the type.
        return position >= videos.size() ? 0 : 1;
    }

    @Override
    public LatestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_clips_item, parent,  false);
        return new LatestViewHolder(view);
    }

    /**
     * A positive gfid shows gf_icon and gf_name; zero or less shows club_logo and club_name.
     */
    @Override
    public void onBindViewHolder(LatestViewHolder holder, int position) {
        // 通过这个位置可以拿到页面的实体类
        VideoBean video = (VideoBean)videos.get(position);
        // 将数据和UI绑定
        holderCache.put(position, holder);
        holder.video = video;
        if(video.gfid > 0){
            holder.logoView.imageLoader.resource(video.gf_name).url(video.gf_icon).build();
            holder.clubNameView.setText(video.gf_name);
        }else{
            holder.logoView.imageLoader.url(video.club_logo).build();
            holder.clubNameView.setText(video.club_name);
        }

        holder.timeView.setText(video.state_time);
        if(FormatUtils.nullToEmpty(video.video_logo).length() > 0){
            holder.player.getPlaceholderImage().setVisibility(View.VISIBLE);
            ImageCache.showPictureSized(null, holder.player.getPlaceholderImage(), video.video_logo, placeholderRes, 0, 0);
        }

        holder.titleView.setText(video.video_title);
        holder.noticeView.setText(video.video_notice);
        // An empty notice hides its view, and any other text shows it, so reused rows do not keep
        // an old visibility.
        holder.noticeView.setVisibility(video.video_notice.isEmpty() ? View.GONE : View.VISIBLE);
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
     * the current clip is not paused here; the size check keeps get inside the list.
     */
    @Override
    public void onViewDetachedFromWindow(LatestViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // 判断控件是否已经划出，如果已经划出则销毁播放器
        if (videos.size() > currentPosition && !holder.video.id.equals(((VideoBean) videos.get(currentPosition)).id)) {
            releasePlayer(holder);
        }
    }

    /**
     * Every recycled holder has its player paused, whatever row it held.
     */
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
            // The size difference is notified first: old 3 and new 8 report rows 3 to 7 inserted,
            // while old 8 and new 3 report rows 3 to 7 removed.
            if(count > newCount){
                notifyItemRangeRemoved(newCount, count - newCount);
            }else if(count < newCount){
                notifyItemRangeInserted(count, newCount - count);
            }

            // Both first items are taken before videos is cleared and list may be emptied.
            VideoBean oldBean = (VideoBean)videos.get(0);
            VideoBean bean = (VideoBean)list.get(0);
            videos.clear();
            videos.addAll(list);
            if(recycle){
                list.clear();
            }

            // For the same first clip, rows 1 onward are marked changed, and row 0 is rebound
            // through its cached holder instead of by notification; rebindHolder re-adds it to the
            // cleared cache.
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
                // For a different first clip, every player is paused and all rows from 0 are
                // marked changed.
                if(holderCache != null){
                    holderCache.clear();
                }

                releasePlayers();
                notifyItemRangeChanged(0, newCount);
            }
        }else{
            insertAt(list, recycle, 0);
        }
    }

    /**
     * Repeats the bind for a holder already on screen, except that the cover is reset only when
     * the video URL changed and a logo exists.
     */
    public void rebindHolder(LatestViewHolder holder, int position) {
        // 通过这个位置可以拿到页面的实体类
        VideoBean video = (VideoBean)videos.get(position);
        // 将数据和UI绑定
        holderCache.put(position, holder);
        VideoBean oldVideo = holder.video;
        holder.video = video;
        if(video.gfid > 0){
            holder.logoView.imageLoader.resource(video.gf_name).url(video.gf_icon).build();
            holder.clubNameView.setText(video.gf_name);
        }else{
            holder.logoView.imageLoader.url(video.club_logo).build();
            holder.clubNameView.setText(video.club_name);
        }

        holder.timeView.setText(video.state_time);
        if(oldVideo != null && !oldVideo.video_url.equals(video.video_url)
                && FormatUtils.nullToEmpty(video.video_logo).length() > 0){
            holder.player.getPlaceholderImage().setVisibility(View.VISIBLE);
            ImageCache.showPictureSized(null, holder.player.getPlaceholderImage(), video.video_logo, placeholderRes, 0, 0);
        }

        holder.titleView.setText(video.video_title);
        holder.noticeView.setText(video.video_notice);
        holder.noticeView.setVisibility(video.video_notice.isEmpty() ? View.GONE : View.VISIBLE);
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
     * Inner class, so each holder reads the adapter's activity, handler, messageWhat,
     * playerHeight, playlist and imageOptions; views are looked up and click targets wired once,
     * at creation.
     */
    public class LatestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 视频播放控件
        View rootView;
        View itemLayout;
        View playLayout;
        QmddPlayer player;
        LivePlayOverlay playerHelper;

        MyImageView logoView;
        TextView clubNameView;
        TextView timeView;
        TextView titleView;
        TextView noticeView;

        // 数据体
        public VideoBean video;

        public LatestViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            itemLayout = itemView.findViewById(R.id.video_clips_item);
            playLayout = itemLayout.findViewById(R.id.video_play_layout);
            player = (QmddPlayer) playLayout.findViewById(R.id.player_control_view);
            player.initWithOptions(0, playerHeight, true);
            player.setControllerShowTimeoutMs(0);
            player.setShowBuffering(1);
            playerHelper = new LivePlayOverlay(activity, player, playLayout, playlist);

            logoView = (MyImageView)itemLayout.findViewById(R.id.club_logo);
            clubNameView = (TextView)itemLayout.findViewById(R.id.club_name);
            timeView = (TextView)itemLayout.findViewById(R.id.news_time);
            titleView = (TextView)itemLayout.findViewById(R.id.news_title);
            noticeView = (TextView)itemLayout.findViewById(R.id.news_notice);
            itemView.findViewById(R.id.share_btn).setOnClickListener(this::onClick);
            itemView.findViewById(R.id.to_detail).setOnClickListener(this::onClick);
            // Each logo view gets its own loader, which the binds later give a URL.
            logoView.imageLoader = new ImageRequest(activity, imageOptions).
                    into(logoView);
            logoView.setOnClickListener(this::onClick);
            clubNameView.setOnClickListener(this::onClick);
        }

        /**
         * Share posts messageWhat with the bound clip; detail calls DetailRouter with "6".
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
                // The logo and the name lead to the same target: a positive gfid opens the intent
                // from UserInfoLauncher when one is built, and otherwise DetailRouter gets "9"
                // with the club's id, name and logo.
                case R.id.club_logo:
                case R.id.club_name:
                    if(video == null){
                        return;
                    }
                    if(video.gfid > 0){
                        Intent intent = UserInfoLauncher.buildUserInfoIntent(activity, video.gfid, 6, 0, false);
                        if(intent != null) activity.startActivity(intent);
                    }else{
                        DetailRouter.openDetail(activity, "9", video.club_id, video.club_name, video.club_logo);
                    }
                    break;
            }
        }
    }
}
