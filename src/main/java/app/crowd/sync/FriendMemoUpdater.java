/*
 * Saves a friend's memo name, phone and info to the server on its own thread. Once the server
 * accepts, it writes the same values into the local friend record and refreshes every view through
 * PushMessageHandler. The result goes to a Handler as one message: arg1 is the error code, arg2 is
 * 1 and obj is the message text.
 */
package app.crowd.sync;

import android.os.Handler;

import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.SecureRequestParams;
import app.contacts.PushMessageHandler;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class FriendMemoUpdater extends Thread {

    private int gfId;
    private String memoName;
    private String memoPhone;
    private String memoInfo;
    private int what;
    private Handler handler;

    public FriendMemoUpdater(String memoName, String memoPhone, String memoInfo, int gfId, Handler handler, int what) {
        this.memoName = memoName;
        this.memoPhone = memoPhone;
        this.memoInfo = memoInfo;
        this.gfId = gfId;
        this.what = what;
        this.handler = handler;
    }

    @Override
    public void run() {
        int errorState = 1;
        // This string is the reported text when no response arrives, with errorState left at 1.
        String msg = QmddApplication.context.getString(R.string.link_outtime2);

        SecureRequestParams req = new SecureRequestParams();
        req.putInt("gfid", gfId);
        req.putString("gf_memo_name", memoName);
        req.putString("gf_memo_phone", memoPhone);
        req.putString("gf_memo_infor", memoInfo);
        String url = ApiUrls.getGfimUrl("Set_friend_memo_info");
        JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            errorState = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg = JsonBeanUtil.getString(json, "msg");
            // Local data changes only on error 0, so a rejected edit leaves the stored remark as
            // it was.
            if (errorState == 0) {
                FriendDb.updateRemark(AppState.userId, gfId, memoName, memoPhone, memoInfo);
                PushMessageHandler.refreshAllViews();
            }
        }

        handler.sendMessage(handler.obtainMessage(what, errorState, 1, msg));
    }
}
