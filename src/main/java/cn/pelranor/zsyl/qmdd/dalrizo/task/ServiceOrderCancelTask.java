package cn.pelranor.zsyl.qmdd.dalrizo.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * Cancels a service booking order by its order number.
 * Replies on what: arg1 is the server error (1 without an answer), arg2 is 1, obj the server msg.
 */
public class ServiceOrderCancelTask extends Thread {
    String orderNum;
    Handler handler;
    int what;

    public ServiceOrderCancelTask(String orderNum, Handler handler, int what) {
        this.orderNum = orderNum;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", orderNum);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getServiceUrl("Cancel_service_order"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}
