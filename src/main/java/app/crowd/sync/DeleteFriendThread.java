/*
 * Deletes a friend on the server and, on success, updates the local friend table, optionally
 * clearing the chat. The handler always gets message code 56 with the caller's bundle attached and
 * the server text in obj when a response arrived.
 */
package app.crowd.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class DeleteFriendThread extends Thread {
  private int gfid;
  private int welteTec;
  boolean clearChat;
  private Handler handler;
  private Bundle bundle;

  public DeleteFriendThread(int gfid, int welteTec, boolean clearChat, Handler handler, Bundle bundle) {
    this.gfid = gfid;
    this.welteTec = welteTec;
    this.clearChat = clearChat;
    this.handler = handler;
    this.bundle = bundle;
  }

  @Override
  public void run() {
    // Unlike the sibling threads, arg1 starts at 0 and is set to 1 only on success, so here 1
    // means deleted.
    Message msg = handler.obtainMessage(56);
    SecureRequestParams params = new SecureRequestParams();
    params.putInt("gfid", gfid);
    params.putInt("gf_account", welteTec);
    String url = ApiUrls.getGfimUrl("del_friend");
    JSONObject root = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    if (root != null) {
      int errCode = JsonBeanUtil.getIntOrDefault(root, "error", 1);
      if (errCode == 0) {
        // Passes true together with clearChat, which comes straight from the constructor.
        FriendDb.applyFriendState(gfid, true, clearChat);
        msg.arg1 = 1;
      }
      msg.obj = JsonBeanUtil.getString(root, "msg"); 
    }
    // Attached on every path, including no response, so the handler can read its own context back.
    msg.setData(bundle);
    handler.sendMessage(msg);
  }
}
