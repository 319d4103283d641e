/*
 * Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: an unconfigured service that
 * never registers, so no token or message ever arrives; it keeps the calls made of it.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "command=" + command + " args=" + commandArguments + " result=" + resultCode + " reason=" + reason;
    }
}
