/*
 * Sends one control action, with its detail text, for a club binding identified by an invite id,
 * and posts the server's error code and message to a Handler. arg2 carries the control value back
 * so the receiver can tell which action finished. arg1 stays 1 unless a reply arrives.
 */
package app.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class BandClubControlThread extends Thread{

	String inviteId;
	int control;
	String unbandDetail;
	Handler handler;
	int what;

	public BandClubControlThread(String inviteId, int control, String unbandDetail, Handler handler, int what){
		this.inviteId = inviteId;
		this.control = control;
		this.unbandDetail = unbandDetail;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, control);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("invite_id", inviteId);
		params.putInt("control", control);
		params.putString("unband_detail", unbandDetail);
		JSONObject obj = ApiRequester.requestJson(ApiUrls.getClubUrl("member_band_club_control"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (obj == null){
		}else{
			// A reply without an error field is read as 1, failure.
			msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
			msg.obj = JsonBeanUtil.getString(obj, "msg");
		}
		handler.sendMessage(msg);
	}
}
