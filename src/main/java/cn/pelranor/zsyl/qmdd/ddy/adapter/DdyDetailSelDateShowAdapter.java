/*
 * Renders each string item as a row with a title, an empty content field and a marker image, and
 * highlights the row at selectedPosition. Min height, padding and text appearance are applied only
 * when a row is first inflated. Setting them after rows exist affects only rows inflated later,
 * while recycled rows keep the old values.
 */
package cn.pelranor.zsyl.qmdd.ddy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class DdyDetailSelDateShowAdapter extends RecycledViewAdapter {
    Context context;
    int minHeight;
    public int textAppearance;
    int normalBgColor;
    int selectedBgColor;
    int padding = 0;

    /**
     * Call this before the list creates its rows, because getView reads these values only when it
     * inflates a new row.
     */
    public void setMinHeightAndPadding(int minhHeight, int padding) {
        this.minHeight = minhHeight;
        this.padding = padding;
    }

    /**
     * Only stores the index and does not refresh the list itself. The default of -1 matches no
     * row, so nothing is highlighted.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    int selectedPosition = -1;

    public DdyDetailSelDateShowAdapter(Context context) {
        this.context = context;
        this.textAppearance = R.style.textsize_36px;
        this.normalBgColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        this.selectedBgColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.listview_select_light_orange_bg);
        // The default min height is 30 units scaled by AppState.screenScale, for example 60 px at
        // a scale of 2.
        this.minHeight = (int)(30 * AppState.screenScale);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DetailSelDateViewHolder holder = null;
        View retView = view;
        // The holder is built once per inflated view. Title padding goes on the left and content
        // padding on the right, both using the same value.
        if (retView == null) {
            holder = new DetailSelDateViewHolder();
            retView = LayoutInflater.from(context).inflate(R.layout.item_basetype_show_tv2, null);
            holder.rowView = retView.findViewById(R.id.item_basetype_show_tv2);
            holder.titleView = (TextView) retView.findViewById(R.id.type_title);
            holder.titleView.setPadding(padding, 0, 0, 0);
            holder.titleView.setMinHeight(minHeight);
            holder.contentView = (TextView) retView.findViewById(R.id.type_content);
            holder.contentView.setPadding(0, 0, padding, 0);
            holder.stateView = (ImageView) retView.findViewById(R.id.type_state);
            holder.titleView.setTextAppearance(context, textAppearance);
            holder.contentView.setTextAppearance(context, textAppearance);
            retView.setTag(holder);
        } else {
            holder = (DetailSelDateViewHolder) retView.getTag();
        }
        // A position beyond items leaves the view as it was, which may still show a recycled row's
        // old content.
        if (i < items.size()) {
            String titleString = (String) items.get(i);
            holder.titleView.setText(titleString);
            holder.contentView.setText("");
            // Both branches set the marker image and the background, so a recycled row never keeps
            // a highlight from an earlier position.
            if (selectedPosition == i) {
                holder.stateView.setImageResource(R.drawable.order_show_this);
                holder.rowView.setBackgroundColor(selectedBgColor);
            } else {
                holder.stateView.setImageResource(cn.pelranor.zsyl.R.drawable.lucid);
                holder.rowView.setBackgroundColor(normalBgColor);
            }
        }
        return retView;
    }

    final class DetailSelDateViewHolder {
        View rowView;
        TextView titleView, contentView;
        ImageView stateView;
    }
}
