package cn.pelranor.zsyl.qmdd.api;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.bean.UserLHScore;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Glory score record of one project (lh_score_list), for the older score screen; a project's
 * customer service; a vote for a game's player or team, paid with beans.
 */
public abstract class ScoreRequest {

    /**
     * One page of score rows, filled by field name; the handler first gets what 3 with the total
     * row count in arg1. Returns null when there is no answer or the server reports an error.
     */
    public static ArrayList<UserLHScore> getScoreList(String projectId, int page, int pageSize, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("project_id", projectId);
        params.putInt("page", page);
        params.putInt("per_page", pageSize);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("lh_score_list"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return null;
        }
        handler.sendMessage(handler.obtainMessage(3, JsonBeanUtil.getInt(json, "total_count"), 0));
        ArrayList<UserLHScore> list = new ArrayList<UserLHScore>();
        JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
        for (int i = 0; i < datas.length(); i++) {
            UserLHScore score = new UserLHScore();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), score);
            list.add(score);
        }
        return list;
    }

    /**
     * The customer service of a project (clubId "" or "0": not one club's), asked when a goods
     * detail has loaded: the handler gets what 10 with arg1 the service's status (0: none), arg2
     * its chat account and obj the server msg. Returns false without a good answer.
     */
    public static boolean send(String clubId, int projectId, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_customer_service");
        params.putString("club_id", clubId);
        params.putInt("project_id", projectId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getCustomerServiceInfoUrl(),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return false;
        }
        JSONObject datas = JsonBeanUtil.getJsonObject(json, "datas");
        handler.sendMessage(handler.obtainMessage(10, JsonBeanUtil.getInt(datas, "status"),
                JsonBeanUtil.getInt(datas, "custom_id"), JsonBeanUtil.getString(json, "msg")));
        return true;
    }

    /**
     * Votes with beans for a player (gfid) or a team of a game's arrangement, sending the pay
     * password as VotePostThread does. The handler gets what with arg1 the server error (1
     * without an answer) and obj the server msg.
     */
    public static void vote(String payPassword, int gfid, int projectId, int voteType, String gameId, String gameDataId,
                            String arrangeId, String teamId, int what, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("pay_psw", payPassword);
        params.putInt("gfid", gfid);
        params.putInt("project_id", projectId);
        params.putInt("vote_type", voteType);
        params.putString("game_id", gameId);
        params.putString("game_data_id", gameDataId);
        params.putString("arrange_id", arrangeId);
        params.putString("team_id", teamId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Game_vote"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        Message msg = handler.obtainMessage(what, 1, 1);
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}
