/*
 * Runs one offline catch-up pass for the logged-in user. The pass syncs all IM messages with up to
 * three attempts, loads offline mood data, refreshes notification sections and then starts
 * ResendThread. A static field records the running worker, so startThread starts no new pass while
 * the field is set, and every exit path of run() clears it again.
 */
package app.crowd.sync;

import android.util.Log;

import app.api.ImServerApi;
import app.api.MoodApi;
import app.task2.TypeTitleLoader;
import app.text.NotificationHelper;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class OfflineSyncThread extends Thread {

    private boolean forceSync;
    private int loginState = 0;
    public static Thread thread = null;

    public OfflineSyncThread(int loginState, boolean forceSync) {
        this.loginState = loginState;
        this.forceSync = forceSync;
    }

    /**
     * Starts a pass only when no worker is recorded. Otherwise the call is only logged and
     * dropped, together with its force flag.
     */
    public static synchronized void startThread(int loginState, boolean force) {
        if (thread == null) {
            thread = new OfflineSyncThread(loginState, force);
            thread.start();
        } else {
            Log.e("GetofflineThread", " on GetofflineThread ");
        }
    }

    public static synchronized void stopThread() {
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Clears the field only if it still points at this worker. This way, a pass that finishes
     * after stopThread and a new startThread does not drop the newer worker.
     */
    private static synchronized void clearThread(Thread worker) {
        if (thread == worker) {
            thread = null;
        }
    }

    public void run() {
        Log.e("MessageCallbackImp", AppState.imLoginState + " Macro.LOGIN_IMSUCC " + AppState.userId + " GetofflineThread " + NotificationHelper.channelVersion);
        // Loads the stored login user when none is set, and then uses that user id as loginState.
        if (AppState.userId == 0 || loginState == 0) {
            ChatDao.loadLoginUser();
            loginState = AppState.userId;
        }
        TypeTitleLoader.prefetch();
        // These early returns clear thread, so a later startThread call can run a new pass.
        if (AppState.userId == 0) {
            clearThread(this);
            return;
        }
        if (NotificationHelper.channelVersion == 0) {
            clearThread(this);
            return;
        }

        Log.e("MessageCallbackImp", " GetofflineThread start " + System.currentTimeMillis());
        TabBar.toInforChange(2, 4);

        boolean imSyncOk = false;
        // Stops at the first successful sync. For example, false then true makes two calls, and
        // three failures still let the rest of the pass run.
        for (int i = 0; i < 3; i++) {
            if (!imSyncOk) {
                imSyncOk = ImServerApi.syncAllMessages(loginState);
            }
            if (imSyncOk) break;
        }

        MoodApi.getOfflineMood();
        ChatDao.refreshNotifySections();
        TabBar.toInforChange(2, 0);

        ResendThread.startWorker();
        Log.e("MessageCallbackImp", " GetofflineThread end " + System.currentTimeMillis());
        clearThread(this);
    }
}
