/*
 * Loads the detail of a venue order, or of one service order inside it, on a background thread and
 * fills the given info object. A non-empty service_order_num selects the service-order endpoint,
 * otherwise the order endpoint is used; both numbers are sent. On success it copies the response's
 * datas into the info, rebuilds the refund rules and service lines, and marks which line is this
 * service order. The Handler always gets what, the error code, 1 and the server msg.
 */
package app.ddy.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.ddy.bean.DdyMineOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyRefundSetBean;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class DdyOrderDetailLoader extends Thread {
    DdyMineOrderDetailInfo orderInfo;
    private Handler handler;
    int what;

    public DdyOrderDetailLoader(DdyMineOrderDetailInfo msg, Handler mhandler, int m) {
        handler = mhandler;
        what = m;
        orderInfo = msg;
    }

    @Override
    public void run() {
        String order_num = orderInfo.order_num;
        String service_order_num = FormatUtils.nullToEmpty(orderInfo.service_order_num);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("service_order_num", service_order_num);
        params.putString("order_num", order_num);

        String function = service_order_num.length() > 0 ? "Get_ddy_service_order_detail" : "Get_ddy_order_detail";

        JSONObject json = ApiRequester.requestJson(ApiUrls.getServiceUrl(function), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");

        if (error == 0) {
            JSONObject order = JsonBeanUtil.getJsonObject(json, "datas");
            JsonBeanUtil.populateFromJsonObject(order, orderInfo);

            // The requested numbers are written back after populating, so values the response
            // carries under the same field names cannot replace them; service_order_num is stored
            // as "" rather than null.
            orderInfo.order_num = order_num;
            orderInfo.service_order_num = service_order_num;
            // -1 means no service line is flagged as this order.
            orderInfo.this_order = -1;
            orderInfo.return_rule.clear();
            orderInfo.datas.clear();
            JSONArray arr = JsonBeanUtil.getJsonArray(order, "return_rule");
            int size = arr.length();
            for (int j = 0; j < size; j++) {
                JSONObject temp = JsonBeanUtil.getJsonObjectAt(arr, j);
                DdyRefundSetBean refundBean = new DdyRefundSetBean();
                JsonBeanUtil.populateFromJsonObject(temp, refundBean);
                // return_rule and datas are cleared first, so loading twice into one info object
                // does not repeat entries.
                orderInfo.return_rule.add(refundBean);
            }

            JSONArray orders = JsonBeanUtil.getJsonArray(order, "service_datas");
            int dlen = orders.length();
            for (int j = 0; j < dlen; j++) {
                JSONObject d = JsonBeanUtil.getJsonObjectAt(orders, j);
                String name = JsonBeanUtil.getString(d, "content");
                String fee = JsonBeanUtil.getString(d, "fee");
                // Each line reads "content fee", joined with a single space.
                orderInfo.datas.add(name + " " + fee);
                int state = JsonBeanUtil.getInt(d, "is_service_order_num");
                // If several lines are flagged, the last flagged index is kept.
                if (state == 1) {
                    orderInfo.this_order = j;
                }
            }
        }
        Message msg2 = handler.obtainMessage(what, error, 1, msg);
        handler.sendMessage(msg2);
    }

}
