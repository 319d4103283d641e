/*
 * Checks through "Can_join_club_member" whether the user may join a club as a member, then builds
 * the application form into the given MemberJoinClubInfo on a worker thread. When club_id is set,
 * it records the projects already joined and lists the club's projects, hiding the joined ones.
 * The form fields come from the bundled member_apply_json resource, each filled from the
 * response's datas object, or from its invited object when invite_id is set. The handler gets one
 * message: arg1 stays 1 without a response, and otherwise holds the error code with msg in obj.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.MemberJoinClubInfo;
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

public class MemberJoinClubLoader extends Thread {
    MemberJoinClubInfo info;
    private Handler handler;
    int what;

    public MemberJoinClubLoader(MemberJoinClubInfo memberJoinClubInfo, Handler handler, int what) {
        this.info = memberJoinClubInfo;
        this.handler = handler;
        this.what = what;
    }

    public void run() {
        Message message = this.handler.obtainMessage(this.what, 1, 1);
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("club_id", this.info.club_id);
        secureRequestParams.putString("invite_id", this.info.invite_id);
        // Projects are requested from the server only when no project JSON is cached on the info;
        // otherwise the stored text is parsed below.
        if (this.info.club_project == null) {
            secureRequestParams.putInt("get_project", 1);
        }
        JSONObject response = ApiRequester.requestJson(ApiUrls.getClubUrl("Can_join_club_member"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (response != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(response, "error", 1);
            message.obj = JsonBeanUtil.getString(response, "msg");
            if (message.arg1 == 0) {
                // The project section is skipped entirely when club_id is null; rule and form
                // fields are still filled.
                if (this.info.club_id != null) {
                    JSONArray joined = JsonBeanUtil.getJsonArray(response, "joined");
                    int joinedCount = joined.length();
                    for (int i = 0; i < joinedCount; i++) {
                        JSONObject joinedJson = JsonBeanUtil.getJsonObjectAt(joined, i);
                        MemberJoinClubInfo.MemberItem memberItem = new MemberJoinClubInfo.MemberItem();
                        memberItem.project_id = JsonBeanUtil.getString(joinedJson, "project_id");
                        memberItem.state = JsonBeanUtil.getIntOrDefault(joinedJson, "state", 0);
                        // Keyed by the project id string, so a repeated id keeps only the last
                        // entry.
                        this.info.member_map.put(memberItem.project_id, memberItem);
                    }
                    this.info.project_none_notify = JsonBeanUtil.getString(response, "project_none_notify");
                    JSONArray projects = this.info.club_project == null ? JsonBeanUtil.getJsonArray(response, "club_project") : JsonBeanUtil.parseJsonArray(this.info.club_project);
                    int projectCount = projects.length();
                    for (int i = 0; i < projectCount; i++) {
                        JSONObject projectJson = JsonBeanUtil.getJsonObjectAt(projects, i);
                        BaseTypeBean baseTypeBean = new BaseTypeBean();
                        baseTypeBean.id = JsonBeanUtil.getInt(projectJson, "project_id");
                        baseTypeBean.title = JsonBeanUtil.getString(projectJson, "project_name");
                        // projects already joined are hidden
                        if (this.info.member_map.get(String.valueOf(baseTypeBean.id)) != null) {
                            baseTypeBean.setHide(1);
                        }
                        // Hidden projects are still added, just flagged with setHide(1).
                        this.info.project_array.add(baseTypeBean);
                    }
                }
                this.info.rule_name = JsonBeanUtil.getString(response, "rule_name");
                this.info.rule_url = JsonBeanUtil.getString(response, "rule_url");
                JSONObject datasJson = JsonBeanUtil.getJsonObject(response, "datas");
                JSONObject invitedJson = JsonBeanUtil.getJsonObject(response, "invited");
                // The field list comes from a raw resource bundled with the app, not from the
                // server response.
                JSONArray applyFields = JsonBeanUtil.parseJsonArray(ApiUrls.readRawText(R.raw.member_apply_json));
                int fieldCount = applyFields.length();
                for (int i = 0; i < fieldCount; i++) {
                    JSONObject fieldJson = JsonBeanUtil.getJsonObjectAt(applyFields, i);
                    BaseTypeInforBean baseTypeInforBean = new BaseTypeInforBean();
                    JsonBeanUtil.populateFromJsonObject(fieldJson, baseTypeInforBean);
                    baseTypeInforBean.setType_key(JsonBeanUtil.getString(fieldJson, "param"));
                    baseTypeInforBean.setState(JsonBeanUtil.getInt(fieldJson, "type_state"));
                    // Added before the adjustments below; since the list holds the same object,
                    // those changes still show up in it.
                    this.info.array.add(baseTypeInforBean);
                    String type_key = baseTypeInforBean.getType_key();
                    // In invite mode, the club name and project fields take their values from the
                    // invited object and skip the normal fill through continue.
                    if (this.info.invite_id != null) {
                        if (type_key.equals("club_name")) {
                            baseTypeInforBean.setTitle(JsonBeanUtil.getString(invitedJson, "club_name"));
                            continue;
                        } else if (type_key.equals("project_id")) {
                            // The asterisk is stripped from the title and the state is set to 0:
                            // "*Project" becomes "Project".
                            baseTypeInforBean.setType_title(baseTypeInforBean.getType_title().replace("*", ""));
                            baseTypeInforBean.setState(0);
                            baseTypeInforBean.setType_id(JsonBeanUtil.getInt(invitedJson, "project_id"));
                            baseTypeInforBean.setTitle(JsonBeanUtil.getString(invitedJson, "project_name"));
                            continue;
                        } else if (baseTypeInforBean.getState() == 32) {
                            // Fields with state 32 get the agree_btn text as their title, then
                            // continue to the normal value fill below.
                            baseTypeInforBean.setType_title(QmddApplication.context.getString(R.string.agree_btn));
                        }
                    }
                    // The club name field uses the local club_name; every other field reads the
                    // datas entry named by its type_key.
                    if (type_key.equals("club_name")) {
                        baseTypeInforBean.setTitle(this.info.club_name);
                    } else {
                        int state = baseTypeInforBean.getState();
                        String value = JsonBeanUtil.getString(datasJson, type_key);
                        if (state == 7) {
                            // State 7 stores the value as a single image, and state 104 splits it
                            // on commas into the image list; any other state uses it as the title.
                            baseTypeInforBean.setImg(value);
                        } else if (state == 104) {
                            baseTypeInforBean.getImgs().addAll(TextHelper.splitToList(value, ",", true));
                        } else {
                            baseTypeInforBean.setTitle(value);
                        }
                    }
                }
            }
        }
        this.handler.sendMessage(message);
    }
}
