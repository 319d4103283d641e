/*
 * Binds a servant to a club on a worker thread by posting servant_id, club_id and detail to
 * servant_band_club with the login credentials, then sends one message to the Handler. arg1 is the
 * reply's error value (1 if it is missing or there is no reply) and obj holds the server's msg. On
 * success the message's data Bundle carries invite_id.
 */
package app.dalrizo.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class ServantBandThread extends Thread
{
    Handler handler;
    int what;
    private String clubId, servantId, detail;

    public ServantBandThread(String club_id, String servant_id, String detail, Handler hand, int msg)
    {
        clubId = club_id;
        servantId = servant_id;
        this.detail = detail;
        this.handler = hand;
        this.what = msg;
    }

    @Override
    public void run()
    {
        // arg2 is fixed at 1, and arg1 starts at 1 so a null reply reports failure with a null
        // obj.
        Message msg = handler.obtainMessage(this.what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("servant_id", servantId);
        params.putString("club_id", clubId);
        params.putString("detail", detail);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getServantUrl("servant_band_club"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0)
            {
                Bundle bundle = new Bundle();
                bundle.putString("invite_id", JsonBeanUtil.getString(json, "invite_id"));
                msg.setData(bundle);
            }
        }
        this.handler.sendMessage(msg);
    }

}
