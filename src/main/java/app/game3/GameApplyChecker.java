/*
 * Asks the game server whether the user may join a given game_data_id, on a background thread. The
 * response's fields are copied into the shared GameApplyCheckBean. On success, the apply_data
 * array and the real_info object are also kept as raw JSON strings. The caller's Handler receives
 * one message whose arg1 is the server error code (1 if there is no reply) and whose obj is the
 * server text or a timeout string.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameApplyCheckBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameApplyChecker extends Thread{
    private Handler handler;
    int what;
    GameApplyCheckBean applyCheck;
    public GameApplyChecker(GameApplyCheckBean _applyCheck, Handler _handler, int what) {
        handler=_handler;
        this.what=what;
        applyCheck=_applyCheck;
    }

    @Override
    public void run() {
        String error = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        Message msg = handler.obtainMessage(what, 1, 1, error);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("game_data_id", applyCheck.game_data_id);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Check_join_game_data"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // This runs before the error check, so the bean can hold server fields even when error
            // is nonzero.
            JsonBeanUtil.populateFromJsonObject(json,applyCheck);
            if(msg.arg1 == 0){
                JSONArray json1 = JsonBeanUtil.getJsonArray(json, "apply_data");
                applyCheck.apply_data_json = json1.toString();
                JSONObject json2 = JsonBeanUtil.getJsonObject(json,"real_info");
                applyCheck.real_info_json = json2.toString();
            }
        }
        handler.sendMessage(msg);
    }
}
