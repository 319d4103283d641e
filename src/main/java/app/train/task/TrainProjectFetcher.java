/*
 * Loads a training project's enrolment details on a background thread and fills the shared
 * TrainProjectInfo before notifying a Handler. It requests the project list and the enrolment menu
 * (notice, apply data and the user's identity info) only when info does not already hold them. It
 * then appends each entry item with a join_state derived from its is_join value, the user's sex
 * and birth date, and the item's limits. arg1 of the message is the server error code, and 1 when
 * there is no response.
 */
package app.train.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.train.bean.TrainProjectInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取项目详情
 */
public class TrainProjectFetcher extends Thread{
    private Handler handler;
    Context context;
    TrainProjectInfo info;
    int what;
    String lineBreak = "<br/>";

    public TrainProjectFetcher(Context context,TrainProjectInfo info, Handler handler, int what){
        this.handler = handler;
        this.what = what;
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        // Both flags come from the current state. Once the project list and the menu title are
        // filled, later runs ask the server for neither.
        boolean get_project = info.project_array.size() == 0;
        boolean get_menu = info.join_notify_title == null;

        // A null project selection is sent as an empty string.
        String project_id = FormatUtils.nullToEmpty(info.sel_project);
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("project_id", project_id);
        requestParams.putString("train_id",info.train_id);
        requestParams.putInt("get_project", get_project ? 1 : 0);
        requestParams.putInt("get_menu", get_menu ? 1: 0);
        String url = ApiUrls.getTrainUrl("get_train_project");
        JSONObject json = ApiRequester.requestJson(url, requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        Message msg = handler.obtainMessage(what, 1, 0);
        if(json != null){
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if(msg.arg1 == 0){
                if(get_project){
                    JSONArray arr = JsonBeanUtil.getJsonArray(json, "project_datas");
                    int l = arr.length();
                    for (int j = 0; j < l; j++) {
                        JSONObject obj = JsonBeanUtil.getJsonObjectAt(arr, j);
                        SimpleBean simple = new SimpleBean();
                        JsonBeanUtil.populateFromJsonObject(obj, simple);
                        info.project_array.add(simple);
                    }
                }

                if(get_menu) {
                    JSONObject join = JsonBeanUtil.getJsonObject(json, "join_notify");     // 报名信息
                    info.join_notify_title = JsonBeanUtil.getString(join, "title");
                    info.join_notify_content = JsonBeanUtil.getString(join, "content");
                    // apply_data is kept as raw JSON text rather than parsed objects.
                    info.apply_data_json = JsonBeanUtil.getJsonArray(json, "apply_data").toString();

                    JSONObject real_info =JsonBeanUtil.getJsonObject(json, "real_info");
                    String real_name = JsonBeanUtil.getString(real_info, "real_name");
                    // An empty real_name means no identity info is recorded. real_info_json then
                    // stays null, which later forces join_state 3 on every open item.
                    if (real_name.length() == 0) {
                        info.real_info_json = null;
                    } else {
                        info.real_info_json = real_info.toString();
                        info.real_sex = JsonBeanUtil.getString(real_info, "real_sex");
                        String born = JsonBeanUtil.getString(real_info, "born");   // 生日
                        // born is stored in "yyyy.MM.dd" form, and this reformatted value is the
                        // one passed to DateUtil.isInRange below.
                        info.born = DateUtil.reformatDate(born, "yyyy-MM-dd", "yyyy.MM.dd");
                    }
                }

                JSONArray arr1 = JsonBeanUtil.getJsonArray(json, "datas");
                int l = arr1.length();
                for(int i = 0;i < l;i++){
                    JSONObject map = JsonBeanUtil.getJsonObjectAt(arr1, i);
                    TrainProjectInfo.TrainEnterItem item = new TrainProjectInfo.TrainEnterItem();
                    JsonBeanUtil.populateFromJsonObject(map, item);
                    // join_state is is_join + 1, so is_join 0 gives 1. Only state 1 is checked
                    // again, and it drops to 3 when identity, sex or age rules fail; other states
                    // are kept as computed.
                    item.join_state = item.is_join + 1;
                    if (item.join_state == 1) {
                        // When get_menu is false, the identity values come from an earlier run
                        // stored on info.
                        if ( info.real_info_json == null) {
                            item.join_state = 3; //如果没有录入身份信息
                        } else {
                            // A train_sex of "220" skips the sex comparison. Any other value must
                            // equal real_sex.
                            if (!item.train_sex.equals("220") && !item.train_sex.equals(info.real_sex)) {  //如果性别有限制且和现实性别不符
                                item.join_state = 3;
                            } else if (!DateUtil.isInRange( info.born,item.min_age, item.max_age)) {   //如果年龄不在范围内
                                item.join_state = 3;
                            }
                        }
                    }
                    // Items are appended to info.train_project and not cleared here, so repeated
                    // runs add to the same list.
                    info.train_project.add(item);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
