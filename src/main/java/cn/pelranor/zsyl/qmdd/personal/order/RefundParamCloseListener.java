/*
 * Closes the parameter picker without saving: the pending selection is cleared and the item's
 * stored parameter is left unchanged.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.view.View;

import app.order.RefundParamAdapter;

class RefundParamCloseListener implements View.OnClickListener {
    final RefundParamClickListener outer;
    final RefundParamAdapter paramAdapter;

    RefundParamCloseListener(RefundParamClickListener outer, RefundParamAdapter param_adapter) {
        this.outer = outer;
        this.paramAdapter = param_adapter;
    }

    @Override
    public void onClick(View view) {
        paramAdapter.clear();
        outer.adapter.popupWindow.dismiss();
    }
}
