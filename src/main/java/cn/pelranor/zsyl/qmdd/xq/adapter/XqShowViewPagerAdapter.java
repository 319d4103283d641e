package cn.pelranor.zsyl.qmdd.xq.adapter;

import cn.pelranor.zsyl.qmdd.chat.adapter.PicPageHolder;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.image.ImageViewAttacher;
import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.common.download.VideoDownloadTask;
import app.imageload.ImageLoader;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.view.TCVodControllerBase;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import cn.pelranor.zsyl.qmdd.util.StringUtil;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * A path ending in ".mp4" (any case) becomes a video page; every other path becomes an image page.
 */
public class XqShowViewPagerAdapter extends BasePagerAdapter<String> {
    public SparseArray<View> videoViews = new SparseArray<>();
    int index;
    Handler handler;
    ImageRequest2 imageLoader;
    int displayMode;
    View.OnLongClickListener longClickListener;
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
        if(position > items.size() || pageViews.get(position) == null || videoViews.get(position) ==null) { return; }
        if(items.get(position).toLowerCase().endsWith(".mp4")){
            if (videoViews.get(position) != null) {
                Object objTag = videoViews.get(position).getTag();
                if(objTag instanceof VideoHolder){
                    VideoHolder vhi = (VideoHolder) objTag;
                    if(vhi.controlView!=null){
                        // The player is released before its view leaves the pager, so playback
                        // does not outlive the page.
                        vhi.controlView.release();
                    }
                }
            }
            ((ViewPager) container).removeView(videoViews.get(position));
        }else{
            if (pageViews.get(position) != null) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }
        }
        pageViews.remove(position);
    }

    @Override
    public void release() {
        // All cached video players are released before the base class cleans up.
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
        // The image check comes first; an image page has its view reset, and a video page is only
        // paused.
        if(pageViews.get(currentPosition) != null){
            String path = items.get(currentPosition);
            PicPageHolder ph = (PicPageHolder)pageViews.get(currentPosition).getTag();
            ph.imageView.reset();
        }else if(videoViews.get(currentPosition) != null && items.get(currentPosition).toLowerCase().endsWith(".mp4")){
            VideoHolder vhi = (VideoHolder) videoViews.get(currentPosition).getTag();
            if(vhi!= null && vhi.controlView!=null){
                vhi.controlView.pause();
            }
        }
    }

    @Override
    public void setCurrentPosition(int position){
        // Reselecting the same page is a no-op, so it is not stopped.
        if(currentPosition == position) return;
        stopCurrentItem();
        if(pageViews.get(position) != null) {
            currentPosition = position;
        }else if(videoViews.get(position) != null){
            VideoHolder vhi = (VideoHolder) videoViews.get(position).getTag();
            if(vhi!= null && vhi.controlView!=null){
                // A newly selected video is rewound and held paused, so it does not start on its
                // own.
                vhi.controlView.controller.seekTo(0L);
                vhi.controlView.pause();
            }
            // currentPosition changes only when a view exists for the new position; otherwise it
            // stays on the old page.
            currentPosition = position;
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View itemView = createItem(null,position);
        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public View createItem(View view, int position) {
        // The view argument is ignored; the cached view for this position, if any, is reused.
        if(items.get(position).toLowerCase().endsWith(".mp4")){
            return createVideoItem(videoViews.get(position),position);
        }else{
            return createImageItem(pageViews.get(position),position);
        }
    }

    public View createImageItem(View view,int position){
        PicPageHolder ph;
        if(view==null){
            view = inflater.inflate(R.layout.xq_pic_show_item, null);
            ph =new PicPageHolder();
            ph.progressView = (LinearLayout)view.findViewById(R.id.progress);
            ph.imageView = (ShowImageViewPager)view.findViewById(R.id.xq_pic_img);
            ph.progressView.setVisibility(View.VISIBLE);

            ph.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth,itemHeight));
            ph.imageView.setImageSize(itemWidth,itemHeight,0);
            view.setTag(ph);
        }else{
            ph = (PicPageHolder) view.getTag();
        }

        String path = StringUtil.nullToEmpty(items.get(position));
        ImageLoader imgloader = new ImageLoader(context, imageLoader).setImageView(ph.imageView).setUrl(path).setProgressView(ph.progressView);
        imgloader.load();
        ph.imageView.setonClickListener(new ImageViewAttacher.ImageClickListener() {
            @Override
            public boolean onClick(View v) {
                handler.sendEmptyMessage(1);
                return false;
            }
        });
        ph.imageView.setonLongClickListener(new ImageViewAttacher.ImageLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener.onLongClick(v);
            }
        });
        return view;
    }

    public void pauseCurrentVideo(){
        // Guards against a currentPosition left past the end after paths shrink.
        if(currentPosition >= items.size()) return;
        if(items.get(currentPosition).toLowerCase().endsWith(".mp4")){
            stopCurrentItem();
        }
    }

    public View createVideoItem(View view, int position){
        VideoHolder vhi;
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
            vhi.controlView.setPlayerView(vhi.playerView);
            vhi.controlView.setLongClickListener(longClickListener);
            view.setTag(vhi);
        }else{
            vhi = (VideoHolder) view.getTag();
        }

        String path = items.get(position);
        String localPath = "";
        // Local file lookup order: a stored local path, then a non-http path used as-is, then the
        // cache dir plus the URL's file name. An empty path leaves localPath "".
        String fName = DownloadVideoDb.getLocalPathByUrl(path);
        boolean isShow = true;
        if(StringUtil.nullToEmpty(fName).length() > 0) {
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
        // A local cover sits beside the local video with the extension swapped, e.g. "cache/a.mp4"
        // gives "cache/a.jpg". It is used only if the video file is local.
        int pos = localPath.lastIndexOf(".");
        if(pos != -1 && MediaFileUtils.isValidPath(localPath)) {
            fName = localPath.substring(0, pos) + ".jpg";
        }
        // The remote cover URL is the video path with ".jpg" in place of its extension. Paths
        // coming through createItem end in ".mp4", so a dot is always found.
        String coverUrl = path.substring(0,path.lastIndexOf(".")) + ".jpg";
        vhi.controlView.coverView.setVisibility(View.VISIBLE);
        ImageLoader imgloader = new ImageLoader(context,imageLoader).setImageView(vhi.controlView.coverView).setUrl(coverUrl);
        if(fName.length() > 0)
            imgloader.setLocalPath(fName);
        imgloader.load();

        int progress = 0;
        // For remote paths the download record wins. Progress is bytes on disk × 100 / total size,
        // e.g. 25 of 100 MB gives 25. The video plays only when state is 2.
        if(path.startsWith("http")) {
            DownloadVideoBean bean = DownloadVideoDb.getDownloadVideoByUrl(path);
            if(bean != null){
                localPath = bean.getPath();
                progress = (int)(MediaFileUtils.getPathSize(localPath) * 100d / bean.getSize());
                isShow = bean.getState() == 2;
            }else{
                // With no download record, the video plays if the cached file already exists.
                isShow = MediaFileUtils.isValidPath(localPath);
            }
        }
        vhi.progressView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        // The ring size is 38 dp converted to pixels, e.g. 114 px at density 3.
        vhi.downloadProgress.setProgress(progress, (int) (38 * AppState.screenScale), cn.pelranor.zsyl.qmdd.zxing.R.color.translucent_dark_90, cn.pelranor.zsyl.qmdd.zxing.R.color.white, 0);
        if(isShow){
            vhi.controlView.play("",localPath,false);
        }else if(!VideoDownloadTask.isDownloading(path) && path.indexOf("http") != -1) {
                DownLoadVideoProgress progress_save = new DownLoadVideoProgress();
                progress_save.progress_view = vhi.progressView;
                progress_save.player_control_view = vhi.controlView;

                final VideoDownloadTask vdt = new VideoDownloadTask("", path, localPath, handler, progress_save,0);
                vdt.start();
                VideoDownloadTask.downloadTasks.put(path, vdt);
        }
        return view;
    }

    public class VideoHolder{
        public FrameLayout container;
        public PlayerView playerView;
        public TCVodControllerBase controlView;
        public LinearLayout progressView;
        public CirclePgBar downloadProgress;

    }
}
