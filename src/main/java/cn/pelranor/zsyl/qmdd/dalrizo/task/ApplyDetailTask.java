/*
 * Runs one request on its own thread, signed with the stored login id and key, and reports through
 * one Message to the caller's handler. The caller's bean is written on this thread, so the caller
 * should read it only after that message arrives. arg2 stays 1 and obj stays null whatever the
 * answer.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.dalrizo.bean.ResultBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * Reloads the state of the application resultBean.apply_id (Get_apply_detail) into resultBean,
 * field by field. Replies on what: arg1 is the server error (1 without an answer).
 */
public class ApplyDetailTask extends Thread {
    ResultBean resultBean;
    Handler handler;
    int what;

    public ApplyDetailTask(ResultBean resultBean, Handler handler, int what) {
        this.resultBean = resultBean;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // Kept so the bean still holds the requested id after the fill, even if the copied fields
        // replace apply_id.
        String applyId = resultBean.apply_id;
        // Starts as error 1, so a null answer still reaches the handler as a failure.
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("apply_id", applyId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ClubUrl("Get_apply_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            JSONObject datas = JsonBeanUtil.getJsonObject(json, "datas");
            // Fields are copied only on error 0 with a datas object. Otherwise the bean keeps its
            // earlier values.
            if (msg.arg1 == 0 && datas != null) {
                JsonBeanUtil.populateFromJsonObject(datas, resultBean);
                resultBean.apply_id = applyId;
            }
        }
        handler.sendMessage(msg);
    }
}
