package app.ddy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.widget.TextViewCompat;

import app.basetype.AbstractLinearAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * The time slots of one site, one cell each. A free slot is chosen or given back by a tap, into
 * the selection shared by all sites (keyed by slot id), up to maxCount slots; the tap is then
 * reported as onItemClick(slot index, site position). A slot already booked (order_gfid or
 * order_name set) or in conflict cannot be chosen.
 */
public class SiteDateAdapter extends AbstractLinearAdapter {
    private final int sitePosition;
    private final ArrayMap selectedDates;
    private final int maxCount;
    private final String selectTip;

    public SiteDateAdapter(LinearLayout container, Context context, int itemWidth, int itemHeight, ItemClickListener listener,
                           int sitePosition, ArrayMap selectedDates, int maxCount, String selectTip) {
        super(container, context, listener);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.sitePosition = sitePosition;
        this.selectedDates = selectedDates;
        this.maxCount = maxCount;
        this.selectTip = selectTip;
    }

    private static boolean isTaken(DdyDetailInfo.DateBean date) {
        return date.order_gfid > 0 || FormatUtils.nullToEmpty(date.order_name).length() > 0 || date.is_conflict == 1
                || (date.sel_conflict != null && !date.sel_conflict.isEmpty());
    }

    @Override
    public View createView(Object item, final int position, View recycleView) {
        final DdyDetailInfo.DateBean date = (DdyDetailInfo.DateBean) item;
        TextView cell = recycleView instanceof TextView ? (TextView) recycleView : new TextView(context);
        cell.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        cell.setGravity(Gravity.CENTER);
        // A slot's time range stays on one line: the text shrinks from the date tabs' 12sp to fit the cell.
        cell.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cell, 8, 12, 1, TypedValue.COMPLEX_UNIT_SP);
        boolean taken = isTaken(date);
        boolean selected = selectedDates.get(date.id) != null;
        cell.setText(taken ? FormatUtils.nullToEmpty(date.order_name) : FormatUtils.nullToEmpty(date.s_timename));
        cell.setTextColor(selected ? Color.WHITE : taken ? Color.GRAY : Color.rgb(0x1A, 0x1A, 0x1A));
        cell.setBackgroundColor(selected ? Color.rgb(0xFF, 0x92, 0x00) : taken ? Color.rgb(0xE5, 0xE5, 0xE5) : Color.WHITE);
        cell.setOnClickListener(taken ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDates.get(date.id) != null) {
                    selectedDates.remove(date.id);
                } else if (selectedDates.size() >= maxCount) {
                    DateTimeUtils.showErrorToast(context, selectTip);
                    return;
                } else {
                    selectedDates.put(date.id, date);
                }
                refreshItem(position);
                if (itemListener != null) itemListener.onItemClick(position, sitePosition);
            }
        });
        return cell;
    }
}
