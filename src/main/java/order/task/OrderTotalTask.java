/*
 * Runs on its own thread and fetches the user's order count summary. On success it writes three
 * counters and effective_time into the given PersonHomeBean, then posts what with the error code
 * (1 when missing), 1 and the server message.
 */
package order.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.PersonHomeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class OrderTotalTask extends Thread {
    private Handler handler;
    int what;
	PersonHomeBean personHome;
	
	public OrderTotalTask(PersonHomeBean personHome, Handler handler, int what)
	{
		this.handler=handler;	
		this.what=what;
		this.personHome=personHome;
	}

	public void run() 
	{					
		String url=ApiUrls.getOrderUrl("OrderTotal");
		
		// No parameters beyond the login credentials are sent.
		SecureRequestParams params = new SecureRequestParams();
		
		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
	    int error=JsonBeanUtil.getIntOrDefault(json,"error",1);
	    String msg=JsonBeanUtil.getString(json,"msg");
	    
        if (error==0)
		{
        	// Response fields map as order_state1 to wait_pay_num, order_state2 to wait_send_num
        	// and order_state6 to wait_com_num.
        	personHome.wait_pay_num=JsonBeanUtil.getInt(json,"order_state1");
        	personHome.wait_send_num=JsonBeanUtil.getInt(json,"order_state2");
        	personHome.wait_com_num=JsonBeanUtil.getInt(json,"order_state6");
        	personHome.effective_time=JsonBeanUtil.getString(json,"effective_time");
		}

		// The message is posted even on failure, and in that case the bean is left unchanged.
		Message msgs=handler.obtainMessage( what, error, 1, msg);
 	   	handler.sendMessage(msgs);
	}		
}
