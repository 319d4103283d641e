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
 * Creates the pay order for an application fee.
 * Replies on what: arg1 is the server error (1 without an answer), arg2 is 1, obj the server msg; on success obj is the order number to pay.
 */
public class ClubApplyPayTask extends Thread {
    String applyId;
    String totalPrice;
    Handler handler;
    int what;

    public ClubApplyPayTask(String applyId, String totalPrice, Handler handler, int what) {
        this.applyId = applyId;
        this.totalPrice = totalPrice;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("apply_id", applyId);
        params.putString("total_price", totalPrice);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_apply_pay"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0)
                msg.obj = JsonBeanUtil.getString(json, "order_num");
        }
        handler.sendMessage(msg);
    }
}
