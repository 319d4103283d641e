/*
 * Loads one page of the user's watch history on a worker thread and appends the parsed entries to
 * the shared VideoWatchInfo. It then notifies the handler, which reads the list from that same
 * object.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWatchBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWatchInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class FetchWatchHistoryThread extends Thread {
	VideoWatchInfo info;
	int what;
	private Handler handler;

	public FetchWatchHistoryThread(VideoWatchInfo info, Handler h, int what) {
		this.handler = h;
		this.what = what;
		this.info = info;
	}

	private JSONObject buildRequest() {
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("gfid", AppState.userId);
		params.putInt("page", info.page);
		params.putInt("pageSize", info.pageSize);
		return ApiRequester.requestJson(ApiUrls.getVideoUrl("get_video_watch_history"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
	}

	public void run() {
		// json对象
		JSONObject json = buildRequest();
		if (json!=null) {
			// arg2 carries the requested page number, so the receiver knows which page the
			// appended rows belong to.
			Message msg = handler.obtainMessage(what, 1, info.page);
			// 通讯数据者应错误码
			int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			// 通讯错误信息
			String result = JsonBeanUtil.getString(json, "msg");
			JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
			int count = array.length();
			for (int index = 0; index < count; index++) {
				VideoWatchBean bean = new VideoWatchBean();
				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, index), bean);
				// Entries are appended rather than replaced, so reloading page 1 keeps older rows
				// unless the caller clears datas. The list is complete before the message is sent.
				info.datas.add(bean);
			}

			msg.arg1 = error;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
