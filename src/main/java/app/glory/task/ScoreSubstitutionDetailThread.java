/*
 * Fetches one score substitution application by applyInfo.id and copies its datas object onto the
 * same bean. It then rebuilds applyInfo.array as items from the locally held apply_data form
 * configuration, filled with values from that datas object. The result reaches the handler as a
 * Message with the error code in arg1 and the msg text in obj.
 */
package app.glory.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScoreSubstitutionApplyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.TextHelper;
import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.basetype.BaseTypeUtil;

import org.json.JSONObject;

/**
 * 获取积分置换申请详情
 */
public class ScoreSubstitutionDetailThread extends Thread {
	int what;
	private Handler handler;
	GloryScoreSubstitutionApplyInfo applyInfo;

	public ScoreSubstitutionDetailThread(GloryScoreSubstitutionApplyInfo applyInfo, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.applyInfo = applyInfo;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams param = new SecureRequestParams();
		param.putString("apply_id", applyInfo.id);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("lh_score_substitution_detail"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		msg.obj = JsonBeanUtil.getString(json, "msg");

		if (msg.arg1 == 0) {
			// 保留本地的表单配置，不被详情数据覆盖
			String apply_data = applyInfo.apply_data;
			JSONObject js = JsonBeanUtil.getJsonObject(json, "datas");
			JsonBeanUtil.populateFromJsonObject(js, applyInfo);
			applyInfo.apply_data = apply_data;
			// The masked real name is written into the response object before the items are built,
			// so the items receive the masked name in place of anything the response held under
			// real_name.
			JsonBeanUtil.putString(js, "real_name", TextHelper.maskText(AppState.realNameInfo.getName()));
			applyInfo.array = BaseTypeUtil.buildItems(JsonBeanUtil.parseJsonArray(apply_data), js);
		}

		handler.sendMessage(msg);
	}
}
