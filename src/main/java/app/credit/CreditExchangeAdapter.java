/*
 * Shows exchange amounts as selectable cards. Each card shows the amount and its credit cost,
 * which is the amount times a fixed credit rate. At most one amount is selected at a time, and it
 * is kept in a shared field. Each change redraws the list so the highlight follows the selection.
 */
package app.credit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;


/**
 * 兑换适配器
 */
public class CreditExchangeAdapter extends RecycledViewAdapter {
    private final LayoutInflater inflater;
    /**
     * Holds the selected amount, not a position; 0 means nothing is selected.
     */
    public int selected = 0;
    /**
     * The holder is shared across calls and reflects only the last row bound.
     */
    private AttrViewHolder holder;
    private int creditPerUnit;

    public CreditExchangeAdapter(Context context, int creditPerUnit) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.creditPerUnit = creditPerUnit;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.credit_exchange_item, null);
            holder = new AttrViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.tv_bean);
            holder.text2 = (TextView) convertView.findViewById(R.id.tv_bean_unit);
            holder.text3 = (TextView) convertView.findViewById(R.id.tv_credit);

            convertView.setTag(holder);
        } else {
            holder = (AttrViewHolder) convertView.getTag();
        }

        if (position >= items.size()) return convertView;

        String item = (String) items.get(position);
        // Each item string is parsed as the amount it stands for.
        final int amount = FormatUtils.parseInt(item);

        // Highlighting compares amounts, so two items with the same amount would both be
        // highlighted.
        convertView.setBackgroundResource(selected == amount ? R.drawable.rounded_corners_white_ec1010_1dp : R.drawable.rounded_white_3dp);

        holder.text1.setText(item);
        // Cost is the rate times the amount. For example, a rate of 10 and item "5" give "50积分".
        holder.text3.setText(creditPerUnit * amount + "积分");

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected card clears the selection to 0. Tapping any other card
                // selects its amount.
                selected = selected == amount ? 0 : amount;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    //清空选中状态
    public void clearSelection() {
        selected = 0;
        notifyDataSetChanged();
    }

    /** Views of one row, kept in the row's tag. */
    static class AttrViewHolder {
        TextView text1, text2, text3;
    }
}
