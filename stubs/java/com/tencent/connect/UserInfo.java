// Stand-in for the QQ Connect SDK (com.tencent.connect.UserInfo), which no registry serves. It
// answers the user-info call for the account a test signed in through Tencent.signInForTest, and
// with an error when the token belongs to no signed-in account.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        Object info = Tencent.userInfoFor(token);
        if (info == null) {
            listener.onError(new UiError(100030, "not signed in", null));
        } else {
            listener.onComplete(info);
        }
    }
}
