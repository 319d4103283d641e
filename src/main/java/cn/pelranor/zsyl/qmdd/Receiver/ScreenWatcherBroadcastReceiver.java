/*
 * Forwards screen-on, screen-off and unlock broadcasts to one optional ScreenStateListener. The
 * owner sets the listener, calls register() to start receiving and calls unregister() to stop. A
 * register() after unregister() registers again. The constructor also looks up
 * PowerManager.isScreenOn by reflection into a static field that all instances share, and leaves
 * it unchanged if the method is absent.
 */
package cn.pelranor.zsyl.qmdd.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ScreenWatcherBroadcastReceiver {
    private final String TAG = "ScreenWatcherBroadcastReceiver";
    private Context context;
    IntentFilter intentFilter;
    private ScreenStateListener listener;
    private ScreenStateReceiver receiver;

    private static Method isScreenOnMethod;

    public interface ScreenStateListener {
        void onScreenOff();

        void onScreenOn();

        void onUserPresent();
    }

    private class ScreenStateReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the latest broadcast this receiver handled.
         */
        private String lastAction = null;

        private ScreenStateReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            this.lastAction = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(this.lastAction)) {
                // The listener may be unset or set later, and each callback is skipped while it is
                // null.
                if (ScreenWatcherBroadcastReceiver.this.listener != null) {
                    ScreenWatcherBroadcastReceiver.this.listener.onScreenOn();
                }
            } else if ("android.intent.action.SCREEN_OFF".equals(this.lastAction)) {
                if (ScreenWatcherBroadcastReceiver.this.listener != null) {
                    ScreenWatcherBroadcastReceiver.this.listener.onScreenOff();
                }
            } else if ("android.intent.action.USER_PRESENT".equals(this.lastAction) && ScreenWatcherBroadcastReceiver.this.listener != null) {
                ScreenWatcherBroadcastReceiver.this.listener.onUserPresent();
            }
        }
    }

    public ScreenWatcherBroadcastReceiver(Context context) {
        this.context = context;
        this.receiver = new ScreenStateReceiver();
        try {
            // Each new instance repeats the lookup and overwrites the shared static field.
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn", new Class[0]);
        } catch (NoSuchMethodException e) {
        }
    }

    public void setListener(ScreenStateListener screenStateListener) {
        this.listener = screenStateListener;
    }

    public void register() {
        // The filter doubles as an "already registered" marker. Only the first call registers, and
        // unregister() resets it.
        if (this.intentFilter == null) {
            this.intentFilter = new IntentFilter();
            this.intentFilter.addAction("android.intent.action.SCREEN_ON");
            this.intentFilter.addAction("android.intent.action.SCREEN_OFF");
            this.intentFilter.addAction("android.intent.action.USER_PRESENT");
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 the overload that takes flags is used, and 2 is
                // Context.RECEIVER_EXPORTED.
                this.context.registerReceiver(this.receiver, this.intentFilter, 2);
            } else {
                this.context.registerReceiver(this.receiver, this.intentFilter);
            }
        }
    }

    public void unregister() {
        if (this.context != null) {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // this expects an earlier register(). Clearing the filter lets register() run again.
            this.context.unregisterReceiver(this.receiver);
            this.intentFilter = null;
        }
    }
}
