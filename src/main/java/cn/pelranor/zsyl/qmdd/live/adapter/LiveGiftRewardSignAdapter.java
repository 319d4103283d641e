/*
 * Lists sign names as centred rows and keeps at most one of them selected. Tapping a row selects
 * it, tapping the selected row again clears the choice, and each tap redraws all rows so only the
 * selected one carries the highlight background.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesSignBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class LiveGiftRewardSignAdapter extends RecycledViewAdapter {
    Context context;
    /**
     * -1 means nothing is selected.
     */
    public int selectedPosition = -1;//点击的item

    public LiveGiftRewardSignAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TitleHolder holder;
        if (convertView == null) {
            holder = new TitleHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.item_basetype_only_title, null);
            holder.titleView = (TextView) view.findViewById(R.id.type_title);
            holder.titleView.setGravity(Gravity.CENTER);
            convertView = view;
            convertView.setTag(holder);
        }else{
            holder = (TitleHolder)convertView.getTag();
        }
        // Positions past the item list return the row without filling it.
        if (position >= items.size()) {
            return convertView;
        }
        EnvelopesSignBean bean = (EnvelopesSignBean) items.get(position);
        holder.titleView.setText(bean.name);
        holder.titleView.setTextColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
        // Both branches set the background because a recycled row may still carry the highlight
        // from another position.
        if (selectedPosition == position) {
            holder.titleView.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.listview_select_light_orange_bg));
        }else{
            holder.titleView.setBackgroundResource(R.drawable.item_white_orange_bg);
        }
        // The listener is replaced on every bind so that it captures the row's current position.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == position) {
                    selectedPosition = -1;
                }else{
                    selectedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    final class TitleHolder {
        TextView titleView;
    }
}
