/*
 * Process-wide crash handler installed by init, which swaps itself in as the default
 * uncaught-exception handler and keeps the previous one. Every crash is logged; when
 * QmddApplication.isDebug is set the previous handler takes over. Otherwise a CrashReporter thread
 * runs to completion, then shared static state in notifications, sync, sessions, caches and
 * AppState is cleared and AppState.exitClient is called.
 */
package app.ui2;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import chatcore.ApiConfig;
import app.contacts.UserInfoLauncher;
import app.image.ImageCache;
import app.log.AppLog;
import app.message.SessionManager;
import app.crowd.sync.OfflineSyncThread;
import app.task2.CrashReporter;
import app.text.NotificationHelper;

/**
 * 异常处理类
 * 负责记录异常信息和恢复程序等操作
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Created when the class loads; getInstance returns this same object every time.
     */
    private static CrashHandler INSTANCE = new CrashHandler();    //CrashHandler实例
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //程序的Context对象
    private Context context;
    /** 保证只有一个CrashHandler实例 */
    private CrashHandler(){}
    /** 获取CrashHandler实例,单例模式 */
    public static CrashHandler getInstance(){
        return INSTANCE;
    }
    /**
     * 捕获异常
     *
     */
    private boolean handleCrash(Throwable ex){
        //使用子线程异步处理
        CrashReporter reporter = new CrashReporter(ex);
        reporter.start();
        try {
            reporter.join();
        } catch (InterruptedException e) {
            // An interrupt during the wait only restores the flag; the reset below still runs.
            Thread.currentThread().interrupt();
        }
        // The report runs on its own thread; the reset waits for it to finish and ends by exiting
        // the client.
        resetAppState();
        return true;
    }

    private void resetAppState() {
        NotificationHelper.channelVersion = 0;
        NotificationHelper.cancelAll();

        // Interrupts the offline sync thread and clears the shared reference to it.
        if (OfflineSyncThread.thread != null && !OfflineSyncThread.thread.isInterrupted()) {
            OfflineSyncThread.thread.interrupt();
            OfflineSyncThread.thread = null;
        }
        SessionManager.restartPending = false;
        if (ApiConfig.mode != 1) {
            UserInfoLauncher.unreadMessages = 0;
            TabBar.toInforChange(7, 0);
        }
        SessionManager.stopAllServices(false);
        // Each AppState collection is emptied and the cached bitmap released before exitClient.
        AppState.queueSparse.clear();
        AppState.entrySparse.clear();
        AppState.pageSparse.clear();
        AppState.cacheList.clear();
        AppState.activityList.clear();
        AppState.pageIds.clear();
        AppState.queueIds.clear();
        AppState.tempList.clear();
        ImageCache.recycleBitmap(AppState.cachedImagePath);
        AppState.cachedImagePath = "";
        // exitClient gets its Context from DateTimeUtils, not from the context field saved by
        // init.
        AppState.exitClient(DateTimeUtils.getCurrentContext());
    }

    /**
     * 初始化
     */
    public void init(Context context){
        this.context = context;
        // init should run once: a second call would record this handler itself as the previous
        // one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AppLog.printError(QmddApplication.verName, ex);
        // With the debug flag set, handleCrash and the state reset are skipped entirely.
        if(QmddApplication.isDebug){
            defaultHandler.uncaughtException(thread,ex);
            return;
        }
        handleCrash(ex);
    }
}
