/*
 * Registers this app's WeChat app id, read from resources, with the WeChat Open SDK each time the
 * receiver gets a broadcast.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);
        // The id string is read through the context that DateTimeUtils returns, not through the
        // receiver's own context.
        Context current = DateTimeUtils.getCurrentContext();
        api.registerApp(current.getString(R.string.wx_app_id));
    }
}
