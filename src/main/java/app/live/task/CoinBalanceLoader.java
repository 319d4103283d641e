/*
 * Fetches the logged-in user's coin balance on a background thread and fills the caller's CoinBean
 * from the response. It then reports the outcome through the given Handler with the supplied what
 * code. The bean is written before the message is sent, so the handler side should read it only
 * after that message arrives.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.common.bean.CoinBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class CoinBalanceLoader extends Thread
{
	Handler handler;
	int what;
	CoinBean coinBean;
	
	public CoinBalanceLoader(CoinBean item, Handler mHandler, int iWhat)
	{
		handler = mHandler;
		what = iWhat;
		coinBean = item;
	}
	
	public void run()
	{
		// arg1 starts at 1, so a missing reply is reported as failure; arg2 is fixed at 1 and obj
		// stays null in that case.
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams param = new SecureRequestParams();
		JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("Get_user_coin"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));		
		if (json != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0)
			{
				JsonBeanUtil.populateFromJsonObject(json, coinBean);
			}
		}
		handler.sendMessage(msg);
	}
}
