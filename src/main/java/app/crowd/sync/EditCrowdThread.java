/*
 * Changes one group attribute selected by type. Type 1 sends the text as is, while types 2 and 3
 * first upload the local file and send the returned value. The handler gets code 46 with arg1 the
 * error code, arg2 the type, and obj the new value on success. An attached bundle's "msg" holds
 * the server text or a default failure text.
 */
package app.crowd.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

import app.text.ApiRequester;
import app.text.MediaFileUtils;
import app.text.SecureRequestParams;
import app.image.FileUploadHelper;

public class EditCrowdThread  extends Thread {
  private String content;
  private int crowdId;
  private int type;
  private Handler handler;

  public EditCrowdThread(String content, int crowdId, int type, Handler handler) {
    this.content = content;
    this.crowdId = crowdId;
    this.type = type;
    this.handler = handler;
  }

  @Override
  public void run() {
    // Keeps the local path, because content is overwritten by the upload result.
    String file = content;
    if (type == 2 || type == 3) {
      content = FileUploadHelper.uploadFile(file, type == 2 ? "78":"198", "252");
      if (type == 2) {
        // Copies the local file into the cache directory under a name built from the upload
        // result, so type 2 files can be found locally by that name.
        MediaFileUtils.copyFileToDir(file, AppState.cachePath + MediaFileUtils.buildFileName(content), AppState.cachePath);
      }
    }
    Message msg = handler.obtainMessage(46, 1, type);
    Bundle bundle = new Bundle();
    // This default failure text stays when no response arrives.
    bundle.putString("msg", DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail));
    SecureRequestParams params = new SecureRequestParams();
    params.putInt("crowd_id", crowdId);
    params.putInt("type", type);
    params.putString("content", content);
    String url = ApiUrls.getGfimUrl("edit_crowd");
    JSONObject root = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    if (root != null) {
      msg.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
      bundle.putString("msg", JsonBeanUtil.getString(root, "msg"));
      if (msg.arg1 == 0) {
        msg.obj = content;
        // Exactly one slot is non-null for types 1 to 3; for example, type 3 passes (null, null,
        // content), and any other type passes three nulls.
        ChatDao.updateCrowdInfo(crowdId,
            type == 1 ? content : null,
            type == 2 ? content : null,
            type == 3 ? content : null);
      }
    }
    msg.setData(bundle);
    handler.sendMessage(msg);
  }
}
