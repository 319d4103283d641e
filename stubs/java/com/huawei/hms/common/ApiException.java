/*
 * Stand-in for Huawei HMS push, which no registry that this build uses serves: an unconfigured
 * service; no token is given and topics are only kept here.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
