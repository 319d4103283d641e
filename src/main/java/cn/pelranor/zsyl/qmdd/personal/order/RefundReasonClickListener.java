/*
 * Opens the bottom-list picker of refund reasons for one item, marking the reason id already
 * stored on it, and routes row taps to RefundReasonItemClickListener. Any popup already open on
 * the adapter is dismissed and replaced, so only one picker is open at a time.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.RefundInfo;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import app.order.RefundReasonAdapter;

class RefundReasonClickListener implements View.OnClickListener {
    final int position;
    final RefundListAdapter.ItemViewHolder holder;
    /**
     * The row's bean amount from build time, kept so the item listener formats fees the same way
     * the row did.
     */
    final int backBean;
    final RefundListAdapter adapter;

    RefundReasonClickListener(RefundListAdapter adapter, int position, RefundListAdapter.ItemViewHolder h, int backBean) {
        this.adapter = adapter;
        this.position = position;
        this.holder = h;
        this.backBean = backBean;
    }

    @Override
    public void onClick(View view) {
        PopupWindow popupWindow = this.adapter.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.adapter.popupWindow = null;
        }
        this.adapter.popupWindow = ChannelFactory.showBottomList(this.adapter.context, R.string.mall_order_refund_reason_select, false);
        ListView listview = (ListView) this.adapter.popupWindow.getContentView().findViewById(R.id.listview);
        // The reason list comes from the item itself, so row positions in the popup index that
        // item's reason_array.
        RefundReasonAdapter picAdapter = new RefundReasonAdapter(this.adapter.context, ((RefundInfo) this.adapter.refunds.get(position)).getReason_array());
        picAdapter.setSelectedId(((RefundInfo) this.adapter.refunds.get(position)).getReason_type_id());
        listview.setAdapter(picAdapter);
        listview.setOnItemClickListener(new RefundReasonItemClickListener(this));
    }
}
