/*
 * Keeps the shared PushInitializer.regId filled with the Honor push token. getToken asks the Honor
 * client for a token only when regId is empty and the caller is not on the thread named "main".
 * onNewToken stores any non-empty token the SDK delivers later.
 */
package cn.pelranor.zsyl.qmdd.push;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.hihonor.push.sdk.HonorPushDataMsg;

import app.push.PushInitializer;
import app.text.FormatUtils;

public class HonorPushService extends HonorMessageService {

    public static String getToken() {
        // nullToEmpty makes a null regId count as empty, so a token already held is returned
        // without any request.
        if (FormatUtils.nullToEmpty(PushInitializer.regId).length() == 0) {
            //增加子线程判断
            if (Thread.currentThread().getName().equals("main")) {
                //为主线程的话不请求token
            } else {
                HonorPushClient.getInstance().getPushToken(new HonorPushCallback() {
                    public void setToken(String token) {
                        PushInitializer.regId = token;
                    }

                    @Override
                    public void onSuccess(Object o) {
                        //返回token为o
                        setToken((String) o);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        //错误码为errorCode，异常信息为errorString

                    }
                });
            }
        }
        // Returns regId as it stands now; if the callback has not fired yet, this is still the
        // empty or null value.
        return PushInitializer.regId;
    }

    /**
     * 重写onNewToken()方法获取push返回的token.
     *
     * @param token token
     */
    @Override
    public void onNewToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            PushInitializer.regId = token;
        }
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg honorPushDataMsg) {

    }
}
