/*
 * Deletes the logged-in user's watch history for one video on a worker thread, and reports the
 * server's error code and message to the handler.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class DeleteWatchHistoryThread extends Thread {
	String videoId;
	int what;
    private Handler handler;
    public DeleteWatchHistoryThread(String videoId, Handler h, int what) {
			this.handler = h;
			this.what = what;
			this.videoId = videoId;
    }

    public void run() {
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("gfid", AppState.userId);
		params.putString("video_id", videoId);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getVideoUrl("del_video_watch_history"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// With no reply no message is sent, so the handler hears nothing. Otherwise arg1 is the
		// error code, 1 when absent, and arg2 is 1.
		if (json!=null) {
			Message msg = handler.obtainMessage(what, 1, 1);
			// 通讯数据者应错误码
			int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			// 通讯错误信息
			String result = JsonBeanUtil.getString(json, "msg");
			msg.arg1 = error;
			msg.obj = result;
			handler.sendMessage(msg);
		}
    }
}
