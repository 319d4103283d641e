/*
 * Downloads a group's member list and saves each member locally. It then removes stored members
 * absent from the response, and removes the group itself if the current user is absent. The
 * handler gets one message: arg1 is the server error code (1 when there is no response), arg2 is
 * 1, and obj is the server text or, on success, the member list.
 */
package app.crowd.sync;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_members;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class CrowdMembersThread extends Thread {
  private int crowdId;
  Handler handler;
  int what;

  public CrowdMembersThread(int crowdId, Handler handler, int what) {
    this.crowdId = crowdId;
    this.handler = handler;
    this.what = what;
  }

  @Override
  public void run() {
    // Starts as failure, so a missing response still reports arg1 1 with no object.
    Message msg = handler.obtainMessage(what, 1, 1);
    SecureRequestParams params = new SecureRequestParams();
    params.putInt("crowd_id", crowdId);
    String url = ApiUrls.getGfimUrl("crowd_member");
    JSONObject root = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    if (root != null) {
      msg.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
      msg.obj = JsonBeanUtil.getString(root, "msg");
      if (msg.arg1 == 0) {
        ArrayList<Crowd_members> list = new ArrayList<Crowd_members>();
        JSONArray jsonMembers = JsonBeanUtil.getJsonArray(root, "datas");
        StringBuffer sbMinds = new StringBuffer();
        boolean isDeleted = true;
        for(int i = 0; i < jsonMembers.length(); i++) {
          JSONObject json = JsonBeanUtil.getJsonObjectAt(jsonMembers, i);
          Crowd_members member = new Crowd_members();
          member.setCROWD_ID(crowdId);
          member.setID(JsonBeanUtil.getInt(json, "id"));
          member.setGF_ID(JsonBeanUtil.getInt(json, "gfid"));
          member.setGF_ACCOUNT(JsonBeanUtil.getInt(json, "gf_account"));
          member.setMEMBER_ADMIN(JsonBeanUtil.getInt(json, "crowd_member_admin"));
          String mark = JsonBeanUtil.getString(json, "gf_name");
          // An empty display name falls back to the account number as text.
          if (mark.length() == 0) {
          	mark = member.getGF_ACCOUNT() + "";
          }
          member.setMEMBER_MARK(mark);
          member.setMEMBER_SEX(JsonBeanUtil.getString(json, "MEMBER_SEX"));
          member.setMEMBER_MEMO(JsonBeanUtil.getString(json, "MEMBER_MEMO"));
          member.setMEMBER_ICON(JsonBeanUtil.getString(json, "gf_icon"));
          ChatDao.saveCrowdMember(crowdId, member);
          // Members with admin value 2 are inserted at the front, and each later one goes before
          // earlier ones, so A(2), B(0), C(2) yield [C, A, B].
          if(member.getMEMBER_ADMIN() == 2){
        	  list.add(0, member);
          }else{
        	  list.add(member);
          }
          // Stays true unless the current user's id appears, so an empty member list also counts
          // as removed.
          if (member.getGF_ID() == AppState.userId) {
            isDeleted = false;
          }
          sbMinds.append(member.getGF_ID());
          if (i < jsonMembers.length() - 1) sbMinds.append(","); 
        }
        // Called with the comma list of ids from this response, for example "11,12"; an empty
        // response gives "".
        ChatDao.deleteCrowdNotMember(crowdId, sbMinds.toString());
        if (isDeleted) {
          ChatDao.deleteCrowd(crowdId);
        }
        // Replaces the server text, so on success obj is the list rather than a String.
        msg.obj = list;
      }
    }
    handler.sendMessage(msg);
  }
}
