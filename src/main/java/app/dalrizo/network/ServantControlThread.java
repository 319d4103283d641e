/*
 * Posts a control action for one servant to Servant_control on a worker thread, sending the
 * servant id as id together with the control value, then reports through one Handler message. arg2
 * echoes control, arg1 is the reply's error value (1 if it is missing or there is no reply), and
 * obj carries the server's msg.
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

public class ServantControlThread extends Thread
{
    private String servant_id;
    int control;
    Handler handler;
    int what;

    public ServantControlThread(String servant_id, int control, Handler handler, int what)
    {
        this.servant_id = servant_id;
        this.control = control;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run()
    {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("id", servant_id);
        params.putInt("control", control);
        Message msg = handler.obtainMessage(what, 1, control);
        String url = ApiUrls.getV3ServantUrl("Servant_control");
        JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }

}
