/*
 * Worker thread that requests one page of the user's short videos, using the page and per_page
 * values of the shared workInfo, and signs the request with the login credentials. The total count
 * and the parsed items are written into workInfo, and then message what is sent with the error
 * code in arg1 and the requested page in arg2.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkInfo;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoWorkListTask extends Thread{
	private Handler handler;
	VideoWorkInfo workInfo;
	int what;
	
	public VideoWorkListTask(VideoWorkInfo workInfo,Handler handler,int what) {
		this.handler = handler;
		this.what = what;
		this.workInfo = workInfo;
	}
	
	@Override
	public void run() {
		SecureRequestParams p = new SecureRequestParams();
		p.putInt("page", workInfo.page);
		p.putInt("per_page", workInfo.per_page);
		
		String url = ApiUrls.getVideoUrl("User_short_video");
		JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		
		// When no response arrives, no message is sent at all.
		if(obj != null) {
			Message mess = handler.obtainMessage(what,1,workInfo.page);
			int error = JsonBeanUtil.getIntOrDefault(obj,"error",1);
			String msg = JsonBeanUtil.getString(obj,"msg");
			
			workInfo.total = JsonBeanUtil.getInt(obj,"total_count");
			JSONArray array = JsonBeanUtil.getJsonArray(obj,"datas");
			VideoWorkBean bean = null;
			int size = array.length();
			// Items are appended to the existing list, so successive pages accumulate; they are
			// parsed whatever the error value is.
			for (int i = 0; i < size; i++) {
				bean = new VideoWorkBean();
				JSONObject o = JsonBeanUtil.getJsonObjectAt(array,i);
				JsonBeanUtil.populateFromJsonObject(o, bean);
				workInfo.datas.add(bean);
			}
			
			mess.arg1 = error;
			mess.obj = msg;
			handler.sendMessage(mess);
		}
	}
}
