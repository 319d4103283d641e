/*
 * Loads one page of a single ranking tab into its RankTypeInfo on a worker thread, then notifies
 * the Handler. The request is built from the tab's id, each filter option's selected value, the
 * page, the page size and the current user's id. A successful reply refreshes the tab's detail
 * fields and replaces its rows. When set_subscribe is on and the tab is not subscribed, it also
 * subscribes before the message goes out.
 */
package app.rank;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.subscribe.task.SectorSubscribeTask;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.rank.bean.RankBean;
import cn.pelranor.zsyl.qmdd.rank.bean.RankTypeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankPageThread extends Thread {
	Handler handler;
	int what;
	RankTypeInfo typeInfo;
	
	public RankPageThread(RankTypeInfo type, Handler handler, int code) {
		this.typeInfo = type;
		this.handler = handler;
		this.what = code;
	}

	@Override
	public void run() {
		// arg2 carries the requested page number. arg1 starts at 1 so that a missing reply reads
		// as a failure.
		Message msg = handler.obtainMessage(what, 1, typeInfo.page);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("top_type", typeInfo.id);
		Iterator<FilterOptionInfo> it = typeInfo.filter.iterator();
		while(it.hasNext()) {
			FilterOptionInfo info = it.next();
			// Each filter option is sent with its param_key as the name and its selected id as the
			// value.
			params.putString(info.param_key, info.sel_id);
		}
		params.putInt("page", typeInfo.page);
		params.putInt("pageSize", typeInfo.per_page);
		params.putInt("gfid", AppState.userId);
		String request = ApiUrls.getRankUrl("Get_rank");
		JSONObject resultJson = ApiRequester.requestJson(request,
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (resultJson != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(resultJson, "error", 1);
			msg.obj = JsonBeanUtil.getString(resultJson, "msg");
			if (msg.arg1 == 0) {
				typeInfo.project_id = JsonBeanUtil.getInt(resultJson, "project_id");
				typeInfo.project_name = JsonBeanUtil.getString(resultJson, "project_name");
				typeInfo.share_type = JsonBeanUtil.getInt(resultJson, "share_type");
				typeInfo.share_type_name = JsonBeanUtil.getString(resultJson, "share_type_name");
				typeInfo.report_type = JsonBeanUtil.getInt(resultJson, "report_type");
				typeInfo.subscribe = JsonBeanUtil.getInt(resultJson, "attention");
				
				typeInfo.seek_id = JsonBeanUtil.getIntOrDefault(resultJson, "seek_id", -1);
				
				typeInfo.total = JsonBeanUtil.getInt(resultJson, "total_count");
				typeInfo.my_rank = JsonBeanUtil.getInt(resultJson, "mine_rank_no");
				typeInfo.vote_start = JsonBeanUtil.getString(resultJson, "start_vote");
				typeInfo.vote_end = JsonBeanUtil.getString(resultJson, "end_vote");
				typeInfo.vote_notify = JsonBeanUtil.getString(resultJson, "vote_notify");
				JSONArray datas = JsonBeanUtil.getJsonArray(resultJson, "datas");
				// array holds this reply's rows only: the page's list takes them in place of its rows
				// for page 1 and after them for a later page.
				typeInfo.array.clear();
				for(int i=0,c=datas.length();i<c;i++) {
					JSONObject obj = JsonBeanUtil.getJsonObjectAt(datas, i);
					RankBean data = new RankBean();
					JsonBeanUtil.populateFromJsonObject(obj, data);
					typeInfo.array.add(data);
				}
				if (typeInfo.set_subscribe && typeInfo.subscribe == 0) {
					// Success of the subscription is judged by a non-null result from
					// subscribeControl; only then is subscribe set to 1 here.
					Object sub_state = SectorSubscribeTask.subscribeControl("10", String.valueOf(typeInfo.seek_id), 1);
					if (sub_state != null && JsonBeanUtil.getIntOrDefault(resultJson, "error", 1) == 0) {
						typeInfo.subscribe = 1;
					}
				}
			} 
		} 
		// The subscribe request works once only: the flag is cleared whether or not the load or
		// the subscription succeeded.
		typeInfo.set_subscribe = false;
		handler.sendMessage(msg);
	}
}
