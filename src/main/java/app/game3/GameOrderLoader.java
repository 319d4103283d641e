/*
 * Fetches the payment details of one game order on a background thread. The request carries
 * detail.order_num; on success, pay_order_num and effective_time are written onto the shared
 * MyGameDetailInfo. The caller's Handler gets one message whose arg1 is the server error code, or
 * 1 with a timeout text when no reply arrives.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.MyGameDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class GameOrderLoader extends Thread{
	private Handler handler;
	int what;
	MyGameDetailInfo detail;
	public GameOrderLoader(MyGameDetailInfo _detail,Handler _handler, int what) {
		handler=_handler;
		this.what=what;
		detail=_detail;
	}

	@Override
	public void run() {
		String error = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
		Message msg = handler.obtainMessage(what, 1, 1, error);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("order_num", detail.order_num);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_order"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			// The detail fields change only on success; on failure, obj holds the server's
			// message.
			if(msg.arg1 == 0 ){
				detail.pay_order_num = JsonBeanUtil.getString(json, "pay_order_num");
				detail.effective_time = JsonBeanUtil.getString(json, "effective_time");
			}
		}
		handler.sendMessage(msg);
	}
}
