/*
 * Resets the selected project in AppState on a background thread and then notifies the tab bar.
 * startIfIdle starts a new thread only while the static instance is null, and run clears it when
 * finished, so calls made during a run do nothing.
 */
package app.task2;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class ProjectInitThread extends Thread {
    private static Thread instance;

    @Override
    public void run() {
        refreshProjectFilter();
        instance = null;
    }

    private void refreshProjectFilter() {
        if (!QmddApplication.isMainProcess) {
            return;
        }
        if (AppState.projectId == 0 && ChatDao.loadProjectHistory(AppState.userId, 0).size() > 0) {
            AppState.projectId = 0;
            AppState.projectName = DateTimeUtils.getCurrentContext().getString(R.string.project_all);
        }
        // Together with the check above, a projectId of 0 or a blank name ends as id 0 with the
        // "all projects" text.
        if (AppState.projectId == 0 || AppState.projectName.trim().length() == 0) {
            AppState.projectId = 0;
            AppState.projectName = DateTimeUtils.getCurrentContext().getString(R.string.project_all);
        }
        TabBar.toInforChange(4);
    }

    public static void startIfIdle() {
        if (instance == null) {
            instance = new ProjectInitThread();
            instance.start();
        }
    }
}
