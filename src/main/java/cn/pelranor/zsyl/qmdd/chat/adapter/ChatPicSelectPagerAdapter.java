/*
 * A ViewPager adapter over a list of path strings: entries ending in ".mp4" (any case) become
 * video pages with a player, and all others become zoomable image pages. Each image view is
 * recorded in pageViews and each video view in videoViews, keyed by position. destroyItem,
 * stopCurrentItem, setCurrentPosition and release look views up there to reset zoom, pause, rewind
 * or release players. On a page change the outgoing item is stopped before currentPosition moves,
 * and the incoming video is restarted from the beginning. addPaths appends further paths to the
 * end of the list.
 */
package cn.pelranor.zsyl.qmdd.chat.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

public class ChatPicSelectPagerAdapter extends BasePagerAdapter<String>{

    /**
     * Shared by every image loader and video placeholder loader: sized to the page width with
     * height 0, original set, and using the base adapter's cacheKeys.
     */
    ImageRequest2 imageOptions;
    /**
     * Video page views keyed by position; each view's tag is its VideoHolder, which is how the
     * player is found again for pausing, rewinding or releasing.
     */
    public SparseArray<View> videoViews = new SparseArray<View>();
    public ChatPicSelectPagerAdapter(Context context,String tag,ArrayList<String> arr,int mWidth,int mHeight){
        super(context,tag,mWidth,mHeight);
        setData(arr);
        imageOptions =
                new ImageRequest2(mWidth,0).setCacheKeys(cacheKeys).setOriginal(true);
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
        // image pages live in pageViews, video pages in videoViews
        if(position>=items.size()
                ||(pageViews.get(position)==null
                && videoViews.get(position)==null))
            return;
        // The branch is chosen from the item's extension, the same test createItem used when it
        // built the page.
        if(items.get(position).toLowerCase().endsWith(".mp4")){
            if(videoViews.get(position)!=null){
                Object tag = videoViews.get(position).getTag();
                if(tag instanceof VideoHolder){
                    VideoHolder holder = (VideoHolder) tag;
                    if(holder.player!=null){
                        // The player is released before the view is detached, so a destroyed video
                        // page keeps no playback running.
                        holder.player.release();
                    }
                }
            }
            ((ViewPager) container).removeView(videoViews.get(position));
        }else{
            if(pageViews.get(position)!=null)
                ((ViewPager) container).removeView(pageViews.get(position));
        }
        // Both the pageViews and videoViews entries are cleared here.
        pageViews.remove(position);
        videoViews.remove(position);
    }

    @Override
    public void release() {
        // Walks every tracked video view and releases its player before the base class releases
        // the rest.
        int size = videoViews.size();
        for(int i =0;i<size;i++){
            Object tag = videoViews.valueAt(i).getTag();
            if(tag instanceof VideoHolder){
                VideoHolder holder = (VideoHolder) tag;
                if(holder.player!=null){
                    holder.player.release();
                }
            }
        }
        super.release();
    }

    @Override
    public void stopCurrentItem() {
        // The image view is checked first; the video branch runs only when no image page is
        // recorded at the current position.
        if(pageViews.get(currentPosition)!=null){
            String url=items.get(currentPosition);
            PicPageHolder vh = (PicPageHolder) pageViews.get(currentPosition).getTag();
            vh.imageView.resetZoom();
        }else if(videoViews.get(currentPosition)!=null) {
            if(items.get(currentPosition).toLowerCase().endsWith(".mp4")){
                VideoHolder videoHolder = (VideoHolder) videoViews.get(currentPosition).getTag();
                if(videoHolder!=null&&videoHolder.player!=null)videoHolder.player.pausePlay();
            }
        }
    }

    @Override
    public void setCurrentPosition(int position) {
        if(currentPosition==position) return;
        // This runs while currentPosition still holds the old value, so it pauses or un-zooms the
        // outgoing page; assigning first would stop the incoming one.
        stopCurrentItem();
        if(pageViews.get(position)==null && videoViews.get(position)!=null) {
            VideoHolder videoHolder = (VideoHolder) videoViews.get(position).getTag();
            if(videoHolder!=null&&videoHolder.player!=null) {
                // The video is rewound to 0 before resuming, so swiping back to a video always
                // starts it from the beginning.
                videoHolder.player.seekTo(0L);
                videoHolder.player.resumePlay();
            }
        }
        currentPosition = position;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The convert view is null, so every instantiated page is inflated fresh rather than
        // recycled.
        View view = createItem(null,position);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public View createItem(View convertView,int id){
        if(items.get(id).toLowerCase().endsWith(".mp4")){
            return createVideoView(convertView,id);
        }else{
            return createImageView(convertView,id);
        }
    }

    /**
     * Builds the holder and loader only for a new view and reuses the tagged holder otherwise; the
     * view is then registered in pageViews and the path loaded as a file.
     */
    public View createImageView(View v,int id){
        View item;
        PicPageHolder vh;
        if(v==null){
            item = inflater.inflate(R.layout.pics_pager_item, null);
            vh = new PicPageHolder();
            vh.imageView = (ShowImageViewPager) item.findViewById(R.id.iv_pic);
            vh.imageView.loader =  new ImageRequest(context,imageOptions).into(vh.imageView);
            vh.imageView.setViewSize(itemWidth, itemHeight,0);
            item.setTag(vh);
        }else{
            item = v;
            vh= (PicPageHolder) item.getTag();
        }
        pageViews.put(id,item);
        String url = items.get(id);
        vh.imageView.loader.file(url).build();
        return item;
    };

    /** Appends the next loaded page of paths; notify redraws the pager. */
    public void addPaths(ArrayList<String> paths, boolean notify){
        // New paths go after the existing ones, so positions of pages already created do not
        // shift.
        items.addAll(paths);
        if(notify) notifyDataSetChanged();
    }

    public void pauseIfVideo(){
        // Guards against currentPosition lying past the item list before the extension is read.
        if(items!=null&&currentPosition< items.size()){
            if(items.get(currentPosition).toLowerCase().endsWith(".mp4"))stopCurrentItem();
        }
    }
    public View createVideoView(View v,int id){
        View item;
        VideoHolder vh;
        if(v==null){
            item = inflater.inflate(R.layout.video_play_view, null);
            vh = new VideoHolder();
            vh.container = (FrameLayout) item.findViewById(R.id.video_play_view);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            vh.container.setLayoutParams(lp);
            vh.player = (QmddPlayer) item.findViewById(R.id.player_control_view);
            vh.player.setShowBuffering(1);
            vh.player.initWithMode(0);
            vh.player.hideViews(true,true);
            vh.placeholder = vh.player.getPlaceholderImage();
            vh.placeholder.imageLoader = new ImageRequest(context,imageOptions).into(vh.placeholder);
            item.setTag(vh);
        }else{
            item = v;
            vh= (VideoHolder) item.getTag();
        }
        final String url = items.get(id);
        videoViews.put(id,item);
        vh.placeholder.setVisibility(View.VISIBLE);
        // The placeholder is made visible and loaded from the video path itself while the player
        // opens.
        vh.placeholder.imageLoader.url(-1, url, true).build();
        boolean isPlaying = false;
        // Only the page at currentPosition starts playing on open; every other video page opens
        // without playing.
        if(currentPosition==id) isPlaying = true;//自动播放
        vh.player.openUrl("", url, isPlaying);
        return item;
    };
    /**
     * Stored as the tag of each video page view.
     */
    public class VideoHolder {
        public FrameLayout container;
        public QmddPlayer player;
        public MyImageView placeholder;
    }
}
