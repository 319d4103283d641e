/*
 * Deletes one product click history entry, identified by history_id, on a background thread. It
 * then posts one message to the handler on the given what code. arg1 carries the server's error
 * code, and is 1 when there is no response or no error field. obj carries the server message, or
 * the cancel_subscribe_fail string when there is no response.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class DeleteHistoryTask extends Thread {
    String historyId;
    Handler handler;
    int what;

    public DeleteHistoryTask(String historyId, Handler handler, int what) {
        this.historyId = historyId;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        Message obtainMessage = handler.obtainMessage(what, 1, 1, QmddApplication.context.getString(R.string.cancel_subscribe_fail));
        SecureRequestParams params = new SecureRequestParams();
        params.putString("history_id", historyId);
        JSONObject result = ApiRequester.requestJson(ApiUrls.getMallUrl("Delete_product_click"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (result != null) {
            obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            obtainMessage.obj = JsonBeanUtil.getString(result, "msg");
        }
        handler.sendMessage(obtainMessage);
    }
}
