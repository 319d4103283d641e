// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler), which no registry
// serves. With no Weibo account signed in nothing is posted: the last message is kept, and the
// result handed back through doResultIntent is a cancel. Tests read the kept message (lastMessage).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static WeiboMultiMessage lastMessage;

    /** For tests: the message handed to Weibo and not yet answered, or null. */
    public static WeiboMultiMessage lastMessage() {
        return lastMessage;
    }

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
