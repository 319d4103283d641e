/*
 * Sends one referee application on its own thread and posts the outcome to the handler once. The
 * message starts as a failure, arg1 becomes the server's error code, and on success obj is
 * replaced by a ServerDetailInfo built from the reply's datas.
 */
package cn.pelranor.zsyl.qmdd.game.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.game.bean.ServerDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * Applies to referee a game for the chosen projects (comma-separated ids) with a contact phone.
 * On success the message carries the resulting application (state, state name, number).
 */
public class EnterRequestThread extends Thread {
    String gameId, projectIds, phone;
    Handler handler;
    int what;

    public EnterRequestThread(String gameId, String projectIds, String phone, Handler handler, int what) {
        this.gameId = gameId;
        this.projectIds = projectIds;
        this.phone = phone;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 starts at 1, so getting no answer at all is reported as a failure with obj null.
        Message msg = handler.obtainMessage(what, 1, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("game_id", gameId);
        params.putString("project_ids", projectIds);
        params.putString("phone", phone);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Apply_game_referee"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // On success obj is a ServerDetailInfo; otherwise it is the msg text or null. The
            // handler must check arg1 before casting obj.
            if (msg.arg1 == 0) {
                JSONObject datas = JsonBeanUtil.getJsonObject(json, "datas");
                ServerDetailInfo info = new ServerDetailInfo();
                info.setState(JsonBeanUtil.getInt(datas, "state"));
                info.setState_name(JsonBeanUtil.getString(datas, "state_name"));
                info.setCar_num(JsonBeanUtil.getString(datas, "car_num"));
                msg.obj = info;
            }
        }
        handler.sendMessage(msg);
    }
}
