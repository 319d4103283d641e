/*
 * Downloads the current user's group list, stores every group locally and then rebuilds the
 * creator and member lists on the caller's MyCrowd from the database. parseCrowdList saves each
 * group and queues a member sync for groups that changed or have no stored members. On a zero
 * error code it also hands the joined id list to the database for a membership reset. run posts
 * one message whose arg1 is 0 when a response arrived and 1 otherwise.
 */
package app.crowd.sync;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.sj.bean.MyCrowd;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

public class CrowdListThread extends Thread {
  MyCrowd myCrowd;
  private Handler handler;
  int what;

  public CrowdListThread(MyCrowd myCrowd, Handler handler, int what) {
    this.myCrowd = myCrowd;
    this.handler = handler;
    this.what = what;
  }
  
  /**
   * Returns true for any non-null response, whatever its error code, and the parsed groups are
   * saved even when the error is non-zero.
   */
  public static boolean parseCrowdList(JSONObject root) {
    boolean isSuccess = false;
    if (root != null) {
      isSuccess = true;
      int errCode = JsonBeanUtil.getIntOrDefault(root, "error", 1);
      ArrayList<Integer> needFetchList = new ArrayList<Integer>();
      JSONArray jsonCrowds = JsonBeanUtil.getJsonArray(root, "datas");
      StringBuffer sbMyIds = new StringBuffer();
      for(int i = 0; i < jsonCrowds.length(); i++) {
        JSONObject json = JsonBeanUtil.getJsonObjectAt(jsonCrowds,i);
        Crowd_List crowd = new Crowd_List();
        crowd.setId(FormatUtils.parseInt(JsonBeanUtil.getString(json, "crowd_id")));
        crowd.setName(JsonBeanUtil.getString(json, "crowd_name"));
        crowd.setNumber(JsonBeanUtil.getString(json, "BASE_NUMBER"));
        crowd.setBASE_IMG(JsonBeanUtil.getString(json, "crowd_icon"));
        crowd.setBASE_MARK(JsonBeanUtil.getString(json, "BASE_MARK"));
        crowd.setBASE_INTRO(JsonBeanUtil.getString(json, "crowd_bg"));
        crowd.setBASE_CREATE_GFID(FormatUtils.parseInt(JsonBeanUtil.getString(json, "creater_gfid")));
        crowd.setuDate(JsonBeanUtil.getString(json, "uDate"));
        crowd.setBASE_NNT(FormatUtils.parseInt(JsonBeanUtil.getString(json, "member_num")));

        crowd.setAesKey(JsonBeanUtil.getString(json, "aes_key"));
        crowd.setVer(JsonBeanUtil.getInt(json, "crowd_version"));
        
        boolean isModify = ChatDao.saveCrowd(crowd, AppState.userId, 1);
        // A group is queued when saveCrowd reports a change or no members are stored for it, so
        // unchanged groups that already have members skip the network call.
        if (isModify || ChatDao.getCrowdMemberCount(null, crowd.getId()) == 0) {
        	needFetchList.add(crowd.getId());
        }
        // Builds a comma list without a trailing comma; for example, ids 5, 7 and 9 give "5,7,9".
        sbMyIds.append(crowd.getId());
        if (i < jsonCrowds.length() - 1) sbMyIds.append(","); 
      }
      
      int count = needFetchList.size();
      // Member syncs run after the loop, so all groups are saved before any member request starts.
      for(int i = 0; i < count; i++) {
        ImServerApi.syncCrowdMembers(needFetchList.get(i));
      }
      if (errCode == 0) {
        ChatDao.resetCrowdMembership(sbMyIds.toString());
      }
    }
    return isSuccess;
  }

  @Override
  public void run() {
    SecureRequestParams params = new SecureRequestParams();
    String url = ApiUrls.getGfimUrl("Get_crowd");
    JSONObject root = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    int errCode = 0;
    if (root != null) {
      // Maps true to 1, which the XOR below turns into arg1 0. With no response errCode stays 0
      // and arg1 becomes 1.
      errCode = parseCrowdList(root) ? 1 : 0;
    }
    // Read from the database even when the request failed, so the caller still gets the locally
    // stored groups. Type 0 fills creater and type 1 fills joiner.
    myCrowd.creater = ChatDao.getCrowdsByType(QmddApplication.context, AppState.userId, 0);
    myCrowd.joiner = ChatDao.getCrowdsByType(QmddApplication.context, AppState.userId, 1);
    myCrowd.total = myCrowd.creater.size() + myCrowd.joiner.size();
    if (handler != null) {
      // arg2 is always 1.
      handler.sendMessage(handler.obtainMessage(what, errCode^1, 1));
    }
  }
}
