/*
 * Shows short videos as square thumbnails with a click count, and opens the short-video detail
 * screen when one is tapped. Each inflated row keeps one ImageRequest on its image view, and
 * binding only sets the URL and builds the request. The VideoWorkInfo given to the constructor
 * supplies gfid and gf_name to every detail launch, while each item supplies its own id.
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
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.GfShortVideoDetailActivity;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkInfo;
import app.holder.ViewHolderBase;

public class VideoShortAdapter extends RecycledViewAdapter {
    private Context context;
    private LayoutInflater inflater;
    LinearLayout.LayoutParams itemLayoutParams;
    VideoWorkInfo workInfo;

    public VideoShortAdapter(Context context, int itemWidth, VideoWorkInfo workInfo) {
        this.context = context;
        this.workInfo = workInfo;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Images decode as itemWidth-by-itemWidth squares.
        imageOptions = new ImageRequest2(itemWidth, itemWidth).setCacheKeys(cacheKeys);
        // The image fills the row width and is itemWidth tall.
        this.itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemWidth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBase holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_short_item, null);
            holder = new ViewHolderBase();
            holder.logo = (MyImageView) convertView.findViewById(R.id.item_image);
            holder.logo.setLayoutParams(itemLayoutParams);
            // The loader is attached once per inflated view; later binds reuse it with a new URL.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        } else
            holder = (ViewHolderBase) convertView.getTag();

        // Positions past the end of the list return the recycled view without rebinding it.
        if (position >= items.size())
            return convertView;

        final VideoWorkBean work = (VideoWorkBean) items.get(position);

        // The click count is formatted by DateTimeUtils.formatCount and inserted into the
        // show_clicks string.
        holder.title.setText(context.getString(R.string.show_clicks, DateTimeUtils.formatCount(work.clicks)));
        holder.logo.imageLoader
                .url(work.video_logo)
                .build();

        convertView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // workInfo must be non-null when a row is tapped, and context must be an
                        // Activity; the detail screen's result comes back under request code 1040.
                        Intent intent = new Intent(context, GfShortVideoDetailActivity.class);
                        intent.putExtra("gfid", workInfo.gfid);
                        intent.putExtra("gfname", workInfo.gf_name);
                        intent.putExtra("id", work.id);
                        ((Activity) context).startActivityForResult(intent, 1040);
                    }
                }
        );

        return convertView;
    }

}
