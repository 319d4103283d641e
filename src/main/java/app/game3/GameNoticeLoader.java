/*
 * Fetches a game notice's detail on a background thread. The caller's HashMap both supplies the
 * notice id and receives the results. On success, the map gets the game id, title, picture, update
 * time, collect flag and URL, plus fixed type_id and share_menu values, and the caller's Handler
 * receives one message.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class GameNoticeLoader extends Thread{
    private Handler handler;
    int what;
    HashMap params;
    public GameNoticeLoader(HashMap _params,Handler _handler, int what) {
        handler=_handler;
        this.what=what;
        params = _params;
    }

    @Override
    public void run() {
        String error = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        // This overload sets no arg1, which stays 0 until a reply overwrites it with the server
        // error code.
        Message msg = handler.obtainMessage(what, error);
        SecureRequestParams p = new SecureRequestParams();
        p.putString("action", "get_game_notice_detail");
        // The id must already be in the map as a String for the cast to succeed.
        p.putString("id", (String) params.get("id"));
        // gfid is taken from AppState.userId.
        p.putInt("gfid", AppState.userId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if(msg.arg1 == 0){
                params.put("game_id",JsonBeanUtil.getString(json, "game_id"));
                params.put("title",JsonBeanUtil.getString(json, "intro_title"));
                params.put("pic",JsonBeanUtil.getString(json, "game_small_pic"));
                params.put("type_id","28");
                params.put("share_menu","1,3,2");
                params.put("time", JsonBeanUtil.getString(json, "udate"));
                // collect falls back to "0" when is_collect is missing.
                params.put("collect", JsonBeanUtil.getStringOrDefault(json, "is_collect", "0"));
                params.put("show_url", JsonBeanUtil.getString(json, "url"));
                params.put("time", JsonBeanUtil.getString(json, "udate"));
            }
        }
        handler.sendMessage(msg);
    }
}
