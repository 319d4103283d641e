/*
 * Maps the connection layer's Logger calls onto the app's logging: errors and warnings go to
 * AppLog, info goes to AppLog.reset, and debug goes to AppState.logEvent.
 */
package app.message;

import app.connection.Logger;
import app.log.AppLog;

import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * 桥接实现，将日志调用转发给应用的 AppLog / AppState。
 */
public class LogBridge implements Logger {
    @Override
    public void logError(String tag, Throwable tr) {
        AppLog.printError(tag, tr);
    }

    @Override
    public void logInfo(String info) {
        AppLog.reset(info);
    }

    @Override
    public void logDebug(String tag, String msg) {
        AppState.logEvent(tag, msg);
    }

    @Override
    public void logWarning(String tag, String msg) {
        AppLog.logError(tag, msg);
    }
}
