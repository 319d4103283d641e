/*
 * Posts the return shipment details from a MallRefundLogisticsInfo (order id and number, carrier
 * code, tracking id and carrier name) to the mall's refund logistics endpoint on a worker thread.
 * It then reports the outcome to the handler as one message, with the server error code in arg1,
 * the server's message text in obj and arg2 fixed at 1.
 */
package app.mall.loader;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallRefundLogisticsInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class AddRefundLogisticsTask extends Thread
{
	private Handler handler;
	int what;

	MallRefundLogisticsInfo info;

	public AddRefundLogisticsTask(MallRefundLogisticsInfo info, Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
		this.info = info;
	}
	
	@Override
	public void run()
	{
		SecureRequestParams bodyParams = new SecureRequestParams();
		bodyParams.putString("order_id", info.order_id);
		bodyParams.putString("order_num", info.order_num);
		bodyParams.putString("logistics", info.ret_logistics);
		bodyParams.putString("logistics_id", info.ret_logistics_id);
		bodyParams.putString("logistics_name", info.ret_logistics_name);

		// These defaults reach the handler unchanged when no JSON comes back: error 1 and a
		// timeout string from resources.
		String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime3);
		int error = 1;
		
		JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getMallUrl("Add_refund_logistics"),
				bodyParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if(jsonObj != null)
		{
			error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
			msg = JsonBeanUtil.getString(jsonObj,"msg");
		}

		handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
	}
}
