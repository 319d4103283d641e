/*
 * Checks whether a student may join a club and, on a worker thread, fills the passed-in
 * StudentJoinClubInfo with everything the application form needs. run() posts one signed request,
 * then, only when the server reports error 0, builds three things in order: the student's
 * per-project membership map, the list of club projects marked with that membership, and the form
 * rows read from a bundled JSON template. Each form row is filled from the invitation or from the
 * saved data. The result is reported through a single Handler message whose arg1 holds the server
 * error code.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.StudentJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CanJoinClubThread extends Thread {
    private Handler handler;
    int what;
    /**
     * Used for both input and output: the request reads club_id, invite_id and club_project from
     * it, and run() fills student_map, project_array, array, the rule fields and lh_pos in place,
     * so the receiver of the message reads results from the object it passed in.
     */
    StudentJoinClubInfo clubInfo;

    public CanJoinClubThread(StudentJoinClubInfo info, Handler handler, int what) {
        this.clubInfo = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 starts at 1 and stays 1 when the request returns no JSON, with obj left null, so
        // only arg1 == 0 means success to the receiver.
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("club_id", clubInfo.club_id);
        if (clubInfo.invite_id != null) params.putString("invite_id", clubInfo.invite_id);
        // get_project is asked for only when no project list is held locally; the same null test
        // at the project step picks the server array or the local string as the source.
        if (clubInfo.club_project == null) params.putInt("get_project", 1);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getClubUrl("Can_join_club_student"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                // The membership rows are keyed by member_project_id and must be stored before the
                // project and form loops, because both look items up in student_map.
                JSONArray lh_array = JsonBeanUtil.getJsonArray(json, "lh_datas");
                int lh_length = lh_array.length();
                for (int i = 0; i<lh_length; i++) {
                    JSONObject lh_object = JsonBeanUtil.getJsonObjectAt(lh_array, i);
                    StudentJoinClubInfo.StudentItem item = new StudentJoinClubInfo.StudentItem();
                    item.project_id = JsonBeanUtil.getString(lh_object, "member_project_id");
                    item.club_id = JsonBeanUtil.getString(lh_object, "club_id");
                    item.ask_club_id = JsonBeanUtil.getString(lh_object, "ask_club_id");
                    item.project_level = JsonBeanUtil.getString(lh_object, "member_level_name");
                    item.student_notify = JsonBeanUtil.getString(lh_object, "student_notify");
                    clubInfo.student_map.put(item.project_id, item);
                }
                // 申请社团类型
                JSONArray project_array;
                if (clubInfo.club_project == null) {
                    clubInfo.project_none_notify = JsonBeanUtil.getString(json, "project_none_notify");
                    project_array = JsonBeanUtil.getJsonArray(json, "club_project");
                } else {
                    project_array = JsonBeanUtil.parseJsonArray(clubInfo.club_project);
                }
                int length_project = project_array.length();
                for (int i = 0; i < length_project; i++) {
                    JSONObject object_project = JsonBeanUtil.getJsonObjectAt(project_array, i);
                    BaseTypeBean projectBean = new BaseTypeBean();
                    projectBean.id = JsonBeanUtil.getInt(object_project, "project_id");
                    projectBean.title = JsonBeanUtil.getString(object_project, "project_name");
                    projectBean.img = QmddApplication.context.getString(R.string.lh_level_none);
                    // 判断是否已加入
                    StudentJoinClubInfo.StudentItem item = clubInfo.student_map.get(String.valueOf(projectBean.id));
                    if (item != null) {
                        projectBean.img = item.project_level;
                        // Hide is 1 when the student already has a club or a pending club request
                        // for this project (either id non-empty), otherwise 0; the level text
                        // replaces the default no-level string.
                        projectBean.setHide(item.club_id.length() > 0 || item.ask_club_id.length() > 0 ? 1 : 0);
                        projectBean.string_id = item.student_notify;
                    }
                    clubInfo.project_array.add(projectBean);
                }
                clubInfo.rule_name =  JsonBeanUtil.getString(json, "rule_name");
                clubInfo.rule_url =  JsonBeanUtil.getString(json, "rule_url");
                JSONObject ds_json = JsonBeanUtil.getJsonObject(json, "datas");
                JSONObject invite_json = JsonBeanUtil.getJsonObject(json, "invited");
                // Form rows come from a raw resource: each row's param names the field and its
                // type_state gives the input kind; values for non-invited rows are read from the
                // datas object under the same param.
                JSONArray rawArray = JsonBeanUtil.parseJsonArray(ApiUrls.readRawText(R.raw.student_apply_json));
                int length = rawArray.length();
                BaseTypeInforBean inforBean;
                JSONObject rawObject;
                for (int i = 0; i < length; i++) {
                    rawObject = JsonBeanUtil.getJsonObjectAt(rawArray, i);
                    inforBean = new BaseTypeInforBean();
                    JsonBeanUtil.populateFromJsonObject(rawObject, inforBean);
                    inforBean.setType_key(JsonBeanUtil.getString(rawObject, "param"));
                    inforBean.setState(JsonBeanUtil.getInt(rawObject, "type_state"));
                    String param = inforBean.getType_key();
                    // With an invitation, the remark row is dropped, and the club name, project
                    // and level rows take their values from the invited object and skip the
                    // generic fill below; type_state 32 rows only get the agree text as type title
                    // and then still fall through.
                    if (clubInfo.invite_id != null && param.equals("beizhu")) continue;
                    // The row is added before its fields are set; it is the same object, so the
                    // list holds the final values.
                    clubInfo.array.add(inforBean);
                    if (clubInfo.invite_id != null) {
                        if (param.equals("club_name")) {
                            inforBean.setTitle(JsonBeanUtil.getString(invite_json, "club_name"));
                            continue;
                        } else if (param.equals("project_id")) {
                            inforBean.setType_title(inforBean.getType_title().replace("*", ""));
                            inforBean.setState(0);
                            inforBean.setType_id(JsonBeanUtil.getInt(invite_json, "project_id"));
                            inforBean.setTitle(JsonBeanUtil.getString(invite_json, "project_name"));
                            continue;
                        } else if (param.equals("lh")) {
                            StudentJoinClubInfo.StudentItem student_item = clubInfo.student_map.get(JsonBeanUtil.getString(invite_json, "project_id"));
                            inforBean.setTitle(student_item == null ? QmddApplication.context.getString(R.string.none) : student_item.project_level);
                            continue;
                        } else if (inforBean.getState() == 32) {
                            inforBean.setType_title(QmddApplication.context.getString(R.string.agree_btn));
                        }
                    }
                    if (param.equals("club_name")) {
                        inforBean.setTitle(clubInfo.club_name);
                    } else if (param.equals("lh")) {
                        // lh_pos keeps the raw row index i, and is only reached without an
                        // invitation, since the invited level row continues earlier.
                        clubInfo.lh_pos = i;
                    } else {
                        int type_state = inforBean.getState();
                        String value = JsonBeanUtil.getString(ds_json, param);
                        // type_state 7 stores a single image value, 104 splits a comma list such
                        // as "a.jpg,b.jpg" into two image entries, and any other state shows the
                        // value as title text.
                        if (type_state == 7) {
                            inforBean.setImg(value);
                        } else if (type_state == 104) {
                            inforBean.getImgs().addAll(TextHelper.splitToList(value, ",", true));
                        } else {
                            inforBean.setTitle(value);
                        }
                    }
                }
            }
        }
        // Sent on every path, including a failed request or non-zero error, so the handler always
        // gets exactly one reply with the given what.
        handler.sendMessage(msg);
    }
}
