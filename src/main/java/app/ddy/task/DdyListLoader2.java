/*
 * Fetches one page of the user's order list on a background thread into a caller-owned MyDdyInfo
 * and notifies a Handler. The call made while state_list is empty also receives the list of order
 * states. It fills state_list and selects the first state's id as the current state. Every
 * successful call stores totalCount and appends that page's rows to datas as ItemBean objects.
 */
package app.ddy.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取我的订单列表
 */

public class DdyListLoader2 extends Thread
{
	private Handler handler;
	int what;
	MyDdyInfo info;
	
	public DdyListLoader2 (MyDdyInfo info, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.info = info;
	}
	
	public void run() {
		JSONObject json;
		int get_option;
        JSONArray array;
        JSONObject json2;
        int i, len;
		
        // get_option 1 asks for the state list along with the page. Once state_list has entries it
        // is 0, so the states are fetched only on that first successful call.
        if(info.state_list.size() == 0) {
            get_option = 1;
        }
        else {
            get_option = 0;
        }
		SecureRequestParams params = new SecureRequestParams();
		params.putString("order_state", info.state);
		params.putInt("page", info.page);
		params.putInt("per_page", info.pageSize);
		params.putInt("get_option", get_option);
		json = ApiRequester.requestJson(ApiUrls.getDdyUrl("user_ddy_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");
		if(error == 0) {
			info.total_count = JsonBeanUtil.getInt(json, "totalCount");
			if (get_option == 1) {
                // On the call that loads the state list, datas is cleared before this page's rows
                // are appended.
                info.datas.clear();
				array = JsonBeanUtil.getJsonArray(json, "order_state_list");
				len = array.length();
				for(i = 0; i < len; i++) {
					SimpleBean bean = new SimpleBean();
					JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), bean);
					info.state_list.add(bean);
				}
                info.state = info.state_list.get(0).id;
			}
			
			array = JsonBeanUtil.getJsonArray(json, "datas");
			len = array.length();
			for(i = 0; i < len; i++) {
				json2 = JsonBeanUtil.getJsonObjectAt(array, i);
				MyDdyInfo.ItemBean bean = new MyDdyInfo.ItemBean();
				JsonBeanUtil.populateFromJsonObject(json2, bean);
				info.datas.add(bean);
			}
		}
		handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
	}
}
