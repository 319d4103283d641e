/*
 * Binds BaseTypeBean items as text rows, with a selectable look for items whose state is 3. The
 * item state decides both the view type and the layout. setSelection stores which row to highlight
 * and refreshes the list.
 */
package cn.pelranor.zsyl.qmdd.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;

public class BaseTypeSelectAdapter extends RecycledViewAdapter {

    Context context;
    /**
     * Minimum height for state-3 rows: 43 scaled by the screen factor, e.g. 86 at a scale of 2.0.
     */
    int minItemHeight;
    /**
     * Row to highlight; -1 together with hasSelection false means no highlight.
     */
    int selectedIndex = -1;
    boolean hasSelection = false;

    public BaseTypeSelectAdapter(Context context) {
        this.context = context;
        minItemHeight = (int)(43 * AppState.screenScale);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        type = ((BaseTypeBean) items.get(position)).getState();
        // items other than state 3 report view type 0; state 3 reports view type 1
        if (type != 3) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a position past the end of the list, the given view is returned without binding.
        if (position >= items.size()) {
            return convertView;
        }

        int type = ((BaseTypeBean) items.get(position)).getState();
        ((BaseTypeBean) items.get(position)).getId();

        TextView textView;

        if (convertView == null) {
            // The layout comes from the item state, not from getItemViewType: state 3 gets the
            // title-only layout and every other state the default one. A recycled view carries its
            // TextView in the tag.
            convertView = LayoutInflater.from(context).inflate(getLayoutId(type), null);
            textView = (TextView)convertView.findViewById(R.id.type_title);
            convertView.setTag(textView);
        } else {
            textView = (TextView)convertView.getTag();
        }

        String title = ((BaseTypeBean) items.get((position))).getTitle();
        title = FormatUtils.nullToEmpty(title);
        int hide = ((BaseTypeBean)items.get(position)).getHide();

        textView.setText(title);

        // Only state-3 rows are styled. Hidden rows (hide 1) are grey and never highlighted.
        // Visible rows are black and turn orange only when they are the selected position and a
        // selection is active. The background is reset on every bind because a recycled row may
        // still show an old highlight.
        if (type == 3) {
            int color = hide == 1 ? cn.pelranor.zsyl.qmdd.zxing.R.color.text_gray : cn.pelranor.zsyl.qmdd.zxing.R.color.black;
            textView.setTextColor(context.getResources().getColor(color));
            if (selectedIndex == position && hasSelection && hide == 0) {
                textView.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.listview_select_light_orange_bg));
            } else {
                textView.setBackgroundResource(R.drawable.item_white_orange_bg);
            }
            textView.setMinHeight(minItemHeight);
        }

        return convertView;
    }

    public void setSelection(int selectedIndex, boolean hasSelection) {
        this.selectedIndex = selectedIndex;
        this.hasSelection = hasSelection;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Maps an item state to a layout: 3 gives the title-only row, and any other value gives the
     * default row.
     */
    public int getLayoutId(int viewType) {
        int id = R.layout.item_basetype_no_img_show;
        if (viewType == 0) {
            id = R.layout.item_basetype_no_img_show;
        } else if (viewType == 3) {
            id = R.layout.item_basetype_only_title;
        }

        return id;
    }
}
