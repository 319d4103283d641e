/*
 * Loads a page of the user's enrolled courses, appends them to the caller's CourseMine and
 * notifies a Handler with the page in arg2. A non-empty search string is sent as keyword. Without
 * one, the list of states is requested, but only while state_datas is still empty. Each entry gets
 * a formatted service-period string, plus the reply-wide cancel_state and over_state values copied
 * onto it.
 */
package app.course3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseMine;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.dateutil.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseMineListThread extends Thread {
    private Handler handler;
    int what;
    CourseMine courseMine;
    /**
     * The date pattern is read once in the constructor from the application context and is used
     * for every entry's start and end times.
     */
    String format_date;
    public CourseMineListThread(CourseMine courseMine, Handler hand, int what) {
        this.handler = hand;
        this.what = what;
        this.courseMine = courseMine;
        this.format_date = QmddApplication.context.getString(R.string.date_ymd_point);
    }
    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        String default_error = context.getString(R.string.link_outtime);
        Message reMsg = handler.obtainMessage(what,1,courseMine.page,default_error);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page",courseMine.page);
        params.putInt("per_page",courseMine.per_page);
        int get_state = 0;
        // nullToEmpty lets a null search string count as no search.
        if (FormatUtils.nullToEmpty(courseMine.search_str).length() > 0) {
            params.putString("keyword",courseMine.search_str);
        }else{
            // Example: no search and no states loaded gives get_state 1. A search, or states
            // already loaded, keeps it at 0.
            get_state = courseMine.state_datas.size() == 0 ? 1 : 0;
        }
        params.putInt("get_state",get_state);
        // state is sent on every request, with or without a search.
        params.putString("state",courseMine.state);
        JSONObject info = ApiRequester.requestJson(ApiUrls.getCourseUrl("user_course_list"),params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        if (info != null){
            reMsg.arg1 = JsonBeanUtil.getIntOrDefault(info, "error",1);
            reMsg.obj = JsonBeanUtil.getString(info,"msg");
            if(reMsg.arg1 == 0){
                courseMine.order_type = JsonBeanUtil.getInt(info,"order_type");
                courseMine.total = JsonBeanUtil.getInt(info,"total_count");
                // States are read back only when they were asked for. The list is cleared first,
                // so a repeated load replaces it rather than doubling it.
                if(get_state == 1){
                    courseMine.state_datas.clear();
                    JSONArray stateTypeArray = JsonBeanUtil.getJsonArray(info,"state_datas");
                    final int stateTypeArrayNum = stateTypeArray.length();
                    for (int i = 0; i < stateTypeArrayNum; i++) {
                        final JSONObject stateTypeObj = JsonBeanUtil.getJsonObjectAt(stateTypeArray,i);
                        final SimpleBean stateType = new SimpleBean();
                        JsonBeanUtil.populateFromJsonObject(stateTypeObj, stateType);
                        courseMine.state_datas.add(stateType);
                    }
                }
                // cancel_state and over_state are top-level values. They are copied onto each
                // entry below, so every row carries the same pair.
                String control = JsonBeanUtil.getString(info,"cancel_state");
                String over_state = JsonBeanUtil.getString(info,"over_state");
                JSONArray array = JsonBeanUtil.getJsonArray(info,"datas");
                for (int i = 0;i < array.length();i++){

                    JSONObject mine_json = JsonBeanUtil.getJsonObjectAt(array,i);
                    CourseMine.DatasBean mine_info = new CourseMine.DatasBean();
                    JsonBeanUtil.populateFromJsonObject(mine_json, mine_info);
                    // An empty end time gives the course_exp_show2 text. Otherwise both dates are
                    // formatted and filled into course_exp_show.
                    if (mine_info.servic_time_end.length() == 0) {
                        mine_info.show_exp = QmddApplication.context.getString(R.string.course_exp_show2);
                    }else{
                        mine_info.show_exp = QmddApplication.context.getString(R.string.course_exp_show,
                                DateUtil.formatWithZone(mine_info.servic_time_star,format_date),
                                DateUtil.formatWithZone(mine_info.servic_time_end,format_date)) ;
                    }
                    mine_info.cancel_state = control;
                    mine_info.over_state = over_state;
                    // Entries are appended, and datas is never cleared in this thread.
                    courseMine.datas.add(mine_info);
                }
            }
        }
        // One message per run, whatever the outcome.
        handler.sendMessage(reMsg);
    }
}
