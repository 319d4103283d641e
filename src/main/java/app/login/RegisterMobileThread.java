/*
 * Registers an account by mobile number on a background thread and reports to a Handler under the
 * caller's what code. run copies the RegPhoneBean fields into a credentialed request to the phone
 * endpoint, adding third-party binding fields when the bean carries third_json. A success that
 * returns "datas" goes to LoginTask.handleLoginResult together with the handler and what code. Any
 * other outcome sends a message whose arg1 is the server error code and whose obj is its msg text.
 */
package app.login;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.api.ServantTypeApi;
import app.push.PushInitializer;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.login.bean.RegPhoneBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DeviceInfo;

import org.json.JSONObject;

/**
 * Register with mobile number (phone flow).
 */
public class RegisterMobileThread extends Thread {

    private Handler handler;
    RegPhoneBean regBean;
    int what;
    int retries = 0;

    public RegisterMobileThread(RegPhoneBean regBean, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.regBean = regBean;
    }

    @Override
    public void run() {
        String serverTime = String.valueOf(ApiRequester.getServerTime());
        // arg1 starts at 1, so a null response is reported as a failure with no msg.
        Message message = handler.obtainMessage(what, 1, 1);

        SecureRequestParams requestParams = new SecureRequestParams();
        String phoEn = Build.MODEL;
        // client_device_uuid is filled from the installation id returned by
        // DeviceInfo.getInstallationId.
        String iemi = DeviceInfo.getInstallationId(DateTimeUtils.getCurrentContext());
        requestParams.putString("action", "register_by_mobile");
        requestParams.putInt("addAccount", regBean.addAccount);
        requestParams.putInt("GF_ACCOUNT", regBean.account);
        requestParams.putString("mob", regBean.mob);
        requestParams.putString("mob_code", regBean.mob_code);
        requestParams.putString("mobile_sms_code", regBean.mobile_sms_code);
        requestParams.putString("check_id", regBean.check_id);
        requestParams.putInt("agree", 1);
        requestParams.putInt("client_type", 5);
        requestParams.putString("client_device_code", phoEn);
        requestParams.putString("client_device_uuid", iemi);
        requestParams.putString("time", serverTime);
        requestParams.putString("name", regBean.gfname);
        requestParams.putString("password", regBean.gfpw);
        final String user_ip = ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext());
        requestParams.putString("user_ip", user_ip);

        // third_json must not be null here; an empty string skips both the third-party fields and
        // the push fields below.
        if (regBean.third_json.length() > 0) {
            JSONObject jsonObj = JsonBeanUtil.parseJsonObject(regBean.third_json);
            int type = JsonBeanUtil.getInt(jsonObj, "third_type");
            String unionid = JsonBeanUtil.getString(jsonObj, "unionid");
            String openid = JsonBeanUtil.getString(jsonObj, "openid");
            String access_token = JsonBeanUtil.getString(jsonObj, "access_token");
            requestParams.putInt("third_type", type);
            requestParams.putString("openid", FormatUtils.nullToEmpty(openid));
            requestParams.putString("third_user_id", FormatUtils.nullToEmpty(unionid));
            requestParams.putString("access_token", FormatUtils.nullToEmpty(access_token));
            // Only third_type 1439 adds auth_code from the third-party JSON.
            if (type == 1439) {
                requestParams.putString("auth_code", JsonBeanUtil.getString(jsonObj, "auth_code"));
            }

            requestParams.putInt("push_type", QmddApplication.push);
            // push_id is sent only when addAccount is 0, while push_type is sent for every
            // third-party registration.
            if (regBean.addAccount == 0)
                requestParams.putString("push_id", FormatUtils.nullToEmpty(PushInitializer.getRegId2()));
        }

        JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getPhoneInfoUrl(), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObj != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
            message.obj = JsonBeanUtil.getString(jsonObj, "msg");
            if (message.arg1 == 0) {
                // The returned account is written back into the caller's bean even when no datas
                // follow.
                regBean.account = JsonBeanUtil.getInt(jsonObj, "account");
                if (!jsonObj.isNull("datas")) {
                    // Registration succeeded; continue with login using the returned data
                    String pwd = regBean.gfpw;
                    // The same server time goes into both time arguments and the registration
                    // password into both password arguments; this thread then returns without
                    // sending the prepared message.
                    LoginTask.handleLoginResult(jsonObj, serverTime, serverTime, pwd, pwd, null, handler, what);
                    return;
                }
            }
        }
        handler.sendMessage(message);
    }
}
