/*
 * Renders a list of VideoBean items as ad-style cards, each a fixed-size image with a title and
 * subtitle underneath, and opens the video's detail screen when a card is tapped. getView builds a
 * view holder only when it inflates a new row, then rebinds the image, texts and click handler for
 * the current position on every call. The image request reuses the options built once in the
 * constructor from the item width and height.
 */
package app.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;

import java.util.HashMap;

public class VideoAdvAdapter extends RecycledViewAdapter {
    private Context context;
    private final LayoutInflater inflater;
    public int itemWidth, itemHeight, totalHeight;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    HashMap tagMap = new HashMap();

    public VideoAdvAdapter(Context context, int width, int height) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemWidth = width;
        this.itemHeight = height;
        // totalHeight adds 40 density-scaled pixels of text area below the image; with screenScale
        // 2 and height 300 it is 380.
        this.totalHeight = height + (int) (40 * AppState.screenScale);

        // imageOptions and cacheKeys come from RecycledViewAdapter; building the options here
        // fixes the decoded size for every row at the constructor's width and height.
        imageOptions = new ImageRequest2(width, height).setCacheKeys(cacheKeys);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvViewHolder holder;
        if (convertView == null) {
            holder = new AdvViewHolder();
            convertView = inflater.inflate(R.layout.video_adv_view, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.video_adv_item);
            // Width is forced to itemWidth while height wraps, so the row is as tall as the image
            // plus both text lines.
            holder.container.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
            holder.logo = (MyImageView) convertView.findViewById(R.id.item_image);
            holder.logo.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            holder.logo.setScaleType(scaleType);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.item_subtitle);
            holder.title.setVisibility(View.VISIBLE);
            holder.subtitle.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else
            holder = (AdvViewHolder) convertView.getTag();

        // Positions past the end of the list return the recycled view without rebinding it.
        if (position >= items.size())
            return convertView;

        final VideoBean video = (VideoBean) items.get(position);

        // A new request is made on every bind, so a recycled row's image is replaced by the
        // current item's logo.
        new ImageRequest(context, imageOptions)
                .into(holder.logo)
                .url(video.video_logo)
                .build();
        holder.title.setText(video.video_title);
        holder.subtitle.setText(video.video_subtitle);
        // The listener is set again on each bind so it captures the current video rather than the
        // one the row showed before.
        holder.container.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        // context must be an Activity or the cast throws; the detail screen's
                        // result comes back under request code 1039.
                        intent.putExtra("id", video.id);
                        ((Activity) context).startActivityForResult(intent, 1039);
                    }
                }
        );

        return convertView;
    }

    public class AdvViewHolder {
        LinearLayout container;
        MyImageView logo;
        TextView title, subtitle;
    }
}
