/*
 * Loads one page of replies for a comment and writes them into that CommentItem instead of into
 * the message. On any response the comment's reply_array is created if null and cleared, so each
 * load replaces the list rather than appending to it. On error 0 it refills the list and sets
 * message_num from total_count; on page 1 it also sets agree_num and a short name summary in
 * zan_array. The message carries only the error code (arg1) and page (arg2), so the receiver reads
 * results from the shared CommentItem, which was modified on this worker thread.
 */
package app.comment.task;

import android.os.Handler;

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

/**获取评论下的回复列表*/
public class ReplyListThread extends Thread {
  int page;
  int pageSize;
  CommentItem comment;
  Handler handler;//消息管道
  int what;//消息标识

  public ReplyListThread(CommentItem comment,Handler handler,int what) {
    super();
    this.comment = comment;
    // Page and size are copied at construction, so later changes to comment.page do not affect a
    // request already created.
    this.page = comment.page;
    this.pageSize = comment.per_page;
    this.handler = handler;
    this.what = what;
  }

  @Override
  public void run() {
    SecureRequestParams params = new SecureRequestParams();
    params.putString("action", "get_the_communication");
    params.putString("discuss_id", comment.id);
    params.putInt("page", page);
    params.putInt("pageSize", pageSize);

    String url = ApiUrls.getClubServiceUrl();
    JSONObject json = ApiRequester.requestJson(url,params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
    // Starts at 1 so a missing response is reported as failure, leaving the comment untouched.
    int error = 1;
    if(json != null){
      ArrayList<CommentItem> reply_array = comment.reply_array;
      if(reply_array == null){
        reply_array = new ArrayList<>();
        comment.reply_array = reply_array;
      }
      // Cleared before the error check, so a response with a non-zero error leaves the comment
      // with an empty reply list.
      reply_array.clear();
      error = JsonBeanUtil.getIntOrDefault(json,"error",1);
      if(error == 0){
        comment.message_num = FormatUtils.parseInt(JsonBeanUtil.getString(json,"total_count"));
        JSONArray reply_list = JsonBeanUtil.getJsonArray(json,"datas");
        for (int i = 0, l =reply_list.length(); i < l; i++) {
          JSONObject o = JsonBeanUtil.getJsonObjectAt(reply_list, i);
          CommentItem reply = new CommentItem();
          reply.setId(JsonBeanUtil.getString(o,"id"));
          reply.setGfid(FormatUtils.parseInt(JsonBeanUtil.getString(o,"comment_gfid")));
          reply.setGfnum(FormatUtils.parseInt(JsonBeanUtil.getString(o,"comment_weltetec")));
          reply.setName(JsonBeanUtil.getString(o,"comment_gfnick"));
          reply.setImage(JsonBeanUtil.getString(o,"head_pic"));
          reply.setType(JsonBeanUtil.getInt(o,"communication_type"));
          reply.setContent(JsonBeanUtil.getDecodedString(o,"video_comment"));
          reply.imgs = JsonBeanUtil.getString(o,"evaluate_img_url");
          reply.setTime(JsonBeanUtil.getString(o,"commentDate"));
          reply.setAgree_num(FormatUtils.parseInt(JsonBeanUtil.getString(o,"communication_praise")));
          reply.is_praise = JsonBeanUtil.getInt(o,"is_praise");
          reply.reply_gfid = JsonBeanUtil.getString(o,"reply_gfid");
          reply.reply_gfnick = JsonBeanUtil.getString(o,"reply_gfnick");
          reply_array.add(reply);
        }
        // 点赞加载
        if (page == 1) {
          StringBuffer sb = new StringBuffer();
          JSONArray zan_array = JsonBeanUtil.getJsonArray(json,"praise_datas");
          // Counts the praise_datas entries in this response, not a server total.
          comment.agree_num = zan_array.length();
          // Names are joined with "、" and the loop stops once the text exceeds 15 characters, so
          // the summary can overrun. With 6-character names: two give 13 and continue, a third
          // gives 20 and stops.
          for (int i = 0; i < comment.agree_num; i++) {
            JSONObject o = JsonBeanUtil.getJsonObjectAt(zan_array, i);
            sb.append((sb.length() > 0 ? "、" : "") + JsonBeanUtil.getString(o,"gf_name"));
            if (sb.length() > 15)
              break;
          }
          comment.zan_array = sb.toString();
        }
      }
    }
    // obj is null; results live only in the CommentItem.
    handler.sendMessage(handler.obtainMessage(what,error,page));
  }
}
