/*
 * Pages through a list of media paths, building an image page or a video page for each entry
 * depending on whether the path ends in .mp4, ignoring case. Image pages are kept in pageViews and
 * video pages in videoViews, both keyed by position. instantiateItem builds and attaches a page,
 * destroyItem detaches it and releases its player, and release frees every player before the
 * superclass cleanup. setCurrentPosition pauses the old page through stopCurrentItem and rewinds
 * and pauses a new video before moving currentPosition. A video page plays a local file once it is
 * ready; otherwise it starts a DownloadThread that reports through the shared handler.
 */
package cn.pelranor.zsyl.qmdd.xq.adapter;

import cn.pelranor.zsyl.qmdd.chat.adapter.PicPageHolder;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.image.TouchUtils;
import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import app.task2.DownloadThread;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import app.text.FormatUtils;

import com.google.android.exoplayer2.ui.PlayerView;

public class XqShowViewPagerAdapter extends BasePagerAdapter<String> {
    /**
     * Video pages by position, kept apart from pageViews so that destroyItem, release and
     * stopCurrentItem can reach each page's player through its tag.
     */
    public SparseArray<View> videoViews = new SparseArray<>();
    int index;
    Handler handler;
    ImageRequest2 imageLoader;
    int displayMode;
    View.OnLongClickListener longClickListener;
    /**
     * position is kept as the starting index. The handler gets message 1 on an image tap and is
     * also handed to each download thread. The image loader is given the same cacheKeys object as
     * the base class.
     */
    public XqShowViewPagerAdapter(Context context, int position, String path, int width, int height, View.OnLongClickListener l, Handler handler){
        super(context, path,width,height);
        this.handler = handler;
        index = position;
        displayMode = AppState.DEFAULT_DISPLAY_MODE;
        imageLoader = new ImageRequest2(width,0).setOriginal(false);
        imageLoader.cacheKeys = cacheKeys;
        this.longClickListener = l;
    }

    @Override
    public void destroyItem(View container, int position, Object info) {
        // Returns early for a position past the list or one with no page in either map, so
        // destroying a page twice or after the list shrinks does nothing.
        if(position >= items.size() || (pageViews.get(position) == null && videoViews.get(position) ==null)) { return; }
        if(items.get(position).toLowerCase().endsWith(".mp4")){
            if (videoViews.get(position) != null) {
                Object objTag = videoViews.get(position).getTag();
                // The instanceof check skips a video view whose tag is not a VideoHolder, so only
                // real players are released.
                if(objTag instanceof VideoHolder){
                    VideoHolder vhi = (VideoHolder) objTag;
                    if(vhi.controlView!=null){
                        vhi.controlView.release();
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
        // Runs for both kinds of entry, so no image page stays mapped to a position that has been
        // destroyed.
        pageViews.remove(position);
    }

    @Override
    public void release() {
        // Only the players are released in this loop; the video views are not removed here.
        for(int i = 0; i < videoViews.size(); i++){
            View view = videoViews.valueAt(i);
            Object objTag = view.getTag();
            if(objTag instanceof VideoHolder){
                VideoHolder vhi = (VideoHolder) objTag;
                if(vhi.controlView!=null){
                    vhi.controlView.release();
                }
            }
        }
        super.release();
    }

    @Override
    public void stopCurrentItem(){
        // An image page is checked first. Its zoom is reset so the picture shows unzoomed when the
        // user returns to it.
        if(pageViews.get(currentPosition) != null){
            String path = items.get(currentPosition);
            PicPageHolder ph = (PicPageHolder)pageViews.get(currentPosition).getTag();
            ph.imageView.resetZoom();
        }else if(videoViews.get(currentPosition) != null && items.get(currentPosition).toLowerCase().endsWith(".mp4")){
            VideoHolder vhi = (VideoHolder) videoViews.get(currentPosition).getTag();
            if(vhi!= null && vhi.controlView!=null){
                vhi.controlView.pausePlay();
            }
        }
    }

    @Override
    public void setCurrentPosition(int position){
        // A call for the current position is ignored, so re-selecting a page does not rewind its
        // video. If the target has no page in either map, currentPosition stays unchanged.
        if(currentPosition == position) return;
        stopCurrentItem();
        if(pageViews.get(position) != null) {
            currentPosition = position;
        }else if(videoViews.get(position) != null){
            VideoHolder vhi = (VideoHolder) videoViews.get(position).getTag();
            if(vhi!= null && vhi.controlView!=null){
                // Seeking to 0 and then pausing leaves the newly shown video at its start until
                // the user plays it.
                vhi.controlView.seekTo(0L);
                vhi.controlView.pausePlay();
            }
            currentPosition = position;
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Passes null; createItem ignores that argument and instead looks up any cached page for
        // the position in the matching map.
        View itemView = createItem(null,position);
        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public View createItem(View view, int position) {
        if(items.get(position).toLowerCase().endsWith(".mp4")){
            return createVideoItem(videoViews.get(position),position);
        }else{
            return createImageItem(pageViews.get(position),position);
        }
    }

    public View createImageItem(View view,int position){
        PicPageHolder ph;
        // A page already cached for this position is reused along with its holder. Otherwise the
        // layout is inflated, the image view is sized to itemWidth by itemHeight, and the progress
        // view is shown.
        if(view==null){
            view = inflater.inflate(R.layout.xq_pic_show_item, null);
            ph =new PicPageHolder();
            ph.progressView = (LinearLayout)view.findViewById(R.id.progress);
            ph.imageView = (ShowImageViewPager)view.findViewById(R.id.xq_pic_img);
            ph.progressView.setVisibility(View.VISIBLE);

            ph.imageView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemHeight));
            ph.imageView.setViewSize(itemWidth,itemHeight,0);
            view.setTag(ph);
        }else{
            ph = (PicPageHolder) view.getTag();
        }
        pageViews.put(position, view);

        String path = FormatUtils.nullToEmpty(items.get(position));
        ImageRequest imgloader = new ImageRequest(context, imageLoader).into(ph.imageView).url(path).placeholderView(ph.progressView);
        imgloader.build();
        ph.imageView.setonClickListener(new TouchUtils.OnImageClickListener() {
            @Override
            public boolean onClick(View v) {
                handler.sendEmptyMessage(1);
                return false;
            }
        });
        ph.imageView.setonLongClickListener(new TouchUtils.OnImageLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener.onLongClick(v);
            }
        });
        return view;
    }

    public void pauseCurrentVideo(){
        // Guards against a currentPosition left past the end after the list shrank. Only a video
        // entry is stopped, so an image page keeps its zoom.
        if(currentPosition >= items.size()) return;
        if(items.get(currentPosition).toLowerCase().endsWith(".mp4")){
            stopCurrentItem();
        }
    }

    public View createVideoItem(View view, int position){
        VideoHolder vhi;
        // A new video page hides the top bar and fullscreen button and hands the long-click
        // listener to the player, so a long press on video acts like one on an image.
        if(view == null){
            view = inflater.inflate(R.layout.video_play_view,null);
            vhi = new VideoHolder();
            vhi.container = (FrameLayout)view.findViewById(R.id.video_play_view);
            vhi.container.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemHeight));
            vhi.progressView = (LinearLayout)view.findViewById(R.id.progress);
            vhi.downloadProgress = (CirclePgBar)view.findViewById(R.id.download_progress);
            vhi.progressView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_top).setVisibility(View.GONE);
            view.findViewById(R.id.iv_fullscreen).setVisibility(View.GONE);
            vhi.playerView = view.findViewById(R.id.player);
            vhi.playerView.setShowBuffering(1);
            vhi.controlView = view.findViewById(R.id.player_control_view);
            vhi.controlView.initWithMode(0);
            vhi.controlView.setLongClickListener(longClickListener);
            view.setTag(vhi);
        }else{
            vhi = (VideoHolder) view.getTag();
        }
        videoViews.put(position, view);

