/*
 * Loads one page of score detail rows for a project and month, writing the total count and that
 * page's rows into the caller's GloryScore, then posts a Message to the handler. The project,
 * month, page and per-page size are all read from the bean, so the caller sets them before
 * starting the thread.
 */
package app.glory.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScore;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取积分明细列表
 */
public class ScoreListThread extends Thread {
	int what;
	private Handler handler;
	GloryScore score;

	public ScoreListThread(GloryScore score, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.score = score;
	}

	@Override
	public void run() {
		// arg2 carries the requested page, so the handler can tell which page answered. arg1
		// starts at 1 and is replaced by the error code.
		Message msg = handler.obtainMessage(what, 1, score.page);
		SecureRequestParams param = new SecureRequestParams();
		param.putInt("project_id", score.project_id);
		param.putString("month", score.str_month);
		param.putInt("page", score.page);
		param.putInt("per_page", score.per_page);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("lh_score_list"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		msg.obj = JsonBeanUtil.getString(json, "msg");
		if (msg.arg1 == 0) {
			// total is reset from total_count on every successful page, not only on the first one.
			this.score.total = JsonBeanUtil.getInt(json, "total_count");
			JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
			score.datas.clear();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject js = JsonBeanUtil.getJsonObjectAt(array, i);
				GloryScore.GloryScoreBean bean = new GloryScore.GloryScoreBean();
				bean.time = JsonBeanUtil.getString(js, "show_time");
				bean.name = JsonBeanUtil.getString(js, "content");
				bean.score = JsonBeanUtil.getString(js, "score");
				// score.datas holds this page's rows alone; the page adds them to the rows shown.
				score.datas.add(bean);
			}
		}
		handler.sendMessage(msg);
	}
}
