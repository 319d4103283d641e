/*
 * Loads the refundable items and refund-percentage rules of one order on a background thread into
 * a caller-owned MyDdyApplyRefundInfo, then notifies a Handler. On success the top-level response
 * fills the apply object. refund_percent rows become RetuenFeePercent entries with both times
 * scaled from hours to milliseconds, and datas rows become OrderBean entries. ApplyRefundTask
 * later submits a refund from the same object type.
 */
package app.ddy.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyApplyRefundInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请退款
 */

public class RefundableListLoader extends Thread
{
	private Handler handler;
	int what;
	MyDdyApplyRefundInfo applyInfo;
	
	public RefundableListLoader(MyDdyApplyRefundInfo apply, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.applyInfo =apply;
	}
	
	public void run() {
		JSONObject json;
		JSONObject json2;
		JSONArray array;
		
		SecureRequestParams params = new SecureRequestParams();
        // Saved so it can be restored after the response is copied over the apply object.
        String order_num = applyInfo.order_num;
		params.putString("order_num", order_num);
		json = ApiRequester.requestJson(ApiUrls.getDdyUrl("Get_ddy_can_refund_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");
		if(error == 0) {
			JsonBeanUtil.populateFromJsonObject(json, applyInfo);
            applyInfo.order_num = order_num;

			MyDdyApplyRefundInfo.RetuenFeePercent info = new MyDdyApplyRefundInfo.RetuenFeePercent();
			array = JsonBeanUtil.getJsonArray(json, "refund_percent");
			int len = array.length();
			
			for(int i = 0; i < len; i++) {
				json2 = JsonBeanUtil.getJsonObjectAt(array, i);
				info = new MyDdyApplyRefundInfo.RetuenFeePercent();
				JsonBeanUtil.populateFromJsonObject(json2, info);
				// 60*60*1000 is 3,600,000, the number of milliseconds in an hour, so a value of 2
				// becomes 7,200,000.
				info.return_start_time *= 60*60*1000;
				info.return_time *= 60*60*1000;
				applyInfo.return_percent.add(info);
			}

			array = JsonBeanUtil.getJsonArray(json, "datas");
			len = array.length();
			for(int i = 0; i < len; i++) {
				json2 = JsonBeanUtil.getJsonObjectAt(array, i);
				MyDdyApplyRefundInfo.OrderBean bean = new MyDdyApplyRefundInfo.OrderBean();
				JsonBeanUtil.populateFromJsonObject(json2, bean);
				// Each row's service fee starts equal to its purchase price.
				bean.service_fee = bean.buy_price;
				applyInfo.datas.add(bean);
			}
		}
		handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
	}
}
