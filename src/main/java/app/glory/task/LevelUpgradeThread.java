/*
 * Asks the server to upgrade the level named by levelInfo's project_id and level_id. On success it
 * stores the returned order number, effective time and order type on that bean, then posts a
 * Message with the error code in arg1 and the server's msg text in obj.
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
 * 荣誉等级升级
 */
public class LevelUpgradeThread extends Thread {
	int what;
	private Handler handler;
	GloryLevelInfo levelInfo;

	public LevelUpgradeThread(GloryLevelInfo levelInfo, Handler handler, int what) {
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

		JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("lh_level_upgrade"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		msg.obj = JsonBeanUtil.getString(json, "msg");
		// On a non-zero code the order fields keep whatever values they had before.
		if (msg.arg1 == 0) {
			levelInfo.order_num = JsonBeanUtil.getString(json, "order_num");
			levelInfo.effective_time = JsonBeanUtil.getString(json, "effective_time");
			levelInfo.order_type = JsonBeanUtil.getInt(json, "order_type");
		}
		handler.sendMessage(msg);
	}
}
