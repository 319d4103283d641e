/*
 * Builds a two-level option list in which each row is a BaseTypeInforBean group with a title, an
 * arrow and a nested SListView of its children. Only the row at selectedPosition expands, and its
 * child list is driven by a BaseTypeOptionAdapter that is built once per group id and then reused
 * from childAdapters. Clicking a row's selView records the position and item, then
 * notifyDataSetChanged makes getView rebind all rows so the new row expands and the old one
 * collapses. selectedItem and childAdapters are public, so callers read the choice and the cached
 * child adapters directly.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.SListView;

import app.adapter2.BaseTypeOptionAdapter;

public class OptionListAdapter extends BaseListAdapter {

    private Context context;
    private final LayoutInflater inflater;

    /**
     * Assigned only in the click handler, so it stays null until the user taps a row.
     */
    public BaseTypeInforBean selectedItem; // 选中项
    /**
     * -1 means no row is expanded; because the selection is a position, replacing or reordering
     * items can make a different group expand.
     */
    int selectedPosition = -1; // 选中位置

    /**
     * Keyed by group id. On a miss, getView builds a new child adapter and stores it here.
     */
    public SparseArray childAdapters = new SparseArray(); // 二级适配器缓存

    /**
     * The context is kept because child adapters are created lazily inside getView and need it.
     */
    public OptionListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 选项视图缓存
     *
     */
    public class OptionListHolder {
        View selView;
        TextView titleView;
        ImageView arrowView;
        SListView childList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener created below can reach this row's child list.
        final OptionListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_bottom_selector_drop_down_option_list, null);
            holder = new OptionListHolder();
            holder.selView = convertView.findViewById(R.id.sel_view);
            holder.titleView = (TextView) convertView.findViewById(R.id.type_title);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.type_to);
            holder.childList = (SListView) convertView.findViewById(R.id.child_list);
            convertView.setTag(holder);
        } else {
            holder = (OptionListHolder) convertView.getTag();
        }

        holder.titleView.setText(((BaseTypeInforBean) items.get(position)).getTitle());
        ((BaseTypeInforBean) items.get(position)).getState();
        int typeId = ((BaseTypeInforBean) items.get(position)).getId();
        // The child count decides both whether the arrow appears and whether the row may expand.
        final int count = ((BaseTypeInforBean) items.get(position)).getType_list().size(); // 二级数量
        // Three cases: selected with children shows arrow and child list; selected without
        // children hides both; unselected shows only the arrow when children exist. For example,
        // with selectedPosition 2 and that group having 3 children, only row 2 shows its list.
        if (selectedPosition == position) {
            if (count > 0) { // 设置右箭头
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.childList.setVisibility(View.VISIBLE);
                // 二级数据
                BaseTypeOptionAdapter mAreaChildAdapter = (BaseTypeOptionAdapter) childAdapters.get(typeId);
                // On a cache miss the adapter is created for this group and stored under its id,
                // so re-expanding the group later reuses the same adapter; itemMargin is 100
                // scaled by screenScale, e.g. 150 when screenScale is 1.5.
                if (mAreaChildAdapter == null) {
                    mAreaChildAdapter = new BaseTypeOptionAdapter(context, (BaseTypeInforBean) items.get(position));
                    mAreaChildAdapter.itemMargin = (int) (100 * AppState.screenScale);
                    childAdapters.put(typeId, mAreaChildAdapter);
                }
                holder.childList.setAdapter(mAreaChildAdapter);
                // Data is pushed on every bind, including when the adapter came from the cache, so
                // the child list reflects the group's current type_list.
                mAreaChildAdapter.setDataList(((BaseTypeInforBean) items.get(position)).getType_list(), false);
            } else {
                holder.arrowView.setVisibility(View.GONE);
                holder.childList.setVisibility(View.GONE);
            }
        } else {
            holder.arrowView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            holder.childList.setVisibility(View.GONE);
        }

        holder.selView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the already expanded row only sets the same position again, so it stays
                // expanded rather than collapsing.
                selectedPosition = position;
                selectedItem = (BaseTypeInforBean) items.get(selectedPosition);

                // Shows or hides this row's list at once; the refresh that follows rebinds every
                // row, which collapses the row that was expanded before.
                holder.childList.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

}
