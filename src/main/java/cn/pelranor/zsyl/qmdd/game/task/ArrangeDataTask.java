/*
 * Runs one blocking game request on its own thread, then fills the caller's bean in place and
 * posts the outcome to the handler. The constructor used picks the path: a GameArrangeInfo sends
 * run to loadArrange, and a GameResultsInfo takes the results path. Each path starts a failure
 * message, asks the server with the signed-in credentials, and fills the lists only when error is
 * 0. It then sends the message exactly once. The handler should read the filled lists only after
 * that message arrives, because they change on this thread.
 */
package cn.pelranor.zsyl.qmdd.game.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.game.bean.GameArrangeInfo;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultsDetailInfo;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultsInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a game's results: its matches with every team's result ("matches") and the overall
 * ranking ("total", with plain column titles); or, given a GameArrangeInfo, its arrangement: the
 * schedule and the battle table (Get_game_arrange). The reply is message what, arg1 0 on success.
 */
public class ArrangeDataTask extends Thread {
    Activity activity;
    /**
     * Only one of info and arrangeInfo is set, depending on the constructor used, and run branches
     * on arrangeInfo being non-null.
     */
    GameResultsInfo info;
    GameArrangeInfo arrangeInfo;
    Handler handler;
    int what;

    /**
     * info must not be null, because run reads info.game_id and fills info's lists.
     */
    public ArrangeDataTask(Activity activity, GameResultsInfo info, Handler handler, int what) {
        this.activity = activity;
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    public ArrangeDataTask(Activity activity, GameArrangeInfo arrangeInfo, Handler handler, int what) {
        this.activity = activity;
        this.arrangeInfo = arrangeInfo;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // With arrangeInfo set, info is null, so the results code below must not run; the return
        // here ensures that.
        if (arrangeInfo != null) {
            loadArrange();
            return;
        }
        // arg1 starts at 1, so if the server gives no answer the handler still gets a failure,
        // with obj left null.
        Message msg = handler.obtainMessage(what, 1, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("game_id", info.game_id);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_results"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            // A reply without an error field counts as failure (1), so nothing is filled.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // obj holds the server's msg text on both success and failure, for showing to the
            // user.
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                // All four lists are cleared before filling, so loading the same info again
                // replaces its rows instead of appending duplicates. This runs only on success, so
                // a failed reload leaves the earlier data in place.
                info.matches_info.array.clear();
                info.matches_info.achievement_show.clear();
                info.total_info.title_datas.clear();
                info.total_info.array.clear();
                JSONObject matches = JsonBeanUtil.getJsonObject(json, "matches");
                // Match column titles are objects, read into weight beans, unlike the plain
                // strings of the total titles below.
                JSONArray titles = JsonBeanUtil.getJsonArray(matches, "achievement_show");
                for (int i = 0, n = titles.length(); i < n; i++) {
                    GameResultsDetailInfo.GameShowItemWeightBean title = new GameResultsDetailInfo.GameShowItemWeightBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(titles, i), title);
                    info.matches_info.achievement_show.add(title);
                }
                JSONArray array = JsonBeanUtil.getJsonArray(matches, "array");
                for (int i = 0, n = array.length(); i < n; i++) {
                    JSONObject matchJson = JsonBeanUtil.getJsonObjectAt(array, i);
                    GameResultsInfo.GameResultsMatchesBean match = new GameResultsInfo.GameResultsMatchesBean();
                    JsonBeanUtil.populateFromJsonObject(matchJson, match);
                    // The nested team array of each match is read in its own loop into match.team,
                    // after the match's own fields are filled.
                    JSONArray teams = JsonBeanUtil.getJsonArray(matchJson, "team");
                    for (int j = 0, m = teams.length(); j < m; j++) {
                        GameResultsInfo.GameResultsMatchesTeamBean team = new GameResultsInfo.GameResultsMatchesTeamBean();
                        JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(teams, j), team);
                        match.team.add(team);
                    }
                    info.matches_info.array.add(match);
                }
                JSONObject total = JsonBeanUtil.getJsonObject(json, "total");
                JSONArray totalTitles = JsonBeanUtil.getJsonArray(total, "title_datas");
                for (int i = 0, n = totalTitles.length(); i < n; i++) {
                    // Total column titles are plain strings, added in server order.
                    info.total_info.title_datas.add(JsonBeanUtil.getStringAt(totalTitles, i));
                }
                JSONArray ranks = JsonBeanUtil.getJsonArray(total, "array");
                for (int i = 0, n = ranks.length(); i < n; i++) {
                    GameResultsInfo.GameResultsTotalBean rank = new GameResultsInfo.GameResultsTotalBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(ranks, i), rank);
                    info.total_info.array.add(rank);
                }
            }
        }
        // Sent on every path, success or failure.
        handler.sendMessage(msg);
    }

    /** Fills the schedule and the battle table of arrangeInfo (each: base fields, title_datas, battle rows with their teams). */
    private void loadArrange() {
        // Uses the same reply rules as run: arg1 1 until the server answers, then its error code,
        // with obj as the msg text.
        Message msg = handler.obtainMessage(what, 1, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("game_id", arrangeInfo.game_id);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_arrange"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                // The schedule and the battle table share one shape, so one reader fills both;
                // each is cleared inside readTable.
                readTable(JsonBeanUtil.getJsonObject(json, "schedule_info"), arrangeInfo.schedule_info);
                readTable(JsonBeanUtil.getJsonObject(json, "battle_info"), arrangeInfo.battle_info);
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * Clears the table first so a reload does not append, then fills the base fields, the title
     * strings and each battle with its teams, in the server's order. For example, two battles with
     * two teams each give table.battle a size of 2 and each battle.team a size of 2.
     */
    private static void readTable(JSONObject json, GameArrangeInfo.GameArrangeScheduleInfo table) {
        table.title_datas.clear();
        table.battle.clear();
        JsonBeanUtil.populateFromJsonObject(json, table);
        JSONArray titles = JsonBeanUtil.getJsonArray(json, "title_datas");
        for (int i = 0, n = titles.length(); i < n; i++) {
            table.title_datas.add(JsonBeanUtil.getStringAt(titles, i));
        }
        JSONArray battles = JsonBeanUtil.getJsonArray(json, "battle");
        for (int i = 0, n = battles.length(); i < n; i++) {
            JSONObject battleJson = JsonBeanUtil.getJsonObjectAt(battles, i);
            GameArrangeInfo.GameArrangeBattleBean battle = new GameArrangeInfo.GameArrangeBattleBean();
            JsonBeanUtil.populateFromJsonObject(battleJson, battle);
            JSONArray teams = JsonBeanUtil.getJsonArray(battleJson, "team");
            for (int j = 0, m = teams.length(); j < m; j++) {
                GameArrangeInfo.GameArrangeBattleTeamBean team = new GameArrangeInfo.GameArrangeBattleTeamBean();
                JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(teams, j), team);
                battle.team.add(team);
            }
            table.battle.add(battle);
        }
    }
}
