/*
 * Asks the server, on a background thread, how many venue orders are waiting to be used. It sends
 * the Handler what, the error code as arg1, that count as arg2 and the server msg as obj.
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

public class DdySignCountLoader extends Thread {
    private Handler handler;
    int what;

    public DdySignCountLoader(Handler mhandler, int m) {
        handler = mhandler;
        what = m;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();

        JSONObject json = ApiRequester.requestJson(ApiUrls.getDdyUrl("Ddy_to_be_used_num"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg2 = JsonBeanUtil.getString(json, "msg");
        // count is read whatever the error code, so the Handler should check arg1 before trusting
        // arg2.
        int count = JsonBeanUtil.getInt(json, "count");

        Message msg3 = handler.obtainMessage(what, error, count, msg2);
        handler.sendMessage(msg3);
    }
}
