/*
 * Answers a friend request, or adds a friend directly, and reports through a Handler message whose
 * arg2 is the reply code. With an empty friendId and reply code 1, it calls ImServerApi.addFriend
 * by account. Otherwise it posts id and reply to reply_add_friend and, on error 0, records the
 * reply in NewFriendDb. An accepted reply (arg1 0 and code 1) then fetches the friend's info and
 * refreshes the views and the tab bar. Exceptions are caught and printed, so the message is still
 * sent.
 */
package app.crowd.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;
import app.contacts.PushMessageHandler;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.friend.db.NewFriendDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class ReplyFriendAddThread extends Thread {
    private Handler handler;
    private String friendId;
    private String friendAccount;
    private int replyCode;
    private int messageWhat;
    boolean localOnly = false;
    /**
     * When set, it is attached to the result message so the caller's context comes back with the
     * reply.
     */
    Bundle extras = null;

    public ReplyFriendAddThread(String friendId, String friendAccount, int replyCode, Handler handler, int messageWhat) {
        this.friendId = friendId;
        this.friendAccount = friendAccount;
        this.replyCode = replyCode;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    /**
     * The reply code is fixed at 1, so an empty friendId sends run down the direct-add branch.
     */
    public ReplyFriendAddThread(String friendId, String friendAccount, Handler handler, int messageWhat) {
        this.friendId = friendId;
        this.friendAccount = friendAccount;
        this.replyCode = 1;
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.localOnly = true;
    }
    public ReplyFriendAddThread(String friendId, String friendAccount, int replyCode, Handler handler, int messageWhat, Bundle bundle) {
        this.friendId = friendId;
        this.friendAccount = friendAccount;
        this.replyCode = replyCode;
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.extras = bundle;
    }

    @Override
    public void run() {
        boolean failed = true;
        // arg1 starts at 1 (failure) and arg2 carries replyCode for the receiver.
        Message obtainMessage = this.handler.obtainMessage(this.messageWhat, 1, this.replyCode);

        boolean agreeToFriendRequest;
        if(this.extras!=null){
            obtainMessage.setData(extras);
        }
        try {
            // Without a request id the friend is added directly by account
            if (FormatUtils.nullToEmpty(this.friendId).length() == 0 && this.replyCode == 1) {
                agreeToFriendRequest = ImServerApi.addFriend(FormatUtils.parseInt(this.friendAccount));
                if (agreeToFriendRequest) {
                    failed = false;
                }
                // Maps the boolean to the server's convention: 0 for success, 1 for failure.
                obtainMessage.arg1 = failed ? 1 : 0;
                Context currentContext = DateTimeUtils.getCurrentContext();
                int messageRes = R.string.agree_to_add_friend_success;
                if (!agreeToFriendRequest) {
                    messageRes = R.string.agree_to_add_friend_fail;
                }
                obtainMessage.obj = currentContext.getString(messageRes);
            } else {
                SecureRequestParams httpSendMsg = new SecureRequestParams();
                httpSendMsg.putString("id", this.friendId);
                httpSendMsg.putInt("reply", this.replyCode);
                JSONObject request = ApiRequester.requestJson(ApiUrls.getGfimUrl("reply_add_friend"),
                        httpSendMsg.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        	// A null response leaves arg1 at 1, so the follow-up below is skipped.
        	if (request != null) {
            obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(request, "error", 1);
            obtainMessage.obj = JsonBeanUtil.getString(request, "msg");
            String replyTime = JsonBeanUtil.getString(request, "reply_time");
            String replyStr = JsonBeanUtil.getString(request, "reply_str");
            if (obtainMessage.arg1 == 0) {
                // The local new-friend record is updated only after the server accepts, using the
                // server's reply_time and reply_str.
                NewFriendDb.updateNewFriendState(this.friendId, this.replyCode, replyTime, replyStr);
            }
        }
    }
        // Applies to both branches; a reply code other than 1, such as a refusal, skips the
        // refresh even on success.
        if ((obtainMessage.arg1 == 0) && (this.replyCode == 1)) {
          ImServerApi.fetchUserInfo(FormatUtils.parseInt(this.friendAccount));
          PushMessageHandler.refreshAllViews();
          TabBar.toInforChange(1);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.handler.sendMessage(obtainMessage);
    }
}
