/*
 * Runs on its own thread: it sends a new delivery address for an order to the order API and
 * reports the outcome to the handler. On success it copies the consignee, phone and address into
 * the shared order object, and this happens on the worker thread before the message is posted. The
 * message carries what, the error code as arg1, 1 as arg2 and the server message as obj.
 */
package order.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class AddressUpdateTask extends Thread {
    private Handler handler;
    int what;
    MallAddressInfo address;
	OrderDetailInfo orderInfo;
	public AddressUpdateTask(MallAddressInfo address, OrderDetailInfo orderInfo, Handler handler, int what)
	{
		this.handler=handler;	
		this.what=what;
		this.address=address;
		this.orderInfo=orderInfo;
	}

	public void run() 
	{					
		String url=ApiUrls.getOrderUrl("Modify_delivery_address");
		
		SecureRequestParams params = new SecureRequestParams();
		params.putString("order_num", orderInfo.order_num);
		params.putString("rec_name", address.getConsignee());
		params.putString("rec_address", address.getAddress());
		// The region id is sent to the server but is not copied into the order afterwards.
		params.putString("rec_code", address.getRegion_id());
		params.putString("rec_phone", address.getPhone_mob());

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
	    // A missing error field counts as 1, so an empty or unreadable response is treated as a
	    // failure.
	    int error=JsonBeanUtil.getIntOrDefault(json,"error",1);
	    String msg=JsonBeanUtil.getString(json,"msg");
	    
        // The local order changes only when the server reports error 0.
        if (error==0)
		{
        	orderInfo.rec_name=address.getConsignee();
    		orderInfo.rec_phone=address.getPhone_mob();
    		orderInfo.rec_address=address.getAddress();
			
		}

		// A message is posted in every case, so the handler must check arg1 to tell success from
		// failure.
		Message msgs=handler.obtainMessage( what, error, 1, msg);
 	   	handler.sendMessage(msgs);
	}		
}
