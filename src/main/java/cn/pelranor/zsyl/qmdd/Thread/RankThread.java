package cn.pelranor.zsyl.qmdd.Thread;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.bean.GFClubFilter;
import cn.pelranor.zsyl.qmdd.rank.bean.RankBean;
import cn.pelranor.zsyl.qmdd.rank.bean.RankInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of a ranking (Get_rank) with the filters in rankInfo.r_filterArray, in the order
 * of R.array.gf_rank: type, project, grade, country, area, group, sex. rankInfo.array then holds
 * only this page's rows. Answers with what: arg1 the error (0 loaded, -100 no reply), arg2 the
 * page, obj the server's text.
 */
public class RankThread extends Thread {
	private static final String[] FILTER_KEYS = {"top_type", "project_id", "level", "country", "province", "group", "sex"};
	Handler handler;
	int what;
	RankInfo rankInfo;

	public RankThread(RankInfo rankInfo, Handler handler, int what) {
		this.rankInfo = rankInfo;
		this.handler = handler;
		this.what = what;
	}

	/** The stored filter json of a ranking link (Get_rank_filter_by_id), or "" when there is none. */
	public static String getFilterJson(String id) {
		SecureRequestParams params = new SecureRequestParams();
		params.putString("id", id);
		JSONObject resultJson = ApiRequester.requestJson(ApiUrls.getRankUrl("Get_rank_filter_by_id"),
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (JsonBeanUtil.getIntOrDefault(resultJson, "error", 1) != 0) return "";
		return JsonBeanUtil.getString(resultJson, "filter");
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, rankInfo.page);
		SecureRequestParams params = new SecureRequestParams();
		ArrayList<GFClubFilter> filters = rankInfo.r_filterArray;
		for (int i = 0; filters != null && i < filters.size() && i < FILTER_KEYS.length; i++) {
			int id = filters.get(i).getSelect_id();
			// The grade list holds the json's levels 0 and 2 the other way round.
			if (i == 2 && (id == 0 || id == 2)) id = 2 - id;
			params.putInt(FILTER_KEYS[i], id);
		}
		params.putInt("page", rankInfo.page);
		params.putInt("pageSize", rankInfo.per_page);
		params.putInt("gfid", AppState.userId);
		JSONObject resultJson = ApiRequester.requestJson(ApiUrls.getRankUrl("Get_rank"),
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		rankInfo.array = new ArrayList<RankBean>();
		if (resultJson == null) {
			msg.arg1 = -100;
		} else {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(resultJson, "error", 1);
			msg.obj = JsonBeanUtil.getString(resultJson, "msg");
			if (msg.arg1 == 0) {
				rankInfo.project_id = JsonBeanUtil.getInt(resultJson, "project_id");
				rankInfo.project_name = JsonBeanUtil.getString(resultJson, "project_name");
				rankInfo.share_type = JsonBeanUtil.getInt(resultJson, "share_type");
				rankInfo.share_type_name = JsonBeanUtil.getString(resultJson, "share_type_name");
				rankInfo.report_type = JsonBeanUtil.getInt(resultJson, "report_type");
				rankInfo.subscribe = JsonBeanUtil.getInt(resultJson, "attention");
				rankInfo.seek_id = JsonBeanUtil.getIntOrDefault(resultJson, "seek_id", -1);
				rankInfo.total = JsonBeanUtil.getInt(resultJson, "total_count");
				rankInfo.my_rank = JsonBeanUtil.getInt(resultJson, "mine_rank_no");
				rankInfo.vote_start = JsonBeanUtil.getString(resultJson, "start_vote");
				rankInfo.vote_end = JsonBeanUtil.getString(resultJson, "end_vote");
				JSONArray datas = JsonBeanUtil.getJsonArray(resultJson, "datas");
				for (int i = 0, c = datas.length(); i < c; i++) {
					RankBean data = new RankBean();
					JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), data);
					rankInfo.array.add(data);
				}
			}
		}
		handler.sendMessage(msg);
	}
}
