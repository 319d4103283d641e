/*
 * Submits a refund request for one order on a background thread and reports the result to a
 * Handler. run posts order_num, data_id and real_refund_fee from the shared apply object, along
 * with the AppState login credentials. On success it writes the returned refund order number back
 * into that object before sending the message, so the receiver can read it.
 */
package app.ddy.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyApplyRefundInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 提交退款
 */

public class ApplyRefundTask extends Thread
{
	private Handler handler;
	int what;
	MyDdyApplyRefundInfo applyInfo;
	
	public ApplyRefundTask (MyDdyApplyRefundInfo apply, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.applyInfo =apply;
	}
	
	public void run() {
		JSONObject json;
		
		SecureRequestParams params = new SecureRequestParams();
		params.putString("order_num", applyInfo.order_num);
        params.putString("data_id", applyInfo.data_id);
		params.putString("return_fee", applyInfo.real_refund_fee);
		json = ApiRequester.requestJson(ApiUrls.getDdyUrl("Apply_ddy_order_return"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");
		if(error == 0) {
            applyInfo.refund_order_num = JsonBeanUtil.getString(json, "order_num");
		}
		// arg1 holds the error code, which is 0 on success, and obj holds the server msg.
		handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
	}
}
