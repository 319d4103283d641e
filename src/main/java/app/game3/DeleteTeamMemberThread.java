/*
 * Asks the game server to remove one invited member from a team order, off the UI thread, and
 * delivers the result through a Handler. The caller's messageArg travels back unchanged in arg2,
 * which lets the handler match the reply to its request.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

public class DeleteTeamMemberThread  extends Thread {
    private Handler handler;
    int messageWhat;
    int messageArg;

    String orderNum;
    String inviteId;

    public DeleteTeamMemberThread(String orderNum, int messageArg, String inviteId, Handler handler, int messageWhat)
    {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.messageArg = messageArg;

        this.orderNum = orderNum;
        this.inviteId = inviteId;


    }

    @Override
    public void run()
    {
        String HttpLinkErr = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        // Defaults to failure (arg1 = 1) with the timeout text; these values are kept when the
        // request returns null.
        Message msg = handler.obtainMessage(messageWhat, 1, messageArg, HttpLinkErr);
        JSONObject json = null;

        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", orderNum);
        params.putString("invite_id", inviteId);

        json = ApiRequester.requestJson(ApiUrls.getGameUrl("Delete_team_member"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // On any parsed reply obj becomes the server's msg text, whether or not it succeeded;
            // arg1 carries the error code, or 1 when the field is absent.
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }

        handler.sendMessage(msg);
    }

}
