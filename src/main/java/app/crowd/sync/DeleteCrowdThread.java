/*
 * Removes the user from a group on the server, either as creator or as member. On success it drops
 * the group's queue id and its local record. The handler gets arg1 as the error code (1 with no
 * response), arg2 as the role passed in and obj as the server text.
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

public class DeleteCrowdThread extends Thread {
  private int role;
  private int crowdId;
  private Handler handler;
  int what;

  public DeleteCrowdThread(int crowdId, int role, Handler handler, int what) {
    this.crowdId = crowdId;
    this.role = role;
    this.handler = handler;
    this.what = what;
  }

  @Override
  public void run() {
    SecureRequestParams params = new SecureRequestParams();
    params.putInt("crowd_id", crowdId);
    // Role 1 selects the creator endpoint; any other value uses the member endpoint.
    String action = role == 1 ? "creater_del_crowd" : "member_del_crowd";
    Message msg = handler.obtainMessage(what, 1, role);
    String url = ApiUrls.getGfimUrl(action);
    JSONObject root = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    if (root != null) {
      int errCode = JsonBeanUtil.getIntOrDefault(root, "error", 1);
      if (errCode == 0) {
        // Local state changes only after the server confirms with 0, so a failed call keeps the
        // group on the device.
        AppState.removeQueueId(crowdId);
        ChatDao.deleteCrowd(crowdId);
      }
      msg.arg1 = errCode;
      msg.obj = JsonBeanUtil.getString(root, "msg");
    }
    handler.sendMessage(msg);
  }
}
