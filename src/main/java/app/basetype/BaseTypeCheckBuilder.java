/*
 * Builds a row of single-choice check items inside a LineWrapLayout from a BaseTypeInforBean,
 * whose type_id marks which entry of its type list is chosen. The constructor works out all pixel
 * sizes from AppState.screenScale and then calls buildItems. buildItems inflates, sizes and adds
 * one view per list entry and stores each holder by its index. A click writes the new id and title
 * straight into the shared bean. refreshSelection then repaints every holder against that id, and
 * only after that does the listener hear the position and group index.
 */
package app.basetype;

import android.content.Context;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

public class BaseTypeCheckBuilder {
    Context context;
    LineWrapLayout layout;
    BaseTypeInforBean typeInfo;
    /**
     * buildItems and refreshSelection both swap these icon resources in for the chosen item and
     * for the others.
     */
    int selectedIcon = R.drawable.circle_selected_orange_36x36;
    int unselectedIcon = R.drawable.circle_unselected_gray_36x36;
    int minWidth;
    int maxWidth;
    int defaultWidth;
    int itemPadding, textPadding;
    int selectedColor;
    int normalColor;
    int groupIndex;
    int itemHeight;
    ItemClickListener listener;
    Paint textPaint;

    /**
     * Maps each list index to the CheckItemHolder built for it, so refreshSelection can restyle
     * views without looking them up again; refreshSelection expects one holder for every current
     * list index.
     */
    SparseArray holders = new SparseArray();
    /**
     * maxWidth caps each item's width in pixels. groupIndex goes back to the listener unchanged,
     * so one listener can serve several builders.
     */
    public BaseTypeCheckBuilder(int maxWidth, LineWrapLayout layout, Context context, BaseTypeInforBean typeInfo, int groupIndex, ItemClickListener listener) {
        this.maxWidth = maxWidth;
        this.layout = layout;
        this.context = context;
        this.typeInfo = typeInfo;
        this.listener = listener;
        this.groupIndex = groupIndex;
        // Each size is a unit count times the screen scale; for example, at scale 2.0 textPadding
        // is 72 px and itemHeight is 60 px.
        itemPadding = (int)(5 * AppState.screenScale);
        defaultWidth = (int)(105 * AppState.screenScale);
        textPadding = (int)(36 * AppState.screenScale);
        itemHeight = (int)(30 * AppState.screenScale);
        textPaint = new Paint();
        textPaint.setTextSize(14 * AppState.screenScale);
        selectedColor = context.getResources().getColor(R.color.orange_ff7e00);
        normalColor = context.getResources().getColor(R.color.black_1a1a1a);
        buildItems();
    }

    private void buildItems() {

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int size = typeInfo.getType_list().size();
        for(int i = 0; i < size; i++){
          final int position = i;
            CheckItemHolder holder = new CheckItemHolder();
            final View view = vi.inflate(R.layout.item_basetype_check_single_item, null);

            holder.iconView = (ImageView) view.findViewById(R.id.checkbox_img);
            holder.titleView = (TextView) view.findViewById(R.id.checkbox_title);
            final BaseTypeBean item = typeInfo.getType_list().get(i);
            String title = item.getTitle();
            // Width is the measured text width plus textPadding, clamped to minWidth..maxWidth;
            // for example, a 100 px title at scale 2.0 gives 172 px, cut down to maxWidth if that
            // is smaller.
            int width = (int)(textPaint.measureText(title) + textPadding);
            width = width > maxWidth ? maxWidth : width;
            width = width < minWidth ? minWidth : width;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, itemHeight);
            view.setLayoutParams(params);
            holder.titleView.setText(title);
            // Selection compares ids, not indexes, so every entry carrying the chosen id shows as
            // selected.
            boolean select = typeInfo.getType_id() == item.getId();
            if (select) {
                holder.iconView.setImageResource(selectedIcon);
                holder.titleView.setTextColor(selectedColor);
            }else{
                holder.iconView.setImageResource(unselectedIcon);
                holder.titleView.setTextColor(normalColor);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the item that is already selected does nothing, so an item cannot
                    // be deselected and the listener fires only on a change.
                    if(typeInfo.getType_id() != item.getId()) {
                        typeInfo.setType_id(item.getId());
                        // title prefers img when it is not empty
                        typeInfo.setTitle(FormatUtils.nullToEmpty(item.getImg()).length() > 0 ?item.getImg() : item.getTitle());
                        // The bean and views are repainted before the listener call, so the
                        // listener already sees the new state.
                        refreshSelection();

                        // position is the type list index captured when this view was built.
                        if(listener != null) listener.onItemClick(position, groupIndex);
                    }
                }
            });
            holders.put(i, holder);
            layout.addView(view);

        }
    }

    /**
     * Restyles every item from the bean's current type_id. The click handler uses it, and a caller
     * can use it after changing type_id from outside.
     */
    public void refreshSelection(){
        int size = typeInfo.getType_list().size();
        for(int i = 0; i < size; i++){
            final BaseTypeBean item = typeInfo.getType_list().get(i);
            CheckItemHolder holder = (CheckItemHolder)holders.get(i);
            boolean select = typeInfo.getType_id() == item.getId();
            if (select) {
                holder.iconView.setImageResource(selectedIcon);
                holder.titleView.setTextColor(selectedColor);
            } else{
                holder.iconView.setImageResource(unselectedIcon);
                holder.titleView.setTextColor(normalColor);
            }
        }
    }








    /**
     * checkbox的clickitem
     *
     */
    public class CheckItemHolder{
        ImageView iconView;
        TextView titleView;
    }
}
