/*
 * Loads the refund types available for an order. On success it copies the response's datas object
 * into the shared MallRefundTypeSelectInfo, restores the caller's order_num, and appends one
 * SimpleBean to info.type for each entry of the response's type array. The handler gets the error
 * code in arg1 and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallRefundTypeSelectInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundTypeLoader extends Thread
{
	MallRefundTypeSelectInfo info;
	private Handler handler;
	int what;

	public RefundTypeLoader(MallRefundTypeSelectInfo info, Handler handler, int what)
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
		bodyParams.putString("order_id", info.id);
		bodyParams.putString("order_num", info.order_num);
		JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getMallUrl("Get_mall_order_refund_type"),
				bodyParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		int error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
		String msg = JsonBeanUtil.getString(jsonObj,"msg");
		if(error == 0)
		{
			JSONObject jo = JsonBeanUtil.getJsonObject(jsonObj,"datas");
			JsonBeanUtil.populateFromJsonObject(jo, info);
			info.order_num = order_id;

			// The type array sits beside datas at the top level of the reply, not inside it.
			// Entries are appended without clearing info.type, so running again on the same info
			// adds them again.
			JSONArray ja = JsonBeanUtil.getJsonArray(jsonObj,"type");
			int len = ja.length();
			for(int i = 0; i < len; i++)
			{
				JSONObject job = JsonBeanUtil.getJsonObjectAt(ja,i);
				SimpleBean bean = new SimpleBean();
				JsonBeanUtil.populateFromJsonObject(job, bean);
				info.type.add(bean);
			}
		}

		handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
	}
}
