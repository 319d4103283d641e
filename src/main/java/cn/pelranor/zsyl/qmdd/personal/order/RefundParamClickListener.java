/*
 * Opens the bottom-grid picker for the item's return parameter, preselecting the parameter already
 * stored on it. The choice is handed to the close and OK listeners, which share this listener's
 * item position and row holder. Any popup already open on the adapter is dismissed first, so the
 * shared popupWindow field refers to the one just shown.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.RefundInfo;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import app.order.RefundParamAdapter;

class RefundParamClickListener implements View.OnClickListener {
    final int position;
    final RefundListAdapter adapter;
    final RefundListAdapter.ItemViewHolder holder;

    RefundParamClickListener(RefundListAdapter refundListAdapter, int position, RefundListAdapter.ItemViewHolder h) {
        this.adapter = refundListAdapter;
        this.position = position;
        this.holder = h;
    }

    @Override
    public void onClick(View view) {
        // Stays null when the item has no stored parameter, so nothing is preselected.
        String ret_product_id = null;
        PopupWindow popupWindow = this.adapter.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.adapter.popupWindow = null;
        }
        // The new popup is stored on the adapter so the close and OK listeners, and a later reason
        // or parameter click, can dismiss it.
        this.adapter.popupWindow = ChannelFactory.showBottomGrid(this.adapter.context, R.string.mall_order_refund_param_select);
        int size = (int) (5 * AppState.screenScale);
        Paint paint = new Paint();
        paint.setTextSize(size * 3);
        LineWrapLayout type_view = (LineWrapLayout) this.adapter.popupWindow.getContentView().findViewById(R.id.buy_way_type_view);
        RefundParamAdapter param_adapter = new RefundParamAdapter(this.adapter.context, null, type_view);
        if (((RefundInfo) this.adapter.refunds.get(position)).getRefund_param() != null) {
            ret_product_id = ((RefundInfo) this.adapter.refunds.get(position)).getRefund_param().ret_product_id;
        }
        param_adapter.setSelectedProductId(ret_product_id);
        param_adapter.setParams(((RefundInfo) this.adapter.refunds.get(position)).getParam_array());
        ((ImageView) this.adapter.popupWindow.getContentView().findViewById(R.id.close)).setOnClickListener(new RefundParamCloseListener(this, param_adapter));
        // Both buttons get the same parameter adapter, which holds the pending selection until one
        // of them clears it.
        this.adapter.popupWindow.getContentView().findViewById(R.id.ok_btn).setOnClickListener(new RefundParamOkListener(this, param_adapter));
    }
}
