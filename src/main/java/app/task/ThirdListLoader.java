/*
 * Runs in the background to fetch the current user's third-party account bindings and post them to
 * the handler.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.bean.ThirdBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class ThirdListLoader extends Thread {
	public Handler handler;
	int what;
	final String actionName = "get_third_list";
	
	public ThirdListLoader(Handler handler, int whatData) {
		this.handler = handler;
		this.what = whatData;
	}
	
	@Override
	public void run() {
		JSONObject object = JsonBeanUtil.parseJsonObject(ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "", actionName));

		SecureRequestParams userParams = new SecureRequestParams();
		userParams.putString("action", actionName);
		userParams.putInt("gfid", AppState.userId);
		JSONObject resp = ApiRequester.requestJson(ApiUrls.getGfimInfoUrl(), userParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// Starts as arg1 = 1 with no obj for a failed request; with a response arg1 is the error
		// code and obj the msg, which is replaced by the ThirdBean list only when error is 0, so
		// the handler must check arg1 before casting obj.
		Message m = handler.obtainMessage(what, 1, 1);
		if (resp != null) {
			int error = JsonBeanUtil.getIntOrDefault(resp, "error", 1);
			String msg = JsonBeanUtil.getString(resp, "msg");
			m.arg1 = error;
			m.obj = msg;
			if (error == 0) {
				ArrayList<ThirdBean> list = new ArrayList<>();
				JSONArray resultJson = JsonBeanUtil.getJsonArray(resp, "datas");
				int len = resultJson.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = JsonBeanUtil.getJsonObjectAt(resultJson, i);
					ThirdBean apply = new ThirdBean();
					// Each datas entry is copied into a new ThirdBean, and the list keeps the
					// server's order.
					JsonBeanUtil.populateFromJsonObject(item, apply);
					list.add(apply);
				}
				m.obj = list;
			}
		}
		handler.sendMessage(m);
	}
}
