/*
 * Worker thread that loads short-video notice data and, when the bean has an id, the video's
 * details, writing both into the shared bean before it messages the handler. Without an id it only
 * fetches the notice endpoint, with no parameters or credentials; with an id it posts the id with
 * login credentials and copies the response's datas object into the bean. Both paths report the
 * error code in arg1 (1 when no response arrives) and the server text in obj, and they rebuild the
 * notice list in the same way.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoCommitBean;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInfoTask extends Thread{
	private Handler handler;
	VideoCommitBean bean;
	int what;
	
	public VideoInfoTask(VideoCommitBean bean,Handler handler,int what) {
		this.handler = handler;
		this.what = what;
		this.bean = bean;
	}
	
	@Override
	public void run() {
		// A null or empty id means there is no video yet, so only the notice is requested.
		if(bean.id == null || bean.id.isEmpty()) {
			Message mess = handler.obtainMessage(what,1,1);
			JSONObject obj = ApiRequester.fetchJson(ApiUrls.getVideoUrl("Get_short_video_notice"));
			if(obj != null) {
				mess.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
				mess.obj = JsonBeanUtil.getString(obj, "msg");
				
				if(mess.arg1 == 0) {
					bean.notice_title = JsonBeanUtil.getString(obj, "notice_title");
					
					// Cleared first so a response with a null notice_datas leaves no list from an
					// earlier load.
					bean.notice_datas = null;
					if(!obj.isNull("notice_datas")) {
						JSONArray array = JsonBeanUtil.getJsonArray(obj, "notice_datas");
						// The list is filled completely and only then assigned, so the bean never
						// holds a partly built list.
						ArrayList<SimpleBean> de = new ArrayList<SimpleBean>();
						int size = array.length();
						for (int i = 0; i < size; i++) {
							SimpleBean one = new SimpleBean();
							JSONObject ao = JsonBeanUtil.getJsonObjectAt(array, i);
							JsonBeanUtil.populateFromJsonObject(ao,one);
							de.add(one);
						}
						bean.notice_datas = de;
					}
				}
			}
			handler.sendMessage(mess);
		}else {
			Message mess = handler.obtainMessage(what,1,1);
			
			SecureRequestParams p = new SecureRequestParams();
			p.putString("video_id", bean.id);
			
			String url = ApiUrls.getVideoUrl("Get_short_video_info");
			JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
			
			if(obj != null) {
				mess.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
				mess.obj = JsonBeanUtil.getString(obj, "msg");
				
				if(mess.arg1 == 0) {
					JSONObject datas = JsonBeanUtil.getJsonObject(obj, "datas");
					// The video's own fields come from the nested datas object, not from the top
					// level of the response.
					JsonBeanUtil.populateFromJsonObject(datas,bean);
					
					bean.notice_title = JsonBeanUtil.getString(obj, "notice_title");
					
					bean.notice_datas = null;
					if(!obj.isNull("notice_datas")) {
						JSONArray array = JsonBeanUtil.getJsonArray(obj, "notice_datas");
						ArrayList<SimpleBean> de = new ArrayList<SimpleBean>();
						int size = array.length();
						for (int i = 0; i < size; i++) {
							SimpleBean one = new SimpleBean();
							JSONObject ao = JsonBeanUtil.getJsonObjectAt(array, i);
							JsonBeanUtil.populateFromJsonObject(ao,one);
							de.add(one);
						}
						bean.notice_datas = de;
					}
					
				}
			}
			handler.sendMessage(mess);
		}
	}
	
}
