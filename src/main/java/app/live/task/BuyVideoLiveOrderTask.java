/*
 * Places an order for a live video on a background thread and reports the result to the handler in
 * one message. It sends the live id, the buyer's note and a products JSON built from the order,
 * together with the login credentials. arg1 in the message encodes the outcome.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AddOrderBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 直播下单
 */
public class BuyVideoLiveOrderTask extends Thread
{
	String liveId;
	int what;
	AddOrderBean order;
	private Handler  handler = null;
	
	public BuyVideoLiveOrderTask(String liveId, AddOrderBean order, Handler handler, int what)
	{	
		this.handler = handler;
		this.what = what;
		this.liveId = liveId;
		this.order = order;
	}
	
	@Override
	public void run()
	{	
		// The message starts as a failure: arg1 is 1, arg2 is -3 and obj is the localized buy_fail
		// text. The handler still gets this default when the request yields null.
		Message message = handler.obtainMessage(what, 1, -3, DateTimeUtils.getCurrentContext().getString(R.string.buy_fail));
		SecureRequestParams params = new SecureRequestParams();
		params.putString("live_id", liveId);
		params.putString("leave_a_message", order.leave_a_message);
		String productJson = JsonBeanUtil.buildOrderProductsJson(0, order);
		params.putString("order_json", productJson);
		JSONObject json_object = ApiRequester.requestJson(ApiUrls.getLiveUrl("Add_video_live_order"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if(json_object != null) {
			int error = JsonBeanUtil.getIntOrDefault(json_object, "error", 1);
			message.obj = JsonBeanUtil.getString(json_object, "msg");
			String order_num = JsonBeanUtil.getString(json_object, "order_num");
			// Success needs both error 0 and a non-empty order number. Then arg1 becomes 10, arg2
			// carries sign_state (0 if absent) and obj the order number. Error 112 goes through in
			// arg1 with the server msg, and any other reply keeps arg1 at 1.
			if(error == 0 && order_num.length() > 0) {
				message.arg1 = 10;
				message.arg2 = JsonBeanUtil.getIntOrDefault(json_object, "sign_state", 0);
				message.obj = order_num;
			} else if (error == 112) {
				message.arg1 = error;
			}
		}
		handler.sendMessage(message);
	}
}
