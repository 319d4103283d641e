/*
 * Fetches the servant application detail on a background thread and posts exactly one Message to
 * the handler. The caller's bean is filled in place here before the message is sent, so it should
 * be read only in the handler. The id goes out under the key "id", not "apply_id".
 */
package cn.pelranor.zsyl.qmdd.dalrizo.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantApplyStateBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * Loads the state of the servant application applyState.apply_id into applyState, field by
 * field. Replies on what: arg1 is the server error (1 without an answer), arg2 is 1 once the
 * state was filled.
 */
public class ApplyStateLoader extends Thread {
    ServantApplyStateBean applyState;
    Handler handler;
    int what;

    public ApplyStateLoader(ServantApplyStateBean applyState, Handler handler, int what) {
        this.applyState = applyState;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        String applyId = applyState.apply_id;
        // arg2 starts at 0. Error 0 with no datas object therefore arrives as arg1 0 and arg2 0:
        // accepted, but nothing filled.
        Message msg = handler.obtainMessage(what, 1, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("id", applyId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Get_servant_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // obj gets the server msg whenever an answer came back, errors included. With no
            // answer it stays null.
            msg.obj = JsonBeanUtil.getString(json, "msg");
            JSONObject datas = JsonBeanUtil.getJsonObject(json, "datas");
            if (msg.arg1 == 0 && datas != null) {
                JsonBeanUtil.populateFromJsonObject(datas, applyState);
                // Puts the requested id back in case the fill replaced it.
                applyState.apply_id = applyId;
                msg.arg2 = 1;
            }
        }
        handler.sendMessage(msg);
    }
}
