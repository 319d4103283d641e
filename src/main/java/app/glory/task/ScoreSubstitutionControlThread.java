/*
 * Sends an action code (control) for one score substitution application, named by applyInfo.id,
 * and posts a Message with the server's error code in arg1 and its msg text in obj.
 */
package app.glory.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScoreSubstitutionApplyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import org.json.JSONObject;

/**
 * 对积分置换申请执行操作
 */
public class ScoreSubstitutionControlThread extends Thread {
	int what;
	private Handler handler;
	GloryScoreSubstitutionApplyInfo applyInfo;

	public ScoreSubstitutionControlThread(GloryScoreSubstitutionApplyInfo applyInfo, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.applyInfo = applyInfo;
	}

	@Override
	public void run() {
		// applyInfo is not changed whatever the result. The caller learns the outcome only from
		// arg1, which starts at 1 and becomes 0 on success.
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams param = new SecureRequestParams();
		param.putString("id", applyInfo.id);
		param.putInt("control", applyInfo.control);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("lh_score_substitution_control"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		msg.obj = JsonBeanUtil.getString(json, "msg");

		handler.sendMessage(msg);
	}
}
