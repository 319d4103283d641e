/*
 * Asks the server to clear the mall search history for one club, category code and brand. When the
 * server reports success, it also deletes the matching local rows for the current user and club
 * from SearchHistoryDb. The handler receives the error code in arg1 (1 if no JSON arrives) and the
 * server text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.mall.bean.MallSearchHistoryInfo;
import cn.pelranor.zsyl.qmdd.friend.db.SearchHistoryDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class ClearSearchHistoryTask extends Thread
{
	MallSearchHistoryInfo info;
	Handler handler;
	int what;
	
	public ClearSearchHistoryTask(MallSearchHistoryInfo info, Handler handler, int what)
	{
		this.info = info;
		this.handler = handler;
		this.what = what;
	}
	
	@Override
	public void run()
	{
		Message msg = handler.obtainMessage(what, 1, 1);

		SecureRequestParams params = new SecureRequestParams();
		// request params
		params.putString("club_id", this.info.club_id);
		params.putString("type_code", this.info.type_code);
		params.putString("brand_id", this.info.brand_id);

		JSONObject jo = ApiRequester.requestJson(ApiUrls.getMallUrl("Clear_search_history"),
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if(jo != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(jo, "error", 1);
			msg.obj = JsonBeanUtil.getString(jo, "msg");
			if(msg.arg1 == 0)
			{
				// Local rows are removed only after the server confirms, so a failed request
				// leaves the local list intact.
				SearchHistoryDb.deleteSearchHistory("11", info.getNtype(), AppState.userId, info.club_id);
			}
		}
		
		handler.sendMessage(msg);
	}
}
