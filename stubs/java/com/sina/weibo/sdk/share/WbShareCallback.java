// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareCallback), which no registry
// serves: how a Weibo share reports its outcome.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
