/*
 * Loads one page of live streams for a game on a background thread, appends them to
 * GameLiveInfo.data and sets its total. It then posts one message to the Handler with arg1 as the
 * error code (1 by default) and arg2 as the page.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.game.bean.GameLiveInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameLiveLoader extends Thread {
    private Handler handler;
    String gameId;
    int                what;
    GameLiveInfo gameLiveInfo;

    public GameLiveLoader(String gameId, GameLiveInfo gameLiveInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.gameLiveInfo = gameLiveInfo;
        this.gameId = gameId;
    }

    @Override
    public void run() {
        // No obj is set here, so a null response leaves obj null with arg1 1, unlike the loaders
        // that preset a timeout text.
        Message msg = handler.obtainMessage(what, 1, gameLiveInfo.page);

        SecureRequestParams p = new SecureRequestParams();
        p.putString("game_id", gameId);
        p.putInt("page", gameLiveInfo.page);
        p.putInt("per_page", gameLiveInfo.per_page);

        JSONObject obj = ApiRequester.requestJson(ApiUrls.getGameUrl("game_live"), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (obj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
            msg.obj = JsonBeanUtil.getString(obj, "msg");
            if (msg.arg1 == 0) {
                gameLiveInfo.total = JsonBeanUtil.getInt(obj, "total_count");

                JSONArray array = JsonBeanUtil.getJsonArray(obj, "datas");
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject data = JsonBeanUtil.getJsonObjectAt(array, i);

                    LiveBean liveBean = new LiveBean();
                    JsonBeanUtil.populateFromJsonObject(data, liveBean);
                    // Items are appended and nothing here clears data, so pages pile up across
                    // runs that share one GameLiveInfo.
                    gameLiveInfo.data.add(liveBean);
                }
            }
        }

        handler.sendMessage(msg);
    }
}
