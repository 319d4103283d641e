/*
 * Sends a pay-password setting request on a background thread and reports the result to a Handler.
 * The caller supplies type, a prepared sign and set_str. run posts one Message with arg1 as the
 * server error code and obj as its msg.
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

/**
 * 设置支付密码的任务
 */
public class PayPasswordSetTask extends Thread {
	private Handler handler;
	private int what;
	private String setString, sign;
	int type ;

	public PayPasswordSetTask(int type, String sign, String setString, Handler handler, int what) {
		this.type = type;
		this.sign = sign;
		this.setString = setString;
		this.handler = handler;
		this.what = what;
	}

	public void run(){
		// arg1 defaults to 1 and obj stays null, so a missing reply arrives as a failure with no
		// text, unlike the tasks that preload a timeout string.
		Message msg = handler.obtainMessage(what, 1,1);

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("User_paypw_set");

		params.putInt("type", type);
		params.putString("set_str", setString);
		params.putString("sign", sign);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null){
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			msg.obj = JsonBeanUtil.getString(json,"msg");
		}
		handler.sendMessage(msg);
	}
}
