/*
 * Places an order for a video on a worker thread and reports the outcome to the handler in one
 * message. The message is built with failure defaults and then overwritten from the server reply.
 * The receiver reads arg1 as the status and obj as the order number or error text; on success arg2
 * carries sign_state.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AddOrderBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class AddVideoOrderThread extends Thread {
	String videoId;
	AddOrderBean orderBean;
	int what;
	private Handler handler;

	public AddVideoOrderThread(String videoId, AddOrderBean bean, Handler h, int what) {
		this.handler = h;
		this.what = what;
		this.videoId = videoId;
		this.orderBean = bean;
	}

	public void run() {
		// The defaults hold when no reply arrives: arg1 1, arg2 -3 and the localized
		// purchase-failure text. A reply with error 0 and a non-empty order_num sets arg1 to 10.
		// Error 112 sets arg1 to 112. Any other error keeps arg1 at 1 with the server's msg.
		Message msg = handler.obtainMessage(what, 1, -3, DateTimeUtils.getCurrentContext().getString(R.string.buy_fail));
		SecureRequestParams params = new SecureRequestParams();
			params.putString("video_id", videoId);
		params.putString("leave_a_message", orderBean.leave_a_message);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getVideoUrl("Add_video_order"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json !=null) {
			// 通讯数据者应错误码
			int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			// 通讯错误信息
			msg.obj = JsonBeanUtil.getString(json, "msg");
			String orderNum = JsonBeanUtil.getString(json, "order_num");
			if (error == 0 && orderNum.length() > 0) {
				msg.arg1 = 10;
				msg.arg2 = JsonBeanUtil.getIntOrDefault(json, "sign_state", 0);
				msg.obj = orderNum;
			} else if (error == 112){
				msg.arg1 = error;
			}
		}
		handler.sendMessage(msg);
	}
}
