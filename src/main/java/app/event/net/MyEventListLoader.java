/*
 * Fetches one page of the user's activity list, filtered by state, on a worker thread and appends
 * it to a shared MyEventInfo. The state filter list is requested only once, while it is still
 * empty. Afterwards the handler gets a message carrying the server error code in arg1, the
 * requested page in arg2, and the server message or a timeout text in obj.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.bean.MyEventInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEventListLoader extends Thread {
	int what;
	private Handler handler;
	MyEventInfo eventInfo;

	public MyEventListLoader(MyEventInfo meventList, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.eventInfo = meventList;
	}

	@Override
	public void run() {
		// The state list is requested only while none has been loaded yet, so on later pages
		// get_state is sent as 0 and the existing list is kept.
		boolean get_state = eventInfo.state_datas.size() == 0;
		// arg2 carries the page that was requested, so the handler can tell a first load from a
		// later page.
		Message msg = handler.obtainMessage(what, 1, eventInfo.page, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
		SecureRequestParams  params = new SecureRequestParams();
		params.putString("state", eventInfo.state);
		params.putInt("page", eventInfo.page);
		params.putInt("per_page", eventInfo.pageSize);
		params.putInt("get_state", get_state ? 1 : 0);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getActivityUrl("User_activity_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0) {
				// total is the server's overall count; callers can compare it with datas.size() to
				// decide whether to load more.
				eventInfo.total = JsonBeanUtil.getInt(json, "total");
				if (get_state) {
					eventInfo.state_datas.clear();
					JSONArray array = JsonBeanUtil.getJsonArray(json, "state_datas");
					int count = array.length();
					for (int i = 0; i < count; i++) {
						JSONObject item_json = JsonBeanUtil.getJsonObjectAt(array, i);
						SimpleBean item = new SimpleBean();
						JsonBeanUtil.populateFromJsonObject(item_json, item);
						eventInfo.state_datas.add(item);
					}
				}
				// New items are appended without clearing datas, so pages build up; the caller has
				// to clear the list before reloading page 1.
				JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
				int count = datas.length();
				for (int i = 0; i < count; i++) {
					JSONObject item_json = JsonBeanUtil.getJsonObjectAt(datas, i);
					MyEventInfo.DatasBean item = new MyEventInfo.DatasBean();
					JsonBeanUtil.populateFromJsonObject(item_json, item);
					eventInfo.datas.add(item);
				}
			}
		}
		handler.sendMessage(msg);
	}
}
