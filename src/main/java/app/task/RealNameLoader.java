/*
 * Runs in the background, for a logged-in user, to fetch real-name info and store it in
 * AppState.realNameInfo, then notifies TabBar with code 10. The static waitLoad flag is set in the
 * constructor and cleared at the end of run(), so startIfIdle skips starting another loader while
 * one is pending.
 */
package app.task;

import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.ClubDataApi;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class RealNameLoader extends Thread {
    private static boolean waitLoad = false;

    public RealNameLoader() {
        waitLoad = true;
    }

    public static void startIfIdle() {
        if (waitLoad) {
            return;
        }
        RealNameLoader thread = new RealNameLoader();
        thread.start();
    }

    @Override
    public void run() {
        if (AppState.userId > 0) {
            String action = "get_real_name_info";
            SecureRequestParams userParams = new SecureRequestParams();
            userParams.putString("action", action);
            userParams.putInt("gfid", AppState.userId);
            JSONObject resp = ApiRequester.requestJson(ApiUrls.getIoUrl(),
                    userParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (resp != null && JsonBeanUtil.getIntOrDefault(resp, "error", 1) == 0) {
                AppState.realNameInfo = ClubDataApi.fetchRealNameInfo(resp.toString(), AppState.userId);
            }
        }
        // Sent even when no user is logged in or the request fails.
        TabBar.toInforChange(10);
        if (waitLoad) {
            waitLoad = false;
        }
    }
}
