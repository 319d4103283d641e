/*
 * Stand-in for the vivo push SDK, which no registry serves: an unconfigured service; the device
 * counts as unsupported, so no registration id or message ever arrives.
 */
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.ArrayList;
import java.util.List;

public class PushClient {
    private static PushClient instance;
    private final ArrayList<String> topics = new ArrayList<>();

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
    }

    public boolean isSupport() {
        return false;
    }

    /** State 101: push is not supported here. */
    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(101);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (listener != null) listener.onFail(101);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        if (!topics.contains(topic)) topics.add(topic);
        if (listener != null) listener.onStateChanged(101);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        topics.remove(topic);
        if (listener != null) listener.onStateChanged(101);
    }

    public List<String> getTopics() {
        return new ArrayList<>(topics);
    }
}
