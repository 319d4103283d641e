/*
 * Shows menu entries as an icon and a name, and lets the name open another screen for two entry
 * ids. getView reuses rows through an ItemHolder tag and binds items from the inherited list.
 */
package cn.pelranor.zsyl.qmdd.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.VideoMineDownLoadActivity;
import cn.pelranor.zsyl.qmdd.video.VideoMineWatchHistoryActivity;

import app.image.ImageCache;

import app.text.FormatUtils;

public class VideoMineItemAdapter extends RecycledViewAdapter {
    private final LayoutInflater inflater;
    Context context;
    int iconSize;

    public VideoMineItemAdapter(Context context){
        this.context = context;
        // This string is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Icon edge of 21 scaled units, e.g. 63 at scale 3, used for both sides.
        iconSize = (int)(21 * AppState.screenScale);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View rowView = convertView;
        // A new row is inflated and tagged with its holder only when none is given for reuse.
        if(rowView == null){
            holder = new ItemHolder();
            rowView = inflater.inflate(R.layout.video_mine_item, null);
            holder.iconView = (ImageView)rowView.findViewById(R.id.video_mine_img);
            holder.titleView = (TextView)rowView.findViewById(R.id.video_mine_title);
            rowView.setTag(holder);
        }else{
            holder = (ItemHolder)rowView.getTag();
        }

        // A position past the list returns the row as it is, unbound.
        if(position >= items.size()){
            return rowView;
        }

        HomeMenuBean item = (HomeMenuBean)items.get(position);
        holder.titleView.setText(item.name);
        ImageCache.showPicture(cacheKeys, holder.iconView, item.img, iconSize, iconSize);
        // A new listener is made on each bind, so it always reads the item now shown in this row.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // The id is parsed as an int: 108 opens VideoMineWatchHistoryActivity, 111 opens
                // VideoMineDownLoadActivity, and any other id starts nothing.
                switch (FormatUtils.parseInt(((SimpleBean)item).id)) {
                    case 108:
                        intent = new Intent(context, VideoMineWatchHistoryActivity.class);
                        break;
                    case 111:
                        intent = new Intent(context, VideoMineDownLoadActivity.class);
                        break;
                    default:
                        break;
                }

                if(intent != null){
                    // The item's name is passed as the "title" extra.
                    intent.putExtra("title", ((SimpleBean)item).name);
                    context.startActivity(intent);
                }
            }
        });
        return rowView;
    }

    public class ItemHolder{
        ImageView iconView;
        TextView titleView;
    }
}
