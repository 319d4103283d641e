/*
 * Fetches one page of top-level comments for a target id on a background thread and hands the
 * results to a Handler. run passes the CommentInfo's type, id, page and page size to the static
 * loadComments, which CommentPublishThread also calls after a successful post. loadComments posts
 * a count message (countWhat, total in arg1) only when the server reports error 0. It then always
 * posts a list message (listWhat, page in arg1, 1 in arg2, list in obj). That list is null when no
 * JSON came back, empty on a non-zero error, and otherwise holds each comment with its follow-up
 * replies nested in reply_array.
 */
package app.comment.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.comment.bean.CommentInfo;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentItem;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListThread extends Thread {
  CommentInfo info;
  Handler handler;
  int listWhat;
  int countWhat;

  public CommentListThread(CommentInfo i,Handler h,int lt,int cw) {
    this.info = i;
    this.handler = h;
    this.listWhat = lt;
    this.countWhat = cw;
  }

  public void run() {
    loadComments(info.type,info.news_id,info.page,info.per_page,handler,listWhat,countWhat);
  }

  public static void loadComments(int type,String id,int page,int pageSize,
                                  Handler handler,int listWhat,int countWhat) {
    SecureRequestParams params = new SecureRequestParams();
    String url = ApiUrls.getClubServiceUrl();
    params.putString("action", "get_communication_wz");
    params.putString("news_id", id);
    params.putInt("type", type);
    params.putInt("base64_content", 1);
    params.putInt("page", page);
    params.putInt("pageSize", pageSize);
    params.putInt("follow_comment", 0);

    // Stays null unless a response arrives, so a receiver can tell "no response" (null obj) from
    // "server error" (empty list).
    ArrayList<CommentItem> datas = null;
    String total_count = "0";
    JSONObject json = ApiRequester.requestJson(url,params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
    if (json != null) {
      datas = new ArrayList<>();
      // A missing error key defaults to 1, so the response is treated as a failure and no items
      // are parsed.
      int error = JsonBeanUtil.getIntOrDefault(json,"error",1);
      if(error == 0){
        JSONArray array = JsonBeanUtil.getJsonArray(json,"datas");
        total_count = JsonBeanUtil.getString(json,"total_count");
        int total = FormatUtils.parseInt(total_count);
        // Sent before the list message on the same handler, so the receiver gets the total before
        // the page it belongs to.
        handler.sendMessage(handler.obtainMessage(countWhat,total,0));
        for (int i = 0, l = array.length(); i < l; i++) {
          JSONObject o = JsonBeanUtil.getJsonObjectAt(array, i);
          CommentItem comment = new CommentItem();
          comment.setId(JsonBeanUtil.getString(o,"id"));
          // Top-level numeric fields arrive as strings and go through FormatUtils.parseInt, while
          // the nested replies below use different keys (comment_gfid, head_pic, video_comment,
          // commentDate) and read most numbers with getInt.
          comment.setGfid(FormatUtils.parseInt(JsonBeanUtil.getString(o,"communication_gfid")));
          comment.setGfnum(FormatUtils.parseInt(JsonBeanUtil.getString(o,"communication_weltetec")));
          comment.setName(JsonBeanUtil.getString(o,"communication_gfnick"));
          comment.setImage(JsonBeanUtil.getString(o,"tx"));
          int communication_type = JsonBeanUtil.getInt(o,"communication_type");
          comment.setType(communication_type);
          comment.setContent(JsonBeanUtil.getDecodedString(o,"communication_content"));
          comment.imgs = JsonBeanUtil.getString(o,"evaluate_img_url");
          comment.setTime(JsonBeanUtil.getString(o,"uDate"));
          comment.setAgree_num(FormatUtils.parseInt(JsonBeanUtil.getString(o,"communication_praise")));
          comment.setMessage_num(JsonBeanUtil.getInt(o,"replay_total"));
          comment.is_praise = JsonBeanUtil.getInt(o,"is_praise");
          comment.reply_gfid = JsonBeanUtil.getString(o,"reply_gfid");
          comment.reply_gfnick = JsonBeanUtil.getString(o,"reply_gfnick");

          //跟帖列表
          JSONArray child_array = JsonBeanUtil.getJsonArray(o,"follow_datas");
          // A fresh list is assigned for every comment built here, so each one carries a non-null
          // reply list, empty when follow_datas has no entries.
          comment.reply_array = new ArrayList<>();
          for(int j = 0, ll = child_array.length(); j < ll; j++){
            JSONObject childJson = JsonBeanUtil.getJsonObjectAt(child_array, j);
            CommentItem item = new CommentItem();
            item.setId(JsonBeanUtil.getString(childJson,"id"));
            item.setGfid(JsonBeanUtil.getInt(childJson,"comment_gfid"));
            item.setGfnum(JsonBeanUtil.getInt(childJson,"comment_weltetec"));
            item.setName(JsonBeanUtil.getString(childJson,"comment_gfnick"));
            item.setImage(JsonBeanUtil.getString(childJson,"head_pic"));
            item.setType(JsonBeanUtil.getInt(childJson,"communication_type"));
            item.setContent(JsonBeanUtil.getDecodedString(childJson,"video_comment"));
            item.imgs = JsonBeanUtil.getString(childJson,"evaluate_img_url");
            item.setTime(JsonBeanUtil.getString(childJson,"commentDate"));
            item.setAgree_num(JsonBeanUtil.getInt(childJson,"communication_praise"));
            item.is_praise = JsonBeanUtil.getInt(childJson,"is_praise");
            item.reply_gfid = JsonBeanUtil.getString(childJson,"reply_gfid");
            item.reply_gfnick = JsonBeanUtil.getString(childJson,"reply_gfnick");
            comment.reply_array.add(item);
          }

          datas.add(comment);
        }
      }
    }
    // Sent on every path, success or failure; arg2 is always 1.
    handler.sendMessage(handler.obtainMessage(listWhat,page,1,datas));
  }
}
