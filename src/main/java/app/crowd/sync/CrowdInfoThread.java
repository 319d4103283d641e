/*
 * Fetches one group's details from the IM server and mirrors them into the local chat database.
 * run passes its own crowd bean, which fetchCrowdInfo fills in place. The method then saves the
 * bean, asks for a member sync and fills member info from the database. The result is posted as
 * one message whose arg1 is the server error code (0 for success), arg2 is 1 and obj is the server
 * text.
 */
package app.crowd.sync;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.contacts.CrowdView;

public class CrowdInfoThread extends Thread {
  Crowd_List crowd;
  private Handler handler;
  int what;

  public CrowdInfoThread(Crowd_List crowd, Handler handler, int what) {
    this.crowd = crowd;
    this.handler = handler;
    this.what = what;
  }
  
  /**
   * 获取群信息
   */
  private static Crowd_List fetchCrowdInfo(Crowd_List crowd, int id, boolean isFetchMsg, Handler handler, int what) {
    // Reuses the passed bean, or creates one when it is null, so the returned object is the
    // updated record. A failed or empty response returns the argument unchanged.
    SecureRequestParams params = new SecureRequestParams();
    params.putInt("crowd_id", id);
    String url = ApiUrls.getGfimUrl("get_crowd_info");
    JSONObject root = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    // These defaults report failure with a null message when no response arrives; both are
    // overwritten from the response when one exists.
    int errCode = 1;
    String errMsg = null;
    if (root != null) {
      errCode = JsonBeanUtil.getIntOrDefault(root, "error", 1);
      errMsg = JsonBeanUtil.getString(root, "msg");
      JSONObject json = JsonBeanUtil.getJsonObject(root, "datas");
      // Both a zero error code and a datas object are required. An error of 0 without datas leaves
      // the bean and database untouched but still reports 0.
      if (errCode == 0 && json != null) {
        if (crowd == null) {
          crowd = new Crowd_List();
        }
        crowd.setId(id);
        crowd.setName(JsonBeanUtil.getString(json, "crowd_name"));
        crowd.setNumber(JsonBeanUtil.getString(json, "BASE_NUMBER"));
        crowd.setBASE_IMG(JsonBeanUtil.getString(json, "crowd_icon"));
        crowd.setBASE_MARK(JsonBeanUtil.getString(json, "crowd_member_memo"));
        crowd.setBASE_INTRO(JsonBeanUtil.getString(json, "crowd_bg"));
        crowd.setBASE_CREATE_GFID(FormatUtils.parseInt(JsonBeanUtil.getString(json, "creater_gfid")));
        crowd.setCREATE_GFNAME(JsonBeanUtil.getString(json, "CREATE_GF_NAME"));
        crowd.setuDate(JsonBeanUtil.getString(json, "uDate"));
        crowd.setBASE_NNT(FormatUtils.parseInt(JsonBeanUtil.getString(json, "crowd_member_num")));
        crowd.setAesKey(JsonBeanUtil.getString(json, "aes_key"));
        crowd.receive_notice = JsonBeanUtil.getInt(json, "crowd_dont_disturb");
        crowd.setVer(JsonBeanUtil.getInt(json, "crowd_version"));
        crowd.share_type = JsonBeanUtil.getInt(json, "share_type");
        crowd.report_type = JsonBeanUtil.getInt(json, "report_type");
        // The last argument is 1 when the group has a non-empty key and 0 otherwise; for example,
        // aes_key "" gives 0.
        ChatDao.saveCrowd(crowd, AppState.userId, crowd.getAesKey().length() > 0 ? 1 : 0);
        ImServerApi.syncCrowdMembers(crowd.getId());
        if (isFetchMsg) {
          AppState.addQueueId(id);
          ImServerApi.fetchCrowdMessages(AppState.userId, id, 0, 1, 100);
          CrowdView.refreshActive();
        }
        // Runs after the save, so member info is filled against the record just stored.
        ChatDao.fillCrowdMemberInfo(QmddApplication.context, crowd);
      }
    }
    // A null handler makes the call silent.
    if (handler != null) {
      handler.sendMessage(handler.obtainMessage(what, errCode, 1, errMsg));
    }
    return crowd;
  }

  @Override
  public void run() {
    // crowd must be non-null here, since its id is read before the call.
    fetchCrowdInfo(crowd, crowd.getId(), false, handler, what);
  }
}
