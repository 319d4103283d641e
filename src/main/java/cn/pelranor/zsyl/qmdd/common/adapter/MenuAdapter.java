/*
 * Lays menu items out side by side in the given LinearLayout through AbstractLinearAdapter, which
 * calls createView for each item. Selection is held only as selectedId and compared with each
 * item's parsed id when its view is built, so a change needs reset() to redraw every item. A click
 * sets the selection and redraws first, then reports the item.
 */
package cn.pelranor.zsyl.qmdd.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;

import java.util.ArrayList;

/**
 * A row of menu items, each an icon over its name. The selected item shows its selected icon.
 * A tap selects the item and reports its numeric id and position to the listener;
 * setSelectedId selects without reporting. With fillWidth the items share the row equally.
 */
public class MenuAdapter extends AbstractLinearAdapter<HomeMenuBean> {
    public ArrayList<HomeMenuBean> menuList = new ArrayList<HomeMenuBean>();
    /**
     * -1 selects nothing, unless some item's id parses to -1.
     */
    public int selectedId = -1;
    int iconWidth;
    int iconHeight;

    public MenuAdapter(LinearLayout layout, Context context, ItemClickListener listener, boolean fillWidth, int iconWidth, int iconHeight) {
        super(layout, context, listener);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        // Width 0 with weight 1 gives each child an equal share of the row; for example, four
        // items in a 400 px row get 100 px each. Without fillWidth, the base class's childParams
        // are used.
        if (fillWidth) {
            childParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        }
    }

    public void setMenuList(ArrayList<HomeMenuBean> list) {
        menuList = list;
        // menuList keeps the caller's list while the adapter gets a copy. Later changes to the
        // caller's list do not reach the shown items until setMenuList runs again.
        replaceItems(new ArrayList<HomeMenuBean>(list), true);
    }

    public void setSelectedId(int id) {
        selectedId = id;
        reset();
    }

    @Override
    public View createView(Object item, final int position, View recycleView) {
        final HomeMenuBean bean = (HomeMenuBean) item;
        LinearLayout view = (LinearLayout) recycleView;
        // The icon and name views are built only for a new view. A recycled view must already have
        // the icon at child 0 and the name at child 1, or the casts below fail.
        if (view == null) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.addView(new ImageView(context), new LinearLayout.LayoutParams(iconWidth, iconHeight));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            view.addView(name);
        }
        final int id = FormatUtils.parseInt(bean.id);
        boolean selected = id == selectedId;
        ((ImageView) view.getChildAt(0)).setImageResource(selected ? bean.click_img_res : bean.img_res);
        ((TextView) view.getChildAt(1)).setText(bean.name);
        view.setSelected(selected);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection and redraw happen before the listener runs, so the listener already
                // sees selectedId equal to the tapped id. Its first argument is the item's parsed
                // id, not a parent position.
                setSelectedId(id);
                if (itemListener != null) itemListener.onItemClick(id, position);
            }
        });
        return view;
    }
}
