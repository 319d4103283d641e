/*
 * Worker thread that posts a video's id and its requested state to the short-video control
 * endpoint, signed with the login credentials, and reports the outcome to the handler as message
 * what, with the error code in arg1 and the server text in obj.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoCommitBean;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class VideoControlTask extends Thread{
	private Handler handler;
	VideoCommitBean bean;
	int what;
	
	public VideoControlTask(VideoCommitBean bean,Handler handler,int what) {
		this.handler = handler;
		this.what = what;
		this.bean = bean;
	}
	
	@Override
	public void run() {
		// arg1 starts at 1, so a missing response is reported as a failure with no message text.
		Message mess = handler.obtainMessage(what,1,1);
		
		SecureRequestParams p = new SecureRequestParams();
		p.putString("video_id", bean.id);
		p.putInt("state", bean.state);
		
		String url = ApiUrls.getVideoUrl("Control_short_video");
		JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		
		if(obj != null) {
			mess.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
			mess.obj = JsonBeanUtil.getString(obj, "msg");
			
			// The bean is updated before sending; a success response without a state field sets it
			// to -1.
			if(mess.arg1 == 0)
				bean.state = JsonBeanUtil.getIntOrDefault(obj, "state", -1);
		}
		handler.sendMessage(mess);
	}
	
}
