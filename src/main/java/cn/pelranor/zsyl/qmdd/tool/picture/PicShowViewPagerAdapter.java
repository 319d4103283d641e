/*
 * Shows a list of URLs or paths as pager pages, rendering items whose lowercased name ends in
 * ".mp4" as video pages and all others as zoomable images. instantiateItem always inflates a fresh
 * page through createItem, which records the root view in pageViews for images or in videoViews
 * for videos, keyed by position. destroyItem, stopCurrentItem, setCurrentPosition and
 * isShowingPath find pages through those two maps, and each root view carries its holder as its
 * tag. A video page gets its data bound only while it is the current position, either on creation
 * or when setCurrentPosition switches to it, so neighbouring pages don't start loading or
 * downloading early.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.task2.DownloadThread;
import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.image.TouchUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.chat.adapter.ChatPicShowViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

/**
 * 图片展示
 */

public class PicShowViewPagerAdapter extends BasePagerAdapter<String> {

    /**
     * Forwarded unchanged from both image long presses and the video player, so the caller handles
     * long presses the same way on either page type.
     */
    View.OnLongClickListener longClickListener;
    /**
     * Receives message 1 on a single tap of an image, and is handed to each DownloadThread started
     * by bindItem.
     */
    Handler handler; // 消息handler
    int startIndex; // 起始图片序号
    int screenHeight; // 屏幕高度
    /**
     * One shared set of load options, built on the base class's cacheKeys and used by every image
     * and video-cover loader this adapter creates.
     */
    ImageRequest2 imageOptions; // 图片加载参数
    /**
     * Root views of video pages keyed by pager position, each tagged with its VideoViewHolder;
     * entries are removed one at a time in destroyItem and all at once in releaseVideoPlayers.
     */
    public SparseArray videoViews = new SparseArray<>(); // 视频控件

    public PicShowViewPagerAdapter(Context context, int startIndex, String pic_url, int width, int height, View.OnLongClickListener longClickListener, Handler handler) {
        super(context, pic_url, width, height);
        this.handler = handler;
        this.startIndex = startIndex;
        this.screenHeight = AppState.screenHeight;
        imageOptions = new ImageRequest2(0, 0).setCacheKeys(cacheKeys);
        this.longClickListener = longClickListener;
    }

    @Override
    public View createItem(View layout, final int index) {
        String url = items.get(index);
        // The page type depends only on the lowercased suffix, so "CLIP.MP4" is also shown as a
        // video.
        String fileName = url.toLowerCase();
        if (fileName.endsWith(".mp4")) {
            return createVideoView(layout, index);
        }
        return createImageView(layout, index);
    }

