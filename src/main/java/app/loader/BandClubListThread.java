/*
 * Loads one page of the user's club bindings into a shared MineBandInfo. Parsed items are appended
 * to its array, its total count is updated and, on a request made with no filters held, its filter
 * options are set. The Handler gets arg1 as the error code and arg2 as the page requested, so the
 * caller can tell a first page from a later one.
 */
package app.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.BandClubStateBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineBandInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class BandClubListThread extends Thread{

	MineBandInfo info;
	Handler handler;
	int what;

	public BandClubListThread(MineBandInfo info, Handler handler, int what){
		this.info = info;
		this.handler = handler;
		this.what = what;
	}

	private void loadList(){
		Message msg = handler.obtainMessage(what, 1, info.page);
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("page", info.page);
		params.putInt("per_page", info.per_page);
		// Filter options are requested only while none are held. Once info.filter is filled, each
		// option's selected id is sent under its parameter key instead.
		int getOption = (info.filter.size() == 0) ? 1 : 0;
		params.putInt("get_option", getOption);
		for (FilterOptionInfo item : info.filter){
			params.putString(item.param_key, item.sel_id);
		}

		JSONObject obj = ApiRequester.requestJson(ApiUrls.getV3ClubMemberUrl("band_club_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (obj == null){
		}else{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
			msg.obj = JsonBeanUtil.getString(obj, "msg");
			// total becomes -1 when the reply has no total_count.
			info.total = JsonBeanUtil.getIntOrDefault(obj, "total_count", -1);
			if (getOption == 1){
				info.setFilter(obj);
			}
            if (msg.arg1 == 0){
				JSONArray arr = JsonBeanUtil.getJsonArray(obj, "datas");
				int count = arr.length();
				for (int i = 0; i < count; i++){
					JSONObject oo = JsonBeanUtil.getJsonObjectAt(arr, i);
					BandClubStateBean item = new BandClubStateBean();
					JsonBeanUtil.populateFromJsonObject(oo, item);
					// Items are appended to what info.array already holds, so the array
					// accumulates across pages.
					info.array.add(item);
				}
            }
		}
		handler.sendMessage(msg);
	}

	@Override
	public void run() {
		loadList();
	}
}
