/*
 * Places an exchange order for a virtual-coin package on a background thread. One message reports
 * the result: arg1 is 1 for a null bean or a missing reply, the server error code otherwise, and
 * 10 when an order number came back. Only in the 10 case do arg2 carry sign_state, obj carry the
 * order number and a data Bundle carry the order type, price, bean count and exchange count.
 */
package app.live.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class VirtualCoinOrderTask extends Thread
{
	Handler handler;
	int what;
	VirtualCoinBean virtualCoin;
	
	public VirtualCoinOrderTask(VirtualCoinBean item, Handler mHandler, int iWhat)
	{
		handler = mHandler;
		what = iWhat;
		virtualCoin = item;
	}
	
	public void run()
	{
		Message msg = handler.obtainMessage(what, 1, 1);
		// A null bean is reported at once as failure, without any request.
		if (virtualCoin == null)
		{
			handler.sendMessage(msg);
			return;
		}
		
		SecureRequestParams live = new SecureRequestParams();
		live.putString("id", virtualCoin.id);
		live.putString("shopping_price", virtualCoin.shopping_price);
		live.putString("shopping_beans", virtualCoin.shopping_beans);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("Virtual_coin_exchange_add_order"), live.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			
			if (msg.arg1 == 0)
			{
				String order_num = JsonBeanUtil.getString(json, "order_num");
				// A success with an empty order number leaves arg1 at 0 and obj as the server
				// text, which the handler sees as distinct from 10.
				if (order_num.length() > 0)
				{
					msg.arg1 = 10;
					// sign_state falls back to 0 when the response lacks it.
					msg.arg2 = JsonBeanUtil.getIntOrDefault(json, "sign_state", 0);
					msg.obj = order_num;
					
					Bundle b = new Bundle();
					b.putInt("order_type", 364);
					b.putString("price", virtualCoin.shopping_price);
					b.putInt("bean", FormatUtils.parseInt(virtualCoin.shopping_beans));
					b.putInt("exchange_num", FormatUtils.parseInt(virtualCoin.exchange_num));
					msg.setData(b);
				}
			}
		}
		handler.sendMessage(msg);
	}
}
