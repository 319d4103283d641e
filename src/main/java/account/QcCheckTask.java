/*
 * Checks answers to security questions for an account on a background thread. run copies the
 * answer map into a JSON object and Base64-encodes its text as qc_str. It sends qc_str with type
 * and gf_account, then posts one Message. arg1 is the error code, and obj is the verified value on
 * success or the server text otherwise.
 */
package account;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Set;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONObject;

public class QcCheckTask extends Thread {
	private Handler handler;
	private int what;
	private HashMap answers;
	String welteTec;
	private int type;

	public QcCheckTask(int type, String welteTec, HashMap answers, Handler handler, int what) {
		this.type = type;
		this.welteTec = welteTec;
		this.answers = answers;
		this.handler = handler;
		this.what = what;
	}

	public void run(){
		Message msg = handler.obtainMessage(what, 1,1);

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("User_qc_check");
		params.putInt("type", type);
		params.putString("gf_account", welteTec);

		JSONObject qcObj = new JSONObject();
		// Every key and value must be a String. Otherwise a cast throws ClassCastException, which
		// ends the thread before any message is sent.
		Set<String> set = (Set<String>) answers.keySet();
		for (String key:set){
			String answer = (String) answers.get(key);
			JsonBeanUtil.putString(qcObj,key,answer);
		}

		// For example, answers {"q1":"red"} become the JSON text {"q1":"red"}, and that text is
		// then Base64-encoded.
		String qcStr =  TextHelper.encodeBase64String(qcObj.toString());

		params.putString("qc_str", qcStr);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null){
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			msg.obj = JsonBeanUtil.getString(json,"msg");
			if (msg.arg1 == 0){
				// On success the server text is replaced by verified, so obj means different
				// things depending on arg1.
				msg.obj = JsonBeanUtil.getString(json,"verified");
			}
		}
		handler.sendMessage(msg);
	}
}