    @Override
    public void destroyItem(View container, int position, Object object) { // 销毁指定页面
        // Nothing to do for a position past the end of items or for one whose view is no longer
        // recorded, for example after releaseVideoPlayers cleared videoViews.
        if (position >= items.size() || (pageViews.get(position) == null && videoViews.get(position) == null))
            return;
        String fileName = items.get(position);
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".mp4")) {
            // Only video pages own a player, and it is released here as its page leaves the pager.
            if (videoViews.get(position) != null) {
                Object tag = ((View)videoViews.get(position)).getTag();
                if (tag instanceof VideoViewHolder) {
                    QmddPlayer player = ((VideoViewHolder) tag).player;
                    if(player != null){
                        player.release();
                    }
                }
            }
            ((ViewPager) container).removeView((View) videoViews.get(position));
        } else {
            if (pageViews.get(position) != null) {
                ((ViewPager) container).removeView((View) pageViews.get(position));
            }
        }
        // Both the image and the video entry for this position are dropped here.
        pageViews.remove(position);
        videoViews.remove(position);
    }

    @Override
    public void release() {
        // The order matters: pausing looks up the current page in videoViews, which
        // releaseVideoPlayers empties, so after the clear the current video could no longer be
        // found.
        pauseIfVideo();
        super.release();
        releaseVideoPlayers();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Passing null means no view is reused: each instantiation builds a new holder and, for
        // videos, sets up a new player.
        View view = this.createItem(null, position);
        ((ViewPager) container).addView(view);
        return view;
    }

    public boolean isShowingPath(String path) {
        // Only a video page at the current position can match; image pages and unrecorded
        // positions answer false.
        if (videoViews.get(currentPosition) == null) {
            return false;
        }
        View curHolder = (View) videoViews.get(currentPosition);
        VideoViewHolder holder = (VideoViewHolder) curHolder.getTag();
        // The tag is the local file path stored by bindItem, so this checks whether the given path
        // is the file behind the visible video page.
        if (holder.progressLayout.getTag() != null && path.equals(holder.progressLayout.getTag().toString()) == true) {
            return true;
        }
        return false;
    }

    public void pauseIfVideo() {
        // Guards against a currentPosition beyond the item list, for example when items is empty.
        if (currentPosition >= items.size()) {
            return;
        }
        String fileName = items.get(currentPosition);
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".mp4")) {
            stopCurrentItem();
        }
    }

    public void releaseVideoPlayers() {
        VideoViewHolder holder;
        int size = videoViews.size();
        // Every recorded video page is paused and released, then the map is emptied, leaving
        // destroyItem nothing to release for those positions later.
        for (int i = 0; i < size; i++) {
            View curHolder = (View) videoViews.valueAt(i);
            Object tag = curHolder.getTag();
            if (tag instanceof VideoViewHolder) {
                holder = (VideoViewHolder) tag;
                if (holder.player != null) {
                    holder.player.pausePlay();
                    holder.player.release();
                }
            }
        }
        videoViews.clear();
    }

    public void setCurrentPosition(int pos) {
        // Selecting the page that is already current does nothing, so its video is not rewound.
        if(currentPosition == pos){
            return;
        }
        // Runs before currentPosition changes, so it pauses or resets the page being left.
        stopCurrentItem();
        // 切换到视频页时重新绑定数据，并回到开头
        if (pageViews.get(pos) == null && videoViews.get(pos) != null) {
            View curHolder = (View) videoViews.get(pos);
            VideoViewHolder holder = (VideoViewHolder) curHolder.getTag();
            if (holder != null && holder.player != null) {
                // bindItem still sees the old currentPosition, so the flag it passes to openUrl is
                // false here; playback starts from the seekTo and resumePlay calls below instead.
                bindItem(pos, holder);
                QmddPlayer player = holder.player;
                if(player != null){
                    player.seekTo(0L);
                    holder.player.resumePlay(true);
                }
            }
        }


        // Updated last so every step above acts on the old page first.
        currentPosition = pos;
    }

    // 暂停当前视频
    public void stopCurrentItem() {
        // Leaving an image page resets its zoom, so the image is unzoomed when the user returns.
        if (pageViews.get(currentPosition) != null) {
            String fileName = items.get(currentPosition);
            ImageViewHolder holder = (ImageViewHolder)((View) pageViews.get(currentPosition)).getTag();
            holder.imageView.resetZoom();
        } else if (videoViews.get(currentPosition) != null) {
            String fileName = items.get(currentPosition);
            fileName = fileName.toLowerCase();
            // Repeats createItem's suffix rule, so only pages created as videos get paused.
            if (fileName.endsWith(".mp4")) {
                View curHolder = (View) videoViews.get(currentPosition);
                VideoViewHolder holder = (VideoViewHolder) curHolder.getTag();
                if (holder != null) {
                    QmddPlayer player = holder.player;
                    if (player != null) {
                        player.pausePlay();
                    }
                }
            }
        }

    }

    // 创建图片展示
    public View createImageView(View layout, final int index) {
        View result;
        // A null layout means building a new page and holder; otherwise the given view and its
        // tagged holder are reused.
        if (layout == null) {
            result = inflater.inflate(R.layout.xq_pic_show_item, null);
            ImageViewHolder holder = new ImageViewHolder();
            holder.progressView = result.findViewById(R.id.progress);
            holder.imageView = (ShowImageViewPager) result.findViewById(R.id.xq_pic_img);
            // The loader is bound to this image view once and kept on it, so each later load only
            // sets the URL.
            holder.imageView.loader = new ImageRequest(context, imageOptions).into(holder.imageView);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            holder.imageView.setViewSize(itemWidth, itemHeight, 0);
            result.setTag(holder);
        } else {
            result = layout;
        }
        // Registered before loading so stopCurrentItem and destroyItem can find the page.
        pageViews.put(index, result);
        ImageViewHolder holder = (ImageViewHolder) result.getTag();

        // A null entry loads as an empty URL.
        String url = FormatUtils.nullToEmpty(items.get(index));
        holder.imageView.loader.url(url).placeholderView(holder.progressView).build();
        // 设置图片单击事件
        holder.imageView.setonClickListener(new TouchUtils.OnImageClickListener() {
            @Override
            public boolean onClick(View v) {
                // A single tap only posts message 1; the receiving handler decides what a tap
                // does.
                handler.sendEmptyMessage(1);
                return false;
            }
        });
        // 设置长按事件
        holder.imageView.setonLongClickListener(new TouchUtils.OnImageLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener.onLongClick(v);
            }
        });
        return result;
    }

    // 创建视频展示
    public View createVideoView(View layout, final int curIndex) {
        View result;
        VideoViewHolder holder;
        if (layout == null) {
            result = inflater.inflate(R.layout.video_play_view, null);
            holder = new VideoViewHolder();
            holder.container = (FrameLayout) result.findViewById(R.id.video_play_view);
            // 设置视频区域大小
            holder.container.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            holder.disabledText = (TextView) result.findViewById(com.haibin.calendarview.R.id.disabled);
            holder.disabledText.setVisibility(View.GONE);
            holder.progressLayout = (LinearLayout) result.findViewById(R.id.progress);
            holder.downloadBar = (CirclePgBar) result.findViewById(R.id.download_progress);
            // The progress overlay stays visible until bindItem decides whether the file is
            // already available.
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.player = (QmddPlayer) result.findViewById(R.id.player_control_view);
            holder.player.setShowBuffering(1);
            holder.player.initWithMode(0);
            holder.player.hideViews(true, true);
            // 设置长按事件
            holder.player.setLongClickListener(longClickListener);
            // The cover loader draws into the player's placeholder image and is reused by bindItem
            // on each bind.
            holder.imageLoader = new ImageRequest(context, imageOptions).into(holder.player.getPlaceholderImage());
            result.setTag(holder);
        } else {
            result = layout;
            holder = (VideoViewHolder) result.getTag();
        }

        videoViews.put(curIndex, result); // 保存视图
        // Only the current page is bound on creation; other pages wait for setCurrentPosition.
        if (currentPosition == curIndex) {
            bindItem(curIndex, holder);
        }
        return result;
    }

    // 绑定视图数据
    private void bindItem(final int curIndex, VideoViewHolder holder) {
        // Chooses between playing a ready file, showing the disabled notice and starting a
        // download, after setting the cover image; it runs on page creation and on every switch to
        // a video page.
        String url = items.get(curIndex);

        // The download database path comes first. Without it, a url lacking "http" is used as a
        // local path, and an http url maps to a file under AppState.videoPath. An empty url gives
        // "".
        String localpath = DownloadVideoDb.getLocalFilePath(url);
        if (FormatUtils.nullToEmpty(localpath).length() <= 0) {
            localpath = url.length() > 0 ? (url.indexOf("http") == -1 ? url : AppState.videoPath + MediaFileUtils.buildFileName(url)) : "";
        }
        // Stored on the progress layout so isShowingPath can compare against it later.
        holder.progressLayout.setTag(localpath);
        // 获取预览封面
        String previewPath = "";
        // A cover beside a non-empty local file uses that file's name with ".jpg", so
        // "videos/clip.mp4" gives "videos/clip.jpg".
        int pos = localpath.lastIndexOf(".");
        if(pos != -1 && MediaFileUtils.getPathSize(localpath) > 0){
            previewPath = localpath.substring(0,pos) + ".jpg";
        }
        // 网络加载预览封面
        String httpPreviw = url.substring(0, url.lastIndexOf(".")) + ".jpg";
        // 先显示占位图
        holder.player.getPlaceholderImage().setVisibility(View.VISIBLE);
        holder.imageLoader.url(httpPreviw);
        // 有本地预览封面时改用本地文件
        if(previewPath.length()>0){
            holder.imageLoader = holder.imageLoader.file(previewPath);
        }
        holder.imageLoader.build();

        boolean ok = false;
        DownloadVideoBean bean = null;
        int p = 0;
        // For an http URL with a download record, the record's path replaces localpath and only
        // state 2 counts as ready; with no record, any non-empty file at localpath counts; a
        // non-http item is always treated as ready.
        if (url.startsWith("http")) {
            bean = DownloadVideoDb.getDownloadVideoByUrl(url);
            if (bean != null) {
                localpath = bean.getPath();
                // Progress is the local file size as a percentage of the recorded size: 5,000,000
                // of 20,000,000 bytes gives 25.
                p = (int) ((MediaFileUtils.getPathSize(localpath) * 100.0) / bean.getSize());

                if (bean.getState() == 2) {
                    ok = true;
                }
            } else if (MediaFileUtils.getPathSize(localpath) > 0) {
                ok = true;
            }
        } else {
            ok = true;
        }
        // The progress overlay is hidden only when the file is ready, and p stays 0 for items with
        // no download record.
        holder.progressLayout.setVisibility(ok ? View.GONE : View.VISIBLE);
        holder.downloadBar.setProgress(p);

        if (ok) {
            // The flag is true only when this page is already the current one.
            holder.player.openUrl("", localpath, currentPosition == curIndex);
        } else {
            // 显示失效信息
            if (bean != null && bean.getState() == 3) {
                holder.disabledText.setVisibility(View.VISIBLE);
                return;
            }
            // A download starts only when none is running for this URL; it is given the progress
            // layout, the player and the notice view, and its messages go to handler.
            if (DownloadThread.isDownloading(url) == false && url.indexOf("http") != -1) {
                DownLoadVideoProgress p2 = new DownLoadVideoProgress();
                p2.progress_view = holder.progressLayout;
                p2.player_control_view = holder.player;
                p2.disavled = holder.disabledText;
                new DownloadThread("", url, localpath, handler, p2, 0).start();
            }
        }
    }

    /**
     * Tag of an image page's root view, holding the zoomable image and its loading placeholder.
     */
    public class ImageViewHolder {
        public View progressView;
        public ShowImageViewPager imageView;
    }

    /**
     * Tag of a video page's root view; imageLoader is replaced with the loader returned by file()
     * when a local cover is used.
     */
    public class VideoViewHolder {
        public FrameLayout container;
        public QmddPlayer player;
        public LinearLayout progressLayout;
        public CirclePgBar downloadBar;
        public TextView disabledText;
        public ImageRequest imageLoader;
    }
}
