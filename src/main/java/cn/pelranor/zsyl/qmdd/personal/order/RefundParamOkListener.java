/*
 * Confirms the parameter picker: a pending selection is saved onto the item and shown in its row,
 * then the picker is cleared and dismissed.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.view.View;

import cn.pelranor.zsyl.qmdd.mall.bean.RefundInfo;

import app.order.RefundParamAdapter;

class RefundParamOkListener implements View.OnClickListener {
    final RefundParamClickListener outer;
    final RefundParamAdapter paramAdapter;

    RefundParamOkListener(RefundParamClickListener outer, RefundParamAdapter param_adapter) {
        this.outer = outer;
        this.paramAdapter = param_adapter;
    }

    @Override
    public void onClick(View view) {
        // Without a pending selection the item keeps its previous parameter, but the popup still
        // closes.
        if (paramAdapter.selectedParam != null) {
            ((RefundInfo) outer.adapter.refunds.get(outer.position)).setRefund_param(paramAdapter.selectedParam);
            outer.holder.reasonParamTitle.setText(paramAdapter.selectedParam.ret_json_attr);
        }
        paramAdapter.clear();
        outer.adapter.popupWindow.dismiss();
    }
}
