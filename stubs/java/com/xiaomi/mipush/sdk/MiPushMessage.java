/*
 * Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: an unconfigured service that
 * never registers, so no token or message ever arrives; it keeps the calls made of it.
 */
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
    private String content;
    private String topic;
    private String alias;
    private final HashMap<String, String> extra = new HashMap<>();

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "content=" + content + " topic=" + topic + " alias=" + alias + " extra=" + extra;
    }
}
