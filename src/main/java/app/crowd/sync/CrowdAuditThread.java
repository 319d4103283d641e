/*
 * Sends one decision on a crowd application or invitation to the server on its own thread, then
 * reports the outcome to a Handler. run() maps the action code to an API name and sends the
 * message id and reply with the login credentials. When the server returns error 0, it updates the
 * stored invite notification with the reply, and for action 340 it first refreshes that crowd's
 * info. The Handler always receives one message, and its arg2 echoes the reply.
 */
package app.crowd.sync;

import android.os.Handler;
import android.os.Message;

import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.HashMap;

import org.json.JSONObject;

public class CrowdAuditThread extends Thread {

    private int action;
    private int reply;
    String messageId;
    private Handler handler;
    private int what;
    HashMap messageInfo;

    public CrowdAuditThread(int action, String messageId, int reply, HashMap messageInfo, Handler handler, int what) {
        this.action = action;
        this.reply = reply;
        this.messageId = messageId;
        this.handler = handler;
        this.what = what;
        this.messageInfo = messageInfo;
    }

    @Override
    public void run() {
        String apiName = "";
        // Actions 340 and 343 share one API name, and any other action value leaves apiName empty.
        switch (action) {
            case 337:
                apiName = "audit_join_crowd_apply";
                break;
            case 340:
            case 343:
                apiName = "reply_join_crowd_invite";
                break;
            case 345:
                apiName = "audit_join_crowd_invite";
                break;
        }

        // arg1 starts at 1, so a missing response is reported as failure, and obj stays null
        // unless the server reports success.
        Message message = handler.obtainMessage(what, 1, reply);

        SecureRequestParams req = new SecureRequestParams();
        req.putString("id", messageId);
        req.putInt("reply", reply);
        String url = ApiUrls.getGfimUrl(apiName);
        JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (message.arg1 == 0) {
                message.obj = JsonBeanUtil.getString(json, "msg");
                // messageInfo must hold String values under "crowd_id" and "Message_idrow",
                // because both are cast. The first is read only for action 340, and the second is
                // read for every action once the reply succeeds.
                if (action == 340) {
                    int crowd_id = FormatUtils.parseInt((String) messageInfo.get("crowd_id"));
                    ImServerApi.fetchCrowdInfo(crowd_id, true, true);
                }
                ChatDao.updateInviteNotify((String) messageInfo.get("Message_idrow"), reply);
            }
        }

        handler.sendMessage(message);
    }
}
