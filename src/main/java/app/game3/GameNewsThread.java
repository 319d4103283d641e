/*
 * Loads one page of news for a game and appends it to the caller's RealtimeInfoSearchInfo, then
 * signals a Handler. The search info is shared state: its page and page size drive the request,
 * and the thread writes the total count and new items back into it, so it should not be read until
 * the message arrives.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoSearchInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取游戏新闻列表
 */
public class GameNewsThread extends Thread {
	private Handler handler;
	int messageWhat;
	String gameId;
	RealtimeInfoSearchInfo searchInfo;
		
	public GameNewsThread(String gameId, RealtimeInfoSearchInfo searchInfo, Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.searchInfo = searchInfo;
		this.gameId = gameId;
	}

	@Override
	public void run() {
		// No obj is set here, so a null reply arrives with arg1 1 and obj null; arg2 echoes the
		// requested page.
		Message msg = handler.obtainMessage(messageWhat, 1, searchInfo.getPage());
		JSONObject json = null;
		SecureRequestParams params = new SecureRequestParams();
		params.putString("game_id", gameId);
		params.putInt("page", searchInfo.getPage());
		params.putInt("per_page", searchInfo.getPer_page());
		json = ApiRequester.requestJson(ApiUrls.getGameUrl("game_news"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0)
			{
				int i, len;

				// total_count replaces the stored total, while items are appended rather than
				// replaced, so earlier pages stay in the list.
				searchInfo.setTotal(JsonBeanUtil.getInt(json, "total_count"));

				JSONArray jsonArray = JsonBeanUtil.getJsonArray(json, "datas");

				for(i = 0, len = jsonArray.length(); i < len; i++)
				{
					JSONObject temp = JsonBeanUtil.getJsonObjectAt(jsonArray, i);
					RealtimeInfoBean news = new RealtimeInfoBean();
					JsonBeanUtil.populateFromJsonObject(temp, news); // 新闻信息
					news.show_line = 1; // 显示间隔线
					searchInfo.getData().add(news);
				}
			}
		}
		
		handler.sendMessage(msg);
	}
}
