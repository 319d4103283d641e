/*
 * Fetches one page of users who praised a comment and posts a single message under what, with the
 * error code in arg1 and the page in arg2. obj starts as a localized timeout string, is replaced
 * by the server msg, and on error 0 becomes an ArrayList of SettleHomeBean. So obj is a String on
 * failure and a list on success, and the receiver must check arg1 before casting. The total count
 * rides in the data Bundle under "total", set only on success.
 */
package app.comment.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettleHomeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞列表获取
 */
public class PraiseListThread extends Thread {
  Handler handler;
  int what;
  String discussId;
  int page;
  int pageSize;

  public PraiseListThread(Handler h, int what, String did,int page,int pageSize) {
    this.handler = h;
    this.what = what;
    this.discussId = did;
    this.page = page;
    this.pageSize = pageSize;
  }

  @Override
  public void run() {
    // arg1 starts at 1 so a missing response reads as failure; arg2 carries the requested page
    // back to the receiver.
    Message message = handler.obtainMessage(what,1,page);
    message.obj = DateTimeUtils.getCurrentContext().getString(R.string.link_timeout_recommit);

    ArrayList<SettleHomeBean> praise_array = new ArrayList<>();
    SecureRequestParams params = new SecureRequestParams();
    params.putString("action", "get_comment_praise");
    params.putString("discuss_id", discussId);
    params.putInt("page", page);
    params.putInt("pageSize", pageSize);

    String url = ApiUrls.getClubServiceUrl();
    JSONObject json = ApiRequester.requestJson(url,params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
    if(json != null){
      int error = JsonBeanUtil.getIntOrDefault(json,"error",1);
      message.arg1 = error;
      message.obj = JsonBeanUtil.getString(json,"msg");
      if(error == 0){
        JSONArray array = JsonBeanUtil.getJsonArray(json,"datas");
        int total = JsonBeanUtil.getInt(json,"total_count");
        Bundle bundle = new Bundle();
        bundle.putInt("total",total);
        message.setData(bundle);

        for(int i = 0, l = array.length(); i < l; i++){
          SettleHomeBean bean = new SettleHomeBean();
          JSONObject o = JsonBeanUtil.getJsonObjectAt(array, i);
          // Every entry gets id -1; sex and is_fans also fall back to -1 when the keys are absent.
          bean.setId(-1);
          bean.setTitle(JsonBeanUtil.getString(o,"gf_name"));
          bean.setImg(JsonBeanUtil.getString(o,"gf_icon"));
          bean.setGfid(JsonBeanUtil.getInt(o,"gfid"));
          bean.setGrqm(JsonBeanUtil.getString(o,"grqm"));
          bean.setSex(JsonBeanUtil.getIntOrDefault(o,"sex",-1));
          bean.setIs_fans(JsonBeanUtil.getIntOrDefault(o,"is_fans",-1));
          praise_array.add(bean);
        }
        // Replaces the msg string set above, so a successful message carries the list instead of
        // text.
        message.obj = praise_array;
      }
    }
    handler.sendMessage(message);
  }
}
