/*
 * Requests, off the main thread, the account numbers tied to the current login and posts one
 * Message to the given Handler. The reply's error code goes in arg1 and its msg text in obj; on
 * success with a non-empty data array, obj becomes an ArrayList of WelteTecId beans instead.
 */
package app.login;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.login.bean.WelteTecId;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountListThread extends Thread {

	private Handler handler;
	int what;

	public AccountListThread(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		// arg1 starts at 1, so a missing reply still reaches the handler as a failure.
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams param = new SecureRequestParams();
		param.putString("action", "user_num");
		param.putInt("org", 12);
		JSONObject root = ApiRequester.requestJson(ApiUrls.getGfimInfoUrl(), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (root != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
			msg.obj = JsonBeanUtil.getString(root, "msg");
			if (msg.arg1 == 0) {
				ArrayList<WelteTecId> list = new ArrayList<WelteTecId>();
				JSONArray items = JsonBeanUtil.getJsonArray(root, "data");
				int size = items.length();
				for (int i = 0; i < size; i++) {
					WelteTecId bean = new WelteTecId();
					// The id is just the array index as text, e.g. the third entry gets "2".
					bean.setId(String.valueOf(i));
					bean.setAccount(JsonBeanUtil.getStringAt(items, i));
					list.add(bean);
				}
				if (list.size() > 0) {
					msg.obj = list;
				}
			}

		}
		handler.sendMessage(msg);
	}

}
