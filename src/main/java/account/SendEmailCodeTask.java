/*
 * Asks the server to send an email verification code on a background thread and reports back to a
 * Handler. run sends type, email and login name, then posts one Message. It carries the error code
 * in arg1, the type in arg2 and the server or timeout text in obj. On success it also carries a
 * Bundle holding the email returned by the server.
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

public class SendEmailCodeTask extends Thread {
	private Handler handler;
	private int what;
	private int type;
	private String email, loginName;

	public SendEmailCodeTask(int type, String loginName, String email, Handler handler, int what) {
		this.type = type;
		this.email = email;
		this.loginName = loginName;
		this.handler = handler;
		this.what = what;
	}

	public void run(){
		// arg1 of 1 with the timeout text stands for a missing reply. arg2 keeps type for the
		// receiver.
		Message msg = handler.obtainMessage(what, 1,type, QmddApplication.context.getString(R.string.link_outtime3));

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("send_email_code");
		params.putInt("type", type);
		params.putString("email", email);
		params.putString("login_name", loginName);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			msg.obj = JsonBeanUtil.getString(json,"msg");
			// The Bundle is attached only when error is 0. On failure, getData has nothing from
			// this task.
			if (msg.arg1 == 0) {
				Bundle data = new Bundle();
				data.putString("email", JsonBeanUtil.getString(json,"email"));
				msg.setData(data);
			}
		}
		handler.sendMessage(msg);
	}

}
