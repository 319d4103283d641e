/*
 * Stand-in for the OPPO/HeyTap push SDK (MSP), which no registry serves: an unconfigured service;
 * push counts as unsupported, so registration fails and no message arrives.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String registerId, String packageName, String miniPackageName);

    void onUnRegister(int code, String packageName, String miniPackageName);

    void onSetPushTime(int code, String pushTime);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String message, String packageName, String miniProgramPkg);
}
