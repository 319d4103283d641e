/*
 * Checks an email verification code with the server on a background thread and hands the result to
 * a Handler. run sends login name, type, code and email. The single Message carries the error code
 * in arg1 (1 without a reply), the type in arg2 and the server or timeout text in obj. On success
 * it also carries a Bundle holding the verified value.
 */
package account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class CheckEmailCodeTask extends Thread {
	private Handler handler;
	private int what;
	private int type;
	private String loginName, verificationCode, email;

	public CheckEmailCodeTask(int type, String loginName, String verificationCode, String email, Handler handler, int what) {
		this.type = type;
		this.loginName = loginName;
		this.verificationCode = verificationCode;
		this.email = email;
		this.handler = handler;
		this.what = what;
	}

	public void run(){
		// arg2 echoes type, so one Handler can tell which purpose a given check served.
		Message msg = handler.obtainMessage(what, 1, type, QmddApplication.context.getString(R.string.link_outtime3));

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("check_email_code");
		params.putString("login_name", loginName);
		params.putInt("type", type);
		params.putString("verification_code", verificationCode);
		params.putString("email", email);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			msg.obj = JsonBeanUtil.getString(json,"msg");
			// verified goes into the Bundle only when error is 0. On failure the message carries
			// no data from this task.
			if (msg.arg1 == 0) {
				Bundle data = new Bundle();
				data.putString("verified", JsonBeanUtil.getString(json,"verified"));
				msg.setData(data);
			}
		}
		handler.sendMessage(msg);
	}

}
