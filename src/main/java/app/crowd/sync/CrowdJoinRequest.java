/*
 * Sends a request to join one crowd on a separate thread, with the crowd's id, its name and the
 * asking message, then passes the server's answer to a Handler. The Handler gets one message. Its
 * arg1 is the server's error code (0 on success), or 1 when no response arrives, and its obj is
 * the server's msg.
 */
package app.crowd.sync;

import android.os.Handler;
import android.os.Message;

import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class CrowdJoinRequest extends Thread {

    private int crowdId;
    String crowdName;
    String askMsg;
    private Handler handler;
    private int what;

    public CrowdJoinRequest(int crowdId, String crowdName, String askMsg, Handler handler, int what) {
        this.crowdId = crowdId;
        this.crowdName = crowdName;
        this.askMsg = askMsg;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 defaults to 1 (failure) and obj stays null unless a response arrives.
        Message message = handler.obtainMessage(what);
        message.arg1 = 1;

        SecureRequestParams req = new SecureRequestParams();
        req.putInt("crowd_id", crowdId);
        req.putString("crowd_name", crowdName);
        req.putString("ask_msg", askMsg);
        String url = ApiUrls.getGfimUrl("apply_join_crowd");
        JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // A response without an "error" field still counts as failure, through the default of 1.
        if (json != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            message.obj = JsonBeanUtil.getString(json, "msg");
        }

        handler.sendMessage(message);
    }
}
