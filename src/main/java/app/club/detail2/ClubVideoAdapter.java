/*
 * Binds club videos either as a grid of large thumbnails or as a list of smaller thumbnails with
 * year and type text, chosen by viewType (1 for grid, otherwise list). getItemViewType and
 * getViewTypeCount keep the two layouts in separate recycling pools, so a convertView always
 * matches the current viewType. Tapping an item opens VideoDetailActivity with the club's gfid and
 * the video id.
 */
package app.club.detail2;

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
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailVideoBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;

/**
 * 视频列表适配器，包括：网格、列表显示方式
 */
public class ClubVideoAdapter extends RecycledViewAdapter<ClubDetailVideoBean> {
    private final LayoutInflater inflater;
    private Context context;
    public int viewType = 1; //视图类型
    int fromGfid;
    int gridWidth; //网格时Logo宽
    int gridHeight;
    int listWidth; //列表时Logo宽
    int listHeight;
    ViewGroup.LayoutParams gridParams;
    ViewGroup.LayoutParams listParams;

    public ClubVideoAdapter(Context context, int clubGfid) {
        this.context = context;
        this.fromGfid = clubGfid;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Two thumbnails share the screen width minus 48 scaled pixels, at a 468:339 aspect. For a
        // 1080-pixel screen at scale 3 that is (1080 - 144) / 2 = 468 wide and 468 * 339 / 468 =
        // 339 high.
        gridWidth = (int) (AppState.screenWidth - 48 * AppState.screenScale)/ 2;
        gridHeight = gridWidth * 339 / 468;
        gridParams = new LinearLayout.LayoutParams(gridWidth, gridHeight);

        listWidth = (int) (97 * AppState.screenScale);
        listHeight = (int) (70 * AppState.screenScale);
        listParams = new LinearLayout.LayoutParams(listWidth, listHeight);

        // Images are requested at the grid size in both modes.
        imageOptions = new ImageRequest2(gridWidth, gridHeight).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    /**
     * viewType 1 gives type 0 and viewType 2 gives type 1; with getViewTypeCount at 2, viewType
     * has to stay within 1 and 2.
     */
    public int getItemViewType(int position) {
        return viewType - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(viewType == 1 ? R.layout.club_detail_video_grid_item : R.layout.club_detail_video_list_item, null);
            holder = new VideoViewHolder();
            holder.logoView = (MyImageView) convertView.findViewById(R.id.iv_logo);
            holder.logoView.imageLoader = new ImageRequest(context, imageOptions).into(holder.logoView);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            if (viewType == 1) {
                // The grid layout hides the type text, though it is still set on every bind.
                holder.typeView.setVisibility(View.GONE);
                holder.logoView.setLayoutParams(gridParams);
            }
            else {
                holder.logoView.setLayoutParams(listParams);
                holder.yearView = (TextView) convertView.findViewById(R.id.tv_year);
            }
            convertView.setTag(holder);
        }
        else
            holder = (VideoViewHolder) convertView.getTag();

        final ClubDetailVideoBean video = (ClubDetailVideoBean) items.get(position);
        // Titles arrive Base64-encoded and are decoded before display.
        String name = TextHelper.decodeBase64(video.name);
        holder.titleView.setText(name);
        if (viewType == 1)
            holder.typeView.setText(video.type_name);
        else {
            holder.yearView.setText(video.year);
            holder.typeView.setText(video.type_name);
        }

        holder.logoView.imageLoader.url(video.logo).build();

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("from_gfid", fromGfid);
                intent.putExtra("id", video.id);
                intent.setClass(context, VideoDetailActivity.class);
                ((Activity)context).startActivityForResult(intent, 1039);
            }
        });
        return convertView;
    }

    /**
     * Switching mode rebinds every visible item. The new item type makes the list inflate the
     * other layout rather than reuse views of the old one.
     */
    public void setViewType(int type) {
        if (viewType == type) return;

        viewType = type;
        notifyDataSetChanged();
    }

    /** When the grid stops scrolling, the rows now on screen are bound again so their images load. */
    public void onScrollIdle() {
        notifyDataSetChanged();
    }

    public class VideoViewHolder {
        MyImageView logoView;
        TextView titleView;
        TextView yearView;
        TextView typeView;
    }
}
