/*
 * Drives a full-screen pager over a live stream's pictures; items whose url ends in ".mp4" in any
 * case become video pages, and all others become zoomable image pages. Image pages are kept in
 * pageViews and video pages in videoViews, both keyed by position, and each page view's tag holds
 * its holder. A video is bound only on the current page: createVideoItem binds only when its
 * position is current, and setCurrentPosition pauses the old page through pauseItem, then binds
 * and restarts the new video, and only then moves currentPosition. Binding a video finds a local
 * file and then plays it, marks it disabled, or starts a download that is given the caller's
 * handler.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import java.util.ArrayList;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.image.TouchUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailTpBean;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.task2.DownloadThread;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

/**
 * 直播图片列表
 */
public class LiveTpViewPagerAdapter extends BasePagerAdapter<LiveDetailTpBean> {
    /**
     * Video pages by position; the base class's pageViews holds the image pages.
     */
    public SparseArray<View> videoViews = new SparseArray<>();
    ImageRequest2 imageOptions;
    Handler handler;// 操作主页面的handler
    View.OnLongClickListener longClickListener;

    public LiveTpViewPagerAdapter(Context context, String pagePath, int itemWidth, int itemHeight, View.OnLongClickListener longClickListener, Handler handler) {
        super(context, pagePath, itemWidth, itemHeight);
        this.handler = handler;
        // The same options serve full pictures and video thumbnails, and they share the base
        // class's cache key list.
        imageOptions = new ImageRequest2(0, 0)
                .setOriginal(true);
        imageOptions.cacheKeys = cacheKeys;
        this.longClickListener = longClickListener;
    }

