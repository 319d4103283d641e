/*
 * Asks the server, on a background thread, whether the user may join a given training entry, and
 * reports back through one Message to the handler. The whole response root, not a nested datas
 * object, is copied into the caller's TrainApplyCheckBean.
 */
package app.train.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.train.bean.TrainApplyCheckBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class TrainApplyCheckTask extends Thread {
    private Handler handler;
    TrainApplyCheckBean checkBean;
    int messageWhat;

    public TrainApplyCheckTask(TrainApplyCheckBean checkBean, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.checkBean = checkBean;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Uses link_outtime2 rather than link_outtime as the default failure text.
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        Message msag = this.handler.obtainMessage(this.messageWhat, 1, 1, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("train_data_id", this.checkBean.train_data_id);
        JSONObject root = ApiRequester.requestJson(ApiUrls.getTrainUrl("Check_join_train_data"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (root != null) {
            msag.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
            msag.obj = JsonBeanUtil.getString(root, "msg");
            // This runs whatever the error code is, so the bean is filled even when arg1 reports a
            // failure.
            JsonBeanUtil.populateFromJsonObject(root, this.checkBean);
        }
        this.handler.sendMessage(msag);
    }
}
