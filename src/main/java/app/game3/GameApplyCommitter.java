/*
 * Sends one of several order actions for a game entry on a background thread, chosen by the action
 * code. Code 1 commits the application, 3 and 4 reply to a team invitation, and any other value
 * revokes the entry. arg2 echoes the action so the handler can tell which reply arrived, and arg1
 * holds the server error code, or 1 with a timeout text when there is no reply.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.MyGameDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class GameApplyCommitter extends Thread{
    private Handler handler;
    int what;
    MyGameDetailInfo detail;
    int action;
    public GameApplyCommitter(MyGameDetailInfo _detail,int _action,Handler _handler, int what) {
        handler=_handler;
        this.what=what;
        detail=_detail;
        action = _action;
    }

    @Override
    public void run() {
        String error = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        Message msg = handler.obtainMessage(what, 1, action, error);
        // Revocation is the default; action 1 overrides it here, and actions 3 or 4 override it
        // again below.
        String method = "Revoke_service_entered";
        if(action == 1)method = "commit_apply_game";
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", detail.order_num);
        if(action == 3 || action == 4)	{
            // actionType maps action 3 to 1 and action 4 to 2, and the invite_id is added to the
            // order number.
            params.putInt("actionType",action-2);
            params.putString("invite_id", detail.invite_id);
            method = "Reply_game_team_invitation";
        }

        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl(method), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // Only a successful commit reads pay_order_num, which is stored on the shared detail.
            if(msg.arg1 == 0 && action == 1){
                detail.pay_order_num = JsonBeanUtil.getString(json, "pay_order_num");
            }
        }
        handler.sendMessage(msg);
    }
}
