/*
 * Asks the server to delete one friend-request message by id and, on success, deletes the same
 * message from the local new-friend table. The handler message carries the error code in arg1, the
 * caller's position in arg2 and the server text in obj.
 */
package app.crowd.sync;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.friend.db.NewFriendDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class DeleteAddFriendMsgThread extends Thread {
  private String msgId;
  private Handler handler;
  private int what;
  private int position;

  public DeleteAddFriendMsgThread(String msgId, int position, Handler handler, int what) {
    this.msgId = msgId;
    this.handler = handler;
    this.what = what;
    this.position = position;
  }

  @Override
  public void run() {
    // arg1 starts at 1 so a missing response reports failure. The position travels back untouched
    // so the handler can find the row.
    Message msg = handler.obtainMessage(what, 1, position);
    SecureRequestParams params = new SecureRequestParams();
    params.putString("id", this.msgId);
    String url = ApiUrls.getGfimUrl("Del_add_friend_msg");
    JSONObject root = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    if (root != null) {
      msg.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
      msg.obj = JsonBeanUtil.getString(root, "msg");
      if (msg.arg1 == 0) {
        NewFriendDb.deleteNewFriendMsg(msgId);
      }
    }
    handler.sendMessage(msg);
  }
}
