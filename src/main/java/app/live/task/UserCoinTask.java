/*
 * Fetches the logged-in user's live coin data into the caller's CoinBean and posts the error code
 * and msg to the handler. The bean is filled straight from the top-level reply, and only when
 * error is 0.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.live.bean.CoinBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 直播金币数
 */
public class UserCoinTask extends Thread
{
	CoinBean coinBean;
	private Handler  handler = null;
	int what;
	
	public UserCoinTask(CoinBean coinBean, Handler handler, int what)
	{	
		this.handler = handler;
		this.what = what;
		this.coinBean = coinBean;
	}
	
	@Override
	public void run()
	{
		// Defaults to failure (arg1 1) for a null reply.
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams params = new SecureRequestParams();
		JSONObject object = ApiRequester.requestJson(ApiUrls.getLiveUrl("get_user_coin"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (object != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(object, "error", 1);
			msg.obj = JsonBeanUtil.getString(object, "msg");
			if (msg.arg1 == 0) {
				JsonBeanUtil.populateFromJsonObject(object, coinBean);
			}
		}
		handler.sendMessage(msg);
	}
}
