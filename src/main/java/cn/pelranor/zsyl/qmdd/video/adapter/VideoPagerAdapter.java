/*
 * Builds one pager page per video item, with a cover image sized to the pager's item width and
 * height, an optional title and subtitle, and a tap that opens the video detail screen.
 * createItemView inflates a new layout on every call instead of reusing views. It applies sizes,
 * scale type and visibility first and binds data only after that, so a position past the end of
 * items still gets a correctly sized empty page. The items list, inflater, context, item sizes and
 * cacheKeys all come from BaseAdverPagerAdapter.
 */
package cn.pelranor.zsyl.qmdd.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;

import app.image.ImageCache;

public class VideoPagerAdapter extends BaseAdverPagerAdapter<VideoBean>{

    /**
     * Set once in the constructor; decides whether the title and subtitle rows of every created
     * page are VISIBLE or GONE.
     */
    boolean showTitle;
    /**
     * Six density-scaled pixels, for example 12 when AppState.screenScale is 2.0; the int cast
     * drops any fraction.
     */
    int itemSpacing;

    /**
     * Read only when a page is created, so changing it leaves pages that already exist on the old
     * scale type.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public class PagerItemHolder {
        LinearLayout container;
        MyImageView image;
        TextView title;
        TextView subtitle;
    }

    /**
     * Delegates with showTitle false, so pages show the image alone.
     */
    public VideoPagerAdapter(Context context, int width, int height) {
        this(context, width, height, false);
    }

    public VideoPagerAdapter(Context context, int width, int height, boolean showTitle) {
        super(context, "", width, height);
        this.showTitle = showTitle;
        this.itemSpacing = (int)(6*AppState.screenScale);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public View createItemView(int position) {
        final PagerItemHolder holder = new PagerItemHolder();
        // Inflated with a null parent, so the XML root's layout params are not applied; the params
        // set below size the views instead.
        View view = this.inflater.inflate(R.layout.video_adv_view, null);
        holder.container = view.findViewById(R.id.video_adv_item);
        // The container matches the item width and wraps its height, so the title rows fit under
        // the image.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.container.setLayoutParams(layoutParams);
        holder.image = view.findViewById(R.id.item_image);
        // The image gets the exact item width and height, the same numbers handed to ImageCache
        // below.
        layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        holder.image.setLayoutParams(layoutParams);
        holder.image.setScaleType(scaleType);
        holder.title = view.findViewById(R.id.item_title);
        holder.subtitle = view.findViewById(R.id.item_subtitle);
        holder.title.setVisibility(showTitle?View.VISIBLE:View.GONE);
        holder.subtitle.setVisibility(showTitle?View.VISIBLE:View.GONE);
        view.setTag(holder);

        // A position with no item returns the sized but unbound page instead of calling items.get
        // out of range.
        if (position >= items.size()) return view;
        final VideoBean item = items.get(position);
        // Loads the cover into the image view through ImageCache, passing the adapter's cacheKeys
        // and the same width and height as the view.
        ImageCache.showPicture(cacheKeys, holder.image, item.video_logo, itemWidth, itemHeight);
        holder.title.setText(item.video_title);
        holder.subtitle.setText(item.video_subtitle);
        // The anonymous listener captures this page's final item, so each page opens its own
        // video's id under the "id" extra.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Context is cast to Activity to start for a result, so the adapter must be built
                // with an Activity; any other Context throws ClassCastException on tap.
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("id", item.id);
                ((Activity)context).startActivityForResult(intent, 1039);
            }
        });
        return view;
    }

}
