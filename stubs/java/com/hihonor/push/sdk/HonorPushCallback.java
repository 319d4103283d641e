/*
 * Stand-in for the Honor push SDK, which no registry serves: an unconfigured service; the device
 * counts as unsupported and no token is given.
 */
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
