/*
 * Loads the user's sector menu setup, first from the local cache and then from
 * get_subscribe_sector_list, and fills the shared SubscribeInfo lists. Both results are posted to
 * the handler and processed by handleResult on its thread. The cached result is queued before the
 * server result, and both touch info on that one thread. Only a server reply is written back to
 * the cache.
 */
package app.subscribe.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeBean;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeListLoader extends Thread {
	SubscribeInfo info;
	private Handler handler;
	private int what;
	/**
	 * Used as a fixed cache key together with the API name.
	 */
	String defaultSectorIds = "1";
	public SubscribeListLoader(SubscribeInfo info, Handler handler, int what) {
		this.info = info;
		this.handler = handler;
		this.what = what;
	}

	/**
	 * arg1 is the error code, or 1 when json is null. A cached result is passed on only when its
	 * error is 0, so a missing cache stays silent while a failed server call still reaches the
	 * handler.
	 */
	public void handleResult(JSONObject json, boolean fromLocalCache) {
		Message msg = handler.obtainMessage(what, 1, 1);
		if(json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if(msg.arg1 == 0) {
				info.setting_name = JsonBeanUtil.getString(json, "setting_name");
				info.setting_noitfy = JsonBeanUtil.getString(json, "setting_noitfy");
				info.setting_content = JsonBeanUtil.getString(json, "setting_content");
				
				// Commas at both ends make indexOf match whole ids. For defaults 1,3 the text
				// ",1,3," contains ",3," but not ",13,".
				String default_menu_id = "," + JsonBeanUtil.getString(json, "default_menu_id") + ",";
				if(!fromLocalCache) {
					ChatDao.saveJsonData(AppState.userId, defaultSectorIds, "get_subscribe_sector_list", json.toString());
				}
				JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");
				// An empty datas list returns before the lists are cleared, so the previous menu
				// stays in place.
				if(arr.length() == 0) {
					handler.sendMessage(msg);
					return;
				}
				ArrayList<String> def_menu = TextHelper.splitToList(default_menu_id, ",", true);
				// min_show_num is the number of entries splitToList returns for the default id
				// text.
				info.min_show_num = def_menu.size();
				info.def_array.clear();
				info.menu_array.clear();
				info.set_array.clear();
				info.show_array.clear();
				
				HashMap<String, Integer> showMenu = new HashMap<String, Integer>();
				for(int i = 0, n = arr.length(); i < n; i++) {
					SubscribeBean bean = new SubscribeBean();
					JSONObject j = JsonBeanUtil.getJsonObjectAt(arr, i);
					bean.id = JsonBeanUtil.getString(j, "sector_id");
					bean.name = JsonBeanUtil.getString(j, "sector_name");
					bean.is_show = JsonBeanUtil.getInt(j, "is_show");
					bean.show_tab = bean.is_show;
					bean.show_no = JsonBeanUtil.getInt(j, "show_no");
					bean.set_top = bean.show_no;
					bean.content = JsonBeanUtil.getString(j, "business_sector_id");
					info.menu_array.add(bean);
					
					// is_show 0 marks a sector the user shows; these entries seed showMenu.
					if(bean.is_show == 0) {
						info.set_array.add(bean);
						showMenu.put(bean.id, 1);
					}
					
					String item = "," + bean.id + ",";
					int idx = default_menu_id.indexOf(item);
					if(idx >= 0)
						info.def_array.add(bean);
				}
				
				// Defaults not already shown are added in def_array order until min_show_num is
				// reached. For example, a minimum of 3 with one shown sector adds the first two
				// unshown defaults.
				int show_num = info.set_array.size();
				for(SubscribeBean bean : info.def_array) {
					if(show_num < info.min_show_num) {
						if(showMenu.get(bean.id) == null) {
							showMenu.put(bean.id, 1);
							show_num++;
						}
					}
				}
				
				// show_array keeps the server order. Every sector in it gets is_show 0, including
				// those added only as defaults, while show_tab keeps the server value.
				for(SubscribeBean bean : info.menu_array) {
					if(showMenu.get(bean.id) != null) {
						bean.is_show = 0;
						info.show_array.add(bean);
					}
				}
				
				showMenu.clear();
			}
		}
		
		if(!fromLocalCache || msg.arg1 == 0)
			handler.sendMessage(msg);
	}
	
	public void run() {
		String json = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), AppState.userId, defaultSectorIds, "get_subscribe_sector_list");
		JSONObject object = JsonBeanUtil.parseJsonObject(json);
		handler.post(() -> handleResult(object, true));
		
		SecureRequestParams p = new SecureRequestParams();
		JSONObject result = ApiRequester.requestJson(ApiUrls.getPublicUrl("get_subscribe_sector_list"), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if(result != null){
			handler.post(() -> handleResult(result, false));
		}
	}
}
