/*
 * Fetches one honour level's details for the project_id and level_id already set on the caller's
 * GloryLevelInfo. It copies the response's datas object onto that same bean, then posts a Message
 * whose arg1 is the error code (0 on success) and whose obj is the server's msg text.
 */
package app.glory.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryLevelInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import org.json.JSONObject;

/**
 * 获取荣誉等级详情
 */
public class LevelDetailThread extends Thread {
	int what;
	private Handler handler;
	GloryLevelInfo levelInfo;

	public LevelDetailThread(GloryLevelInfo levelInfo, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.levelInfo = levelInfo;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams param = new SecureRequestParams();
		param.putInt("project_id", levelInfo.project_id);
		param.putInt("level_id", levelInfo.level_id);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("lh_level_detail"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		msg.obj = JsonBeanUtil.getString(json, "msg");
		if (msg.arg1 == 0) {
			JSONObject js = JsonBeanUtil.getJsonObject(json, "datas");
			// Fields are written in place on the background thread, so the handler should read
			// levelInfo only after the message arrives.
			JsonBeanUtil.populateFromJsonObject(js, levelInfo);
		}
		handler.sendMessage(msg);
	}
}
