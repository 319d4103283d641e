/*
 * Removes one mall product from the user's collection on a background thread and reports the
 * result to a Handler. run sends mall_id with the login credentials to Delete_mall_collect, then
 * posts a message carrying what, the error code in arg1 and the text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

/**
 * 取消收藏商城商品
 */
public class CancelCollectTask extends Thread {
	Handler handler;
	int what;
	String mallId;

	/**
	 * 取消收藏
	 * @param mallId 商品id
	 * @param handler 回调Handler
	 * @param what 消息类型
	 */
	public CancelCollectTask(String mallId, Handler handler, int what) {
		super();
		this.mallId = mallId;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		// If the request returns null, the message keeps arg1 = 1 and the localized cancel-failure
		// string; a response replaces both values.
		msg.obj = QmddApplication.context.getString(R.string.cancel_subscribe_fail);
		SecureRequestParams requestParams = new SecureRequestParams();
		requestParams.putString("mall_id", mallId);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("Delete_mall_collect"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
		}
		handler.sendMessage(msg);
	}
}
