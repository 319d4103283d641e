/*
 * Submits an email binding with its verification code on a background thread and reports the
 * server's answer to a Handler. run sends type, email and code, plus a login_key digest and the
 * verified token. It then posts one Message: arg1 is the server error code, or 1 when there is no
 * reply, and obj is the server text or the timeout text.
 */
package account;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.ui2.Md5Util;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class BandEmailVerifyTask extends Thread {
	private Handler handler;
	private int what;
	private int type;
	private String email,  verificationCode, slat, verified;

	public BandEmailVerifyTask(int type, String email, String verificationCode, String slat, String verified, Handler handler, int what) {
		this.type = type;
		this.email = email;
		this.verificationCode = verificationCode;
		this.slat = slat;
		this.verified = verified;
		this.handler = handler;
		this.what = what;
	}

	public void run(){
		// arg2 is fixed at 1 here, unlike the fetch and send tasks, which pass type.
		Message msg = handler.obtainMessage(what, 1,1, QmddApplication.context.getString(R.string.link_outtime3));

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("band_email2");
		params.putInt("type", type);
		params.putString("email", email);
		params.putString("verification_code", verificationCode);
		// login_key is the MD5 of userId, email, slat and code joined in that order with no
		// separators, so changing the order changes the digest.
		params.putString("login_key", Md5Util.md5(AppState.userId+ email + slat + verificationCode));
		params.putString("verified", verified);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			msg.obj = JsonBeanUtil.getString(json,"msg");
		}
		handler.sendMessage(msg);
	}

}
