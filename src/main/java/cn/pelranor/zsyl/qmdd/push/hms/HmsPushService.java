/*
 * Keeps the push token in PushInitializer.regId, which both getToken's request and the onNewToken
 * callback fill, and wraps the HMS topic subscribe and unsubscribe calls.
 */
package cn.pelranor.zsyl.qmdd.push.hms;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.HmsMessaging;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;

import app.push.PushInitializer;
import app.text.FormatUtils;

/**
 * Huawei push (push 1): token and topics. Like HonorPushService, a token is only asked for off
 * the main thread and while none is cached.
 */
public class HmsPushService extends HmsMessageService {

    public static String getToken() {
        // Skips fetching on the main thread and once a token is cached; in those cases the cached
        // value, possibly null, is returned as it is.
        if (FormatUtils.nullToEmpty(PushInitializer.regId).length() == 0 && !Thread.currentThread().getName().equals("main")) {
            try {
                String token = HmsInstanceId.getInstance(QmddApplication.context).getToken("HMS_APP_ID_PLACEHOLDER", "HCM");
                // An empty token leaves regId unchanged.
                if (!TextUtils.isEmpty(token)) {
                    PushInitializer.regId = token;
                }
            } catch (ApiException e) {
                // A failed request is only logged, and the current regId is returned.
                e.printStackTrace();
            }
        }
        return PushInitializer.regId;
    }

    public static void subscribeTopic(Context context, String topic) {
        // Returns without waiting for the subscription to finish.
        HmsMessaging.getInstance(context).subscribe(topic);
    }

    public static void unsubscribeTopic(Context context, String topic) {
        HmsMessaging.getInstance(context).unsubscribe(topic);
    }

    @Override
    public void onNewToken(String token) {
        // Skips empty tokens, so a cached token is never replaced by nothing.
        if (!TextUtils.isEmpty(token)) {
            PushInitializer.regId = token;
        }
    }
}
