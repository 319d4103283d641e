/*
 * Loads one order's details on a background thread into a caller-owned MyDdyDetailInfo, then
 * notifies a Handler. On success the response's datas object fills the bean's fields, and each
 * return_rule entry becomes a DdyRefundSetBean. Each service_datas row becomes a display string,
 * and this_order records which row is the order's own service. The bean is written before the
 * message is sent, so the receiver should read it only after the message arrives.
 */
package app.ddy.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.ddy.bean.DdyRefundSetBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取订单详情
 */

public class DdyDetailLoader extends Thread
{
	private Handler handler;
	int what;
	MyDdyDetailInfo detail;
	
	public DdyDetailLoader (MyDdyDetailInfo detail, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.detail = detail;
	}
	
	public void run() {
		JSONObject json;
        JSONArray array;
        JSONObject json2;
        int i, len;
        
        String order_num = detail.order_num;
		
		SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", order_num);
		json = ApiRequester.requestJson(ApiUrls.getDdyUrl("user_ddy_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// A missing error field falls back to 1, which counts as failure and leaves the bean
		// untouched.
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		String msg = JsonBeanUtil.getString(json, "msg");
		if(error == 0) {
			json2 = JsonBeanUtil.getJsonObject(json, "datas");
			JsonBeanUtil.populateFromJsonObject(json2, detail);
            // Restores the requested order number in case populating from datas replaced it.
            detail.order_num = order_num;
			// -1 means no service row was flagged. Otherwise the loop below leaves the index of
			// the last flagged row, so flags 0,1,0 give 1.
			detail.this_order = -1;
			
			
			array = JsonBeanUtil.getJsonArray(json2, "return_rule");
			len = array.length();
			for(i = 0; i < len; i++) {
				DdyRefundSetBean bean = new DdyRefundSetBean();
				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), bean);
				detail.return_rule.add(bean);
			}

			array = JsonBeanUtil.getJsonArray(json2, "service_datas");
			len = array.length();
			for(i = 0; i < len; i++) {
				json2 = JsonBeanUtil.getJsonObjectAt(array, i);
				// 对比订单号
				detail.datas.add(JsonBeanUtil.getString(json2, "content") + " " + JsonBeanUtil.getString(json2, "fee"));
				if(JsonBeanUtil.getInt(json2, "is_service_order_num") == 1) {
					detail.this_order = i;
				}
			}
		}
		handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
	}
}
