// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent), which no registry serves. A
// sign-in service is not rebuilt: this answers as QQ does on a phone where no QQ account is
// signed in. QQ counts as installed only when the package manager holds the QQ app; login and
// shares end in onCancel. Only a test's own call to signInForTest gives it an account.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** The account a test signed in; null means no QQ account on this phone. */
    static JSONObject testAccount;

    private final QQToken token;

    private Tencent() {
        token = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public static void setIsPermissionGranted(boolean granted) {
    }

    /** For tests only: a QQ account with this open id, token and nickname is signed in. */
    public static void signInForTest(String openId, String accessToken, String nickname) {
        testAccount = new JSONObject();
        try {
            testAccount.put("openid", openId);
            testAccount.put("access_token", accessToken);
            testAccount.put("expires_in", "7776000");
            testAccount.put("nickname", nickname);
            testAccount.put("figureurl_qq", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (testAccount == null) {
            listener.onCancel();
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("openid", testAccount.getString("openid"));
            response.put("access_token", testAccount.getString("access_token"));
            response.put("expires_in", testAccount.getString("expires_in"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setAccessToken(response.optString("access_token"), response.optString("expires_in"));
        setOpenId(response.optString("openid"));
        listener.onComplete(response);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    /** The signed-in account's nickname and icon, or null when the token is not that account's. */
    public static JSONObject userInfoFor(QQToken token) {
        if (testAccount == null || !token.isSessionValid()
                || !testAccount.optString("openid").equals(token.getOpenId())
                || !testAccount.optString("access_token").equals(token.getAccessToken())) {
            return null;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("nickname", testAccount.getString("nickname"));
            info.put("figureurl_qq", testAccount.getString("figureurl_qq"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    /** Results come back only from the QQ app's own activities, which this phone does not have. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
