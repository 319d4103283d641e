/*
 * Loads one page of score substitution applications into the caller's GloryScoreSubstitutionInfo,
 * then posts a Message with the error code in arg1, the requested page in arg2 and the msg text in
 * obj. While the bean has no apply_data, the request also asks for the form configuration and the
 * type list, and both are stored on the bean as JSON text. page and per_page must be set on the
 * bean before the thread starts.
 */
package app.glory.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScoreSubstitutionInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取积分置换列表，尚无表单配置时一并获取
 */
public class ScoreSubstitutionListThread extends Thread {
	int what;
	private Handler handler;
	GloryScoreSubstitutionInfo substitutionInfo;

	public ScoreSubstitutionListThread(GloryScoreSubstitutionInfo substitutionInfo, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.substitutionInfo = substitutionInfo;
	}

	@Override
	public void run() {
		// get_menu is 1 only while apply_data has no text, so the menu is requested until one has
		// been stored and is reused on later pages.
		int get_menu = 0;
		if (FormatUtils.nullToEmpty(substitutionInfo.apply_data).length() > 0)
			get_menu = 0;
		else
			get_menu = 1;
		Message msg = handler.obtainMessage(what, 1, substitutionInfo.page);
		SecureRequestParams param = new SecureRequestParams();
		param.putInt("page", substitutionInfo.page);
		param.putInt("per_page", substitutionInfo.per_page);
		param.putInt("get_menu", get_menu);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("lh_score_substitution_list"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		msg.obj = JsonBeanUtil.getString(json, "msg");
		if (msg.arg1 == 0) {
			this.substitutionInfo.total = JsonBeanUtil.getInt(json, "total_count");
			if (get_menu == 1) {
				JSONArray apply_datas = JsonBeanUtil.getJsonArray(json, "apply_data");
				JSONArray type_datas = JsonBeanUtil.getJsonArray(json, "type_datas");
				// These are written only when the menu was requested, so on later pages the stored
				// menu text is left unchanged.
				substitutionInfo.apply_data = apply_datas.toString();
				substitutionInfo.type_datas = type_datas.toString();
			}
			// A first page replaces the rows of an earlier load; later pages append to them.
			if (substitutionInfo.page == 1)
				substitutionInfo.datas.clear();
			JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject js = JsonBeanUtil.getJsonObjectAt(array, i);
				GloryScoreSubstitutionInfo.GloryScoreSubstitutionBean bean = new GloryScoreSubstitutionInfo.GloryScoreSubstitutionBean();
				JsonBeanUtil.populateFromJsonObject(js, bean);
				substitutionInfo.datas.add(bean);
			}
		}

		handler.sendMessage(msg);
	}
}
