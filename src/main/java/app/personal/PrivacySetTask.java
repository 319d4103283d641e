/*
 * Toggles one privacy setting on the server. The new value is copied into the bean only when the
 * server accepts it. The message's arg2 is the row position passed in, so the handler can refresh
 * just that row.
 */
package app.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.SetPrivacyBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class PrivacySetTask extends Thread {

    private Handler handler;
    SetPrivacyBean bean;
    int position;
    int what;

    public PrivacySetTask(SetPrivacyBean bean, int position, Handler handler, int param) {
        this.handler = handler;
        this.what = param;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        Message msg = handler.obtainMessage(what, 1, position, context.getString(R.string.link_outtime));

        // close flips between 0 and 1. A bean with close 0 sends 1, and any other value sends 0.
        int new_select = bean.close == 0 ? 1 : 0;

        SecureRequestParams params = new SecureRequestParams();
        params.putInt("privacy_type", bean.privacy_type);
        params.putInt("close", new_select);
        JSONObject jsonObject;
        String url = ApiUrls.getUserUrl("Privacy_set");
        jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (jsonObject != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.arg1 = error;
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");

            if (error == 0) {
                // Written only after success, so a failed request leaves the bean showing its old
                // state.
                bean.close = new_select;
            }
        }
        handler.sendMessage(msg);
    }
}
