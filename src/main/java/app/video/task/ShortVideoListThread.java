/*
 * Fetches one page of a user's short videos on a worker thread and appends them to the shared
 * VideoWorkInfo, along with its share and report settings. It then sends the handler the error
 * code, the message and the page.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoCommitBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class ShortVideoListThread extends Thread {
	VideoWorkInfo workInfo;
	int what;
	private Handler handler;

	public ShortVideoListThread(VideoWorkInfo workInfo, Handler h, int what) {
		this.handler = h;
		this.what = what;
		this.workInfo = workInfo;
	}

	public void run() {
		SecureRequestParams params = new SecureRequestParams();
		// gfid is sent as a string here, unlike the int gfid of the watch history requests.
		params.putString("gfid", String.valueOf(workInfo.gfid));
		params.putInt("page", workInfo.page);
		params.putInt("per_page", workInfo.per_page);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getVideoUrl("Get_short_video"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null) {
			Message msg = handler.obtainMessage(what, 1, workInfo.page);
			// 通讯数据者应错误码
			int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			// 通讯错误信息
			String result = JsonBeanUtil.getString(json, "msg");
			JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
			int count = array.length();
			for (int index = 0; index < count; index++) {
				VideoCommitBean bean = new VideoWorkBean();
				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, index), bean);
				((ArrayList) workInfo.datas).add(bean);
				// sel_pos is the index within this page, not within the whole list: a match at the
				// fourth entry of page 2 sets it to 3. A null id leaves it untouched.
				if (workInfo.id != null && workInfo.id.equals(bean.id)) {
						workInfo.sel_pos = index;
				}
			}
			// Overwritten on every page from that page's reply.
			workInfo.share_type = JsonBeanUtil.getString(json, "share_type");
			workInfo.report_type = JsonBeanUtil.getString(json, "report_type");
			workInfo.share_content = JsonBeanUtil.getString(json, "share_content");
			msg.arg1 = error;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
