/*
 * Inflates order detail rows and caches their child views in an OrderViewHolder stored in the view
 * tag. The team name and person detail sections are hidden when a row is inflated. getView reads
 * no item data, so each row shows only what its layout holds.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class VideoOrderAdapter extends RecycledViewAdapter {

    private final LayoutInflater inflater;
    private Context context;
    /**
     * Overwritten on every getView call, so it refers to the holder of the last row handled.
     */
    private OrderViewHolder holder;

    public VideoOrderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.server_apply_detail_item, null);
            holder = new OrderViewHolder();
            // The icon is looked up with an id from androidx.media's R, not the app's R.
            holder.iconView = convertView.findViewById(androidx.media.R.id.icon);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.specificationView = convertView.findViewById(R.id.game_specification);
            holder.priceView = convertView.findViewById(R.id.game_price);
            holder.teamNameView = convertView.findViewById(R.id.team_name);
            holder.sumView = convertView.findViewById(R.id.game_sum);
            holder.personDetailLayout = convertView.findViewById(R.id.ll_person_detail);
            // Hidden only at inflation; recycled rows keep these views hidden because nothing
            // shows them again.
            holder.teamNameView.setVisibility(View.GONE);
            holder.personDetailLayout.setVisibility(View.GONE);
            convertView.setTag(holder);
        }else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // The row is returned without binding items[position].
        return convertView;
    }

    public class OrderViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView specificationView;
        TextView priceView;
        TextView teamNameView;
        TextView sumView;
        LinearLayout personDetailLayout;
    }
}
