/*
 * Loads the participants of an activity project on a background thread, fills a caller-owned
 * EventProjectPlayer, then notifies a Handler. While the project list is empty, the request also
 * asks for the projects. It then builds the project entries and a team list for each project id.
 * Project data is read whenever a reply arrives, but players are appended only when the error code
 * is 0.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.bean.EventProjectPlayer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventPlayerLoader extends Thread {
    private Handler handler;
    int msgWhat;
    EventProjectPlayer playerInfo;

    public EventPlayerLoader(EventProjectPlayer playerInfo, Handler msghandler, int what) {
        this.handler = msghandler;
        this.msgWhat = what;
        this.playerInfo = playerInfo;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        boolean getProject;
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        // An empty project list means the projects have not been loaded yet, so the first run asks
        // for them and later runs do not.
        if (this.playerInfo.project.size() == 0) {
            getProject = true;
        } else {
            getProject = false;
        }
        Message msgResult = this.handler.obtainMessage(this.msgWhat, 1, 1, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("activity_id", this.playerInfo.activity_id);
        params.putString("project_id", this.playerInfo.project_id);
        params.putString("activity_data_id", this.playerInfo.activity_data_id);
        params.putInt("get_project", getProject ? 1 : 0);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getActivityUrl("get_activity_project_joiner_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            msgResult.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            msgResult.obj = JsonBeanUtil.getString(data, "msg");
            if (getProject) {
                JSONArray projects = JsonBeanUtil.getJsonArray(data, "project");
                int projectCount = projects.length();
                for (int i = 0; i < projectCount; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(projects, i);
                    SimpleBean sb = new SimpleBean();
                    sb.id = JsonBeanUtil.getString(item, "project_id");
                    sb.name = JsonBeanUtil.getString(item, "project_name");
                    // A single project without an id is not listed
                    if (projectCount > 1 || sb.id.length() > 0) {
                        if (sb.id.length() == 0 && sb.name.length() == 0) {
                            sb.name = QmddApplication.context.getString(R.string.project2);
                        }
                        this.playerInfo.project.add(sb);
                    }
                    // The team list is registered under the project id even when the project
                    // itself is not listed, so a single unlisted project still has its teams
                    // stored under its id.
                    ArrayList<SimpleBean> ls = new ArrayList<>();
                    this.playerInfo.activity_project.put(sb.id, ls);
                    JSONArray teams = JsonBeanUtil.getJsonArray(item, "datas");
                    int dataLen = teams.length();
                    for (int j = 0; j < dataLen; j++) {
                        JSONObject team = JsonBeanUtil.getJsonObjectAt(teams, j);
                        SimpleBean bean = new SimpleBean();
                        // Each team row is filled into a new SimpleBean by populateFromJsonObject
                        // and added to that project's list.
                        JsonBeanUtil.populateFromJsonObject(team, bean);
                        ls.add(bean);
                    }
                }
            }
            if (msgResult.arg1 == 0) {
                // Each participant row becomes a new PlayerBean appended to team. team is not
                // cleared here, so repeated runs on the same bean build up in it.
                JSONArray players = JsonBeanUtil.getJsonArray(data, "datas");
                int len = players.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(players, i);
                    EventProjectPlayer.PlayerBean player = new EventProjectPlayer.PlayerBean();
                    JsonBeanUtil.populateFromJsonObject(item, player);
                    this.playerInfo.team.add(player);
                }
            }
        }
        this.handler.sendMessage(msgResult);
    }
}
