/*
 * Posts a new comment, or a reply to an existing comment, for the current user. When
 * communicationType is 2, each local image is uploaded first and the returned URLs are joined with
 * commas; a single failed upload aborts before the API call. The result goes to the handler under
 * replyWhat, with the server error code in arg1 and its msg in obj. On success the first page of
 * comments is reloaded through CommentListThread.loadComments, which sends its own count and list
 * messages.
 */
package app.comment.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentItem;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发表评论
 */
public class CommentPublishThread extends Thread {
  int type;
  int communicationType;//评论类型，2为图片
  String content;
  ArrayList<String> imagePaths;
  String newsId;//对目标id的评论
  /**
   * The reload after a successful post always asks for page 1 with this many items.
   */
  int pageSize = 15;

  CommentItem replyTo;// 被回复的评论
  Handler handler;// 消息管道
  int replyWhat;// 发表结果消息标识
  int listWhat;// 评论列表消息标识
  int countWhat;

  public CommentPublishThread(int type,int ct,String c,ArrayList<String> images,String nid,
         CommentItem r,Handler h,int rt,int lt,int cw) {
    this.type = type;
    this.communicationType = ct;
    this.content = c;
    this.imagePaths = images;
    this.newsId = nid;
    this.replyTo = r;
    this.handler = h;
    this.replyWhat = rt;
    this.listWhat = lt;
    this.countWhat = cw;
  }

  /** 获取媒体类型代码*/
  private String getMediaTypeCode() {
    // Maps the comment type to the media code passed to each upload; types 1 and 2 share a code,
    // and any unlisted type falls to the default.
    switch (this.type) {
      case 1:
      case 2:
        return "193";
      case 3:
        return "191";
      case 4:
        return "192";
      default:
        return "64";
    }
  }

  @Override
  public void run() {
    // 上传评论图片
    String urls = "";
    boolean ret = true;
    if (communicationType == 2 && imagePaths != null && imagePaths.size() > 0) {
      for (int i = 0, l = imagePaths.size(); i < l; i++) {
        String picUrl  = FileUploadHelper.uploadFile(imagePaths.get(i),getMediaTypeCode(),"252");
        if(picUrl == null || picUrl.length() == 0){
          ret = false;
          break;
        }
        // The comma goes only between entries: uploads returning a then b give "a,b".
        urls = urls + (urls.length() > 0 ? "," : "") + picUrl;
      }
    }
    //图片上传失败，直接返回不调用API
    if(!ret){
      // A failed upload is reported in the same shape as a server failure: arg1 1 and a localized
      // string in obj.
      handler.sendMessage(handler.obtainMessage(replyWhat,1,1,DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail)));
      return;
    }

    SecureRequestParams params = new SecureRequestParams();
    params.putString("action", "new_comment_action");
    params.putInt("type", type);
    params.putString("news_id", newsId);
    params.putInt("gfid", AppState.userId);
    params.putInt("weltetec", AppState.userAccount);
    params.putString("gfnick", AppState.userName);
    params.putString("content", content);
    params.putInt("communication_type", communicationType);
    if(replyTo != null){
      // For a reply, action is put again with the reply action and the replied comment's id is
      // added as discuss_id; every other parameter is the same as for a new comment.
      params.putString("action","comment_on_a_comment");
      params.putString("discuss_id",replyTo.id);
    }
    // Empty string when no images were uploaded.
    params.putString("url",urls);//图片地址

    String url = ApiUrls.getClubServiceUrl();
    JSONObject json = ApiRequester.requestJson(url,params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
    if(json != null){
      int error = JsonBeanUtil.getIntOrDefault(json,"error",1);
      // The outcome message is sent before the reload, so the handler sees the post result ahead
      // of the refreshed count and list.
      handler.sendMessage(handler.obtainMessage(replyWhat,error,1,JsonBeanUtil.getString(json,"msg")));
      if(error == 0){
        CommentListThread.loadComments(type, newsId, 1, pageSize, handler, listWhat, countWhat);
      }
    } else {
      handler.sendMessage(handler.obtainMessage(replyWhat,1,1,DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail)));
    }
  }
}
