/*
 * Asks the activity endpoint, on a background thread, whether the logged-in user may join one
 * activity entry, and reports the answer through a Handler. run prepares a failure message, sends
 * the request and, if JSON comes back, copies the reply into the shared EventApplyCheckBean. On
 * success it also stores the apply_data array and the real_info object as JSON strings. One
 * message is sent per run, with the caller's what code.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.EventApplyCheckBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckJoinTask extends Thread {
    private Handler handler;
    EventApplyCheckBean applyCheckBean;
    int msgWhat;

    public CheckJoinTask(EventApplyCheckBean applyCheckBean, Handler msghandler, int what) {
        this.handler = msghandler;
        this.msgWhat = what;
        this.applyCheckBean = applyCheckBean;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        // arg1 = 1 means failure; if no JSON comes back, the Handler gets this value with the
        // timeout text.
        Message msgResult = this.handler.obtainMessage(this.msgWhat, 1, 1, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("activity_data_id", this.applyCheckBean.activity_data_id);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getActivityUrl("Check_join_activity_data"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            // A missing error field counts as failure (1), so only an explicit 0 is success.
            msgResult.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            msgResult.obj = JsonBeanUtil.getString(data, "msg");
            // The bean is filled from the reply even when the error code is not 0.
            JsonBeanUtil.populateFromJsonObject(data, this.applyCheckBean);
            if (msgResult.arg1 == 0) {
                JSONArray items = JsonBeanUtil.getJsonArray(data, "apply_data");
                this.applyCheckBean.apply_data_json = items.toString();
                JSONObject obj = JsonBeanUtil.getJsonObject(data, "real_info");
                this.applyCheckBean.real_info_json = obj.toString();
            }
        }
        this.handler.sendMessage(msgResult);
    }
}
