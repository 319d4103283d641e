/*
 * Reports a fixed CodeCmp=0 event through AppState.logEvent.
 */
package app.text;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.util.AppState;

public abstract class CodeLogger {
    public static void logCodeCmp(Context context) {
        AppState.logEvent("", "CodeCmp=" + 0);
    }
}
