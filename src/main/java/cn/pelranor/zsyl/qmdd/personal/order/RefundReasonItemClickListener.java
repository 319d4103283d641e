/*
 * Applies a reason chosen in the picker to the item. The popup is closed, the reason's id, text
 * and return_float are copied onto the item, and the row's reason and fee texts are redrawn. The
 * handler is notified only when the item's rback_price string changes as a result.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.view.View;
import android.widget.AdapterView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.RefundReasonBean;
import cn.pelranor.zsyl.qmdd.mall.bean.RefundInfo;

class RefundReasonItemClickListener implements AdapterView.OnItemClickListener {
    final RefundReasonClickListener outer;

    RefundReasonItemClickListener(RefundReasonClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        outer.adapter.popupWindow.dismiss();
        // Read before the update so the later comparison can tell whether the refund amount
        // changed; 30.00 becoming 24.00 sends message 2, while an unchanged 30.00 sends nothing.
        String rback_price = ((RefundInfo) outer.adapter.refunds.get(outer.position)).getRback_price();
        String reason_str = ((RefundReasonBean) (((RefundInfo) outer.adapter.refunds.get(outer.position)).getReason_array()).get(position)).return_reason;
        ((RefundInfo) outer.adapter.refunds.get(outer.position)).setReason_type_id(((RefundReasonBean) (((RefundInfo) outer.adapter.refunds.get(outer.position)).getReason_array()).get(position)).id);
        ((RefundInfo) outer.adapter.refunds.get(outer.position)).setReason_type(reason_str);
        ((RefundInfo) outer.adapter.refunds.get(outer.position)).setReturn_float(((RefundReasonBean) (((RefundInfo) outer.adapter.refunds.get(outer.position)).getReason_array()).get(position)).return_float);
        outer.holder.reasonTitle.setText(reason_str);
        // Fee texts use the format fixed by the row's bean amount at build time, re-read from the
        // item after the reason fields are set.
        outer.holder.payFee.setText(outer.backBean > 0 ? outer.adapter.context.getString(R.string.center_vip_mall_product_pb,
                ((RefundInfo) outer.adapter.refunds.get(outer.position)).getBack_price(), ((RefundInfo) outer.adapter.refunds.get(outer.position)).getBack_bean())
                : outer.adapter.context.getString(R.string.rmb_symbol, ((RefundInfo) outer.adapter.refunds.get(outer.position)).getBack_price()));
        outer.holder.backFee.setText(outer.backBean > 0 ? outer.adapter.context.getString(R.string.center_vip_mall_product_pb,
                ((RefundInfo) outer.adapter.refunds.get(outer.position)).getRback_price(), ((RefundInfo) outer.adapter.refunds.get(outer.position)).getRback_bean())
                : outer.adapter.context.getString(R.string.rmb_symbol, ((RefundInfo) outer.adapter.refunds.get(outer.position)).getRback_price()));
        if (!rback_price.equals(((RefundInfo) outer.adapter.refunds.get(outer.position)).getRback_price())) {
            outer.adapter.handler.sendMessage(outer.adapter.handler.obtainMessage(2));
        }
    }
}
