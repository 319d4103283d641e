/*
 * Asks the server, off the main thread, to check the password state of the given account id, and
 * reports back through the Handler with the error code in arg1 (1 when there is no reply) and the
 * msg text in obj.
 */
package app.login;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.ui2.Md5Util;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class CheckPasswordThread extends Thread {

	private Handler handler;
	String accountId;
	int what;

	public CheckPasswordThread(String id, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		accountId = id;
	}

	@Override
	public void run() {
		String sign_time = String.valueOf(ApiRequester.getServerTime());
		SecureRequestParams param = new SecureRequestParams();
		// The sign is the MD5 of userAccount_id*time, e.g. "5_7*t" for account 5, id 7 and time
		// string t; the same time string is sent as sign_time.
		param.putString("sign", Md5Util.md5(AppState.userAccount + "_" + accountId + "*" + sign_time));
		param.putString("sign_time", sign_time);
		JSONObject root = ApiRequester.requestJson(ApiUrls.getUserUrl("CheckGf_pw"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		Message msg = handler.obtainMessage(what, 1, 1);
		if (root != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
			msg.obj = JsonBeanUtil.getString(root, "msg");
		}
		handler.sendMessage(msg);
	}

}
