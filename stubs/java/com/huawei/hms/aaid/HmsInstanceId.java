/*
 * Stand-in for Huawei HMS push, which no registry that this build uses serves: an unconfigured
 * service; no token is given and topics are only kept here.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Without HMS core there is no token: always throws. */
    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS core not available");
    }
}
