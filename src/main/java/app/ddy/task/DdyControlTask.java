/*
 * Sends one control action of the given type for an order on a background thread and reports the
 * result to a Handler. The type is echoed as arg2 of the message, next to the error code in arg1
 * and the server msg in obj, so one Handler can tell which action finished.
 */
package app.ddy.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class DdyControlTask extends Thread {
    String orderNum;
    String extra;
    int type;
    private Handler handler;
    int what;

    public DdyControlTask(int ordertype, String msg, String extr, Handler mhandler, int m) {
        handler = mhandler;
        what = m;
        orderNum = msg;
        type = ordertype;
        extra = extr;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", orderNum);
        params.putInt("type", type);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getDdyUrl("User_ddy_control"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");

        Message msg2 = handler.obtainMessage(what, error, type, msg);
        handler.sendMessage(msg2);
    }

}
