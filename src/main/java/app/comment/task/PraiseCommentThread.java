/*
 * Sends a praise request for one comment and reports the outcome to the handler under what. The
 * message starts with arg1 1 (failure), arg2 set to the isPraised value given to the constructor,
 * and obj null. A response replaces arg1 with the server error code (1 when missing) and obj with
 * its msg, while arg2 is passed back untouched.
 */
package app.comment.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**点赞任务*/
public class PraiseCommentThread extends Thread {
  int index;
  String discussId;
  /**
   * Holds the constructor's isPraised argument; it is only echoed back in arg2 of the result
   * message.
   */
  int extra;
  Handler handler;//消息管道
  int what;//消息标识

  public PraiseCommentThread(int index,String discussId, int isPraised, Handler handler, int what) {
    this.index = index;
    this.discussId = discussId;
    this.extra = isPraised;
    this.handler = handler;
    this.what = what;
  }

  @Override
  public void run() {
    SecureRequestParams params = new SecureRequestParams();
    String url = ApiUrls.getClubServiceUrl();
    params.putString("action", "praise_the_comment");
    params.putInt("gfid", AppState.userId);
    params.putString("discuss_id", discussId);
    Message message = handler.obtainMessage(what,1,extra);
    JSONObject json = ApiRequester.requestJson(url,params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
    if (json != null) {
      message.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
      message.obj = JsonBeanUtil.getString(json,"msg");
    }
    handler.sendMessage(message);
  }
}
