/*
 * Fetches the honour level list on a background thread and fills the caller's GloryInfo with rule
 * and notice text, the level beans and one bean per project, then posts a Message to the handler.
 * arg1 carries the server's error code, where 0 means the fields were filled, and obj carries the
 * msg text. run writes gloryInfo off the main thread, so the handler should read it only after
 * this message arrives.
 */
package app.glory.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取荣誉等级列表及各项目的积分和等级
 */
public class GloryListThread extends Thread {
	int what;
	private Handler handler;
	GloryInfo gloryInfo;

	public GloryListThread(GloryInfo gloryInfo, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.gloryInfo = gloryInfo;
	}

	@Override
	public void run() {
		// arg1 starts at 1, so it reads as failure until the response's error field replaces it; 1
		// is also the fallback passed for that read.
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams param = new SecureRequestParams();

		JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("lh_list"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		msg.obj = JsonBeanUtil.getString(json, "msg");
		if (msg.arg1 == 0) {
			// Both lists are emptied before refilling, so a repeated load replaces the rows rather
			// than doubling them.
			gloryInfo.gloryArray.clear();
			gloryInfo.projectArray.clear();

			gloryInfo.rule_name = JsonBeanUtil.getString(json, "rule_name");
			gloryInfo.rule_url = JsonBeanUtil.getString(json, "rule_url");
			gloryInfo.substitution_name = JsonBeanUtil.getString(json, "substitution_name");
			gloryInfo.notify_title = JsonBeanUtil.getString(json, "notify_title");
			gloryInfo.notify_content = JsonBeanUtil.getString(json, "notify_content");
			// Merges title and content into one string. A title "A" with content "x<br/>y" becomes
			// "A", a blank line, then "x" and "y" on separate lines.
			gloryInfo.notify_content = gloryInfo.notify_title + "\n\n" + gloryInfo.notify_content.replace("<br/>", "\n");
			JSONArray array = JsonBeanUtil.getJsonArray(json, "lh_datas");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject js = JsonBeanUtil.getJsonObjectAt(array, i);
				GloryInfo.GloryBean bean = new GloryInfo.GloryBean();
				JsonBeanUtil.populateFromJsonObject(js, bean);
				gloryInfo.gloryArray.add(bean);
			}

			JSONArray project_array = JsonBeanUtil.getJsonArray(json, "project_datas");
			len = project_array.length();
			for (int i = 0; i < len; i++) {
				JSONObject js = JsonBeanUtil.getJsonObjectAt(project_array, i);
				GloryInfo.GloryProjectBean bean = new GloryInfo.GloryProjectBean();
				bean.id = JsonBeanUtil.getString(js, "project_id");
				bean.name = JsonBeanUtil.getString(js, "project_name");
				bean.score = JsonBeanUtil.getInt(js, "score");
				bean.level_id = JsonBeanUtil.getInt(js, "level_id");
				// Every project bean holds the same gloryArray list, so clearing that list on a
				// later load empties it for these beans too.
				bean.gloryArray = gloryInfo.gloryArray;
				gloryInfo.projectArray.add(bean);
			}
		}

		handler.sendMessage(msg);
	}
}
