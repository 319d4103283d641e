// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.WbAuthListener), which no registry serves:
// how SsoHandler.authorize reports its outcome.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage message);
}
