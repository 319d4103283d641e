/*
 * Keeps one CallbackHub shared by all callers and creates it lazily on the first addListener.
 * Before that, removeListener and log do nothing, so events logged before any listener is added
 * are dropped.
 */
package app.realtime;

import app.ui2.CallbackHub;
import app.ui2.SelectCallback;

/** 对回调的监听进行缓存
 * @see CallbackHub */
public abstract class EventLogger {
    private static CallbackHub logger;

    public static void addListener(SelectCallback listener) {
        if (listener == null) {
            return;
        }
        getLogger().addListener(listener);
    }

    public static void removeListener(SelectCallback listener) {
        if (logger != null && listener != null) {
            logger.removeListener(listener);
        }
    }

    /**
     * Delivers category and value to every listener registered on the hub through notifyListeners.
     */
    public static void log(int category, String value) {
        if (logger != null) {
            logger.notifyListeners(category, value);
        }
    }
    
    private static CallbackHub getLogger() {
        if (logger == null) {
            logger = new CallbackHub();
        }
        return logger;
    }
}
