package sydenex.detail;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.personal.bean.SydeNexPriceBean;

/**
 * The member price table of ChannelFactory.showVipTable: one row a SydeNexPriceBean, ten cells a
 * row (nine of cellWidth, the last of lastWidth). Row 0, the blank header row, numbers the five
 * tiers over their bean and cash cells.
 */
public class VipTableBuilder {
    private final LinearLayout container;
    private final Context context;
    private final int lastWidth;
    private final int cellWidth;
    private final int textStyle;

    public VipTableBuilder(LinearLayout container, Context context, int lastWidth, int cellWidth, int textStyle) {
        this.container = container;
        this.context = context;
        this.lastWidth = lastWidth;
        this.cellWidth = cellWidth;
        this.textStyle = textStyle;
        container.setOrientation(LinearLayout.VERTICAL);
    }

    /** Builds the table from the rows; clearSource empties the given list afterwards. */
    public void setData(ArrayList<SydeNexPriceBean> rows, boolean clearSource) {
        container.removeAllViews();
        if (rows == null)
            return;
        for (int i = 0; i < rows.size(); i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (i == 0) {
                for (int tier = 1; tier <= 5; tier++)
                    row.addView(cell(String.valueOf(tier)), new LinearLayout.LayoutParams(cellWidth + (tier == 5 ? lastWidth : cellWidth), LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                String[] cells = rows.get(i).getCells();
                for (int c = 0; c < cells.length; c++)
                    row.addView(cell(FormatUtils.nullToEmpty(cells[c])), new LinearLayout.LayoutParams(c == cells.length - 1 ? lastWidth : cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            container.addView(row);
        }
        if (clearSource)
            rows.clear();
    }

    private TextView cell(String text) {
        TextView view = new TextView(context);
        view.setTextAppearance(context, textStyle);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setText(text);
        return view;
    }
}
