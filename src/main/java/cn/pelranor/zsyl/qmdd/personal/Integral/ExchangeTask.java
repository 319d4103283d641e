/*
 * Runs one credit-to-bean exchange on its own thread with the logged-in credentials and sends a
 * single message with the caller's what to the handler.
 */
package cn.pelranor.zsyl.qmdd.personal.Integral;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * Exchanges the given credits for the given beans (credit_to_bean) and answers with the
 * server's error code in arg1 and its message in obj.
 */
class ExchangeTask extends Thread {
    private final int credit;
    private final int bean;
    private final Handler handler;
    private final int what;

    ExchangeTask(int credit, int bean, Handler handler, int what) {
        this.credit = credit;
        this.bean = bean;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // The message is prepared as a failure, with arg1 1, arg2 1 and the timeout text. It is
        // sent unchanged when requestJson returns null.
        Message msg = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("credit", credit);
        params.putInt("bean", bean);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("credit_to_bean"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // A missing error field counts as 1, so only an explicit 0 reads as success. arg2
            // stays 1 on every path.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        }
        handler.sendMessage(msg);
    }
}
