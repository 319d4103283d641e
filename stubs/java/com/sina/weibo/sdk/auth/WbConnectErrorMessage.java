// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.WbConnectErrorMessage), which no registry
// serves: the error a failed Weibo sign-in hands to WbAuthListener.onFailure.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {

    private final String errorCode;
    private final String errorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}
