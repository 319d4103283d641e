/*
 * Keeps process-wide connection and login settings in static fields, plus two clocks built on
 * monotonic elapsed time. Each setter stores a base value together with the current
 * SystemClock.elapsedRealtime, and each getter adds the time elapsed since then. For example, a
 * base of 1000 set at elapsed 50 reads 1030 at elapsed 80. The result keeps advancing even if the
 * wall clock is changed.
 */
package app.connection;

import android.os.SystemClock;

// 时间基准与全局状态。
public abstract class TimeBase {
    public static boolean isDebug;
    /**
     * Read by CallbackQueue as its default client type and by LoginThread as the id checked
     * against the logged-in user.
     */
    protected static int clientType;
    public static boolean isOffline;

    protected static String appKey;
    protected static String deviceId;
    protected static int loginType;
    protected static String loginName;
    protected static String userToken;
    protected static int platformId;
    protected static String serverHost;
    protected static int retryCount;
    private static long serverTimeBase;
    private static long serverTimeStamp;
    private static long localTimeBase;
    private static long localTimeStamp;

    protected abstract static class Defaults {
        protected static int retryLimit;
    }

    protected static long getServerTime() {
        return serverTimeBase + (SystemClock.elapsedRealtime() - serverTimeStamp);
    }

    protected static long getLocalTime() {
        return localTimeBase + (SystemClock.elapsedRealtime() - localTimeStamp);
    }

    protected static void setServerTimeBase(long newvalue) {
        serverTimeBase = newvalue;
        serverTimeStamp = SystemClock.elapsedRealtime();
    }

    protected static void setLocalTimeBase(long newvalue) {
        localTimeBase = newvalue;
        localTimeStamp = SystemClock.elapsedRealtime();
    }
}
