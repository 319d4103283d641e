/*
 * Fetches the detail table for one team on its own thread and fills the caller's
 * GameResultsDetailInfo in place. It sums the column weights into total_weight, then posts the
 * outcome message once, so the lists are ready to read when the handler runs.
 */
package cn.pelranor.zsyl.qmdd.game.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.game.bean.GameResultsDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one team's results in one game (game_data_id, team_id): the column titles with their
 * weights and one row per round, each with its cells. The reply is message what, arg1 0 on
 * success.
 */
public class GameResultsDetailTask extends Thread {
    Activity activity;
    GameResultsDetailInfo info;
    Handler handler;
    int what;

    public GameResultsDetailTask(Activity activity, GameResultsDetailInfo info, Handler handler, int what) {
        this.activity = activity;
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 starts at 1, so getting no answer is reported as a failure with obj null.
        Message msg = handler.obtainMessage(what, 1, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("game_data_id", info.game_data_id);
        params.putString("team_id", info.team_id);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_results_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                // Both lists are cleared only on success, so a reload replaces the old rows and a
                // failed one keeps them.
                info.title_datas.clear();
                info.datas.clear();
                int totalWeight = 0;
                JSONArray titles = JsonBeanUtil.getJsonArray(json, "title");
                for (int i = 0, n = titles.length(); i < n; i++) {
                    GameResultsDetailInfo.GameShowItemWeightBean title = new GameResultsDetailInfo.GameShowItemWeightBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(titles, i), title);
                    // Each column's weight is added to the total; for example, weights 2, 1 and 1
                    // give a total of 4.
                    totalWeight += title.weight;
                    info.title_datas.add(title);
                }
                // The total is replaced only when positive. With no titles, or all weights 0,
                // total_weight keeps its earlier value.
                if (totalWeight > 0) info.total_weight = totalWeight;
                JSONArray rows = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0, n = rows.length(); i < n; i++) {
                    JSONObject row = JsonBeanUtil.getJsonObjectAt(rows, i);
                    GameResultsDetailInfo.GameResultsDetailBean bean = new GameResultsDetailInfo.GameResultsDetailBean();
                    JsonBeanUtil.populateFromJsonObject(row, bean);
                    // Each row's cells come from its show array, read into the same weight bean
                    // type as the titles.
                    JSONArray cells = JsonBeanUtil.getJsonArray(row, "show");
                    for (int j = 0, m = cells.length(); j < m; j++) {
                        GameResultsDetailInfo.GameShowItemWeightBean cell = new GameResultsDetailInfo.GameShowItemWeightBean();
                        JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(cells, j), cell);
                        bean.show.add(cell);
                    }
                    info.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
