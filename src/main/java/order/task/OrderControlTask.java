/*
 * Runs on its own thread and sends one order action, given by type, for an order number and id to
 * the order control endpoint. It then posts what with arg1 set to the error code (1 when the field
 * is missing), arg2 set to the action type and obj set to the server message.
 */
package order.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class OrderControlTask extends Thread {
    private Handler handler;
    int what;
    int type;
    String orderNum;
    String orderId;
	public OrderControlTask(int type, String orderNum, String orderId, Handler handler, int what)
	{
		this.handler=handler;	
		this.what=what;
		this.orderNum=orderNum;
		this.type=type;
		this.orderId=orderId;
	}

	public void run() 
	{		
		String url=ApiUrls.getOrderUrl("All_order_control");
		
		SecureRequestParams params = new SecureRequestParams();
		params.putString("order_num", orderNum);
		params.putString("order_id", orderId);
		// Action codes are sent as they are and are not checked here.
		params.putInt("type", type);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
	    int error=JsonBeanUtil.getIntOrDefault(json,"error",1);
	    String msg=JsonBeanUtil.getString(json,"msg");

		// arg2 carries the action type, so one handler can tell which action finished.
		Message msgs=handler.obtainMessage( what, error, type, msg);
 	   	handler.sendMessage(msgs);
	}		
}
