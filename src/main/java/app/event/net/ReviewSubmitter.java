/*
 * Submits a review, made of a score and content text for a game and sign-up id, on a worker thread
 * and reports the server's answer to the handler.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.ReviewDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

public class ReviewSubmitter extends Thread {
	int what;
	private Handler handler;
	ReviewDetailInfo reviewInfo;

	public ReviewSubmitter(ReviewDetailInfo mreview, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.reviewInfo = mreview;
	}

	@Override
	public void run() {
		// Defaults to failure (arg1 1) with the link-timeout text, which is what the handler
		// receives if no response arrives.
		Message msg = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
		SecureRequestParams params = new SecureRequestParams();
		params.putString("game_id", reviewInfo.game_id);
		params.putString("game_sign_id", reviewInfo.game_sign_id);
		params.putInt("score", reviewInfo.score);
		params.putString("content", reviewInfo.content);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getEventUrl("Add_review"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
		}
		// Sent whether or not the request succeeded; success is arg1 0.
		handler.sendMessage(msg);
	}
}
