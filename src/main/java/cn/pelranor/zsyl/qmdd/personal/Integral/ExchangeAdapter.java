/*
 * Shows each bean amount together with its credit cost and keeps one cell marked as selected. The
 * selection lives in selectedIndex and is redrawn by notifyDataSetChanged after a tap.
 */
package cn.pelranor.zsyl.qmdd.personal.Integral;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * The bean amounts that credits can be exchanged for, one cell each. A tap selects the cell and
 * tells the handler (what 1, arg1 the position).
 */
class ExchangeAdapter extends RecycledViewAdapter<Integer> {
    private final Context context;
    private final Handler handler;
    private final int creditsPerBean;
    /**
     * Starts at 0, so the first cell is selected before any tap.
     */
    private int selectedIndex = 0;

    ExchangeAdapter(Context context, Handler handler, int creditsPerBean) {
        this.context = context;
        this.handler = handler;
        this.creditsPerBean = creditsPerBean;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled TextView when one is given. Padding, gravity, colour and listener
        // are set again each time, so a reused cell keeps nothing from its old position.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (10 * AppState.screenScale);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        int beans = items.get(position);
        // The top line is the bean amount and the bottom line is its credit cost. For example, 10
        // beans at 100 credits per bean shows 10 over 1000.
        cell.setText(beans + "\n" + beans * creditsPerBean);
        cell.setSelected(position == selectedIndex);
        cell.setTextColor(context.getResources().getColor(position == selectedIndex
                ? cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange : cn.pelranor.zsyl.qmdd.zxing.R.color.black));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                notifyDataSetChanged();
                handler.sendMessage(handler.obtainMessage(1, position, 0));
            }
        });
        return cell;
    }
}
