/*
 * Fetches one training-application order on a background thread and writes the result into the
 * caller's MyTrainApplyDetailInfo. run() presets a failure reply, posts order_num with the login
 * credentials, and copies the returned datas into the bean. It then rebuilds the action flags of
 * the bean's state_bean from the comma-separated control field. run() ends by sending one Message
 * to the handler, so the caller should read the bean only after handling that message.
 */
package app.train.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;
import cn.pelranor.zsyl.qmdd.train.bean.MyTrainApplyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONObject;

public class MyTrainApplyDetailTask extends Thread {
    private Handler handler;
    MyTrainApplyDetailInfo detailInfo;
    int messageWhat;

    public MyTrainApplyDetailTask(MyTrainApplyDetailInfo detailInfo, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.detailInfo = detailInfo;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        // arg1 starts at 1 and obj at the timeout text, so a null response still reaches the
        // handler as a failure with a readable message; arg2 is fixed at 1 here.
        Message msag = this.handler.obtainMessage(this.messageWhat, 1, 1, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", this.detailInfo.order_num);
        JSONObject root = ApiRequester.requestJson(ApiUrls.getTrainUrl("User_train_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (root != null) {
            msag.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
            msag.obj = JsonBeanUtil.getString(root, "msg");
            if (msag.arg1 == 0) {
                JSONObject datas = JsonBeanUtil.getJsonObject(root, "datas");
                JsonBeanUtil.populateFromJsonObject(datas, this.detailInfo);
                // Clearing all eight flags first means only the codes in the current control list
                // can turn an action on; flags left from an earlier fill of the same bean would
                // otherwise survive.
                ServerStateBean serverState = this.detailInfo.state_bean;
                serverState.cancel = 0;
                serverState.commit = 0;
                serverState.del = 0;
                serverState.pay = 0;
                serverState.back = 0;
                serverState.back_detail = 0;
                serverState.sign = 0;
                serverState.order = 0;
                // Server sends the allowed actions as a comma-separated list of codes
                ArrayList<String> control = TextHelper.splitToList(this.detailInfo.control, ",", true);
                int size = control.size();
                for (int i = 0; i < size; i++) {
                    int control_int = FormatUtils.parseInt(control.get(i));
                    // Only codes 1, 2 and 3 map to flags (cancel, del, pay), and any other code is
                    // ignored, so commit, back, back_detail, sign and order stay 0. For control
                    // "1,3", cancel and pay become 1 and del stays 0.
                    switch (control_int) {
                        case 1:
                            this.detailInfo.state_bean.cancel = 1;
                            break;
                        case 2:
                            this.detailInfo.state_bean.del = 1;
                            break;
                        case 3:
                            this.detailInfo.state_bean.pay = 1;
                            break;
                    }
                }
            }
        }
        this.handler.sendMessage(msag);
    }
}
