/*
 * Deletes one comment by discussId for the current user and reports to the handler under what. The
 * message is pre-built as a failure (arg1 1, localized timeout string in obj) and carries
 * discuss_id in its data Bundle. This lets the receiver identify the comment even when no response
 * arrives. A response overwrites arg1 with the server error code (1 when missing) and obj with its
 * msg.
 */
package app.comment.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**删除评论任务*/
public class DeleteCommentThread extends Thread {
  Handler handler;//消息管道
  int what;//消息标识
  int code;
  String discussId;

  public DeleteCommentThread(Handler handler,int what,int code,String discussId) {
    this.handler = handler;
    this.what = what;
    this.code = code;
    this.discussId = discussId;
  }

  @Override
  public void run() {
    Message message = handler.obtainMessage(what,1,0, DateTimeUtils.getCurrentContext().getString(R.string.link_timeout_recommit));
    Bundle bundle = new Bundle();
    bundle.putString("discuss_id", discussId);
    message.setData(bundle);

    SecureRequestParams params = new SecureRequestParams();
    String url = ApiUrls.getClubServiceUrl();
    params.putString("action", "delete_comment");
    params.putInt("gfid",AppState.userId);
    params.putString("discuss_id", discussId);
    JSONObject json = ApiRequester.requestJson(url,params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
    if(json != null){
      message.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
      message.obj = JsonBeanUtil.getString(json,"msg");
    }
    // Sent once on both paths; only arg1 and obj differ between them.
    handler.sendMessage(message);
  }
}
