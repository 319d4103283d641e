/*
 * Loads one member's rank records on a worker thread, fills the given MyRankInfo in place, then
 * reports through the Handler. On a successful reply the "datas" object is copied into info, and
 * each "rank_datas" entry becomes a MyRankBean holding its "level_rank" items. Only when info has
 * no vote types yet are the top-level "vote_type" and "praise_type" lists also requested and
 * loaded. The message is sent in every case, with arg1 holding the server's error code, or 1 when
 * no reply was parsed.
 */
package app.rank;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.rank.bean.MyRankBean;
import cn.pelranor.zsyl.qmdd.rank.bean.MyRankInfo;
import cn.pelranor.zsyl.qmdd.rank.bean.RankVotePraiseBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRankThread extends Thread {
	private Handler handler;
	private int what;
	private MyRankInfo info;
	
	public MyRankThread(MyRankInfo info, Handler handler, int code) {
		this.info = info;
		this.handler = handler;
		this.what = code;
	}

	@Override
	public void run() {
		int gfid = info.gfid;
		// arg1 starts at 1 so that a missing reply reads as a failure to the handler.
		Message msg = handler.obtainMessage(what, 1, 1);
		// Options are requested only while vote_type is empty, so the first load fills them and
		// later loads skip them.
		boolean fetch_option = info.vote_type.size() == 0;
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("gfid", gfid);
		params.putInt("get_option", fetch_option ? 1 : 0);
		String request = ApiUrls.getRankUrl("Person_rank");
		JSONObject resultJson = ApiRequester.requestJson(request,
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (resultJson != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(resultJson, "error", 1);
			msg.obj = JsonBeanUtil.getString(resultJson, "msg");
			if (msg.arg1 == 0) { // 成功
				JSONObject datasJson = JsonBeanUtil.getJsonObject(resultJson, "datas");
				JsonBeanUtil.populateFromJsonObject(datasJson, info);
				JSONArray datas = JsonBeanUtil.getJsonArray(datasJson, "rank_datas");
				for(int g=0,c=datas.length();g<c;g++) {
					JSONObject obj = JsonBeanUtil.getJsonObjectAt(datas, g);
					MyRankBean data = new MyRankBean();
					JsonBeanUtil.populateFromJsonObject(obj, data);
					// The record's "id" is copied into rank_id on its own, next to the fields that
					// populateFromJsonObject fills.
					data.rank_id = JsonBeanUtil.getString(obj, "id");
					JSONArray levels = JsonBeanUtil.getJsonArray(obj, "level_rank");
					for(int j=0,d=levels.length();j<d;j++) {
						JSONObject obj_level = JsonBeanUtil.getJsonObjectAt(levels, j);
						MyRankBean.MyRankItem level = new MyRankBean.MyRankItem();
						JsonBeanUtil.populateFromJsonObject(obj_level, level);
						data.rank.add(level);
					}
					info.rank.add(data);
				}
				if(fetch_option) {
					// These option lists are read from the top level of the reply, not from
					// "datas".
					datas = JsonBeanUtil.getJsonArray(resultJson, "vote_type");
					for(int g=0,c=datas.length();g<c;g++) {
						JSONObject obj = JsonBeanUtil.getJsonObjectAt(datas, g);
						RankVotePraiseBean data = new RankVotePraiseBean();
						JsonBeanUtil.populateFromJsonObject(obj, data);
						// Each vote option starts with a count of 1; the praise options below do
						// the same.
						data.vote_num = 1;
						info.vote_type.add(data);
					}
					datas = JsonBeanUtil.getJsonArray(resultJson, "praise_type");
					for(int g=0,c=datas.length();g<c;g++) {
						JSONObject obj = JsonBeanUtil.getJsonObjectAt(datas, g);
						RankVotePraiseBean data = new RankVotePraiseBean();
						JsonBeanUtil.populateFromJsonObject(obj, data);
						data.vote_num = 1;
						info.praise_type.add(data);
					}
				} 
			} 
		} 
		handler.sendMessage(msg);
	}
}
