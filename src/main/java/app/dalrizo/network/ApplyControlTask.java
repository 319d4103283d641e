/*
 * Runs on its own thread: posts apply_id and control to the club apply_control endpoint with the
 * login credentials, then reports back through the handler.
 */
package app.dalrizo.network;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 乐团申请操作请求任务
 */
public class ApplyControlTask extends Thread {

    private String applyId;
    int control;
    Handler handler;
    int what;

    public ApplyControlTask(String applyId, int control, Handler handler, int what) {
        this.applyId = applyId;
        this.control = control;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("apply_id", applyId);
        params.putInt("control", control);

        // arg1 starts at 1, so a null response still reports failure. arg2 echoes control, so the
        // receiver knows which action this result answers.
        Message msg = handler.obtainMessage(what, 1, control);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ClubUrl("apply_control"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}
