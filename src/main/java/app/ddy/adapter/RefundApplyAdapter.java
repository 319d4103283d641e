/*
 * Shows the orders of a refund application as a list of MyDdyApplyRefundInfo.OrderBean rows, each
 * with a selection icon and a name whose colour reflects the order's state. Tapping a row flips
 * the order's sel flag directly on the bean, so the selection lives in the data and not in the
 * views. The ItemClickListener is then told the position. Rows with is_refund 2, or whose service
 * charge equals the buy price, cannot be toggled.
 */
package app.ddy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyApplyRefundInfo;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.ui2.ItemClickListener;

/**
 * 订阅退款申请列表
 *
 */
public class RefundApplyAdapter extends RecycledViewAdapter {

    public Context context;
    ItemClickListener listener;
    MyDdyApplyRefundInfo refundInfo;
    private final LayoutInflater inflater;

    int disabledColor;
    int textColor;
    int highlightColor;
    int selectedRes = R.drawable.square_selected_orange_36x36;
    int unselectedRes = R.drawable.square_selected_gray_36x36;

    /**
     * 构造方法
     *
     * @param context
     * @param refundInfo
     * @param listener      选中状态改变后的回调
     */
    public RefundApplyAdapter(Context context, MyDdyApplyRefundInfo refundInfo, ItemClickListener listener) {
        super();
        this.context = context;
        this.refundInfo = refundInfo;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        disabledColor = context.getResources().getColor(R.color.gray_909090);
        textColor = context.getResources().getColor(R.color.black_1a1a1a);
        highlightColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
    }

    /**
     * 根据数据显示view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        RefundHolder holder;
        if (convertView == null) {
            v = inflater.inflate(R.layout.my_ddy_apply_refund_item, null);
            holder = new RefundHolder();
            holder.selectIcon = (ImageView) v.findViewById(R.id.refund_sel);
            holder.nameText = (TextView) v.findViewById(R.id.data);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (RefundHolder) v.getTag();
        }

        // The bounds check comes after inflation, so even an out-of-range position returns a
        // usable view and never null.
        if (position >= items.size()) {
            return v;
        }

        final MyDdyApplyRefundInfo.OrderBean order = (MyDdyApplyRefundInfo.OrderBean) items.get(position);
        // The order id is stored in the icon's tag.
        holder.selectIcon.setTag(order.id);
        holder.nameText.setText(order.show_name());
        holder.selectIcon.setImageResource(order.sel ? selectedRes : unselectedRes);
        // is_refund 2 takes precedence over selection, so a selected order that has a refund
        // applied is still drawn in the disabled colour.
        if (order.is_refund == 2) {
            holder.nameText.setTextColor(disabledColor);
        } else if (order.sel) {
            holder.nameText.setTextColor(highlightColor);
        } else {
            holder.nameText.setTextColor(textColor);
        }

        final RefundHolder clickHolder = holder;

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已申请退款，不可选中
                if (order.is_refund == 2) {
                    return;
                }

                //只有手续费的不可选中
                if (refundInfo.getServiceCharge(order).equals(order.buy_price)) {
                    DateTimeUtils.showErrorToast(context, refundInfo.refund_notice);
                    return;
                }

                if(order.sel) {
                    order.sel = false;
                } else {
                    order.sel = true;
                }
                // Only the icon is redrawn at once; the name colour reflects the new sel value
                // only when the row is next bound.
                clickHolder.selectIcon.setImageResource(order.sel ? selectedRes : unselectedRes);

                if (listener != null) {
                    // Passes -1 as the first argument together with the row position, after sel
                    // has already been updated.
                    listener.onItemClick(-1, position);
                }
            }
        });

        return v;
    }



    public class RefundHolder {

        ImageView selectIcon;
        TextView nameText;
    }
}
