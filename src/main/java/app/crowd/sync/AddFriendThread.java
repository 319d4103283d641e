/*
 * Sends a friend application for the given friend record to the IM server on a background thread
 * and reports the result to a Handler as one message with the caller's what code. arg1 carries the
 * server error code, where 0 means success, and obj carries the server text. On success the
 * response decides the local follow-up. An apply id stores a new pending application, while a
 * reply id marks an existing record as answered and refreshes friend-related views.
 */
package app.crowd.sync;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.friend.db.NewFriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.NewFriendBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.contacts.PushMessageHandler;

public class AddFriendThread extends Thread {
  private NewFriendBean friend;
  private Handler handler;
  private int what;

  public AddFriendThread(NewFriendBean friend, Handler handler, int what) {
    this.friend = friend;
    this.handler = handler;
    this.what = what;
  }

  @Override
  public void run() {
    // The message starts with the timeout text, so a null response still sends this text; arg1
    // starts as 1 (failure), so that case is reported as failed.
    Message msg = handler.obtainMessage(what, 1, 0, DateTimeUtils.getTopContext().getString(R.string.link_outtime2));
    SecureRequestParams params = new SecureRequestParams();
    params.putString("gfid", friend.gfid);
    params.putString("gf_account", friend.gf_account);
    params.putString("gf_name", friend.gf_name);
    params.putString("ask_msg", friend.ask_msg);
    String url = ApiUrls.getGfimUrl("add_friend_apply");
    JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    if (json != null) {
      // A response without an error field counts as failure (1), so the local database is only
      // touched on an explicit 0.
      msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
      msg.obj = JsonBeanUtil.getString(json, "msg");
      if (msg.arg1 == 0) {
        // The apply id is written into the caller's bean before it is checked, so the caller's
        // object holds it once the message arrives.
        friend.apply_id = JsonBeanUtil.getString(json, "apply_id");
        String reply_id = JsonBeanUtil.getString(json, "reply_id");
        if (friend.apply_id.length() > 0) {
          friend.apply_date = JsonBeanUtil.getString(json, "apply_time");
          NewFriendDb.saveNewFriend(friend);
        } else if (reply_id.length() > 0) {
          NewFriendDb.updateNewFriendState(reply_id, 1, JsonBeanUtil.getString(json, "reply_time"), JsonBeanUtil.getString(json, "reply_str"));
          ImServerApi.fetchUserInfo(FormatUtils.parseInt(friend.gfid));
          PushMessageHandler.refreshAllViews();
          TabBar.toInforChange(1);
        }
      }
    }
    // Sent on every path, so the handler always gets exactly one reply.
    handler.sendMessage(msg);
  }
}
