/*
 * Changes an account password through the user info endpoint on a background thread. When local is
 * 0 and a user is logged in, the new password is held in ImServerApi.stringNewPass while the
 * request runs and cleared afterwards. On success the password may be saved through ChatDao. One
 * Message goes to the Handler, with arg1 as the error code and obj as the server text or a timeout
 * text.
 */
package account;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

import app.api.ApiUrls;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class ResetPasswordTask extends Thread {
	private String account, newPassword,  verified;
	int local, verifyType;
	private Handler handler;
	private int what;

	public ResetPasswordTask(int local, String account, String newPassword, int verifyType, String verified,
							 Handler handler, int what) {
		this.local = local;
		this.account = account;
		this.newPassword = newPassword;
		this.verifyType = verifyType;
		this.verified = verified;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		// The password before the request is captured so the save step can tell whether
		// AppState.password changed while the call ran.
		String old = AppState.password;
		Message msg = handler.obtainMessage(what, 1,1);
		String resultText = DateTimeUtils.getCurrentContext().getResources().getString(R.string.link_outtime_resetpassword);
		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserInfoUrl();
		params.putString("action", "modify");
		params.putString("account", account);
		params.putString("newpass", newPassword);
		params.putInt("verify_type", verifyType);
		params.putString("verified", verified);

		// The same condition guards the clearing step after the request, so the field is set and
		// cleared as a pair as long as userId and local stay the same.
		if (AppState.userId>0 && local == 0) {
			//记下正在修改的新密码
			ImServerApi.stringNewPass = newPassword;
		}

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null){
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			resultText = JsonBeanUtil.getString(json,"msg");
			// The password is saved locally only when local is 0, the server reports success, and
			// AppState.password already equals newPassword while differing from the start value.
			// An empty stored password is never saved.
			if (local==0 && msg.arg1==0 && AppState.password.equals(newPassword) && !AppState.password.equals(old)){
				if (AppState.userId>0 && AppState.password.length()>0) {
					// The check above already required equality, so this assignment writes the
					// same value. The ChatDao call is what persists it.
					AppState.password = newPassword;
					ChatDao.saveUserPassword(AppState.userId, AppState.password);
				}
			}
		}
		if (AppState.userId>0 && local == 0) {
			//请求结束后清除
			ImServerApi.stringNewPass = null;
		}
		msg.obj = resultText;
		handler.sendMessage(msg);
	}

}
