/*
 * Stand-in for the OPPO/HeyTap push SDK (MSP), which no registry serves: an unconfigured service;
 * push counts as unsupported, so registration fails and no message arrives.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private static ICallBackResultService callback;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    /** Answers through onRegister with code -1 and no registration id. */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService resultService) {
        callback = resultService;
        if (resultService != null) resultService.onRegister(-1, null, null, null);
    }

    /** Asks again for the registration id; none comes. */
    public static void getRegister() {
        if (callback != null) callback.onRegister(-1, null, null, null);
    }
}
