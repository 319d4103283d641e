package cn.pelranor.zsyl.qmdd.http;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.xq.MoodFeedView;

import org.json.JSONObject;

/**
 * Friend settings sent to the IM server and waited for on the calling thread.
 */
public class FriendHttp {

    /**
     * Sends both visibility settings for one friend (set_friend_mood, as app.crowd.sync.MoodUpdater
     * does). True only when the server accepted them; the local look_his and the
     * mood feed then follow.
     */
    public static boolean updateLookSettings(int gfId, int isShow, int isLook) {
        SecureRequestParams req = new SecureRequestParams();
        req.putInt("gfid", gfId);
        req.putInt("is_look", isLook);
        req.putInt("is_show", isShow);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGfimUrl("set_friend_mood"), req.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return false;
        }
        FriendDb.updateLookHis(AppState.userId, gfId, isLook);
        MoodFeedView.dispatchSelfMessage("");
        return true;
    }
}
