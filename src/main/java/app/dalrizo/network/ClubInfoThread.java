/*
 * Looks up a club by its code with the get_club_info action on a worker thread and posts one
 * message to the Handler under the caller's what code. arg1 is the reply's error value (1 if it is
 * missing or there is no reply), arg2 echoes offtime, and obj holds club_name on success or the
 * server's msg otherwise.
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

public class ClubInfoThread extends Thread
{
    Handler handler;
    int what;
    int arg;
    private String clubCode;

    public ClubInfoThread(String code, int offtime,Handler hand, int msg)
    {
        clubCode = code;
        handler = hand;
        what = msg;
        arg = offtime;
    }

    public void run()
    {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_club_info");
        params.putString("club_code", clubCode);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getClubServiceUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        Message msg = handler.obtainMessage(what, 1, arg);
        if (json != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, msg.arg1 == 0 ? "club_name" : "msg");
        }
        handler.sendMessage(msg);
    }

}
