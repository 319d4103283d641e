package cn.pelranor.zsyl.qmdd.personal.service;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

/**
 * Cancels (or deletes) a service application by its number (io_service Cancel_service_apply). Replies on what: arg1 the server
 * error (1 without an answer), obj the server msg (null without an answer).
 */
public class CancelServiceTask extends Thread {
    String carNum;
    Handler handler;
    int what;
    // the io_service action this task sends (CommitServiceTask sends Commit_service_apply)
    String action = "Cancel_service_apply";

    public CancelServiceTask(String carNum, Handler handler, int what) {
        this.carNum = carNum;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("car_num", carNum);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getServiceUrl(action),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}
