/*
 * Builds one Game_team_member_control request on its own thread and posts the result to the
 * handler once. Removals go as comma-joined text, added members as their ids joined by commas, and
 * added leads as a JSON array text. Before the request, each lead photo that is a local file is
 * uploaded and replaced by what the upload returns.
 */
package cn.pelranor.zsyl.qmdd.game.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Changes the people of a game team in one request: members removed (gf ids joined by commas)
 * and added (friends), leads removed (their keys joined by commas) and added (type, name, phone
 * and photo, uploaded first when it is a local file). Null or empty parts change nothing.
 * Replies on what: arg1 the server error (1 without an answer), arg2 1 on success, obj the msg.
 */
public class GameTeamMemberTask extends Thread {
    String orderNum, teamId, gameDataId, delMembers, delLeads;
    ArrayList<FriendListInfo> addMembers, addLeads;
    Handler handler;
    int what;

    public GameTeamMemberTask(String orderNum, String teamId, String gameDataId, String delMembers, ArrayList<FriendListInfo> addMembers,
                              String delLeads, ArrayList<FriendListInfo> addLeads, Handler handler, int what) {
        this.orderNum = orderNum;
        this.teamId = teamId;
        this.gameDataId = gameDataId;
        this.delMembers = delMembers;
        this.addMembers = addMembers;
        this.delLeads = delLeads;
        this.addLeads = addLeads;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // Until the server answers, the message means failure: arg1 1, arg2 0 and obj null.
        Message msg = handler.obtainMessage(what, 1, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", orderNum);
        params.putString("team_id", teamId);
        params.putString("game_data_id", gameDataId);
        // A null removal list is sent through nullToEmpty instead of as null.
        params.putString("del_member", FormatUtils.nullToEmpty(delMembers));
        params.putString("del_lead", FormatUtils.nullToEmpty(delLeads));
        // Joins the ids with a comma only between entries; for example, members with ids 12 and 34
        // give "12,34", and no members give "".
        StringBuffer added = new StringBuffer();
        if (addMembers != null) {
            for (FriendListInfo member : addMembers) {
                if (added.length() > 0) added.append(",");
                added.append(member.getGF_ID());
            }
        }
        params.putString("add_member", added.toString());
        JSONArray leads = new JSONArray();
        if (addLeads != null) {
            for (FriendListInfo lead : addLeads) {
                String photo = FormatUtils.nullToEmpty(lead.getTX());
                // A non-empty photo that does not start with "http" is treated as a local file and
                // uploaded. A value starting with "http" is sent unchanged.
                if (photo.length() > 0 && photo.indexOf("http") != 0) {
                    photo = FileUploadHelper.uploadFile(photo, "", "");
                    // If an upload fails, the default failure message is sent and no request is
                    // made. Photos already uploaded for earlier leads in this loop are not sent
                    // anywhere.
                    if (photo == null) {
                        handler.sendMessage(msg);
                        return;
                    }
                }
                JSONObject item = new JSONObject();
                JsonBeanUtil.putObject(item, "zt", lead.getZT());
                JsonBeanUtil.putString(item, "name", lead.getGF_NAME());
                // The phone key is filled from getInitial, as the code stands.
                JsonBeanUtil.putString(item, "phone", lead.getInitial());
                JsonBeanUtil.putString(item, "tx", photo);
                leads.put(item);
            }
        }
        // No added leads gives the text "[]".
        params.putString("add_lead", leads.toString());
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Game_team_member_control"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // arg2 is 1 exactly when arg1 is 0, for handlers that test arg2.
            msg.arg2 = msg.arg1 == 0 ? 1 : 0;
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}
