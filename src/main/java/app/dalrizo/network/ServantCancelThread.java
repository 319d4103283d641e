/*
 * Sends a servant cancellation request on a worker thread and reports through one Handler message
 * under the caller's what code. A control of 1 posts to servant_cancellation together with the
 * reason; any other control posts to servant_cancellation_control, and the reason is not sent.
 * arg2 echoes control, arg1 is the reply's error value (1 if it is missing or there is no reply)
 * and obj holds its msg.
 */
package app.dalrizo.network;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class ServantCancelThread extends Thread
{
    private String servantId;
    int control;
    Handler handler;
    int what;
    String reason;

    public ServantCancelThread(String servant_id, int control, String reason, Handler handler, int what)
    {
        this.servantId = servant_id;
        this.control = control;
        this.reason = reason;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run()
    {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("servant_id", servantId);
        params.putInt("control", control);
        String url = "servant_cancellation_control";
        // control itself is sent in both cases.
        if (control == 1)
        {
            url = "servant_cancellation";
            params.putString("reason", reason);
        }
        Message msg = handler.obtainMessage(what, 1, control);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getServantUrl(url), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }

}
