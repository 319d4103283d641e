package app.basetype;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AreaInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * The row of level tabs above a region list: tab i holds the area chosen at level firstLevel + i,
 * the last tab the level being chosen. A tap reports the tab's position.
 */
public class RegionTabAdapter extends AbstractLinearAdapter {
    private final int firstLevel;

    public RegionTabAdapter(LinearLayout container, Context context, int firstLevel, ItemClickListener listener) {
        super(container, context, listener);
        this.firstLevel = firstLevel;
        dividerVisible = false;
    }

    /**
     * Puts area at the tab of level and drops the tabs after it. A null area keeps the tab's
     * parent code and clears its choice, so its level is chosen again.
     */
    public void setTab(int level, AreaInfo area) {
        int index = level - firstLevel;
        if (index < 0) return;
        if (area == null) {
            if (index >= items.size()) return;
            AreaInfo old = (AreaInfo) items.get(index);
            area = new AreaInfo();
            area.setParent_code(old.getParent_code());
        }
        while (items.size() > index) {
            items.remove(items.size() - 1);
        }
        items.add(area);
        reset();
    }

    @Override
    public View createView(Object item, final int position, View recycleView) {
        AreaInfo area = (AreaInfo) item;
        TextView tab = recycleView instanceof TextView ? (TextView) recycleView : new TextView(context);
        int padding = (int) (10 * AppState.screenScale);
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        boolean chosen = area.getArea_name().length() > 0;
        tab.setText(chosen ? area.getArea_name() : context.getString(R.string.select_normal_notify));
        // The tab being chosen is orange, the chosen ones black.
        tab.setTextColor(context.getResources().getColor(position == items.size() - 1 ? R.color.orange_ff9936 : R.color.black));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) itemListener.onItemClick(position, 0);
            }
        });
        return tab;
    }
}
