/*
 * Loads one page of a course's video content in the background, appends the entries to the
 * caller's CourseVideoInfo and notifies a Handler with the page in arg2. On error 0 it also
 * records the total count and the sign state and notice from the reply. On any other result the
 * bean is left as it was, and the message carries either the timeout text or the server's msg.
 */
package app.course3;

import android.content.Context;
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

public class CourseVideoThread extends Thread {
    private Handler handler;
    int what;
    CourseVideoInfo videoInfo;
    public CourseVideoThread(CourseVideoInfo videoInfo, Handler hand, int what) {
        this.handler = hand;
        this.what = what;
        this.videoInfo = videoInfo;
    }
    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        String default_error = context.getString(R.string.link_outtime);
        // arg1 1 marks failure until the reply's error code replaces it.
        Message reMsg = handler.obtainMessage(what,1,videoInfo.page,default_error);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("course_id",videoInfo.course_id);
        params.putInt("page",videoInfo.page);
        params.putInt("per_page",videoInfo.per_page);
        JSONObject info = ApiRequester.requestJson(ApiUrls.getCourseUrl("get_course_content"),params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        if (info != null){
            reMsg.arg1 = JsonBeanUtil.getIntOrDefault(info, "error",1);
            reMsg.obj = JsonBeanUtil.getString(info,"msg");
            if(reMsg.arg1 == 0){
                videoInfo.total = JsonBeanUtil.getInt(info,"total_count");
                // is_sign and sign_notify are read on every successful page, so each page
                // overwrites the values from the one before.
                videoInfo.is_sign = JsonBeanUtil.getInt(info,"is_sign");
                videoInfo.sign_notify = JsonBeanUtil.getString(info, "sign_notify");
                JSONArray array = JsonBeanUtil.getJsonArray(info,"datas");
                // Each item becomes a CourseVideoBean appended to datas, and datas is never
                // cleared in this thread.
                for (int i = 0;i < array.length();i++){
                    JSONObject video_json = JsonBeanUtil.getJsonObjectAt(array,i);
                    CourseVideoBean video = new CourseVideoBean();
                    JsonBeanUtil.populateFromJsonObject(video_json, video);
                    videoInfo.datas.add(video);
                }
            }
        }
        // One message per run.
        handler.sendMessage(reMsg);
    }
}
