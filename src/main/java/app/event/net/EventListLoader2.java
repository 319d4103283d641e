/*
 * Loads the event list for either a club detail or an event-type page on a worker thread and
 * reports the outcome to a Handler. run builds request parameters from whichever source object was
 * given, calls the event get_list API, and on success fills that same object with ad entries, tab
 * entries and the first tab's games. The handler gets a message with what, arg1 set to the server
 * error code (1 by default) and obj set to the server message, whether or not the request
 * succeeded.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.event.bean.GfEventInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.FormatUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance fills in exactly one of clubDetail or eventInfo, depending on which constructor
 * was used, and run writes its results straight into that shared object.
 */
public class EventListLoader2 extends Thread {
	/**
	 * Message code the result is posted under, so one handler can tell several loaders apart.
	 */
	int what;
	private Handler handler;
	ClubDetailShow clubDetail;
	GfEventInfo eventInfo;

	public EventListLoader2(ClubDetailShow mclubDetail, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.clubDetail = mclubDetail;
	}
	public EventListLoader2(GfEventInfo meventInfo, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.eventInfo = meventInfo;
	}

	@Override
	public void run() {
		// arg1 starts at 1, so every path that does not see a server error of 0 reports failure;
		// obj stays null until a response arrives.
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams params = new SecureRequestParams();
		if (eventInfo != null) {
			params.putString("game_type", eventInfo.type_id);
			// get_option is 1 only while the event has no tabs loaded yet.
			params.putInt("get_option", eventInfo.data.isEmpty() ? 1 : 0);
		}
		if(this.clubDetail !=null)
		{
			params.putString("club_id", clubDetail.club_id);
			params.putInt("game_type", clubDetail.game_type);
			// For clubs, get_option is 1 only while edata has never been assigned.
			params.putInt("get_option", clubDetail.edata == null ? 1 : 0);
		}
		// Blocking network call made on this thread; a null result skips all parsing and the
		// default message is sent.
		JSONObject json = ApiRequester.requestJson(ApiUrls.getEventUrl("get_list"),params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");

			JSONArray talbe = JsonBeanUtil.getJsonArray(json, "game_type");
			int tableCount = talbe.length();
			// Parsing needs both error 0 and at least one tab, which also ensures tabitem is set
			// before it is used below.
			if (msg.arg1 == 0 && tableCount > 0) {
				// The raw response is stored only on the first successful load and is not
				// overwritten later.
				if(eventInfo!=null && eventInfo.json == null)
					eventInfo.json = json.toString();

				JSONArray adlist = JsonBeanUtil.getJsonArray(json, "adver");
				// Existing ad lists are cleared so a reload replaces the ads instead of adding to
				// them.
				if(eventInfo!=null &&eventInfo.adver!=null)
					eventInfo.adver.clear();
				if(clubDetail!=null && clubDetail.adver!=null)
					clubDetail.adver.clear();
				int cout = adlist.length();
				for (int i = 0; i < cout; i++) {
					JSONObject ad_json = JsonBeanUtil.getJsonObjectAt(adlist, i);
					AdInfo ad = new AdInfo();
					ad.json_str=ad_json.toString();
					ad.setId(FormatUtils.parseInt(JsonBeanUtil.getString(ad_json, "id")));
					ad.setADVER_URL(JsonBeanUtil.getString(ad_json, "adver_url"));
					ad.setType(FormatUtils.parseInt(JsonBeanUtil.getString(ad_json, "adver_url_id")));
					ad.setPic(JsonBeanUtil.getString(ad_json, "advertisement_pic"));
					ad.setAdv_num(JsonBeanUtil.getString(ad_json, "advertisement_number"));
					ad.setTitle(JsonBeanUtil.getString(ad_json, "adver_title"));
					ad.setDatas(JsonBeanUtil.getJsonArray(ad_json, "datas"));
					if(eventInfo!=null)
						eventInfo.adver.add(ad);
					if(clubDetail!=null){
						ArrayList<AdInfo> list = clubDetail.adver;
						// The club's ad list is created on the first ad if it is still null.
						if(list ==null)
							list = new ArrayList<AdInfo>();
						clubDetail.adver  = list;
						clubDetail.adver.add(ad);
					}

				}

				EventTabInfo tabitem = null;
				ArrayList<EventTabInfo> tablist = new ArrayList<EventTabInfo>();
				for (int i = 0; i < tableCount; i++) {
					JSONObject table_json = JsonBeanUtil.getJsonObjectAt(talbe, i);
					EventTabInfo info = new EventTabInfo();
					info.id = JsonBeanUtil.getString(table_json, "type_id");
					info.name = JsonBeanUtil.getString(table_json, "type_name");
					// Only the first tab gets the ad list, and it shares the same list object
					// rather than a copy.
					if (i==0){
						if(eventInfo!=null)
							info.adver = eventInfo.adver;
						if(clubDetail!=null){
							ArrayList<AdInfo> list = clubDetail.adver;
							if(list !=null)
								info.adver = list;
						}
					}
					if(clubDetail!=null)
						info.club_id=clubDetail.club_id;
					info.setFilter(table_json, "option_datas", null);
					tablist.add(info);
					if (i == 0) {
						tabitem = info;
					}
				}
				// The event's own data list is refilled in place and the temporary list is then
				// emptied, while a club takes the new list object itself.
				if(eventInfo!=null) {
					eventInfo.data.clear();
					eventInfo.data.addAll(tablist);
					tablist.clear();
				}
				if(clubDetail!=null)
					clubDetail.edata = tablist;

				// the returned game list belongs to the first tab
				tabitem.total_count = JsonBeanUtil.getInt(json, "total_count");
				// The games in datas are appended to the first tab, together with total_count.
				JSONArray items = JsonBeanUtil.getJsonArray(json, "datas");
				int count = items.length();
				for (int i = 0; i < count; i++) {
					JSONObject item_json = JsonBeanUtil.getJsonObjectAt(items, i);
					EventTabInfo.GameBean item = new EventTabInfo.GameBean();
					JsonBeanUtil.populateFromJsonObject(item_json, item);
					tabitem.datas.add(item);
				}
			}
		}
		// Sent on every path, including a failed request or an error response.
		handler.sendMessage(msg);
	}
}
