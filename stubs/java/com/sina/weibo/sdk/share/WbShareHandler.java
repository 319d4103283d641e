// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler), which no registry
// serves. With no Weibo account signed in nothing is posted: the last message is kept, and the
// result handed back through doResultIntent is a cancel.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private WeiboMultiMessage lastMessage;

    public WbShareHandler(Activity activity) {
    }

    public void registerApp() {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        lastMessage = message;
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        lastMessage = null;
        callback.onWbShareCancel();
    }
}
