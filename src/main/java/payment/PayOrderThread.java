/*
 * Sends one payment request for an order on its own thread and reports the result to the handler.
 * When error is 0 and pay_data has a non-empty Signature, it sends what 6 with pay_data as a JSON
 * string. Error 100 sends what 36 with arg2 100 and the server message, and any other error sends
 * what 37 with arg1 1, arg2 set to the error code, and the message. No response, or an empty
 * Signature, falls through to what 37 with arg2 1 and an empty message.
 */
package payment;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.api.ServantTypeApi;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

public class PayOrderThread extends Thread {
	String orderNum;
	String fee;
	int beanCount;
	private Handler handler;

	public PayOrderThread(Handler handler,String orderNum, String fee, int beanCount) {
		this.handler = handler;
		this.orderNum = orderNum;
		this.fee = fee;
		this.beanCount = beanCount;
	}
	
	@Override
	public void run() {
		SecureRequestParams args = new SecureRequestParams();
		args.putString("action", "new_apply_for_pay");
		args.putString("ordernum", orderNum);
		args.putInt("paytype", 6);
		args.putString("fee", fee);
		args.putInt("bean", beanCount);
		args.putString("key", Md5Util.md5(orderNum+"apply_for_pay"+AppState.keySalt));
		args.putString("user_ip", ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext()));

		JSONObject payInfo = ApiRequester.requestJsonNoRetry(ApiUrls.getPayUrl(),args);
		if(payInfo != null) {
			// A missing error field counts as 1, which leads to the failure message.
			int error = JsonBeanUtil.getIntOrDefault(payInfo,"error",1);
			String msg = JsonBeanUtil.getString(payInfo,"msg");
			if(error == 0) {
				// 支付请求成功
				JSONObject orderInfo = JsonBeanUtil.getJsonObject(payInfo,"pay_data");
				String amout = JsonBeanUtil.getString(orderInfo,"Signature");
				if(amout.length() > 0) {
					handler.sendMessage( handler.obtainMessage(6,orderInfo.toString()));
					return;
				}
			} else if (error == 100) {
				handler.sendMessage( handler.obtainMessage(36,0, error,msg));
				return;
			} else {
				handler.sendMessage( handler.obtainMessage(37,1, error,msg));
				return;
			}
		}
		Message msg = handler.obtainMessage(37,1, 1,"");
		handler.sendMessage(msg);
	}
}
