/*
 * Checks through "Can_join_club_servant" whether the user may join a club as a servant, and fills
 * the given ServantJoinClubInfo on a worker thread. On success it stores the rule name, rule URL
 * and notices, appends the servant types and the projects, and records the user's existing servant
 * entries in servant_map. The handler gets one message: arg1 stays 1 without a response, and
 * otherwise holds the error code with msg in obj.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.club.bean.ServantJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServantJoinClubLoader extends Thread {
    ServantJoinClubInfo info;
    private Handler handler;
    int what;

    public ServantJoinClubLoader(ServantJoinClubInfo servantJoinClubInfo, Handler handler, int what) {
        this.info = servantJoinClubInfo;
        this.handler = handler;
        this.what = what;
    }

    public void run() {
        Message message = this.handler.obtainMessage(this.what, 1, 1);
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("club_id", this.info.club_id);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getServantUrl("Can_join_club_servant"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (response != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(response, "error", 1);
            message.obj = JsonBeanUtil.getString(response, "msg");
            if (message.arg1 == 0) {
                this.info.rule_name = JsonBeanUtil.getString(response, "rule_name");
                this.info.rule_url = JsonBeanUtil.getString(response, "rule_url");
                // band_notify and project_none_notify are plain strings copied straight from the
                // response.
                this.info.band_notify = JsonBeanUtil.getString(response, "band_notify");
                JSONArray types = JsonBeanUtil.getJsonArray(response, "type_datas");
                int typeCount = types.length();
                for (int i = 0; i < typeCount; i++) {
                    JSONObject typeJson = JsonBeanUtil.getJsonObjectAt(types, i);
                    BaseTypeBean baseTypeBean = new BaseTypeBean();
                    baseTypeBean.id = JsonBeanUtil.getInt(typeJson, "id");
                    baseTypeBean.title = JsonBeanUtil.getString(typeJson, "name");
                    // type_no holds the type's if_project value from the response.
                    baseTypeBean.type_no = JsonBeanUtil.getInt(typeJson, "if_project");
                    // Types and projects are appended, so reusing the same info object keeps the
                    // earlier entries.
                    this.info.type_array.add(baseTypeBean);
                }
                this.info.project_none_notify = JsonBeanUtil.getString(response, "project_none_notify");
                JSONArray projects = JsonBeanUtil.getJsonArray(response, "project_datas");
                int projectCount = projects.length();
                for (int i = 0; i < projectCount; i++) {
                    JSONObject projectJson = JsonBeanUtil.getJsonObjectAt(projects, i);
                    BaseTypeBean baseTypeBean = new BaseTypeBean();
                    baseTypeBean.id = JsonBeanUtil.getInt(projectJson, "id");
                    baseTypeBean.title = JsonBeanUtil.getString(projectJson, "name");
                    this.info.project_array.add(baseTypeBean);
                }
                JSONArray servants = JsonBeanUtil.getJsonArray(response, "datas");
                int servantCount = servants.length();
                for (int i = 0; i < servantCount; i++) {
                    JSONObject servantJson = JsonBeanUtil.getJsonObjectAt(servants, i);
                    ServantJoinClubInfo.ServantItem servantItem = new ServantJoinClubInfo.ServantItem();
                    // Fields are filled from the JSON by populateFromJsonObject. project_id must
                    // be non-null for the key below: type_id 3 with project_id "" gives "3", and
                    // with "7" gives "3-7". A repeated key overwrites the earlier entry.
                    JsonBeanUtil.populateFromJsonObject(servantJson, servantItem);
                    // key is "type_id" or "type_id-project_id"
                    this.info.servant_map.put(servantItem.type_id + (servantItem.project_id.length() > 0 ? "-" : "") + servantItem.project_id, servantItem);
                }
            }
        }
        // Sent on every path, so the receiver always gets exactly one reply.
        this.handler.sendMessage(message);
    }
}
