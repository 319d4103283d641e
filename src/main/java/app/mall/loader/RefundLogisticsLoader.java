/*
 * Fetches the return shipment details for one order number and copies the response's datas object
 * into the shared MallRefundLogisticsInfo. It then reports the error code and message to the
 * handler, with arg2 fixed at 1.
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

public class RefundLogisticsLoader extends Thread
{
	MallRefundLogisticsInfo info;
	private Handler handler;
	int what;

	public RefundLogisticsLoader(MallRefundLogisticsInfo info, Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
		this.info = info;
	}
	
	@Override
	public void run()
	{
		String order_id = info.order_num;
		SecureRequestParams bodyParams = new SecureRequestParams();
		bodyParams.putString("order_num", info.order_num);

		// These defaults reach the handler unchanged when no JSON comes back.
		String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime3);
		int error = 1;
		
		JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getMallUrl("Get_refund_logistics"),
				bodyParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if(jsonObj != null)
		{
			error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
			msg = JsonBeanUtil.getString(jsonObj,"msg");
			JSONObject jo = JsonBeanUtil.getJsonObject(jsonObj,"datas");
			// The copy happens whenever JSON arrives, even when error is nonzero. order_num is
			// then restored to the value that was sent, so the fill cannot replace it.
			JsonBeanUtil.populateFromJsonObject(jo, info);
			info.order_num = order_id;
		}

		handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
	}
}
