/*
 * Stand-in for the Honor push SDK, which no registry serves: an unconfigured service; the device
 * counts as unsupported and no token is given.
 */
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    private static final HonorPushClient instance = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return instance;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInit) {
    }

    /** Answers onFailure: no token without the Honor service. */
    public void getPushToken(HonorPushCallback<String> callback) {
        if (callback != null) callback.onFailure(-1, "honor push not supported");
    }
}
