/*
 * Requests a refund for one service by sending its id to the Apply_refund_service order endpoint
 * with the login credentials. The handler gets one message: arg1 is the error code, defaulting to
 * 1 when it is missing, arg2 is 1 and obj is the server message.
 */
package app.ddy.task;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class RefundApplyThread extends Thread {
    private Handler handler;
    String serviceId;
    String tag;
    int what;

    public RefundApplyThread(String tag, String serviceId, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.tag = tag;
        this.serviceId = serviceId;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("id", serviceId);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getOrderUrl("Apply_refund_service"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        handler.sendMessage(handler.obtainMessage(what, JsonBeanUtil.getIntOrDefault(response, "error", 1), 1, JsonBeanUtil.getString(response, "msg")));
    }
}
