/*
 * Loads the sign-up projects of one activity and decides for each whether joining is open to the
 * user. The request asks for the project list only when projectInfo does not hold it yet, and for
 * the sign-up notice only when that is missing. Repeated runs on the same EventProjectInfo
 * therefore fetch those parts once. The notice, real-name data and EventEnterItem entries are
 * stored on the shared projectInfo, and one message tells the Handler whether the call succeeded.
 */
package app.event.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.bean.EventEnterItem;
import cn.pelranor.zsyl.qmdd.event.bean.EventProjectInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报名活动加载服务类
 *
 */
public class EventProjectLoader extends Thread {
    EventProjectInfo projectInfo;
    String lineBreak = "<br/>";
    int what;
    Context context;

    private Handler handler;

    public EventProjectLoader(Context context, EventProjectInfo project, Handler handler, int state) {
        this.handler = handler;
        what = state;
        this.context = context;
        projectInfo = project;
    }

    @Override
    public void run() {
        // get_project and get_menu are 1 only when the matching data is missing, and the same
        // flags later decide which parts of the reply are read.
        int get_project = (projectInfo.project_array.size() == 0) ? 1 : 0;
        int get_menu = (projectInfo.join_notify_title == null) ? 1 : 0;
        // A null selected project is sent as an empty string.
        String project_id = FormatUtils.nullToEmpty(projectInfo.sel_project);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("project_id", project_id);
        params.putString("activity_id", projectInfo.event_id);
        params.putInt("get_project", get_project);
        params.putInt("get_menu", get_menu);
        JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getActivityUrl("get_activity_project"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // arg1 stays 1 on a null response; arg2 is always 0 here.
        Message msg = handler.obtainMessage(what, 1, 0);
        if (jsonObject != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            if (msg.arg1 == 0) {
                if (get_project == 1) {
                    JSONArray datas = JsonBeanUtil.getJsonArray(jsonObject, "project_datas");
                    int length = datas.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonItem = JsonBeanUtil.getJsonObjectAt(datas, i);
                        SimpleBean simpleBean = new SimpleBean();
                        JsonBeanUtil.populateFromJsonObject(jsonItem, simpleBean);
                        projectInfo.project_array.add(simpleBean);
                    }
                }

                if (get_menu == 1) {
                    JSONObject join_notify = JsonBeanUtil.getJsonObject(jsonObject, "join_notify");
                    projectInfo.join_notify_title = JsonBeanUtil.getString(join_notify, "title");
                    projectInfo.join_notify_content = JsonBeanUtil.getString(join_notify, "content");
                    projectInfo.apply_data_json = JsonBeanUtil.getJsonArray(jsonObject, "apply_data").toString();

                    JSONObject real_info = JsonBeanUtil.getJsonObject(jsonObject, "real_info");
                    // An empty real_name means the user has no real-name data; real_info_json set
                    // to null is what the eligibility check below tests.
                    if (JsonBeanUtil.getString(real_info, "real_name").length() == 0) {
                        projectInfo.real_info_json = null;
                    } else {
                        projectInfo.real_info_json = real_info.toString();
                        projectInfo.real_sex = JsonBeanUtil.getString(real_info, "real_sex");
                        // born is stored as yyyy.MM.dd, the form later passed to
                        // DateUtil.isInRange with each item's age limits.
                        projectInfo.born = DateUtil.reformatDate(JsonBeanUtil.getString(real_info, "born"), "yyyy-MM-dd", "yyyy.MM.dd");
                    }
                }

                JSONArray datas = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                int length = datas.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonItem = JsonBeanUtil.getJsonObjectAt(datas, i);
                    EventEnterItem item = new EventEnterItem();
                    JsonBeanUtil.populateFromJsonObject(jsonItem, item);
                    // is_join is shifted by one: 0 becomes 1 and 1 becomes 2.
                    item.join_state = item.is_join + 1;
                    // Only state 1 is checked further. It becomes 3 when there is no real-name
                    // data, when activity_sex is neither "220" nor the user's real_sex, or when
                    // born falls outside min_age to max_age. For example, is_join 0 with
                    // real_info_json null gives join_state 3.
                    if (item.join_state == 1) {
                        if (projectInfo.real_info_json == null) item.join_state = 3;
                        else if ((item.activity_sex.equals("220") || item.activity_sex.equals(projectInfo.real_sex)) && DateUtil.isInRange(projectInfo.born, item.min_age, item.max_age))
                            ;
                        else item.join_state = 3;
                    }
                    // Items are appended because event_project is not cleared, and the first item
                    // of this reply becomes to_see.
                    projectInfo.event_project.add(item);
                    if (i == 0) projectInfo.to_see = item;
                }
            }
        }
        handler.sendMessage(msg);
    }
}
