// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves in this API. A
// sign-in service is not rebuilt: Weibo counts as installed only when the package manager holds
// the Weibo app, and no Weibo account is signed in unless a test's own call to
// SsoHandler.signInForTest gives one.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
