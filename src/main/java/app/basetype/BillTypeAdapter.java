/*
 * Lays out SimpleBean options as equal-width cells, drawing the selected one in orange and the
 * rest in gray, with a badge on the second cell. The selection lives in selectedPosition, where -1
 * means none. A click on an unselected cell stores it through setSelectedPosition, which redraws
 * the whole list, and then reports the index to itemListener.
 */
package app.basetype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.zxing.R;
import app.ui2.ItemClickListener;
import app.text.FormatUtils;

public class BillTypeAdapter extends RecycledViewAdapter{
    int selectedPosition = -1;
    Context context;
    ItemClickListener itemListener;
    int itemWidth;
    int itemHeight;
    int darkTextColor;
    int orangeTextColor;
    /**
     * 1 selects the 30dp-rounded backgrounds, anything else the 2dp ones; the constructor starts
     * it at 0.
     */
    int displayMode;

    public BillTypeAdapter(Context context, ItemClickListener itemListener){
        this.context = context;
        this.itemListener = itemListener;
        displayMode = 0;
        darkTextColor = context.getResources().getColor(R.color.black);
        orangeTextColor = context.getResources().getColor(R.color.darkorange);

        itemHeight = (int) (35 * AppState.screenScale);
        // The screen minus 20 scaled units is split into three, e.g. (1080 - 60) / 3 = 340 px at
        // scale 3.0.
        itemWidth = (int) (AppState.screenWidth-20*AppState.screenScale) / 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the data return the convert view unchanged, which may be null.
        if (position >= items.size()){
            return convertView;
        }
        final ItemHolder holder;
        View v;
        if (convertView == null){
            holder = new ItemHolder();
            v = LayoutInflater.from(context).inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.bill_type_item, null);
            holder.titleView = (TextView) v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.type_title);
            holder.recommendView = (TextView) v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.type_recommend);
            holder.container = (LinearLayout) v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.bill_type_item);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);

            v.setTag(holder);
        }else{
            holder = (ItemHolder) convertView.getTag();
            v = convertView;
        }

        SimpleBean item = (SimpleBean) items.get(position);
        String title = FormatUtils.nullToEmpty(item.name);
        if (displayMode == 1){
            holder.container.setBackgroundResource(selectedPosition==position? cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_orange_30dp: cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_gray_30dp);
        }else{
            holder.container.setBackgroundResource(selectedPosition==position? cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_orange_2dp: cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_gray_2dp);
        }

        holder.titleView.setText(title);
        holder.titleView.setTextColor(selectedPosition==position?orangeTextColor: darkTextColor);
        // The badge is shown only on the cell at index 1.
        holder.recommendView.setVisibility(position==1? View.VISIBLE: View.GONE);
        final int itemIndex = position;
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the current selection is ignored, so the listener fires only on a
                // change, with the index first and 0 second.
                if (itemIndex == selectedPosition)
                    return;
                setSelectedPosition(itemIndex);
                itemListener.onItemClick(position, 0);
            }
        });
        return v;
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private class ItemHolder{
        TextView titleView;
        TextView recommendView;
        LinearLayout container;
    }
}
