/*
 * Fetches one order's details for the service-provider side on a background thread into a
 * caller-owned ServeRefundOrderDetailInfo and reports to a Handler. It posts the current user id,
 * the type value from gfidType and the order number. On success the whole response fills the bean.
 */
package app.ddy.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.ddy.bean.ServeRefundOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 服务商获取订单详情
 */

public class ServeRefundDetailLoader extends Thread
{
    private Handler handler;
    int what;
    ServeRefundOrderDetailInfo detail;
    String orderNum;

    /**
     * Sent as the type parameter and not changed anywhere in this class.
     */
    int gfidType = 2;

    public ServeRefundDetailLoader(String orderNum, ServeRefundOrderDetailInfo detail, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.orderNum = orderNum;
        this.detail = detail;
    }

    public void run() {
        JSONObject json;

        SecureRequestParams params = new SecureRequestParams();
        params.putInt("gfid", AppState.userId);
        params.putInt("type", gfidType);
        params.putString("order_num", orderNum);

        json = ApiRequester.requestJson(ApiUrls.getOrderUrl("get_order_details"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");
        if(error == 0) {
            JsonBeanUtil.populateFromJsonObject(json, detail);
            // Written after populating, so on success the bean carries the requested order number
            // whatever the response held.
            detail.apply_order_num = orderNum;
        }
        handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
    }
}
