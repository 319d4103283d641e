/*
 * Records watch progress for a video's series on a worker thread. When the bean names a previous
 * episode, that episode is posted first, then the current one. Only the current episode's reply
 * reaches the handler, and only when a handler was given.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieWatchBean;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

public class AddWatchHistoryThread extends Thread {
	String videoId;
	VideoSerieWatchBean seriesBean;
	int what;
	private Handler handler;

	public AddWatchHistoryThread(String videoId,VideoSerieWatchBean seriesBean, Handler h, int what) {
		this.handler = h;
		this.what = what;
		this.videoId= videoId;
		this.seriesBean = seriesBean;
	}

	/**
	 * Sends the current episode's position (last_time) and definition for the logged-in user, and
	 * returns the server's JSON reply.
	 */
	private JSONObject buildRequest() {
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("gfid", AppState.userId);
		params.putString("video_id", videoId);
		params.putString("video_series_id",seriesBean.video_series_id);
		params.putString("video_series_title", seriesBean.video_series_title);
		params.putInt("last_time",seriesBean.last_time);
		params.putString("definition", seriesBean.definition);
		return ApiRequester.requestJson(ApiUrls.getVideoUrl("add_video_watch_history"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
	}

	public void run() {
		//如果上一集id不为空，添加两条数据，把前一集加入到最近观看
		if (FormatUtils.nullToEmpty(seriesBean.pre_series_id).length() > 0) {
			SecureRequestParams params = new SecureRequestParams();
			params.putInt("gfid", AppState.userId);
			params.putString("video_id", videoId);
			params.putString("video_series_id", seriesBean.pre_series_id);
			params.putString("video_series_title", seriesBean.pre_series_title);
			params.putInt("last_time", seriesBean.pre_last_time);
			params.putString("definition", seriesBean.pre_definition);
			ApiRequester.requestJson(ApiUrls.getVideoUrl("add_video_watch_history"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
			// Cleared so that running this bean again does not post the previous episode a second
			// time; the reply to that request is ignored.
			seriesBean.pre_series_id = null;
		}
		//json对象
		JSONObject json = buildRequest();
		if (handler != null) {
			// arg1 becomes the server error code, 1 when absent, and obj the server message; arg2
			// stays 1.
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
