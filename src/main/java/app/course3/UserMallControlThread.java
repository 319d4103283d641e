/*
 * Sends one action of the given type for an enrolment identified by sign id, then reports the
 * result to a Handler. Only the error code and msg are read from the reply, and no local state is
 * changed.
 */
package app.course3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class UserMallControlThread extends Thread {
    private Handler handler;
    int what;
    String signId;
    int type;
    public UserMallControlThread(String signId,int type, Handler hand, int what) {
        this.handler = hand;
        this.what = what;
        this.signId = signId;
        this.type = type;
    }
    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        String default_error = context.getString(R.string.link_outtime2);

        // arg2 carries the action type back with the result. arg1 stays 1 (failure) unless the
        // server replies.
        Message reMsg = handler.obtainMessage(what, 1, type, default_error);

        SecureRequestParams params = new SecureRequestParams();
        params.putString("sign_id",signId);
        params.putInt("type",type);
        JSONObject info = ApiRequester.requestJson(ApiUrls.getCourseUrl("User_mall_control"),params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        if (info != null) {
            reMsg.arg1 = JsonBeanUtil.getIntOrDefault(info, "error", 1);
            reMsg.obj = JsonBeanUtil.getString(info, "msg");
        }
        // Sent on every path, including when no JSON came back.
        handler.sendMessage(reMsg);
    }
}
