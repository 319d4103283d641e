/*
 * Unbinds the current user's phone on a background thread. run signs the request with the server
 * time and the phone, then sends it. On success it clears the cached phone fields. It then posts
 * one Message with arg1 as the error code and obj as the server text or a timeout text.
 */
package account;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.ui2.Md5Util;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class UnbindPhoneTask extends Thread {
	private Handler handler;
	private int what;
	private String phone;
	public UnbindPhoneTask(String phone, Handler handler, int what) {
		this.phone = phone;
		this.handler = handler;
		this.what = what;
	}
	public void run(){
		Message msg = handler.obtainMessage(what, 1,1);
		String resultText = DateTimeUtils.getCurrentContext().getResources().getString(R.string.link_outtime2);
		// A single time value feeds both sign_time and the signature, so the two agree.
		long time = ApiRequester.currentServerTime();

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("User_phone_unband");
		params.putLong("sign_time", time);
		// The phone is not sent as its own parameter; it appears only inside the digest signPrefix
		// + userId + "_" + phone + "*" + time. For example, userId 7, phone "123" and time 500
		// give signPrefix + "7_123*500".
		params.putString("sign", Md5Util.md5(AppState.signPrefix+ AppState.userId +"_"+ phone +"*"+ time));

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null){
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			resultText = JsonBeanUtil.getString(json,"msg");
			// Expects AppState.realNameInfo to be set already. On success the cached phone and
			// country code become empty strings.
			if (msg.arg1 == 0){
				AppState.realNameInfo.security_phone = "";
				AppState.realNameInfo.security_phone_country_code = "";
			}
		}
		msg.obj = resultText;
		handler.sendMessage(msg);
	}

}
