/*
 * Fetches one page of course videos on a background thread and reports back through the caller's
 * Handler. run() builds a signed request whose method and key depend on whether the shared
 * CourseVideoInfo already has a course_id, then fills info.total and appends the parsed beans to
 * info.datas. The message starts out as a failure with a timeout text, so the handler still gets a
 * message when the request returns null.
 */
package app.course3;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseVideoBean;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseVideoInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseVideoLoader extends Thread {
	private Handler handler;
	int what;
	CourseVideoInfo info;
	public CourseVideoLoader(CourseVideoInfo _info,Handler _handler, int what) {
		handler=_handler;
		this.what=what;
		info=_info;
	}

	@Override
	public void run() {
		String error = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
		// arg2 carries info.page so the receiver can tell which page the reply belongs to; arg1
		// starts at 1 and becomes 0 only when the server's error field is 0.
		Message msg = handler.obtainMessage(what, 1, info.page, error);
		String method;
		SecureRequestParams params = new SecureRequestParams();
		// With a course_id, the list for that course is requested; otherwise a single video id is
		// sent and the course fields are read from the response's datas object.
		if(info.course_id!=null) {
			method="Get_course_video_list";
			params.putString("course_id", info.course_id);
		}
		else {
			method="Get_course_video";
			params.putString("course_video_id", info.id);
		}
		params.putInt("page", info.page);
		params.putInt("per_page", info.per_page);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getCourseUrl(method), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0) {
				// Only the single-video lookup fills the course fields, so a later call with the
				// same info takes the course_id branch.
				if(info.course_id==null) {
					JSONObject datas = JsonBeanUtil.getJsonObject(json, "datas");
					if(datas!=null) {
						info.course_id = JsonBeanUtil.getString(datas, "course_id");
						info.course_title = JsonBeanUtil.getString(datas, "course_title");
						info.share_type_id = JsonBeanUtil.getString(datas, "share_type_id");
						info.share_content = JsonBeanUtil.getString(datas, "share_content");
						info.bean=new CourseVideoBean();
						JsonBeanUtil.populateFromJsonObject(datas, info.bean);
					}
				}
				info.total=JsonBeanUtil.getInt(json, "total_count");
				JSONArray datas = JsonBeanUtil.getJsonArray(json, "video_datas");
				int length=datas.length();
				for(int i=0;i<length;i++) {
					JSONObject temp=JsonBeanUtil.getJsonObjectAt(datas, i);
					CourseVideoBean bean=new CourseVideoBean();
					JsonBeanUtil.populateFromJsonObject(temp, bean);
					// Beans are appended rather than replaced, so successive pages pile up in
					// info.datas.
					info.datas.add(bean);
				}
			}
		}
		handler.sendMessage(msg);
	}
}
