/*
 * Supplies list rows for video search results, each showing a cover, a title and a classification
 * name, and opening the video detail screen when tapped. getView follows the view holder pattern.
 * When convertView is null it inflates a row and caches the child views in a SearchItemHolder
 * stored as the tag. Otherwise it reads the holder back from the tag, then binds the item at that
 * position. The items list and cacheKeys come from RecycledViewAdapter, and every item is cast to
 * VideoSearchBean, so the list must hold only that type.
 */
package cn.pelranor.zsyl.qmdd.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSearchBean;

import app.image.ImageCache;

public class VideoSearchItemAdapter extends RecycledViewAdapter {
    /**
     * Applied only when a row is first inflated, so changing it later affects only rows created
     * afterwards.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    int imageWidth;
    int imageHeight;
    private final LayoutInflater inflater;
    private Context context;

    public VideoSearchItemAdapter(Context context) {
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this fetches the
        // system LayoutInflater.
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        // 73 density-scaled pixels, for example 146 when screenScale is 2.0.
        this.imageWidth = (int)(73*AppState.screenScale);
    }

    public class SearchItemHolder {
        LinearLayout container;
        MyImageView image;
        TextView title;
        TextView type;
        TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItemHolder holder = null;
        // Only a new row looks up its children; recycled rows depend on the tag set at the end of
        // this branch.
        if (convertView == null) {
            holder = new SearchItemHolder();
            convertView = inflater.inflate(R.layout.video_search_item_view, null);
            holder.container = convertView.findViewById(R.id.video_search_item_view);
            holder.image = convertView.findViewById(R.id.item_image);
            holder.image.setScaleType(scaleType);
            holder.title = convertView.findViewById(R.id.item_title);
            holder.type = convertView.findViewById(R.id.item_type);
            holder.date = convertView.findViewById(R.id.item_date);
            convertView.setTag(holder);
        }
        else {
            holder = (SearchItemHolder) convertView.getTag();
        }

        // Positions past the end return the row without binding, so a recycled row keeps whatever
        // it last displayed.
        if (position >= this.items.size()) return convertView;
        final VideoSearchBean item = (VideoSearchBean) this.items.get(position);
        ImageCache.showPicture(cacheKeys, holder.image, item.video_logo, imageWidth, imageHeight);
        holder.title.setText(item.video_title);
        holder.type.setText(item.video_classify_name);
        // The date text is blanked on every bind regardless of the item.
        holder.date.setText("");
        // The listener is replaced on every bind, so a recycled row opens the item now bound to
        // it, not an earlier one.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Context is cast to Activity to start for a result, so this adapter needs an
                // Activity; another Context throws ClassCastException on tap.
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("id", item.id);
                ((Activity)context).startActivityForResult(intent, 1039);
            }
        });
        return convertView;
    }
}
