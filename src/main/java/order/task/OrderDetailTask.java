/*
 * Runs on its own thread and fetches the full detail of one order by id and number. On success it
 * fills the given OrderDetailInfo from the "datas" object, then posts what with the error code (1
 * when missing), 1 and the server message.
 */
package order.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class OrderDetailTask extends Thread {
    private Handler handler;
    int what;
   OrderDetailInfo orderInfo;
	public OrderDetailTask(OrderDetailInfo orderInfo, Handler handler, int what)
	{
		this.handler=handler;	
		this.what=what;
		this.orderInfo=orderInfo;
	}

	public void run() 
	{					
		String url=ApiUrls.getOrderUrl("all_order_detail");
		// The order number is saved before the request so it can be put back after populating.
		String order_num=orderInfo.order_num;
		SecureRequestParams params = new SecureRequestParams();
		params.putString("order_id", orderInfo.id);
		params.putString("order_num", order_num);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
	    int error=JsonBeanUtil.getIntOrDefault(json,"error",1);
	    String msg=JsonBeanUtil.getString(json,"msg");
	    
        if (error==0)
		{
			JSONObject data_json=JsonBeanUtil.getJsonObject(json,"datas");
			// Fields present in datas overwrite the caller's object, which is shared with whoever
			// reads it after the message.
			JsonBeanUtil.populateFromJsonObject(data_json, orderInfo);
			// Puts back the number sent in the request in case populating replaced or cleared it.
			orderInfo.order_num=order_num;
		}

		Message msgs=handler.obtainMessage( what, error, 1, msg);
 	   	handler.sendMessage(msgs);
	}		
}
