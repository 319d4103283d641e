/*
 * Requests an SMS verification code for a mobile number on a background thread and reports the
 * outcome to a Handler as a message carrying the caller's what code.
 */
package app.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

/**
 * Send SMS verification code task.
 */
public class SendSmsThread extends Thread {

    private Handler handler;
    String mobile;
    String mobileCode;
    int smsType;
    int what;

    public SendSmsThread(String mobile, String mobileCode, int smsType, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.mobile = mobile;
        this.mobileCode = mobileCode;
        this.smsType = smsType;
    }

    @Override
    public void run() {
        String serverTime = String.valueOf(ApiRequester.getServerTime());
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("mob", mobile);
        requestParams.putString("mob_code", mobileCode);
        requestParams.putInt("type", smsType);
        requestParams.putInt("client_type", 5);
        requestParams.putString("time", serverTime);

        JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getPhoneUrl("send_sms"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // The default arg1 of 1 remains when the request returns null.
        Message message = handler.obtainMessage(what, 1, 1);
        if (jsonObj != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
            message.obj = JsonBeanUtil.getString(jsonObj, "msg");
            // arg1 ends as 0 on success, with the server's "id" in the message data, or as 3 for
            // any nonzero server error. For example, error 5 arrives as 3 while the server msg
            // stays in obj.
            if (message.arg1 == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", JsonBeanUtil.getString(jsonObj, "id"));
                message.setData(bundle);
                message.arg1 = 0;
            } else {
                message.arg1 = 3;
            }
        }
        handler.sendMessage(message);
    }
}
