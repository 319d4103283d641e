/*
 * Makes one signed request on its own thread and reports back only through the Handler;
 * AppState.realNameInfo is written before message 34 is sent, so it can be read once that message
 * arrives.
 */
package cn.pelranor.zsyl.qmdd.Thread;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.ClubDataApi;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

/**
 * Loads the signed-in user's real-name information (get_real_name_info) into
 * AppState.realNameInfo and answers with what 34: arg2 1 when it was loaded, 2 when it was not.
 */
public class UserInfoThread extends Thread {
    private final Handler handler;

    public UserInfoThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts as failure, so a signed-out user (userId 0 or below), no reply, or a server error
        // all report 2 and leave realNameInfo unchanged.
        int result = 2;
        if (AppState.userId > 0) {
            SecureRequestParams params = new SecureRequestParams();
            params.putString("action", "get_real_name_info");
            params.putInt("gfid", AppState.userId);
            JSONObject resp = ApiRequester.requestJson(ApiUrls.getIoUrl(),
                    params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            // A reply with no "error" field counts as an error, since the default is 1.
            if (resp != null && JsonBeanUtil.getIntOrDefault(resp, "error", 1) == 0) {
                AppState.realNameInfo = ClubDataApi.fetchRealNameInfo(resp.toString(), AppState.userId);
                result = 1;
            }
        }
        // Sent on every path, always with arg1 0.
        handler.sendMessage(handler.obtainMessage(34, 0, result));
    }
}
