/*
 * Pages through the pictures and videos of a chat, one DB_GfChat per page; data1 holds the media
 * URL or path and data3 a local file. An item whose URL ends in .mp4 gets a player page kept in
 * videoViews, and anything else gets a zoomable image page kept in the base class's pageViews,
 * both keyed by position. A video page is bound (cover loaded, then played or downloaded) only
 * while it is current, either when it is created or in onSelected. stopCurrentItem unzooms or
 * pauses the page being left. Downloads run on DownloadThread and report to the caller's Handler.
 */
package cn.pelranor.zsyl.qmdd.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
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
import cn.pelranor.zsyl.qmdd.chat.bean.DB_GfChat;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import app.task2.DownloadThread;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

public class ChatPicShowViewPagerAdapter extends BasePagerAdapter<DB_GfChat> {
    Handler handler;
    public SparseArray videoViews=new SparseArray();// 因为此 view 和 pageViews 其实是一个类型 所以 为了区分 开来  单独建立了个对象
    View.OnLongClickListener longClickListener;
    /**
     * Original-size request options shared by every image and cover loader, using the base
     * adapter's cacheKeys.
     */
    ImageRequest2 imageOptions;

    public ChatPicShowViewPagerAdapter(Context context, String act, int w, int h, View.OnLongClickListener longClickListener, Handler handler) {
        super(context, act, w, h);
        this.handler=handler;
        imageOptions=new ImageRequest2(0, 0).setOriginal(true);
        imageOptions.cacheKeys=cacheKeys;
        this.longClickListener=longClickListener;
    }

    /**
     * The .mp4 test here uses a null-safe lowercase copy, so a null URL takes the image branch.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        if (position >= items.size())
            return;
        if (pageViews.get(position) == null && videoViews.get(position)==null)
            return;
        String url = FormatUtils.nullToEmpty(((DB_GfChat) items.get(position)).getData1()).toLowerCase();
        if (url.endsWith(".mp4")) {
            if (videoViews.get(position)!=null) {
                Object tag = ((View) videoViews.get(position)).getTag();
                if (tag != null && tag instanceof VideoViewHolder) {
                    QmddPlayer player = ((VideoViewHolder) tag).player;
                    // The player of a video page is released before its view is detached.
                    if (player != null)
                        player.release();
                }
            }
            ((ViewPager)container).removeView((View) videoViews.get(position));
        }else if (pageViews.get(position) != null)
            ((ViewPager)container).removeView((View) pageViews.get(position));
        // Both the image and the video entry for this position are dropped here.
        pageViews.remove(position);
        videoViews.remove(position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Passing null makes createItem inflate a new view for every page the pager instantiates.
        View view = createItem(null, position);
        ((ViewPager)container).addView(view);
        return view;
    }

    /**
     * The suffix test is case-insensitive, so .MP4 also opens as a video.
     */
    @Override
    public View createItem(View convertView, int position) {
        String url = ((DB_GfChat) items.get(position)).getData1().toLowerCase();
        if (url.endsWith(".mp4"))
            return createVideoItem(convertView,position);
        else
            return createImageItem(convertView,position);
    }

    /**
     * Stops only when the current page is a video; an image page keeps its zoom.
     */
    public void pauseIfVideo() {
        if (items == null || currentPosition >= items.size())
            return;
        String url = ((DB_GfChat) items.get(currentPosition)).getData1().toLowerCase();
        if (url.endsWith(".mp4"))
            stopCurrentItem();
    }

    @Override
    public void release() {
        // Pausing reads items and currentIndex, so it runs before super.release().
        // releaseAllPlayers() then empties videoViews.
        pauseIfVideo();
        super.release();
        releaseAllPlayers();
    }

    /**
     * Releases the player of every tracked video page, not only the current one.
     */
    public void releaseAllPlayers() {
        int size=videoViews.size();
        for(int i=0;i<size;i++){
            Object tag = ((View) videoViews.valueAt(i)).getTag();
            if (tag != null && tag instanceof VideoViewHolder) {
                QmddPlayer player = ((VideoViewHolder) tag).player;
                if (player != null)
                    player.release();
            }
        }
        videoViews.clear();
    }

