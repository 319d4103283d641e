/*
 * Fetches one refund's details on a worker thread and, on success, copies the response's datas
 * object into the shared MallRefundDetailInfo. The handler gets the error in arg1, the server text
 * in obj and arg2 fixed at 1.
 */
package app.mall.loader;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.mall.bean.MallRefundDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class RefundDetailLoader extends Thread
{
	MallRefundDetailInfo info;
	private Handler handler;
	int what;

	public RefundDetailLoader(MallRefundDetailInfo info, Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
		this.info = info;
	}
	
	@Override
	public void run()
	{
		// Saved before the fill so the caller's r_order_num is put back afterwards, whatever the
		// response's datas holds under that name.
		String order_id = info.r_order_num;
		SecureRequestParams bodyParams = new SecureRequestParams();
		bodyParams.putString("order_id", info.id);
		bodyParams.putString("r_order_num", info.r_order_num);
		JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getMallUrl("user_mall_return_detail"),
				bodyParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		int error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
		String msg = JsonBeanUtil.getString(jsonObj,"msg");
		if(error == 0)
		{
			JSONObject jo = JsonBeanUtil.getJsonObject(jsonObj,"datas");
			JsonBeanUtil.populateFromJsonObject(jo, info);
			info.r_order_num = order_id;
		}

		handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
	}
}