    private void bindVideoItem(int position, VideoHolder videoHolder) {
        String videoUrl = items.get(position).url;
        // The download table's path wins; without one, a url lacking "http" is taken as a local
        // path, and any other url maps to a file named from the url under AppState.videoPath.
        String videoFilePath = DownloadVideoDb.getLocalFilePath(videoUrl);
        int size = 0;
        videoFilePath = FormatUtils.nullToEmpty(videoFilePath);
        if (videoFilePath.length() <= 0) {
            if (videoUrl.length() > 0) {
                if (videoUrl.indexOf("http") == -1) {
                    videoFilePath = videoUrl;
                }else{
                    videoFilePath = AppState.videoPath + MediaFileUtils.buildFileName(videoUrl);
                }
            }else{
                videoFilePath = "";
            }
        }
        // The tag keeps the resolved file path so isCurrentUrl can match a download to the page
        // showing it.
        videoHolder.progressLayout.setTag(videoFilePath);
        String coverFilePath = "";
        boolean isComplete = false;
        int index = videoFilePath.lastIndexOf(".");
        // A local cover named like the video with ".jpg" is used only when the video file has some
        // size on disk and its path has a dot, e.g. clip.mp4 gives clip.jpg.
        if (index != -1 && MediaFileUtils.getPathSize(videoFilePath) > 0) {
            coverFilePath = videoFilePath.substring(0, index) + ".jpg";
        }
        // The remote thumbnail swaps the url's extension for ".jpg" in the same way.
        String thumbUrl = videoUrl.substring(0, videoUrl.lastIndexOf(".")) + ".jpg";

        videoHolder.player.getPlaceholderImage().setVisibility(View.VISIBLE);
        videoHolder.thumbLoader.url(thumbUrl);
        // When a local cover exists the loader also gets that file, and the returned request is
        // stored back into the holder.
        if (coverFilePath.length() > 0) {
            videoHolder.thumbLoader = videoHolder.thumbLoader.file(coverFilePath);
        }
        videoHolder.thumbLoader.build();
        DownloadVideoBean videoBean;
        if (videoUrl.startsWith("http")) {
            videoBean = DownloadVideoDb.getDownloadVideoByUrl(videoUrl);
            if (videoBean != null) {
                videoFilePath = videoBean.getPath();
                // Percent downloaded, from bytes on disk over the recorded size; e.g. 3,000,000 of
                // 12,000,000 bytes gives 25.
                size = (int)(MediaFileUtils.getPathSize(videoFilePath) * 100.0 / videoBean.getSize());
                // Only state 2 counts as finished; state 3 is handled below as disabled.
                isComplete = videoBean.getState() == 2;
            }else{
                // A remote video with no download record is still playable when a file already
                // sits at the built path.
                if (MediaFileUtils.getPathSize(videoFilePath) > 0) {
                    isComplete = true;
                    size = 0;
                }
            }
        }else{
            // A non-http url is a local file and plays at once.
            videoBean = null;
            isComplete = true;
            size = 0;
        }
        // The progress ring is hidden for playable videos and otherwise shows the computed
        // percent.
        videoHolder.progressLayout.setVisibility(isComplete ? View.GONE : View.VISIBLE);
        videoHolder.downloadProgress.setProgress(size);
        if (isComplete) {
            // The last argument tells the player whether this page is current; when called from
            // setCurrentPosition it is false, because currentPosition moves afterwards.
            videoHolder.player.openUrl("", videoFilePath, currentPosition == position);
        }else{
            if (videoBean != null && videoBean.getState() == 3) {
                videoHolder.disabledView.setVisibility(View.VISIBLE);
            }else{
                // No second download starts for a url that is already downloading, and urls
                // without "http" are not downloaded.
                if (!DownloadThread.isDownloading(videoUrl) && videoUrl.indexOf("http") != -1) {
                    DownLoadVideoProgress progress = new DownLoadVideoProgress();
                    // The thread receives these views together with the caller's handler.
                    progress.progress_view = videoHolder.progressLayout;
                    progress.player_control_view = videoHolder.player;
                    progress.disavled = videoHolder.disabledView;
                    DownloadThread cart = new DownloadThread("", videoUrl, videoFilePath, handler, progress, 0);
                    cart.start();
                }
            }
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (position >= items.size()) {
            return;
        }
        // Nothing happens unless a view is registered for the position in either map.
        if ((pageViews.get(position) != null || videoViews.get(position) != null)) {
            String url = FormatUtils.nullToEmpty(items.get(position).url);
            // The page kind is judged from the url again, so a video page is torn down through
            // videoViews and an image page through pageViews.
            if (url.toLowerCase().endsWith(".mp4")) {
                // 视频
                if (videoViews.get(position) != null) {
                    Object obj = videoViews.get(position).getTag();
                    if (obj != null && obj instanceof VideoHolder) {
                        VideoHolder holder = ((VideoHolder) obj);
                        if (holder.player != null) {
                            // The player is paused and released before its view leaves the pager,
                            // so playback does not outlive the page.
                            holder.player.pausePlay();
                            holder.player.release();
                        }
                    }
                }
                ((ViewPager) container).removeView(videoViews.get(position));
                videoViews.remove(position);
            }else{
                if (pageViews.get(position) != null) {
                    ((ViewPager) container).removeView(pageViews.get(position));
                }
            }
            // Cleared for both kinds, since the position is no longer shown.
            pageViews.remove(position);
        }
    }

    @Override
    public View createItem(View convertView, int position) {
        String url = items.get(position).url;
        // The check ignores case, e.g. "A.MP4" also counts as video.
        if (url.toLowerCase().endsWith(".mp4")) {
            return createVideoItem(convertView, position);
        }
        return createImageItem(convertView, position);
    }

    @Override
    public void release() {
        // The current video is paused before the base release, and all players are released after
        // it.
        pauseCurrentVideo();
        super.release();
        releaseAllPlayers();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // No view is recycled here; each page is built new and added to the pager, and the view
        // itself is returned as the page key.
        View item = createItem(null, position);
        ((ViewPager) container).addView(item);
        return item;
    }

    /**
     * 是否操作当前url
     * @param url
     * @return
     */
    public boolean isCurrentUrl(String url) {
        boolean result = false;
        VideoHolder holder;
        // Only a video page at currentPosition can match; image pages and absent views give false.
        if (videoViews.get(currentPosition) != null) {
            holder = (VideoHolder) videoViews.get(currentPosition).getTag();
            // The url argument is compared with the file path that bindVideoItem stored on
            // progressLayout, not with the remote url.
            if (holder.progressLayout.getTag() != null && url.equals(holder.progressLayout.getTag().toString())) {
                result = true;
            }
        }
        return result;
    }

    /** Appends pictures that arrived later (the next page or a push). */
    public void addItems(ArrayList<LiveDetailTpBean> list) {
        insertItems(list, true, items.size());
    }

    /** Adds one picture, first when the list runs newest first, else last. */
    public void addItem(LiveDetailTpBean bean, boolean atFront) {
        // contains relies on the bean's equals, so an equal bean is not added twice.
        if (items.contains(bean)) return;
        items.add(atFront ? 0 : items.size(), bean);
        notifyDataSetChanged();
    }

    public void insertItems(ArrayList<LiveDetailTpBean> list, boolean notify, int index) {
        if (list == null) return;
        // The index is clamped to the list size, e.g. index 10 with 4 items appends at 4.
        items.addAll(Math.min(index, items.size()), list);
        if (notify) notifyDataSetChanged();
    }

    public void removeItem(LiveDetailTpBean bean) {
        if (items.remove(bean)) notifyDataSetChanged();
    }

    /**
     * 暂停当前正在播放的视频
     */
    public void pauseCurrentVideo() {
        // A current position past the end of items does nothing.
        if (currentPosition >= items.size()) {
            return;
        }
        String url = items.get(currentPosition).url;
        if (url.toLowerCase().endsWith(".mp4")) {
            pauseItem();
        }
    }

    /**
     * 清除所有播放器
     */
    public void releaseAllPlayers() {
        View view;
        VideoHolder holder;
        int size = videoViews.size();
        for (int i = 0; i < size; i++) {
            view = videoViews.valueAt(i);
            Object tag = view.getTag();
            // 释放播放器
            if (tag instanceof VideoHolder) {
                holder = (VideoHolder) tag;
                if (holder.player != null) {
                    holder.player.pausePlay();
                    holder.player.release();
                }
            }
        }
        // After this no video pages are registered, so later pause or bind calls skip videos until
        // pages are created again.
        videoViews.clear();
    }

    public void setCurrentPosition(int position) {
        // An empty list or the same position changes nothing, so selecting the current page again
        // does not restart its video.
        if (items.size() == 0 || currentPosition == position) {
            return;
        }
        // Runs while currentPosition still points at the old page, so that page is the one paused.
        pauseItem();
        // A new image page needs no work here; a video page is rebound, since createVideoItem
        // bound it only if it was current at that time.
        if (pageViews.get(position) == null) {
            if (videoViews.get(position) != null) {
                VideoHolder holder = (VideoHolder)videoViews.get(position).getTag();
                if (holder != null && holder.videoContainer != null) {
                    bindVideoItem(position,holder);
                    if (holder.player != null) {
                        // seekTo(0L) and then resumePlay(true) restart the video from its start
                        // each time the page becomes current.
                        holder.player.seekTo(0L);
                        holder.player.resumePlay(true);
                    }
                }
            }
        }
        currentPosition = position;
    }

    public void pauseItem() {
        ImageHolder holder;
        VideoHolder vh;
        if (pageViews.get(currentPosition) != null) {
            // Leaving an image page resets its zoom, so the picture shows whole when the page is
            // visited again.
            holder = (ImageHolder) pageViews.get(currentPosition).getTag();
            holder.picView.resetZoom();
        }else{
            if (videoViews.get(currentPosition) != null) {
                // The url is checked again before the tag is cast to a video holder.
                String url = items.get(currentPosition).url;
                if (url.toLowerCase().endsWith(".mp4")) {
                    vh = (VideoHolder) videoViews.get(currentPosition).getTag();
                    if (vh != null && vh.player != null) {
                        vh.player.pausePlay();
                    }
                }
            }
        }
    }

    /**
     * 创建图片view
     *
     * @param item
     * @param position
     * @return
     */
    public View createImageItem(View item, int position) {
        ImageHolder holder;
        if (item == null) {
            item = inflater.inflate(R.layout.xq_pic_show_item, null);
            holder = new ImageHolder();
            holder.progress = item.findViewById(R.id.progress);
            holder.picView = (ShowImageViewPager) item.findViewById(R.id.xq_pic_img);
            holder.picView.loader = new ImageRequest(context, imageOptions).into(holder.picView);
            holder.progress.setVisibility(View.VISIBLE);
            holder.picView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            holder.picView.setViewSize(itemWidth, itemHeight, 0);
            item.setTag(holder);
        }else{
            holder = (ImageHolder) item.getTag();
        }
        // Registering the view here lets pauseItem and destroyItem find it by position.
        pageViews.put(position, item);
        String url = FormatUtils.nullToEmpty(items.get(position).url);
        // The progress view is given as the placeholder while the picture loads.
        holder.picView.loader.url(url).placeholderView(holder.progress).build();
        holder.picView.setonClickListener(new TouchUtils.OnImageClickListener() {

            @Override
            public boolean onClick(View v) {
                // A tap on the picture sends message 1 to the caller's handler and returns false.
                handler.sendEmptyMessage(1);
                return false;
            }
        });
        holder.picView.setonLongClickListener(new TouchUtils.OnImageLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Long presses go to the caller's listener, and its result is returned.
                return longClickListener.onLongClick(v);
            }
        });

