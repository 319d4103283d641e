/*
 * Uploads a crash report on a background thread: run formats the throwable into text and posts it
 * as content to the Android_crash_report endpoint with the login credentials.
 */
package app.task2;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.log.AppLog;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

/** 异步上报崩溃日志 */
public class CrashReporter extends Thread {
    Throwable throwable;
    String content = null;

    public CrashReporter(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public void run() {
        SecureRequestParams req = new SecureRequestParams();
        if(throwable != null) {
            // With a null throwable, content stays null and is sent as is.
            content = AppLog.formatCrash(throwable, null);
        }
        req.putString("content", content);
        String url = ApiUrls.getCommonUrl("Android_crash_report");
        ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    }
}
