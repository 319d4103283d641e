/*
 * Loads one page of the course list in the background, appends the results to the caller's
 * CourseInfo and sends a Handler message whose arg2 is the requested page. Filter options are
 * requested only while the filter list is empty. After that, each chosen filter is sent as its own
 * parameter. Ads are requested through get_adv, which is reset to 0 after a successful load so
 * that later pages send 0. Courses and ads are appended and never cleared here, so starting over
 * needs them emptied first.
 */
package app.course3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseBean;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseInfo;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListThread extends Thread {
    private Handler handler;
    int what;
    CourseInfo courseInfo;
    public CourseListThread(CourseInfo courseInfo, Handler hand, int what) {
        this.handler = hand;
        this.what = what;
        this.courseInfo = courseInfo;
    }
    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        String default_error = context.getString(R.string.link_outtime);
        // arg2 carries the requested page back to the handler. arg1 stays 1 (failure) unless the
        // reply sets it.
        Message reMsg = handler.obtainMessage(what,1,courseInfo.page,default_error);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page",courseInfo.page);
        params.putInt("per_page",courseInfo.per_page);
        params.putString("keyword",courseInfo.keyword);
        params.putInt("get_adv",courseInfo.get_adv);
        // Example: with no filters yet, size 0 gives get_option 1 and options are asked for. With,
        // say, three loaded filters, get_option is 0.
        int get_option = courseInfo.filter.size() == 0 ? 1 : 0;
        params.putInt("get_option",get_option);
        // Each filter adds a parameter named by its param_key, holding its selected id. An empty
        // list adds none.
        for (final FilterOptionInfo filterBean : courseInfo.filter) {
            params.putString(filterBean.param_key, filterBean.sel_id);
        }
        JSONObject info = ApiRequester.requestJson(ApiUrls.getCourseUrl("get_course_list"),params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        if (info != null){
            reMsg.arg1 = JsonBeanUtil.getIntOrDefault(info, "error",1);
            reMsg.obj = JsonBeanUtil.getString(info,"msg");
            if(reMsg.arg1 == 0){
                courseInfo.total_count = JsonBeanUtil.getInt(info,"total_count");
                JSONArray array = JsonBeanUtil.getJsonArray(info,"datas");

                // Only the request that asked for options reads them back. The local ProjectDb
                // project list is loaded first, and then setFilter is given the whole reply.
                if(get_option == 1){
                    courseInfo.project_array = ProjectDb.getProjectList();
                    courseInfo.setFilter(info);
                }
                // Each course object is copied onto a new CourseBean and appended to datas in
                // reply order.
                for (int i = 0;i < array.length();i++){
                    JSONObject course_json = JsonBeanUtil.getJsonObjectAt(array,i);
                    CourseBean course = new CourseBean();
                    JsonBeanUtil.populateFromJsonObject(course_json, course);
                    courseInfo.datas.add(course);
                }
                // Cleared after a successful reply so the next page request sends get_adv 0.
                courseInfo.get_adv = 0;
                final JSONArray adverArray = JsonBeanUtil.getJsonArray(info,"adv_array");
                final int arrayNum = adverArray.length();
                // Each ad keeps its raw JSON in json_str next to the parsed fields. id and
                // adver_url_id arrive as strings and go through FormatUtils.parseInt.
                for (int k = 0; k < arrayNum; k++) {
                    final JSONObject jsonObject = JsonBeanUtil.getJsonObjectAt(adverArray,k);
                    final AdInfo adInfo = new AdInfo();
                    adInfo.json_str = jsonObject.toString();
                    adInfo.setId(FormatUtils.parseInt(JsonBeanUtil.getString(jsonObject,"id")));
                    adInfo.setADVER_URL(JsonBeanUtil.getString(jsonObject,"adver_url"));
                    adInfo.setType(FormatUtils.parseInt(JsonBeanUtil.getString(jsonObject,"adver_url_id")));
                    adInfo.setPic(JsonBeanUtil.getString(jsonObject,"advertisement_pic"));
                    adInfo.setAdv_num(JsonBeanUtil.getString(jsonObject,"advertisement_number"));
                    adInfo.setTitle(JsonBeanUtil.getString(jsonObject,"adver_title"));
                    adInfo.setDatas(JsonBeanUtil.getJsonArray(jsonObject,"datas"));
                    courseInfo.adver.add(adInfo);
                }
            }
        }
        // One message per run, on success, on a server error or when no JSON came back.
        handler.sendMessage(reMsg);
    }
}
