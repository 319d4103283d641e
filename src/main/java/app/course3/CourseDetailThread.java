/*
 * Fetches the full detail of one course in the background, fills the caller's CourseDetailInfo in
 * place and then notifies a Handler. The message starts as a timeout failure, and if JSON comes
 * back its error code and msg replace that. Only error 0 leads to parsing. Parsing copies the
 * "datas" object onto the bean, appends show types and video entries to the bean's lists, and
 * fills its share map from the fields just parsed. The lists are appended to here and never
 * cleared, so a bean loaded twice would hold both sets of entries.
 */
package app.course3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseDetailInfo;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseVideoBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetailThread extends Thread {
    private Handler handler;
    int what;
    CourseDetailInfo detailInfo;
    public CourseDetailThread(CourseDetailInfo detailInfo, Handler hand, int what) {
        this.handler = hand;
        this.what = what;
        this.detailInfo = detailInfo;
    }
    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        String default_error = context.getString(R.string.link_outtime);
        Message reMsg = handler.obtainMessage(what,1,1,default_error);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("course_id",detailInfo.id);
        params.putInt("mall_ver",1);
        JSONObject info = ApiRequester.requestJson(ApiUrls.getCourseUrl("get_course_detail"),params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        if (info != null){
            reMsg.arg1 = JsonBeanUtil.getIntOrDefault(info, "error",1);
            reMsg.obj = JsonBeanUtil.getString(info,"msg");
            // Only a zero error code counts as success. Any other code leaves the bean untouched
            // and passes the server's msg on.
            if(reMsg.arg1 == 0){
                String bottom_menu  = JsonBeanUtil.getString(info,"statistics_ids");
                // statistics_ids is read from the top level of the reply, not from "datas", and is
                // handed to the bean as its bottom menu.
                detailInfo.setBottomMenu(bottom_menu);
                JSONObject object = JsonBeanUtil.getJsonObject(info,"datas");
                // Copies "datas" onto the bean. The lines after this rely on it for publish_time,
                // course_title, course_logo and the other values they reuse, and news_time simply
                // mirrors publish_time.
                JsonBeanUtil.populateFromJsonObject(object, detailInfo);
                detailInfo.news_time = detailInfo.publish_time;
                // is_subscribe and clicks are read by hand into subscribed and clicks_num, whose
                // names differ from the keys.
                detailInfo.subscribed = JsonBeanUtil.getInt(object,"is_subscribe");
                detailInfo.clicks_num = JsonBeanUtil.getInt(object,"clicks");
                detailInfo.show_sector_id = FormatUtils.parseInt("4");
                detailInfo.getBottom_menu();
                final JSONArray showTypeArray = JsonBeanUtil.getJsonArray(object,"show_type");
                // The length is taken once, and each element becomes a SimpleBean appended to
                // show_datas in reply order.
                final int showTypeArrayNum = showTypeArray.length();
                for (int i = 0; i < showTypeArrayNum; i++) {
                    final JSONObject showTypeObj = JsonBeanUtil.getJsonObjectAt(showTypeArray,i);
                    final SimpleBean showType = new SimpleBean();
                    JsonBeanUtil.populateFromJsonObject(showTypeObj, showType);
                    detailInfo.show_datas.add(showType);
                }
                final JSONArray videoTypeArray = JsonBeanUtil.getJsonArray(object,"video_datas");
                // Same pattern for video_datas, with each entry copied onto a new CourseVideoBean.
                final int videoTypeArrayNum = videoTypeArray.length();
                for (int i = 0; i < videoTypeArrayNum; i++) {
                    final JSONObject videoTypeObj = JsonBeanUtil.getJsonObjectAt(videoTypeArray,i);
                    final CourseVideoBean videoType = new CourseVideoBean();
                    JsonBeanUtil.populateFromJsonObject(videoTypeObj, videoType);
                    detailInfo.video_datas.add(videoType);
                }
                // The share map is built from the parsed fields, while type and show_hb are the
                // constants "0" and "1" for every course.
                detailInfo.map.put("id",detailInfo.id);
                detailInfo.map.put("title",detailInfo.course_title);
                detailInfo.map.put("content",detailInfo.share_content);
                detailInfo.map.put("pic",detailInfo.course_logo);
                detailInfo.map.put("club_id",detailInfo.club_id);
                detailInfo.map.put("type_id",detailInfo.share_type);
                detailInfo.map.put("report_type_id",detailInfo.report_type);
                detailInfo.map.put("type","0");
                detailInfo.map.put("time",detailInfo.publish_time);
                detailInfo.map.put("show_hb","1");
            }
        }
        // One message per run, whatever the outcome.
        handler.sendMessage(reMsg);
    }
}
