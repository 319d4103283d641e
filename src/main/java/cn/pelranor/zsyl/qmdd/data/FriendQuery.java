package cn.pelranor.zsyl.qmdd.data;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.game.bean.GameRefereeEnterInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking queries run on the caller's worker thread; each reports to the handler when done.
 */
public class FriendQuery {

    /**
     * Fills info with a game's referee sign-up data (game, time, the user's phone, the rules and
     * the projects to choose from) and sends what with arg1 0 on success, else the server text.
     */
    public static void loadRefereeEnterInfo(GameRefereeEnterInfo info, String gameId, Handler handler, int what) {
        Message msg = handler.obtainMessage(what, 1, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("game_id", gameId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_referee_enter_info"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                info.game_id = gameId;
                JsonBeanUtil.populateFromJsonObject(json, info);
                info.datas.clear();
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0, n = array.length(); i < n; i++) {
                    GameRefereeEnterInfo.GameRefereeEnterBean bean = new GameRefereeEnterInfo.GameRefereeEnterBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), bean);
                    info.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
