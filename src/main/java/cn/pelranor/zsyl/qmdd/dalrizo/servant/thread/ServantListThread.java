/*
 * Requests the projects for one servant type id from Servant_project_list on its own thread, turns
 * each row into a ClubProject, and hands the outcome to the handler as one message. The message is
 * created before the request, so every path, a missing response included, ends in exactly one
 * send.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant.thread;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The projects in which one servant type can be applied for, read as ClubDataApi reads club
 * projects. Replies on what: arg1 the server error (1 without an answer), obj the project list
 * on success, else the server msg.
 */
public class ServantListThread extends Thread {
    int typeId;
    Handler handler;
    int what;

    public ServantListThread(int typeId, Handler handler, int what) {
        this.typeId = typeId;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 and arg2 start at 1, so a null response reports failure; arg2 is never changed.
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("type_id", typeId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_project_list"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            // A missing error key counts as failure 1.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                ArrayList<ClubProject> list = new ArrayList<ClubProject>();
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
                    ClubProject project = new ClubProject();
                    project.setId(JsonBeanUtil.getInt(item, "project_id"));
                    project.setTitle(JsonBeanUtil.getString(item, "project_name"));
                    project.setShow(JsonBeanUtil.getInt(item, "display"));
                    project.logo = JsonBeanUtil.getString(item, "project_logo");
                    // A missing initial gives "#"; after uppercasing only a single A-Z letter is
                    // kept, so "b" becomes "B" while "ab" or "3" become "#".
                    String letter = JsonBeanUtil.getStringOrDefault(item, "initial", "#").toUpperCase();
                    project.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
                    list.add(project);
                }
                // On success the list replaces the msg string read above.
                msg.obj = list;
            }
        }
        handler.sendMessage(msg);
    }
}
