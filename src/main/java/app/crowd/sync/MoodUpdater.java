/*
 * Sends a friend's two mood visibility settings, lookHis and showMine, to the server on its own
 * thread and reports the result to a Handler. The message carries both requested values in its
 * data Bundle, so the receiver can apply them without keeping its own copy.
 */
package app.crowd.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.xq.MoodFeedView;

import org.json.JSONObject;

public class MoodUpdater extends Thread {

    private Handler handler;
    private int what;
    private int gfId;
    private int lookHis;
    private int showMine;

    public MoodUpdater(int gfId, int showMine, int lookHis, Handler handler, int what) {
        this.gfId = gfId;
        this.lookHis = lookHis;
        this.showMine = showMine;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 starts at 1, so a missing response reads as failure, and obj stays null in that
        // case.
        Message message = handler.obtainMessage(what, 1, 1);
        Bundle data = new Bundle();
        data.putInt("look_his", lookHis);
        data.putInt("show_mine", showMine);
        message.setData(data);

        SecureRequestParams req = new SecureRequestParams();
        req.putInt("gfid", gfId);
        req.putInt("is_look", lookHis);
        req.putInt("is_show", showMine);
        String url = ApiUrls.getGfimUrl("set_friend_mood");
        JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            int errorState = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            message.arg1 = errorState;
            String msg = JsonBeanUtil.getString(json, "msg");
            message.obj = msg;
            // Only lookHis is written locally. A lookHis of -1 skips both the local write and the
            // feed refresh, even when the server accepts.
            if (errorState == 0 && lookHis != -1) {
                FriendDb.updateLookHis(AppState.userId, gfId, lookHis);
                MoodFeedView.dispatchSelfMessage("");
            }
        }

        handler.sendMessage(message);
    }
}
