/*
 * Sets the current user's display name within a group and, on success, updates the stored mark for
 * that user. The handler gets code 45 with arg1 the error code (1 if no response), arg2 fixed at
 * 1, and obj the server text or, on success, the new name.
 */
package app.crowd.sync;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class SetCrowdMemberNameThread extends Thread {
  private String memberName;
  private int crowdId;
  private Handler handler;

  public SetCrowdMemberNameThread(String name, int crowdId, Handler handler) {

    this.memberName = name;
    this.crowdId = crowdId;
    this.handler = handler;
  }

  @Override
  public void run() {
    Message msg = handler.obtainMessage(45, 1, 1);
    SecureRequestParams params = new SecureRequestParams();
    params.putInt("crowd_id", crowdId);
    params.putString("member_name", memberName);
    String url = ApiUrls.getGfimUrl("set_crowd_member_name");
    JSONObject root = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    if (root != null) {
      msg.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
      msg.obj = JsonBeanUtil.getString(root, "msg");
      if (msg.arg1 == 0) {
        // Updates only the current user's row, keyed by the group id and the logged-in user id.
        ChatDao.updateMemberMark(crowdId, AppState.userId, memberName);
        // On success obj is the new name rather than the server text, so the handler can show it
        // directly.
        msg.obj = memberName;
      }
    }
    handler.sendMessage(msg);
  }
}