    /**
     * The loader is bound to the image view once, at inflation; each call then sets only the URL,
     * the local file and the progress placeholder.
     */
    public View createImageItem(View convertView,int position){
        PicPageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xq_pic_show_item, null);
            holder = new PicPageHolder();
            holder.progressView = convertView.findViewById(R.id.progress);
            holder.imageView = (ShowImageViewPager) convertView.findViewById(R.id.xq_pic_img);
            holder.imageView.loader=new ImageRequest(context,imageOptions).into(holder.imageView);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.imageView.setViewSize(itemWidth, itemHeight, 0);
            convertView.setTag(holder);
        } else
            holder = (PicPageHolder) convertView.getTag();
        pageViews.put(position, convertView);
        String url =FormatUtils.nullToEmpty(((DB_GfChat) items.get(position)).getData1());
        String tp = FormatUtils.nullToEmpty(((DB_GfChat) items.get(position)).getData3());
        Log.d("chat_msg tp",url+" "+tp);
        holder.imageView.loader.url(url).file(tp).placeholderView(holder.progressView).build();
        // A tap closes the screen, so context must be an Activity.
        holder.imageView.setonClickListener(new TouchUtils.OnImageClickListener() {
            @Override
            public boolean onClick(View view) {
                ((Activity) ChatPicShowViewPagerAdapter.this.context).finish();
                return false;
            }
        });
        holder.imageView.setonLongClickListener(new TouchUtils.OnImageLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return longClickListener.onLongClick(view);
            }
        });
        return convertView;
    }

    /**
     * Inflation sizes the frame to itemWidth by itemHeight, hides the disabled label and the
     * progress ring, and gives the player's cover image its own loader. Binding happens only if
     * this page is already current.
     */
    public View createVideoItem(View convertView,int position) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_play_view, null);
            holder = new VideoViewHolder();
            holder.container = (FrameLayout) convertView.findViewById(R.id.video_play_view);
            holder.container.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            holder.disabledView = (TextView) convertView.findViewById(com.haibin.calendarview.R.id.disabled);
            holder.disabledView.setVisibility(View.GONE);
            holder.progressLayout=(LinearLayout) convertView.findViewById(R.id.progress);
            holder.downloadProgress=(CirclePgBar) convertView.findViewById(R.id.download_progress);
            holder.progressLayout.setVisibility(View.GONE);
            holder.player = (QmddPlayer) convertView.findViewById(R.id.player_control_view);
            holder.player.setShowBuffering(1);
            holder.player.initWithMode(0);
            holder.player.hideViews(true,true);
            holder.cover=holder.player.getPlaceholderImage();
            holder.cover.imageLoader=new ImageRequest(context,imageOptions).into(holder.cover);
            holder.player.setLongClickListener(longClickListener);
            convertView.setTag(holder);
        } else
            holder = (VideoViewHolder) convertView.getTag();
        videoViews.put(position, convertView);
        if(currentPosition==position)
        {
            bindItem(position,holder);
        }
        return convertView;
    }

    private void bindItem(int position, VideoViewHolder holder) {
        boolean needDownload=false;
        String url=((DB_GfChat)items.get(position)).getData1();
        String local=FormatUtils.nullToEmpty(((DB_GfChat)items.get(position)).getData3());
        String path = DownloadVideoDb.getLocalFilePath(url);
        // The local path is picked in this order: a path recorded by DownloadVideoDb under
        // AppState.basePath, then the URL itself when it has no "http", then a file named by
        // MediaFileUtils.buildFileName under AppState.videoPath.
        if (FormatUtils.nullToEmpty(path).length()>0 && path.startsWith(AppState.basePath))
            local = path;
        else if (url.length() > 0){
            if (url.indexOf("http") == -1)
                local = url;
            else
                local = AppState.videoPath + MediaFileUtils.buildFileName(url);
        }
        String cover_local="";
        int index=local.lastIndexOf(".");
        // Once the local file exists and has bytes, its path is saved back into data3 and the
        // cover is looked for next to it: /v/a.mp4 gives /v/a.jpg.
        if(index!=-1&&MediaFileUtils.getPathSize(local)>0){
            ((DB_GfChat)items.get(position)).setData3(local);
            cover_local=local.substring(0,index)+".jpg";
        }
        // The remote cover is derived the same way from the URL. The loader is given a local cover
        // only when one was found.
        String cover_url=url.substring(0,url.lastIndexOf("."))+".jpg";
        holder.cover.imageLoader.url(cover_url);
        if(cover_local.length()>0)
            holder.cover.imageLoader.file(cover_local);
        holder.cover.imageLoader.build();
        DownloadVideoBean bean;
        int progress=0;
        // Only http URLs can need a download. With a download record under basePath, progress is
        // bytes on disk over the recorded size, so 3,000,000 of 12,000,000 gives 25, and the
        // download is skipped only for state 2 with a valid file. With no record, the file is
        // downloaded if it is missing or empty. Paths without http are played directly.
        if(url.startsWith("http")) {
            bean = DownloadVideoDb.getDownloadVideoByUrl(url);
            if (bean != null) {
                path = bean.getPath();
                if (path.startsWith(AppState.basePath)) {
                    long len = MediaFileUtils.getPathSize(path);
                    progress = (int) (len * 100.0 / bean.getSize());
                    needDownload = !(bean.getState() == 2 && MediaFileUtils.isValidPath(path));
                    local=path;
                } else
                    needDownload = true;
            } else
                needDownload=!MediaFileUtils.isValidPath(local) || MediaFileUtils.getPathSize(local) <= 0;
        }else
            bean=null;
        // The resolved path is stored as the progress layout's tag; isShowing compares against it.
        holder.progressLayout.setTag(local);
        holder.downloadProgress.setProgress(progress);
        if(!needDownload) {
            holder.progressLayout.setVisibility(View.GONE);
            // The last argument is true only when this page is already current. From onSelected it
            // is false, because currentPosition changes afterwards.
            holder.player.openUrl("", local,currentPosition==position);
        } else if(bean==null||bean.getState()!=3){
            holder.progressLayout.setVisibility(View.VISIBLE);
            DownloadThread downloader = DownloadThread.getByUrl(url);
            // A running thread for the same URL is kept and pointed at this page's views and
            // handler instead of starting a second thread.
            if (downloader != null && !downloader.isInterrupted()) {
                DownLoadVideoProgress progress_bean=downloader.downloadInfo;
                progress_bean.progress_view=holder.progressLayout;
                progress_bean.player_control_view=holder.player;
                progress_bean.disavled=holder.disabledView;
                downloader.setHandler(handler);
            } else {
                // Otherwise any thread for the URL is cancelled, and a new one, tagged with the
                // message id, writes to the resolved local path.
                if (url.indexOf("http") != -1){
                    DownloadThread.cancel(url);
                    DownLoadVideoProgress progress_bean=new DownLoadVideoProgress();
                    progress_bean.progress_view=holder.progressLayout;
                    progress_bean.player_control_view=holder.player;
                    progress_bean.disavled=holder.disabledView;
                    new DownloadThread(((DB_GfChat) items.get(position)).getId(), url, local, handler,progress_bean, 0).start();
                }
            }
        } else{
            // Download state 3 shows the disabled label and sets status 4 on the message, writing
            // to ChatDb only when the status changes.
            holder.disabledView.setVisibility(View.VISIBLE);
            DB_GfChat chat_temp=(DB_GfChat)items.get(position);
            if(chat_temp.getZt()!=4) {
                chat_temp.setZt(4);
                ChatDb.updateChatStatus(chat_temp.getId(), 4);
            }
        }
    }

    public class VideoViewHolder{
        public MyImageView cover;
        public QmddPlayer player;
        public FrameLayout container;
        public LinearLayout progressLayout;
        public CirclePgBar downloadProgress;
        public TextView disabledView;
    }

    /**
     * A video page that has never been bound has no tag, so this returns false.
     */
    public boolean isShowing(String local) {
        if(videoViews.get(currentPosition)!=null){
            VideoViewHolder holder=(VideoViewHolder)((View)videoViews.get(currentPosition)).getTag();
            return holder.progressLayout.getTag()!=null&&local.equals(holder.progressLayout.getTag().toString());
        }
        return false;
    }

    /**
     * The old page is stopped first. A video page is then bound and restarted from the start, and
     * only after that does currentPosition move. An image page needs nothing more.
     */
    public void onSelected(int position) {
        if (items.size() == 0 || position == currentPosition)
        return;
        stopCurrentItem();
        if (pageViews.get(position) == null && videoViews.get(position)!=null){
            VideoViewHolder holder=(VideoViewHolder)((View)videoViews.get(position)).getTag();
            if(holder!=null&&holder.container!=null) {
                bindItem(position,holder);
                QmddPlayer player=holder.player;
                if(player!=null){
                    player.seekTo(0L);
                    holder.player.resumePlay(true);
                }
            }
        }
        currentPosition=position;
    }

    /**
     * Works on the view stored for currentPosition: an image page has its zoom reset, and an .mp4
     * page is paused but keeps its position.
     */
    public void stopCurrentItem() {
        if (pageViews.get(currentPosition) != null)
            ((PicPageHolder)((View)pageViews.get(currentPosition)).getTag()).imageView.resetZoom();
        else if (videoViews.get(currentPosition)!=null) {
            String url = ((DB_GfChat)items.get(currentPosition)).getData1().toLowerCase();
            if (url.endsWith(".mp4")) {
                VideoViewHolder holder=(VideoViewHolder)((View)videoViews.get(currentPosition)).getTag();
                if(holder!=null){
                    QmddPlayer player=holder.player;
                    if(player!=null)
                        player.pauseKeepingPosition();
                }
            }
        }
    }
}
