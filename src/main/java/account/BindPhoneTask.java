/*
 * Binds a phone number to the current user on a background thread. run either signs gfps or
 * forwards it as is, depending on type, and sends the request. On success it records the phone in
 * the cached real-name info and in the local login database. It then posts one Message to the
 * Handler, with arg1 as the error code and obj as the result text.
 */
package account;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.friend.db.UserLoginDb;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.ui2.Md5Util;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class BindPhoneTask extends Thread {
	private Handler handler;
	private int what;
	private String countryCode, phone, phoneCode, gfps;
	int  type;
	public BindPhoneTask(int type, String countryCode, String phone, String phoneCode, String gfps, Handler handler, int what) {
		this.type = type;
		this.countryCode = countryCode;
		this.phone = phone;
		this.phoneCode = phoneCode;
		this.gfps = gfps;
		this.handler = handler;
		this.what = what;
	}

	public void run(){
		// arg1 starts at 1 (failure) and resultText at the timeout text. obj is set once at the end, so a
		// missing reply still reports that text.
		Message msg = handler.obtainMessage(what, 1,1);
		String resultText = DateTimeUtils.getCurrentContext().getResources().getString(R.string.link_outtime2);
		// A single time value feeds both sign_time and the signature, so the two always agree.
		long time = ApiRequester.currentServerTime();

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("User_phone_band");
		params.putString("mob_country", countryCode);
		params.putString("mob", phone);
		params.putString("mob_code", phoneCode);
		// type 0 sends a signature, otherwise gfps is sent as is
		if (type==0){
			params.putLong("sign_time", time);
			// The digest input is signPrefix + userId + "_" + gfps + "*" + time. For example,
			// userId 42, gfps "abc" and time 1700 give signPrefix + "42_abc*1700".
			params.putString("sign", Md5Util.md5(AppState.signPrefix+ AppState.userId +"_"+ gfps +"*"+ time));
		}else {
			params.putString("gfps", gfps);
		}

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null){
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			resultText = JsonBeanUtil.getString(json,"msg");
			if (msg.arg1 == 0){
				// realNameInfo may still be null if it was never loaded, so it is created before
				// the phone is stored in it.
				if (AppState.realNameInfo == null){
					AppState.realNameInfo = new RealNameInfo();
				}
				AppState.realNameInfo.security_phone = phone;
				AppState.realNameInfo.security_phone_country_code = countryCode;
				// The database is updated as well, so the bound phone is kept outside the
				// in-memory AppState too.
				UserLoginDb.updatePhoneCode(AppState.userId, countryCode, phone);
			}
		}
		msg.obj = resultText;
		handler.sendMessage(msg);
	}
}
