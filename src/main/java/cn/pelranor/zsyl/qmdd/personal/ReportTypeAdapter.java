/*
 * List adapter for the report-type popup: it tracks one selected row and, when that row's state is
 * 1181, expands a nested child list under it. The row click listener sets selectedIndex and
 * selectedType, and the host activity reads them when the user confirms. Child adapters are cached
 * per item id in childAdapters, so binding a row again reuses the same child adapter instead of
 * building a new one.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.SListView;

public class ReportTypeAdapter extends BaseListAdapter<BaseTypeInforBean> {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Position of the selected row; -1 means nothing is selected.
     */
    int selectedIndex = -1;
    /**
     * Item at selectedIndex, kept so callers can read it directly.
     */
    public BaseTypeInforBean selectedType;
    int normalTextColor;
    int selectedTextColor;
    /**
     * Child adapters keyed by item id, so each expandable type keeps one child adapter across
     * redraws.
     */
    public SparseArray<ReportChildTypeAdapter> childAdapters = new SparseArray<>();

    public ReportTypeAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        normalTextColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        selectedTextColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in their tag instead of looking up their views
        // again.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_basetype_selector_drop_down_option_list, null);
            holder = new ViewHolder();
            holder.container = (LinearLayout)convertView.findViewById(R.id.item_basetype_selector_drop_down_option_list);
            holder.titleView = (TextView)convertView.findViewById(R.id.type_title);
            holder.arrowView = (ImageView)convertView.findViewById(R.id.type_to);
            holder.childList = (SListView)convertView.findViewById(R.id.child_list);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        final int state = items.get(position).getState();
        final int id = items.get(position).getId();
        // The selected row gets a visible arrow and the highlight colour.
        if(selectedIndex==position){
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(selectedTextColor);
            // State 1181 rows expand: the child list is shown with the cached adapter for this id,
            // or a new one is made and cached.
            if(state ==1181){
                holder.arrowView.setImageResource(R.drawable.num_a7_1080_r1_c7_s1);
                holder.childList.setVisibility(View.VISIBLE);
                ReportChildTypeAdapter childAdapter = childAdapters.get(id);
                if(childAdapter==null){
                    childAdapter = new ReportChildTypeAdapter(context, items.get(position));
                    childAdapters.put(id, childAdapter);
                }
                holder.childList.setAdapter(childAdapter);
                // The child list data is set again on each bind from the item's type_list.
                childAdapter.setData(items.get(position).getType_list(), false);
            }else{
                holder.childList.setVisibility(View.GONE);
                holder.arrowView.setImageResource(R.drawable.home_a4_1080_r1_c2);
            }
        }else {
            // Unselected rows are collapsed and drawn in the normal colour; their arrow shows only
            // for state 1181.
            holder.arrowView.setImageResource(R.drawable.num_a7_1080_r3_c7_s1);
            holder.arrowView.setVisibility(state ==1181?View.VISIBLE:View.GONE);
            holder.childList.setVisibility(View.GONE);
            holder.titleView.setTextColor(normalTextColor);
        }
        final ViewHolder finalHolder = holder;
        // The listener is set again on each bind so it captures this row's position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = position;
                selectedType = items.get(position);
                // Selecting a row stores its index and item and updates its child list at once;
                // notifyDataSetChanged then redraws every row, so only this row stays highlighted.
                finalHolder.childList.setVisibility(state == 1181 ? View.VISIBLE : View.GONE);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches one row's views; it is stored as the row's tag.
     */
    public class ViewHolder{
        LinearLayout container;
        TextView titleView;
        ImageView arrowView;
        SListView childList;
    }
}
