/*
 * Runs on its own thread once started. It posts an invite's control value, reason type and detail
 * to the Servant_band_club_control endpoint, signed with the logged-in credentials, and then
 * reports the result to the handler.
 */
package app.form.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.JsonBeanUtil;
import app.api.ApiUrls;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 提交解绑数据
 */

public class ClubBandControlTask  extends Thread{
    String inviteId;
    int control;
    String unbandReasonType;
    String unbandDetail;
    Handler handler;
    int what;

    public ClubBandControlTask(String inviteId, int control, String unbandReasonType, String unbandDetail, Handler handler, int what) {
        this.inviteId = inviteId;
        this.control = control;
        this.unbandReasonType = unbandReasonType;
        this.unbandDetail = unbandDetail;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 starts at 1, so a failed request that leaves jo null still reaches the handler as
        // an error. arg2 carries control back, so the handler knows which action finished.
        Message msg = handler.obtainMessage(what, 1, control);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("invite_id", inviteId);
        params.putInt("control", control);
        params.putString("unband_reason_type", unbandReasonType);
        params.putString("unband_detail", unbandDetail);
        JSONObject jo = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_band_club_control"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jo != null) {
            // Server error code, 0 on success and 1 when the field is missing.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jo, "error", 1);
            msg.obj = JsonBeanUtil.getString(jo, "msg");
        }
        handler.sendMessage(msg);
    }
}
