/*
 * When started, the thread makes one blocking request, fills the detail bean only on success, and
 * ends by posting exactly one message to the handler, whether the load succeeded or not.
 */
package cn.pelranor.zsyl.qmdd.ddy.task;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.ddy.bean.ServeOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one service order into detail (its line items into detail.datas) and posts what, arg1 =
 * error, arg2 = 1, obj = server message.
 */
public class LoadServiceOrderTask extends Thread {
    private Handler handler;
    int what;
    String orderNum;
    ServeOrderDetailInfo detail;

    public LoadServiceOrderTask(String orderNum, ServeOrderDetailInfo detail, Handler handler, int what) {
        this.orderNum = orderNum;
        this.detail = detail;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", orderNum);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getServiceUrl("Get_ddy_order_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Because error defaults to 1, a reply without an error field counts as failure and leaves
        // detail untouched. The message is still sent, with whatever msg was read.
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");

        if (error == 0) {
            JSONObject order = JsonBeanUtil.getJsonObject(json, "datas");
            JsonBeanUtil.populateFromJsonObject(order, detail);
            // order_num is set after populating the bean, so it holds the requested number
            // whatever the reply contains.
            detail.order_num = orderNum;
            // A reload replaces the line items.
            detail.datas.clear();
            // The line items are read from service_datas inside the datas object, not from the top
            // level of the reply.
            JSONArray rows = JsonBeanUtil.getJsonArray(order, "service_datas");
            for (int i = 0; i < rows.length(); i++) {
                ServeOrderDetailInfo.OrderBean bean = new ServeOrderDetailInfo.OrderBean();
                JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(rows, i), bean);
                detail.datas.add(bean);
            }
        }
        // The message is sent only after detail has been filled, so a handler that sees arg1 0 can
        // read detail and its line items at once.
        handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
    }
}
