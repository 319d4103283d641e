/*
 * Fetches, on a background thread, the friends that can be invited for one game entry and reports
 * the outcome to a Handler as a single message. run builds a pre-filled failure message, posts the
 * game id with the login credentials, then overwrites that message from the JSON reply.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

/** 获取可邀请好友列表 */
public class CanInviteFriendsThread extends Thread
{
    private Handler handler;
    int messageWhat;
    String gameDataId;

    public CanInviteFriendsThread(String gameDataId, Handler handler, int messageWhat)
    {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.gameDataId = gameDataId;
    }

    @Override
    public void run()
    {
        String HttpLinkErr = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        // arg1 starts at 1 and obj at the timeout text, so a null reply reaches the handler as a
        // failure carrying that text.
        Message msg = handler.obtainMessage(messageWhat, 1, 1, HttpLinkErr);
        JSONObject json = null;

        SecureRequestParams params = new SecureRequestParams();
        params.putString("game_data_id", gameDataId);
        json = ApiRequester.requestJson(ApiUrls.getGameUrl("Game_team_can_Invite_Friends_gfid"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0)
            {
                // Only on error 0 is the msg text replaced by the sorted friend list, so the
                // handler must check arg1 before casting obj.
                msg.obj = FriendDb.getSortedFriends(JsonBeanUtil.getString(json, "datas"));
            }
        }

        handler.sendMessage(msg);
    }
}
