/*
 * Worker thread that posts a video id and a show-area value, signed with the login credentials, to
 * the endpoint that sets where a short video is shown, and reports the result to the handler as
 * message what.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class VideoShowAreaTask extends Thread{
	private Handler handler;
	String videoId;
	int showArea;
	int what;
	
	public VideoShowAreaTask(String videoId,int showArea,Handler handler,int what) {
		this.handler = handler;
		this.what = what;
		this.videoId = videoId;
		this.showArea = showArea;
	}
	
	@Override
	public void run() {
		// arg1 starts at 1, so a missing response is reported as a failure with no text.
		Message mess = handler.obtainMessage(what,1,1);
		
		SecureRequestParams p = new SecureRequestParams();
		p.putString("video_id", videoId);
		p.putInt("show_area", showArea);
		
		String url = ApiUrls.getVideoUrl("Set_short_video_show_area");
		JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if(obj != null) {
			mess.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
			mess.obj = JsonBeanUtil.getString(obj, "msg");
		}
		handler.sendMessage(mess);
	}
	
}
