/*
 * Loads the mall search history for one club, category and brand. It reads the local
 * SearchHistoryDb first and asks the server only when the local list is empty. Each key fetched
 * from the server is added to info.datas and saved locally, so the next load is served from the
 * database.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHistoryLoader extends Thread 
{
	MallSearchHistoryInfo info;
	Handler handler;
	int what;

	
	public SearchHistoryLoader(MallSearchHistoryInfo info, Handler handler, int what) 
	{
		super();
		this.info = info;
		this.handler = handler;
		this.what = what;
	}


	@Override
	public void run() 
	{
		// local history first; the server is asked only when it is empty
		this.info.datas = SearchHistoryDb.searchHistoryNames("11", info.getNtype(), AppState.userId, info.club_id);
		// The local result is always announced first with arg1 0. When the server is consulted,
		// the handler therefore receives two messages with the same what: this one with an empty
		// list, then the server outcome.
		handler.sendMessage(handler.obtainMessage(what,0,1));
		
		if(this.info.datas.size() > 0) return;
		
		// arg1 stays 1 if no JSON arrives.
		Message msg = handler.obtainMessage(what,1,1);
		
		SecureRequestParams params = new SecureRequestParams();
		// request params
		params.putString("club_id", info.club_id);
		params.putString("type_code", info.type_code);
		params.putString("brand_id", info.brand_id);
		
		JSONObject jo = ApiRequester.requestJson(ApiUrls.getMallUrl("User_search_list"),
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		
		if(jo != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(jo, "error", 1);
			msg.obj = JsonBeanUtil.getString(jo, "msg");
			if(msg.arg1 == 0)
			{
				JSONArray ja = JsonBeanUtil.getJsonArray(jo,"datas");
				int jalen = ja.length();
				for(int i = 0; i < jalen; i++)
				{
					JSONObject json = JsonBeanUtil.getJsonObjectAt(ja,i);
					String search_key = JsonBeanUtil.getString(json, "search_key");
					this.info.datas.add(search_key);
					SearchHistoryDb.saveSearchHistory("11",info.getNtype(), search_key,  AppState.userId, info.club_id);
				}
			}
		}
		
		handler.sendMessage(msg);
	}
}
