/*
 * Verifies an SMS code for a phone number on a background thread and posts the outcome to a
 * Handler. run sends the code together with the server time and client type 5. It maps the server
 * error to arg1: 1 on success, with obj set to check_id, and 2 on failure, with obj set to the
 * decoded message.
 */
package account;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class CheckSmsCodeTask extends Thread {
	private Handler handler;
	private int what;
	private String mobile;
	private int type;//短信验证码的用途
	private String mobileCode;
	private String smsCode;

	public CheckSmsCodeTask(String mobile, int type, String mobileCode, String smsCode, Handler handler, int what) {
		this.mobile = mobile;
		this.type = type;
		this.mobileCode = mobileCode;
		this.smsCode = smsCode;
		this.handler = handler;
		this.what = what;
	}

	public void run() {
		// getServerTime is used here, while the phone bind and unbind tasks call
		// currentServerTime. The value is sent as text.
		String time = String.valueOf(ApiRequester.getServerTime());

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getPhoneInfoUrl();
		params.putString("action", "check_sms");
		params.putString("mob", mobile);
		params.putString("mob_code", mobileCode);
		params.putString("mobile_sms_code", smsCode);
		params.putInt("type", type);
		params.putString("time", time);
		params.putInt("client_type", 5);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// The Message is obtained after the request with no arguments. On a null reply arg1 stays
		// 0 and obj stays null, a third outcome distinct from 1 and 2.
		Message msg = handler.obtainMessage(what);
		if (json != null) {
			int error = JsonBeanUtil.getIntOrDefault(json, "error",1);
			msg.obj = JsonBeanUtil.getDecodedString(json,"msg");
			// arg1: 1 success, 2 error
			if (error == 0) {
				msg.arg1 = 1;
				// On success, check_id replaces the decoded msg set just above.
				msg.obj = JsonBeanUtil.getString(json,"check_id");
			}else {
				msg.arg1 = 2;
			}
		}
		handler.sendMessage(msg);
	}

}
