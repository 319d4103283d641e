/*
 * Renders SimpleBean titles as fixed-width tabs inside a LinearLayout managed by
 * AbstractLinearAdapter. Sizes and colors start from scaled defaults, and updateStyle replaces
 * them for tabs bound afterwards. A click recolors the old and new titles in place without
 * rebinding the other tabs, moves selectedIndex and reports the position to itemListener.
 */
package app.basetype;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;
import app.ui2.ItemClickListener;

/**
 * Horizontal tab strip driven by selectedIndex. tabViews records the title view of each tab once
 * it has been drawn selected or selected by a click.
 */
public class GameTabAdapter extends AbstractLinearAdapter {
    SparseArray tabViews = new SparseArray();
    public int selectedIndex = 0;
    int normalTextColor;
    int selectedTextColor;
    int normalBackground;
    int selectedBackground;
    public int tabSpacing;
    boolean clickEnabled = true;
    /**
     * A selection change needs clickEnabled and a different tab; with this flag set, every click
     * still reaches the listener, including one on the current tab.
     */
    public boolean repeatClickEnabled = false;
    public int tabWidth;
    public int tabHeight;
    public int textStyle;
    public int lineHeight;

    public GameTabAdapter(LinearLayout view, Context context, ItemClickListener clickListener) {
        super(view, context, clickListener);
        float per = AppState.screenScale;
        tabSpacing = (int) (5 * per);
        tabWidth =  (int) (60 * per);
        tabHeight = (int) (30 * per);
        lineHeight = (int) (3 * per);
        textStyle = R.style.large_tag;
        dividerColor = R.color.lucid;
        normalTextColor = context.getResources().getColor(R.color.black);
        selectedTextColor = context.getResources().getColor(R.color.darkorange);
        // Both backgrounds start as the same color, so only text color tells tabs apart until
        // updateStyle supplies background ids.
        selectedBackground = normalBackground = context.getResources().getColor(R.color.lucid);
    }

    @Override
    public View createView(Object data, int position, View view) {
        return bindTab((SimpleBean) data, position, view);
    }

    public View bindTab(final SimpleBean data, final int position, View view) {
        AreaHolder vh;
        View v;
        if (view == null) {
            vh = new AreaHolder();
            v = LayoutInflater.from(context).inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.game_detail_tab_item, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            vh.title = (TextView) v.findViewById(androidx.media.R.id.title);
            vh.line = (ImageView) v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.line);
            v.setTag(vh);
        } else {
            vh = (AreaHolder) view.getTag();
            v = view;
        }

        // Views for positions past the data are returned without binding.
        if (position < items.size()) {
            vh.title.setText(data.name);
            vh.title.setTextAppearance(context, textStyle);
            // Layout params are rebuilt on every bind, so sizes from updateStyle also reach
            // recycled tabs.
            vh.title.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, tabHeight));
            vh.line.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, lineHeight));
            vh.title.setGravity(Gravity.CENTER);

            if (selectedIndex == position) {
                vh.title.setBackgroundColor(selectedBackground);
                vh.title.setTextColor(selectedTextColor);
                tabViews.put(position, vh.title);
            } else {
                vh.title.setBackgroundColor(normalBackground);
                vh.title.setTextColor(normalTextColor);
            }

            // The indicator line is hidden on every bind.
            vh.line.setVisibility(View.GONE);
            final AreaHolder finalVh = vh;
            v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.game_detail_tab_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When only repeatClickEnabled lets the click through, the recolor is skipped
                    // and just the listener runs.
                    if ((clickEnabled && selectedIndex != position) || repeatClickEnabled) {
                        if (clickEnabled && selectedIndex != position) {
                            // The previous tab's color is only reset if its title was recorded in
                            // tabViews. That happens when the tab is drawn selected or chosen by
                            // a click.
                            if (tabViews.get(selectedIndex) != null) {
                                ((TextView) tabViews.get(selectedIndex)).setTextColor(normalTextColor);
                            }
                            selectedIndex = position;
                            tabViews.put(selectedIndex, finalVh.title);
                            finalVh.title.setTextColor(selectedTextColor);
                        }
                        if (itemListener != null) {
                            itemListener.onItemClick(0, position);
                        }
                    }
                }
            });
        }
        return v;
    }

    public void updateStyle(int w, int h, int style, int normal_text, int selected_text, int normal_back, int selected_back) {
        tabWidth = w;
        // A height of 0 means wrap content; the width is taken as given.
        tabHeight = h == 0? LinearLayout.LayoutParams.WRAP_CONTENT: h;
        textStyle = style;
        normalTextColor = context.getResources().getColor(normal_text);
        selectedTextColor = context.getResources().getColor(selected_text);
        // Background ids of zero or less keep the current color, while text ids are always
        // resolved. Nothing is redrawn here; the values apply at the next bindTab.
        normalBackground = normal_back > 0 ? context.getResources().getColor(normal_back) : normalBackground;
        selectedBackground = selected_back > 0 ? context.getResources().getColor(selected_back) : selectedBackground;
    }
}
