/*
 * Fetches the detail of one team or player entry on a background thread. The "datas" object is
 * copied into GameProjectPlayerInfo, the "player" strings are joined into show_members, and one
 * message goes to the Handler. arg1 carries the error code and starts at 1, with the second
 * timeout string as obj, so a null response reports failure.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectPlayerInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectPlayerDetailLoader extends Thread {
    private Handler handler;
    int what;
    GameProjectPlayerInfo playerInfo;

    public ProjectPlayerDetailLoader(GameProjectPlayerInfo playerInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.playerInfo = playerInfo;
    }

    @Override
    public void run() {
        String errMsg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        Message msg = handler.obtainMessage(what, 1, 1, errMsg);

        SecureRequestParams p = new SecureRequestParams();
        // team_id and game_data_id are saved before the copy so that the request's values can be
        // put back afterwards.
        String team_id = playerInfo.team_id;
        String game_data_id = playerInfo.game_data_id;
        p.putString("team_id", team_id);
        p.putString("game_data_id", playerInfo.game_data_id);

        String url = ApiUrls.getGameUrl("get_game_project_joiner_detail");
        JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (obj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
            msg.obj = JsonBeanUtil.getString(obj, "msg");
            if (msg.arg1 == 0) {
                JSONObject datas = JsonBeanUtil.getJsonObject(obj, "datas");
                JsonBeanUtil.populateFromJsonObject(datas, playerInfo);
                // These are restored because populateFromJsonObject can write these fields from
                // the response, and the object must keep the identifiers that were requested.
                playerInfo.team_id = team_id;
                playerInfo.game_data_id = game_data_id;

                // The "player" strings are joined into show_members in response order, one a line.
                JSONArray array = JsonBeanUtil.getJsonArray(datas, "player");
                StringBuffer buffer = new StringBuffer();
                for (int i = 0, len = array.length(); i < len; i++) {
                    buffer.append(JsonBeanUtil.getStringAt(array, i));
                    // Example: three names give "a\nb\nc", with no trailing line break.
                    if (i < len - 1)
                        buffer.append("\n");
                }
                this.playerInfo.show_members = buffer.toString();
            }
        }
        handler.sendMessage(msg);
    }
}
