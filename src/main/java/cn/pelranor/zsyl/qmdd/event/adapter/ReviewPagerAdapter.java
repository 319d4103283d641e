/*
 * Runs a ViewPager of video pages, one per URL string. Each page holds a player with a placeholder
 * image that Glide loads. Pages with a non-empty URL are cached in views by position, and
 * selectPage, pauseCurrentPlayer, destroyItem and release look players up there to resume, pause
 * or release them. currentPosition marks the page that opens with its autoplay flag set.
 */
package cn.pelranor.zsyl.qmdd.event.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

import app.imageload.ImageRequest2;

public class ReviewPagerAdapter extends BasePagerAdapter<String> {

    /**
     * Maps page position to the inflated page view. bindView adds an entry only for non-empty
     * URLs, so empty-URL pages are never found here.
     */
    public SparseArray views = new SparseArray();

    /**
     * Built once in the constructor with width itemWidth, height 0 and the base class's cacheKeys.
     * Every page's placeholder shares this one instance through setShowBean.
     */
    ImageRequest2 requestOptions;

    public ReviewPagerAdapter(Context context, String root, ArrayList datas, int itemWidth, int itemHeigth) {
        super(context, root, itemWidth, itemHeigth);
        initData(datas);
        requestOptions = new ImageRequest2(itemWidth,0).setCacheKeys(cacheKeys)
                .setOriginal(true);
    }

    /**
     * Returns early when the position is past the data or has no page item. With no cached view the
     * given view is removed and the method returns.
     * Otherwise the page's player is released before the view leaves the pager.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        if (position >= items.size())
            return;
        if (items.get(position) == null){
            return;
        }
        // Uncached pages, such as empty-URL ones, have no player to release, so the view the pager
        // handed in is removed directly.
        if (views.get(position) == null) {
            ((ViewPager) collection).removeView((View) view);
            return;
        }

        if (views.get(position)!=null){
            Object tag=((View) views.get(position)).getTag();
            if (tag instanceof ViewHolder){
                QmddPlayer player=((ViewHolder) tag).player;
                if (player!=null){
                    player.release();
                }

            }
        }
        ((ViewPager) collection).removeView((View) views.get(position));
    }

    @Override
    public View createItem(View convertView, int position) {
        // instantiateItem passes null here, so bindView inflates a fresh layout each time rather
        // than reusing one.
        return bindView(convertView,position);
    }

    /**
     * Releases the player of every cached page, then hands over to the base release.
     */
    @Override
    public void release() {
        // valueAt walks the cached entries whatever their position keys are. Each value is a page
        // view whose tag bindView set to a ViewHolder.
        int size=views.size();
        for (int a=0;a<size;a++){
            Object tag=((View) views.valueAt(a)).getTag();
            if (tag instanceof ViewHolder){
                QmddPlayer player=((ViewHolder) tag).player;
                if (player!=null){
                    player.release();
                }
            }
        }
        super.release();
    }

    @Override
    public void setData(ArrayList datas) {
        // Players of the old pages are released first, so none keeps playing after the base class
        // replaces the data.
        release();
        super.setData(datas);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View v = createItem(null, position);
        ((ViewPager) container).addView(v);
        return v;
    }

    public void pauseCurrentIfValid() {
        // currentPosition can point past the end after the data shrinks, so the pause is skipped
        // then.
        if (items!=null && currentPosition<items.size()){
            pauseCurrentPlayer();
        }
    }

    public void selectPage(int position){
        // Selecting the page that is already current does nothing, so its player is not paused and
        // then resumed.
        if (currentPosition==position){
            return;
        }
        // The old page must be paused while currentPosition still points at it. The field is
        // updated only at the end. A target that is not cached yet just becomes current, and
        // bindView later opens it with autoplay true.
        pauseCurrentPlayer();
        if (views.get(position)!=null){
            ViewHolder holder = (ViewHolder) ((View) views.get(position)).getTag();
            if (holder != null) {
                if (holder.player != null)
                    holder.player.resumePlay(true);;
            }
        }
        currentPosition = position;
    }

    public void pauseCurrentPlayer(){
        // If the current page is uncached, for example an empty URL, nothing is paused.
        if (views.get(currentPosition)!=null){
            ViewHolder holder = (ViewHolder) ((View) views.get(currentPosition)).getTag();
            if (holder != null) {
                if (holder.player != null)
                    holder.player.pauseKeepingPosition();
            }
        }
    }

    public View bindView(final View convertView,final int position) {
        View view = null;
        ViewHolder holder = null;
        // A new page inflates its layout and configures its player once. The holder goes into the
        // view's tag, where every other method reads it. A reused view takes its holder back from
        // that tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.video_play_view, null);
            holder = new ViewHolder();
            holder.container= view.findViewById(R.id.video_play_view);
            // Sizes the container to the item size that was passed to the constructor.
            holder.container.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemHeight));
            holder.player= view.findViewById(R.id.player_control_view);
            holder.player.setShowBuffering(1);
            holder.player.initWithMode(0);
            holder.player.hideViews(true,true);
            holder.placeholder=holder.player.getPlaceholderImage();
            holder.placeholder.setShowBean(requestOptions);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        String url=(String) items.get(position);
        // Each item must be a non-null string here, because isEmpty is called on it.
        if (url.isEmpty()){
            holder.placeholder.setVisibility(View.GONE);
            // An empty URL hides both the placeholder and the player and opens empty strings with
            // autoplay false. The view is not stored in views.
            holder.player.openUrl("","",false);
            holder.player.setVisibility(View.GONE);
        }else {
            holder.player.setVisibility(View.VISIBLE);
            views.put(position, view);
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.placeholder.setTag(null);
            // ObjectKey(url) keys Glide's cached image by the URL string.
            Glide.with(context)
                    .load(url)
                    .signature(new ObjectKey(url))
                    .into(holder.placeholder);
            // Autoplay is true only for the current page. With currentPosition 2, binding position
            // 2 passes true and binding position 3 passes false.
            holder.player.openUrl("",url,currentPosition==position?true:false);
        }
        return view;
    }

    /**
     * Stored as the tag of each page view so later calls can reach the page's container, player
     * and placeholder.
     */
    public class ViewHolder {
        public FrameLayout container;
        public QmddPlayer player;
        public MyImageView placeholder;
    }

}
