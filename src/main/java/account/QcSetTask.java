/*
 * Saves security question answers on a background thread. run turns the answer map into JSON
 * through mapToJsonString and Base64-encodes it as qc_str. It sends qc_str with type and the
 * caller's sign, then posts one Message with arg1 as the error code and obj as the server text.
 */
package account;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONObject;

public class QcSetTask extends Thread {
	private Handler handler;
	private int what;
	private HashMap answers;
	String sign;
	private int type;

	public QcSetTask(int type, String sign, HashMap answers, Handler handler, int what) {
		this.type = type;
		this.sign = sign;
		this.answers = answers;
		this.handler = handler;
		this.what = what;
	}

	public void run(){
		// A null reply leaves arg1 at 1 and obj null.
		Message msg = handler.obtainMessage(what, 1,1);

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("User_qc_set");
		params.putInt("type", type);
		params.putString("sign", sign);

		// Unlike QcCheckTask, the map goes through mapToJsonString instead of a manual copy, so
		// values are not cast to String here.
		String map2str = JsonBeanUtil.mapToJsonString(answers);
		String qcStr =  TextHelper.encodeBase64String(map2str);

		params.putString("qc_str", qcStr);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null){
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			msg.obj = JsonBeanUtil.getString(json,"msg");
		}
		handler.sendMessage(msg);
	}

}
