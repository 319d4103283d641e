/*
 * Lays out VideoBean items as grid cells with a fixed-size thumbnail, a title and an optional
 * subtitle, padding alternate positions so two columns get a gap between them. Each inflated cell
 * keeps one ImageRequest bound to its image view, and each bind only changes the URL before
 * building it. A tap goes to the SelectCallback if one is set, otherwise to the ItemClickListener,
 * and opens the video detail screen only when neither is set.
 */
package app.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;
import app.holder.ViewHolderBase;

public class VideoListAdapter extends RecycledViewAdapter {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * A single LayoutParams instance is shared by every cell's image view.
     */
    LinearLayout.LayoutParams itemLayoutParams;
    int spacing;
    SelectCallback clickListener;
    ItemClickListener selectListener;

    public VideoListAdapter(Context context, int itemWidth, int itemHeight, int spacing) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.spacing = spacing;
        // The same width and height also set the decode size of the image options below, so images
        // load at cell size.
        this.itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        imageOptions = new ImageRequest2(itemWidth, itemHeight).setCacheKeys(cacheKeys);
    }

    public void setClickListener(SelectCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectListener(ItemClickListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This check comes before inflation, so an out-of-range position returns convertView as
        // passed, possibly null.
        if (position >= items.size())
            return convertView;

        ViewHolderBase holder;
        if (convertView == null) {
            holder = new ViewHolderBase();
            convertView = inflater.inflate(R.layout.gfvideo_item, null);
            holder.logo = (MyImageView) convertView.findViewById(R.id.item_image);
            holder.logo.setLayoutParams(itemLayoutParams);
            // The loader is attached once per inflated view and reused by every later bind of that
            // cell.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.content = (TextView) convertView.findViewById(R.id.item_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBase) convertView.getTag();
        }

        // two columns: even items get left padding, odd items right padding
        if (spacing > 0) {
            // With spacing 8, position 4 gets 8 px of left padding and position 5 gets 8 px of
            // right padding. Padding is set on every bind because a recycled cell can move between
            // columns.
            int isOdd = position % 2;
            convertView.setPadding(isOdd == 0 ? spacing : 0, 0, isOdd == 0 ? 0 : spacing, 0);
        }

        final VideoBean video = (VideoBean) items.get(position);
        holder.logo.imageLoader.url(video.video_logo).build();
        holder.title.setText(video.video_title);
        // video_subtitle must be non-null here. A non-blank subtitle limits the title to one line;
        // otherwise the title gets two lines and the subtitle view is hidden.
        if (video.video_subtitle.trim().length() > 0) {
            holder.title.setLines(1);
            holder.content.setText(video.video_subtitle);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.title.setLines(2);
            holder.content.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clickListener takes priority over selectListener, and selectListener
                        // receives 1 as its first argument.
                        if (clickListener != null)
                            clickListener.onIndexSelected(position);
                        else if (selectListener != null)
                            selectListener.onItemClick(1, position);
                        else {
                            // context must be an Activity; the detail screen's result comes back
                            // under request code 1039.
                            Intent intent = new Intent(context, VideoDetailActivity.class);
                            intent.putExtra("id", video.id);
                            ((Activity) context).startActivityForResult(intent, 1039);
                        }
                    }
                }
        );

        return convertView;
    }

}
