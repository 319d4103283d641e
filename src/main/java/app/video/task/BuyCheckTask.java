/*
 * Checks on a worker thread whether the logged-in user has bought one video, by calling the video
 * API's "Is_buy_video" endpoint, and posts one Message with the caller's what code to the handler.
 * arg1 starts at 1 and is replaced by the server's error field when a response arrives. obj
 * carries the server's message text, or the bean itself when the purchase is confirmed.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 *  购买检查
 */
public class BuyCheckTask extends Thread{
	/** 返回结果回调 */
	private Handler handler;
	/**和自己相关的请求id */
	int what;
	/**视频主键 */
	String videoId;
	/** 主页视频信息 */
	HomeLatestBean latestBean;

	/**
	 * The video id is read from data_id here, so bean must not be null; only tasks built this way
	 * can have a bean updated on success.
	 */
	public BuyCheckTask(HomeLatestBean bean, Handler handler, int what) {
		super();
		this.handler = handler;
		this.what = what;
		this.latestBean = bean;
		this.videoId = latestBean.data_id;
	}

	public BuyCheckTask(String videoId, Handler handler, int what) {
		super();
		this.handler = handler;
		this.what = what;
		this.videoId = videoId;
	}

	public void run() {
		// arg1 is preset to 1 so that a null response still reaches the handler as a failure, with
		// obj left null.
		Message msg = handler.obtainMessage(what, 1, 1);
		JSONObject jsonObject = null;
		SecureRequestParams p = new SecureRequestParams();
		p.put("video_id", videoId);
		jsonObject = ApiRequester.requestJson(ApiUrls.getVideoUrl("Is_buy_video"), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if(jsonObject != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject,"error", 1);
			msg.obj = JsonBeanUtil.getString(jsonObject,"msg");
			// On error 0 with a bean, pay is cleared to 0 and obj becomes the bean instead of the
			// message string, so the receiver must check obj's type.
			if(msg.arg1 == 0 && latestBean != null) {
				latestBean.data_json.pay = 0;
				msg.obj = latestBean;
			}
		}

		handler.sendMessage(msg);

	}

}
