/*
 * Loads the user's security settings into a caller-owned SecuritySettingBean on a background
 * thread. It then sends an empty message, and the Handler reads the bean itself. On success it
 * also updates AppState.loginPasswordUnset and the pay_set flag of the cached real-name info.
 */
package account;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.getpassword.bean.SecuritySettingBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class SecuritySettingLoader extends Thread {
	private Handler handler;
	private int what;
	private SecuritySettingBean setting;
	public SecuritySettingLoader(SecuritySettingBean setting, Handler handler, int what) {
		this.setting = setting;
		this.handler = handler;
		this.what = what;
	}

	/**
	 * Runs through four steps: request the settings, fill the bean, update the shared flags, then
	 * notify the Handler.
	 */
	public void run(){
		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("User_security_setting");

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null) {
			int error = JsonBeanUtil.getIntOrDefault(json,"error",1);
			if (error==0){
				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(json,"set"), setting);
				// A set_login_pass of 1 maps to loginPasswordUnset 0. Any other value maps to 1.
				AppState.loginPasswordUnset = (setting.set_login_pass == 1) ? 0 : 1;
				RealNameInfo realNameInfo = AppState.realNameInfo;
				if (realNameInfo!=null){
					realNameInfo.pay_set = setting.getSet_pay_pass();
				}
			}
			// error and msg are written whenever a reply arrives, even on failure. With no reply,
			// the bean keeps whatever error and msg it held before.
			setting.error = error;
			setting.msg = JsonBeanUtil.getString(json,"msg");
		}
		// The message carries no data. Results travel only through the shared bean and AppState.
		handler.sendEmptyMessage(what);
	}

}
