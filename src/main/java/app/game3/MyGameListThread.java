/*
 * Loads one page of the user's registration orders into a shared MyGameApplyInfo and notifies a
 * Handler. The bean's state filter, page and page size shape the request, and the reply's total is
 * stored and its rows appended to datas. The list of state filters is requested only while it is
 * still empty, so it is fetched once and reused.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.bean.MyGameApplyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取我的报名列表
 */
public class MyGameListThread extends Thread {
	private Handler handler;
	int messageWhat;
	MyGameApplyInfo applyInfo;
	public MyGameListThread(MyGameApplyInfo applyInfo, Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.applyInfo = applyInfo;
	}

	@Override
	public void run() {
		int getState = 0;

		// get_state is 1 only while no state filters are cached; e.g. the first load sends 1, and
		// later paging sends 0.
		if (applyInfo.state_datas.size() == 0) {
			getState = 1;
		}

		String HttpLinkErr = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
		// arg2 echoes the requested page; arg1 1 with the timeout text is kept if no reply
		// arrives.
		Message msg = handler.obtainMessage(messageWhat, 1, applyInfo.page, HttpLinkErr);
		JSONObject json = null;
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("get_state", getState);
		params.putString("state", applyInfo.state);
		params.putInt("page", applyInfo.page);
		params.putInt("per_page", applyInfo.pageSize);
		json = ApiRequester.requestJson(ApiUrls.getGameUrl("user_game_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if (json != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0)
			{
				// total_count is stored again on every successful page.
				applyInfo.total = JsonBeanUtil.getInt(json, "total_count");

				if(getState == 1)
				{
					// The list is cleared before refilling, although it was empty when get_state
					// was chosen.
					applyInfo.state_datas.clear();
					JSONArray state_array = JsonBeanUtil.getJsonArray(json, "state_datas");
					int j, len;
					for(j = 0, len = state_array.length(); j < len; j++)
					{
						JSONObject temp = JsonBeanUtil.getJsonObjectAt(state_array, j);
						SimpleBean simpleBean = new SimpleBean();
						JsonBeanUtil.populateFromJsonObject(temp, simpleBean);
						applyInfo.state_datas.add(simpleBean);
					}
				}

				// Rows are appended, so pages accumulate; the thread does not reset datas for page
				// 1.
				JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
				int j, len;
				for(j = 0, len = array.length(); j < len; j++)
				{
					JSONObject temp = JsonBeanUtil.getJsonObjectAt(array, j);
					MyGameApplyInfo.DatasBean bean = new MyGameApplyInfo.DatasBean();
					JsonBeanUtil.populateFromJsonObject(temp, bean);
					applyInfo.datas.add(bean);
				}
			}
		}
		
		handler.sendMessage(msg);
	}
}
