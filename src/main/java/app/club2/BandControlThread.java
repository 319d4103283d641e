/*
 * Sends one control action on a band-club invitation from a background thread and reports the
 * outcome to a Handler. run() posts the invite id, the control code and the unbind detail with the
 * login credentials. The message's arg1 holds the server error code, or 1 if no response arrives,
 * arg2 echoes the control code and obj holds the server text.
 */
package app.club2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class BandControlThread extends Thread {
    String inviteId;
    int control;
    String unbandDetail;
    Handler handler;
    int msgWhat;

    public BandControlThread(String inviteId, int control, String unbandDetail, Handler handler, int msgWhat) {
        this.inviteId = inviteId;
        this.control = control;
        this.unbandDetail = unbandDetail;
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(msgWhat,1,control);
        SecureRequestParams sparams = new SecureRequestParams();
        sparams.putString("invite_id", inviteId);
        sparams.putInt("control", control);
        sparams.putString("unband_detail", unbandDetail);

        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getClubUrl("Student_band_club_control"), sparams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Response
        if (jobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jobj,"error",1);
            msg.obj = JsonBeanUtil.getString(jobj,"msg" );
        }
        // The message is sent whether or not a response arrived, so the handler gets exactly one
        // reply per run.
        handler.sendMessage(msg);
    }
}
