/*
 * Reports one app download on a background thread. run posts the add_app_download action with the
 * current user id and the app's version id, signed with the login credentials, and discards the
 * response.
 */
package app.task2;

import app.api.ApiUrls;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.common.bean.AppListBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

/** 异步上报应用下载 */
public class AppDownloadReporter extends Thread {
    AppListBean app;

    public AppDownloadReporter(AppListBean app) {
        this.app = app;
    }

    @Override
    public void run() {
        SecureRequestParams req = new SecureRequestParams();
        req.putString("action", "add_app_download");
        req.putInt("gfid", AppState.userId);
        req.putString("app_version_id", app.app_version_id);
        String url = ApiUrls.getPublicInfoUrl();
        ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    }
}
