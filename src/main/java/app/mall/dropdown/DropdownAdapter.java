/*
 * Shows a list of BaseTypeInforBean options as single-choice rows for a drop-down. Each row shows
 * its title. Tapping a row records its position and bean as the selection, repaints the list so
 * only that row shows the arrow and highlight colour, and then forwards the click to the listener
 * given to the constructor.
 */
package app.mall.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.SListView;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class DropdownAdapter extends RecycledViewAdapter{
    /**
     * Bean of the last tapped row; null until a row is tapped.
     */
    public BaseTypeInforBean selectedBean;
    private final LayoutInflater inflater;
    /**
     * Position of the selected row, or -1 when none is selected, so no row starts highlighted.
     */
    public int selectedPos = -1;
    private Context context;
    View.OnClickListener itemClickListener;
    int textColor,selectedColor;
    public DropdownAdapter(Context context, View.OnClickListener itemClick) {
        this.context=context;
        this.itemClickListener=itemClick;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both colours are resolved once here rather than in every getView.
        textColor=context.getResources().getColor(R.color.black);
        selectedColor=context.getResources().getColor(R.color.darkorange);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their child views cached in a ViewHolder stored as the
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.item_basetype_selector_drop_down_option_list, null);

            holder = new ViewHolder();
            holder.rowLayout=(LinearLayout)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.item_basetype_selector_drop_down_option_list);
            holder.titleView = (TextView)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.type_title);
            holder.arrowView = (ImageView)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.type_to);
            holder.childList=(SListView)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.child_list);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.titleView.setText(((BaseTypeInforBean) items.get(position)).getTitle());
        int type = ((BaseTypeInforBean) items.get(position)).getState();
        int title_id = ((BaseTypeInforBean) items.get(position)).getId();
        // Both branches set arrow visibility and text colour because a recycled row may still
        // carry the selected look of another position; the child list is hidden either way.
        if (selectedPos==position) {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(selectedColor);
            holder.childList.setVisibility(View.GONE);
            holder.arrowView.setImageResource(cn.pelranor.zsyl.qmdd.activity.R.drawable.home_a4_1080_r1_c2);
        } else {
            holder.arrowView.setVisibility(View.GONE);
            holder.childList.setVisibility(View.GONE);
            holder.titleView.setTextColor(textColor);
        }

        // The listener is set on every bind, so it captures this call's position rather than the
        // one a recycled row last showed.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos=position;
                selectedBean=(BaseTypeInforBean) items.get(selectedPos);
                // The redraw clears the previously selected row's highlight before the outer
                // listener runs.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        SListView childList;
        LinearLayout rowLayout;
        TextView titleView;
        ImageView arrowView;
    }
}
