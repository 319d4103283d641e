/*
 * Stand-in for Huawei HMS push, which no registry that this build uses serves: an unconfigured
 * service; no token is given and topics are only kept here.
 */
package com.huawei.hms.push;

import android.content.Context;

import java.util.ArrayList;

public class HmsMessaging {
    private static HmsMessaging instance;
    public boolean autoInitEnabled;
    public final ArrayList<String> topics = new ArrayList<>();

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) instance = new HmsMessaging();
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public void subscribe(String topic) {
        if (!topics.contains(topic)) topics.add(topic);
    }

    public void unsubscribe(String topic) {
        topics.remove(topic);
    }
}