        String path = items.get(position);
        String localPath = "";
        // The local path is chosen in this order: a path stored in DownloadVideoDb for this URL;
        // else the entry itself when it has no "http"; else the video cache path plus the URL's
        // file name. An empty entry leaves it empty.
        String fName = DownloadVideoDb.getLocalPathByUrl(path);
        boolean isShow = true;
        if(FormatUtils.nullToEmpty(fName).length() > 0) {
            localPath = fName;
        }else if(path.length() > 0 ) {
            if(path.indexOf("http") == -1) {
                localPath = path;
            }else{
                localPath = AppState.videoCachePath + MediaFileUtils.getFileName(path);
            }
        }
        vhi.progressView.setTag(localPath);

        fName = "";
        // The local cover is the local path with its extension changed: a local path ending
        // clip.mp4 gives one ending clip.jpg. It is used only when isValidPath accepts the local
        // path.
        int pos = localPath.lastIndexOf(".");
        if(pos != -1 && MediaFileUtils.isValidPath(localPath)) {
            fName = localPath.substring(0, pos) + ".jpg";
        }
        // The remote cover is built the same way from the original entry, so an entry ending
        // /clip.mp4 gives a cover URL ending /clip.jpg; the local cover file, when found, is also
        // handed to the loader.
        String coverUrl = path.substring(0,path.lastIndexOf(".")) + ".jpg";
        vhi.controlView.getPlaceholderImage().setVisibility(View.VISIBLE);
        ImageRequest imgloader = new ImageRequest(context,imageLoader).into(vhi.controlView.getPlaceholderImage()).url(coverUrl);
        if(fName.length() > 0)
            imgloader.file(fName);
        imgloader.build();

        int progress = 0;
        // For remote entries, a download record overrides the local path and gives progress as a
        // percentage of the recorded size: 3 MB on disk out of 12 MB gives 25. The page counts as
        // ready only when the record's state is 2. With no record, it is ready when the cached
        // file passes isValidPath.
        if(path.startsWith("http")) {
            DownloadVideoBean bean = DownloadVideoDb.getDownloadVideoByUrl(path);
            if(bean != null){
                localPath = bean.getPath();
                progress = (int)(MediaFileUtils.getPathSize(localPath) * 100d / bean.getSize());
                isShow = bean.getState() == 2;
            }else{
                isShow = MediaFileUtils.isValidPath(localPath);
            }
        }
        // A ready video hides the progress overlay and opens the local file directly; otherwise
        // the overlay and ring stay visible to show the download progress.
        vhi.progressView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        vhi.downloadProgress.setProgress(progress);
        if(isShow){
            vhi.controlView.openUrl("",localPath,false);
        }else if(!DownloadThread.isDownloading(path) && path.indexOf("http") != -1) {
                DownLoadVideoProgress progress_save = new DownLoadVideoProgress();
                progress_save.progress_view = vhi.progressView;
                progress_save.player_control_view = vhi.controlView;

                // the thread registers itself by url in its constructor
                final DownloadThread vdt = new DownloadThread("", path, localPath, handler, progress_save,0);
                vdt.start();
        }
        return view;
    }

    /**
     * Views of one video page, stored as the page's tag so that destroyItem, release,
     * stopCurrentItem and setCurrentPosition can reach its player.
     */
    public class VideoHolder{
        public FrameLayout container;
        public PlayerView playerView;
        public QmddPlayer controlView;
        public LinearLayout progressView;
        public CirclePgBar downloadProgress;

    }
}
