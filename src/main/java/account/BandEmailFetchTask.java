/*
 * Fetches the email bound to a login name on a background thread and reports the result to a
 * Handler. run builds a credentialed request and sends it, then fills one Message. arg1 holds the
 * server error code, obj holds the server text, and on success a Bundle carries the email.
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

public class BandEmailFetchTask extends Thread {
	private Handler handler;
	private int what;
	private String loginName;
	private int type;

	public BandEmailFetchTask(String loginName, Handler handler, int what) {
		this.loginName = loginName;
		this.handler = handler;
		this.what = what;
	}

	public void run(){
		// arg1 starts at 1 so a missing reply reads as failure with the timeout text. arg2 carries
		// the type field, which the constructor never assigns, so it is 0.
		Message msg = handler.obtainMessage(what, 1,type, QmddApplication.context.getString(R.string.link_outtime3));

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("Get_band_email");
		params.putString("login_name", loginName);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			msg.obj = JsonBeanUtil.getString(json,"msg");
			// The email Bundle is attached only when error is 0, so a receiver should read getData
			// only when arg1 is 0.
			if (msg.arg1 == 0) {
				Bundle data = new Bundle();
				data.putString("email", JsonBeanUtil.getString(json,"email"));
				msg.setData(data);
			}
		}
		handler.sendMessage(msg);
	}

}
