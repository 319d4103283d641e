/*
 * Fetches the detail of one club binding by the id held in the given bean and fills that same bean
 * in place. The caller reads the result from its own object once the Handler gets the message.
 * Only arg1 is meaningful: 0 on success, otherwise the server's error code or the initial 1.
 */
package app.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.dalrizo.member.bean.MemberBandClubStateBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class BandClubDetailThread extends Thread{
	private MemberBandClubStateBean bandState;

	Handler handler;
	int what;

	public BandClubDetailThread(MemberBandClubStateBean bandState, Handler handler, int what){
		this.bandState = bandState;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		String id = bandState.id;
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("id", id);
		JSONObject obj = ApiRequester.requestJson(ApiUrls.getV3ClubMemberUrl("Band_club_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (obj != null){
			msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
			JSONObject data = JsonBeanUtil.getJsonObject(obj, "datas");
			if (msg.arg1 == 0 && data != null){
				// Fields of datas are copied onto bandState. The nested control object replaces
				// bandState.control as a map only when it has at least one entry, so an empty one
				// keeps the previous value.
				JsonBeanUtil.populateFromJsonObject(data, bandState);
				JSONObject obj2 = JsonBeanUtil.getJsonObject(data, "control");
				if (obj2.length() > 0){
					bandState.control = JsonBeanUtil.jsonObjectToMap(obj2);
				}
			}
		}
		handler.sendMessage(msg);
	}
}
