/*
 * Loads the first page of a ranking and its tab list into a GfRankInfo on a worker thread, then
 * notifies the Handler. run first settles the filter map, taking it from filter_json, from a
 * second request keyed by in_id, or as already set, and sends its pairs with the request. From a
 * successful reply it builds one RankTypeInfo per entry of type_datas.param_datas, each sharing
 * the project position, project list and joined time string. Only the selected tab gets the detail
 * fields and rows. arg1 holds the server's error code, or 1 when no reply was parsed.
 */
package app.rank;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.rank.bean.GfRankInfo;
import cn.pelranor.zsyl.qmdd.rank.bean.RankBean;
import cn.pelranor.zsyl.qmdd.rank.bean.RankTypeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankFetchThread extends Thread {
	Handler handler;
	int what;
	GfRankInfo rankInfo;
	
	public RankFetchThread(GfRankInfo data, Handler handler, int code) {
		this.rankInfo = data;
		this.handler = handler;
		this.what = code;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		// filter_json takes priority over in_id; when both are empty, the filter already on
		// rankInfo is used as it is.
		if(FormatUtils.nullToEmpty(rankInfo.filter_json).length() > 0) {
			rankInfo.filter = JsonBeanUtil.parseStringToMap(rankInfo.filter_json);
		}
		else if(FormatUtils.nullToEmpty(rankInfo.in_id).length() > 0) {
			rankInfo.filter = fetchFilterById(rankInfo.in_id);
		}
		Log.e("Get_rank",FormatUtils.nullToEmpty(rankInfo.filter_json) + " id=" +
				FormatUtils.nullToEmpty(rankInfo.in_id) + " map=" + (rankInfo.filter == null ? "null" : rankInfo.filter.toString()));
		SecureRequestParams params = new SecureRequestParams();
		// Page 1 with 20 rows and options is always requested here; later pages are loaded
		// elsewhere per tab.
		params.putInt("top_type", rankInfo.type_id);
		params.putInt("page", 1);
		params.putInt("pageSize", 20);
		params.putInt("get_option", 1);
		if(rankInfo.filter != null) {
			Set<String> keys = rankInfo.filter.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()) {
				String key = it.next();
				// Every filter pair except "action" is sent as a parameter. A "top_type" pair also
				// replaces type_id, which later decides the selected tab.
				if(!key.equals("action")) {
					params.putString(key, rankInfo.filter.get(key));
				}
				if(key.equals("top_type")) {
					rankInfo.type_id = FormatUtils.parseInt(rankInfo.filter.get(key));
				}
			}
		}
		
		String request = ApiUrls.getRankUrl("Get_rank");
		JSONObject resultJson = ApiRequester.requestJson(request,
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (resultJson != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(resultJson, "error", 1);
			msg.obj = JsonBeanUtil.getString(resultJson, "msg");
			if (msg.arg1 == 0) {
				int project_id = JsonBeanUtil.getInt(resultJson, "project_id");
				String project_name = JsonBeanUtil.getString(resultJson, "project_name");
				ArrayList<SimpleBean> arr_time = ProjectDb.getProjectList();
				int pos = 0;
				String time_last = null;
				StringBuffer buffer = new StringBuffer();
				int count = arr_time.size();
				// The loop starts at index 1, so the first project entry is neither matched nor
				// joined; pos stays 0 when no entry has project_id.
				for(int i=1;i<count;i++) {
					SimpleBean s = arr_time.get(i);
					if(project_id == FormatUtils.parseInt(s.id))
						pos = i;
					// Only consecutive duplicate times are dropped: times A, A, B, A from index 1
					// on give "A,B,A".
					if(time_last == null || !time_last.equals(s.time)) {
						if (buffer.length() > 0)
							buffer.append(",");
						buffer.append(s.time);
					}
					time_last = s.time;
				}
				String letters = buffer.toString();
				JSONArray param_datas = JsonBeanUtil.getJsonArray(JsonBeanUtil.getJsonObject(resultJson, "type_datas"), "param_datas");
				rankInfo.type.clear();
				// The top-level param_datas is passed to every tab's setFilter, apart from
				// type_datas.param_datas, which supplies the tabs themselves.
				JSONArray datas = JsonBeanUtil.getJsonArray(resultJson, "param_datas");
				for(int i=0,c=param_datas.length();i<c;i++) {
					JSONObject obj = JsonBeanUtil.getJsonObjectAt(param_datas, i);
					RankTypeInfo info = new RankTypeInfo();
					JsonBeanUtil.populateFromJsonObject(obj, info);
					info.type = FormatUtils.parseInt(info.id);
					info.project_id = project_id;
					info.project_name = project_name;
					info.project_pos = pos;
					info.project_array = arr_time;
					info.letters = letters;
					// The tab whose id matches type_id becomes selected and receives the filter
					// map; if none matches, sel_pos keeps its earlier value.
					if(info.id.equals(String.valueOf(rankInfo.type_id))) {
						rankInfo.sel_pos = i;
						info.filter_json = rankInfo.filter;
					}
					info.setFilter(datas, "");
					rankInfo.type.add(info);
				}
				// Ranking details and the first page of rows go to the selected type only. A stale
				// sel_pos falls back to the first tab, and an empty param_datas skips this part.
				if(rankInfo.sel_pos >= rankInfo.type.size())
					rankInfo.sel_pos = 0;
				if(!rankInfo.type.isEmpty()) {
					RankTypeInfo curInfo = rankInfo.type.get(rankInfo.sel_pos);
					curInfo.share_type = JsonBeanUtil.getInt(resultJson, "share_type");
					curInfo.share_type_name = JsonBeanUtil.getString(resultJson, "share_type_name");
					curInfo.report_type = JsonBeanUtil.getInt(resultJson, "report_type");
					curInfo.subscribe = JsonBeanUtil.getInt(resultJson, "attention");
					curInfo.total = JsonBeanUtil.getInt(resultJson, "total_count");
					curInfo.my_rank = JsonBeanUtil.getInt(resultJson, "mine_rank_no");
					curInfo.vote_start = JsonBeanUtil.getString(resultJson, "start_vote");
					curInfo.vote_end = JsonBeanUtil.getString(resultJson, "end_vote");
					curInfo.vote_notify = JsonBeanUtil.getString(resultJson, "vote_notify");
					curInfo.seek_id = JsonBeanUtil.getIntOrDefault(resultJson, "seek_id", -1);
					datas = JsonBeanUtil.getJsonArray(resultJson, "datas");
					for(int i=0,c=datas.length();i<c;i++) {
						JSONObject obj = JsonBeanUtil.getJsonObjectAt(datas, i);
						RankBean data = new RankBean();
						JsonBeanUtil.populateFromJsonObject(obj, data);
						curInfo.array.add(data);
					}
				}
			} 
		} 
		handler.sendMessage(msg);
	}
	
	/**
	 * Fetches a filter map for the given id. Returns null when no reply was parsed or its error is
	 * not 0, which leaves rankInfo.filter null.
	 */
	private HashMap fetchFilterById(String id) {
		SecureRequestParams params = new SecureRequestParams();
		params.putString("id", id);
		String request = ApiUrls.getRankUrl("Get_rank_filter_by_id");
		JSONObject resultJson = ApiRequester.requestJson(request,
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (resultJson != null) {
			int error = JsonBeanUtil.getIntOrDefault(resultJson, "error", 1);
			if (error == 0) { 
				return JsonBeanUtil.parseStringToMap(JsonBeanUtil.getString(resultJson, "filter"));
			} 
		} 
		return null;
	}
}