        return item;
    }

    /**
     * 创建视频view
     *
     * @param item
     * @param position
     * @return
     */
    public View createVideoItem(View item, int position) {
        VideoHolder holder;
        if (item == null) {
            item = inflater.inflate(R.layout.video_play_view, null);
            holder = new VideoHolder();
            holder.videoContainer = (FrameLayout) item.findViewById(R.id.video_play_view);
            holder.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            holder.disabledView = (TextView) item.findViewById(com.haibin.calendarview.R.id.disabled);
            holder.disabledView.setVisibility(View.GONE);
            // 操作进度
            holder.progressLayout = (LinearLayout) item.findViewById(R.id.progress);
            holder.downloadProgress = (CirclePgBar) item.findViewById(R.id.download_progress);
            holder.progressLayout.setVisibility(View.VISIBLE);
            // 播放界面
            holder.player = (QmddPlayer) item.findViewById(R.id.player_control_view);
            holder.player.setShowBuffering(1);
            holder.player.initWithMode(0);
            // 控制显示与隐藏
            holder.player.hideViews(true, true);
            holder.player.setLongClickListener(longClickListener);
            // The thumbnail loader draws into the player's placeholder image, which bindVideoItem
            // makes visible before loading.
            holder.thumbLoader = new ImageRequest(context, imageOptions).into(holder.player.getPlaceholderImage());
            item.setTag(holder);
        }else{
            holder = (VideoHolder) item.getTag();
        }
        // Registered before any binding so that setCurrentPosition can later find and bind this
        // page.
        videoViews.put(position, item);
        // Pages other than the current one stay unbound until they become current.
        if (currentPosition == position) {
            bindVideoItem(position, holder);
        }
        return item;
    }

    public class ImageHolder {
        public View progress;
        public ShowImageViewPager picView;
    }

    public class VideoHolder {
        public FrameLayout videoContainer;
        public QmddPlayer player;
        public LinearLayout progressLayout;
        public CirclePgBar downloadProgress;
        public TextView disabledView;
        /**
         * Replaced by the request returned from file() when a local cover is used.
         */
        public ImageRequest thumbLoader;
    }
}
