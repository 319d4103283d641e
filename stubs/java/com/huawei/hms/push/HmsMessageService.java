/*
 * Stand-in for Huawei HMS push, which no registry that this build uses serves: an unconfigured
 * service; no token is given and topics are only kept here.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
