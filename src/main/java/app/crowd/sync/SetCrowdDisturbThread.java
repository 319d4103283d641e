/*
 * Sets a group's do-not-disturb mode on the server and, only on success, saves the same mode
 * locally. The message uses the caller's what code, with arg1 the error code (1 if no response),
 * arg2 the requested mode and obj the server text.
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

public class SetCrowdDisturbThread extends Thread {
  private int crowdId;
  private int disturbMode;
  private Handler handler;
  int what;

  public SetCrowdDisturbThread(int crowdId, int disturbMode, Handler handler, int what) {
    this.crowdId = crowdId;
    this.disturbMode = disturbMode;
    this.handler = handler;
    this.what = what;
  }

  @Override
  public void run() {
    SecureRequestParams params = new SecureRequestParams();
    params.putInt("crowd_id", crowdId);
    params.putInt("disturb", disturbMode);
    // The mode is echoed in arg2, so the handler knows which value was requested even on failure.
    Message msg = handler.obtainMessage(what, 1, disturbMode);
    String url = ApiUrls.getGfimUrl("Set_crowd_disturb");
    JSONObject root = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    if (root != null) {
      msg.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
      msg.obj = JsonBeanUtil.getString(root, "msg");
      if (msg.arg1 == 0) {
        // Written only after the server returns 0, so the local mode never runs ahead of the
        // server's.
        ChatDao.saveCrowdReceive(crowdId, disturbMode);
      }
    }
    handler.sendMessage(msg);
  }
}
