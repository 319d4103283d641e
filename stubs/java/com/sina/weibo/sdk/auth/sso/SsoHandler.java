// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler), which no registry serves.
// A sign-in service is not rebuilt: with no Weibo account signed in, authorize ends in cancel();
// only a test's own call to signInForTest gives it an account, whose token it then hands on.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    /** The account a test signed in; null means no Weibo account on this phone. */
    static Oauth2AccessToken testToken;

    public SsoHandler(Activity activity) {
    }

    /** For tests only: a Weibo account with this uid and token is signed in. */
    public static void signInForTest(String uid, String token) {
        testToken = new Oauth2AccessToken(uid, token, "", 7776000L);
    }

    public void authorize(WbAuthListener listener) {
        if (testToken == null) {
            listener.cancel();
        } else {
            listener.onSuccess(testToken);
        }
    }

    /** Results come back only from the Weibo app's own activities, which this phone does not have. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
