/*
 * Refreshes one mood from the server. It sends the xq id held in the given XqInfo and overwrites
 * that object's fields with the first entry of datas. It also mirrors the mood's approvals and
 * comments into XqDatabase. The message's arg1 is -1 when no response arrives, and the server
 * error code otherwise; obj is the server msg. The caller reads the updated info after the
 * message; when error is 0 but datas is empty, info is left unchanged.
 */
package app.xq;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.xq.bean.XqApproveInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqCommentInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodDetailThread extends Thread {

    XqInfo info;
    Handler handler;
    int what;

    public MoodDetailThread(final XqInfo info, Handler handler, int what) {
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // 构造Post参数
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("xq_id", info.getF_xqid());

        // 发起post请求
        String url = ApiUrls.getGfimUrl("GetMoodsDetail");
        JSONObject jObj = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // 加入消息
        Message hm = handler.obtainMessage(what, -1, 0);

        // 处理请求结果
        if(jObj!=null){
            // 获取错误码
            hm.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
            hm.obj = JsonBeanUtil.getString(jObj, "msg");
            // datas is read before the error check but is used only when error is 0.
            JSONArray datas = JsonBeanUtil.getJsonArray(jObj, "datas");
            // 支持情况
            int isPraise = 0;

            if(hm.arg1 == 0){
                JSONObject obj;

                if(datas.length()>0){
                    obj = JsonBeanUtil.getJsonObjectAt(datas, 0);

                    // The id from the response replaces the one that was used for the request.
                    info.setF_xqid(JsonBeanUtil.getInt(obj, "xq_id"));
                    info.setF_gfid(JsonBeanUtil.getInt(obj, "f_gfid"));
                    info.setF_icon(JsonBeanUtil.getString(obj, "gf_icon"));
                    info.setF_nich(JsonBeanUtil.getString(obj, "GF_NAME"));
                    info.setContent(JsonBeanUtil.getDecodedString(obj, "content"));
                    info.is_show = JsonBeanUtil.getInt(obj, "is_show");
                    info.setF_addr(JsonBeanUtil.getDecodedString(obj, "address"));
                    info.setF_time(JsonBeanUtil.getString(obj, "ttime"));
                    info.setIf_remind(JsonBeanUtil.getInt(obj, "if_remind"));

                    // 转发的网页链接
                    String web_link=JsonBeanUtil.getDecodedString(obj, "web_link");
                    // A non-empty decoded web_link is parsed as JSON for the preview image, title
                    // and text. The decoded string itself is stored as the web URL.
                    if (web_link.length()>0) {
                        JSONObject webObj= JsonBeanUtil.parseJsonObject(web_link);
                        info.setWeb_img(JsonBeanUtil.getString(webObj, "imgurl"));
                        info.setWeb_title(JsonBeanUtil.getString(webObj, "title"));
                        info.setWeb_content(JsonBeanUtil.getString(webObj, "content"));
                        info.setWeb_url(web_link);
                    }

                    // 心情图片
                    info.getPics().clear();
                    // media_url holds paths joined by "|", the same form MoodPublishThread sends.
                    // The list is cleared first so that repeated loads do not duplicate pictures.
                    String strPics = JsonBeanUtil.getString(obj, "media_url");
                    ArrayList<String> piclist = TextHelper.splitToList(strPics, "\\|", true);
                    info.getPics().addAll(piclist);

                    // 支持情况
                    info.getApproves().clear();
                    // The approve list is rebuilt from data_position. Every entry is saved to the
                    // database, with flag 1 when mType is 1 and 0 for any other value. Only mType
                    // 1 entries are shown in info.
                    JSONArray approveArray = JsonBeanUtil.getJsonArray(obj, "data_position");
                    int count = approveArray.length();
                    for(int j=0; j<count; j++){
                        XqApproveInfo approve = new XqApproveInfo();
                        JSONObject approveObj = JsonBeanUtil.getJsonObjectAt(approveArray, j);

                        approve.setGfid(JsonBeanUtil.getInt(approveObj, "position_gfid"));
                        approve.setNich(JsonBeanUtil.getString(approveObj, "GF_NAME"));
                        int mType = JsonBeanUtil.getInt(approveObj, "mType");

                        // If the current user appears in the list, their mType becomes the
                        // approved state. Without such an entry it stays 0, and if they appear
                        // twice the last entry wins.
                        if(approve.getGfid() == AppState.userId){
                            isPraise = mType;
                        }
                        // 好友支持
                        if(mType==1){
                            info.getApproves().add(approve);
                            XqDatabase.saveApprove(info.getF_xqid(), approve.getGfid(), 1, approve.getNich());
                        }else{
                            XqDatabase.saveApprove(info.getF_xqid(), approve.getGfid(), 0, approve.getNich());
                        }
                    }
                    // 自己支情况
                    info.setApproved(isPraise);

                    // 评论情况
                    info.getComments().clear();
                    // Cached comments for this mood are cleared before the new ones are inserted,
                    // so after a successful load the cache matches the server's list.
                    JSONArray commentArray = JsonBeanUtil.getJsonArray(obj, "data_comment");
                    // 先删除本地的评论，然后再插入最新数据
                    XqDatabase.clearComments(info.getF_xqid());
                    count = commentArray.length();
                    for(int j=0; j<count; j++){
                        XqCommentInfo comment = new XqCommentInfo();
                        JSONObject commentObj = JsonBeanUtil.getJsonObjectAt(commentArray, j);

                        // 评论人GFID
                        comment.setC_gfid(JsonBeanUtil.getInt(commentObj, "comment_id"));
                        // 评论人昵称
                        comment.setC_nich(JsonBeanUtil.getString(commentObj, "GF_NAME"));
                        // 被评论人GFID
                        comment.setT_gfid(JsonBeanUtil.getInt(commentObj, "comment_gfid"));
                        // 被评论人昵称
                        comment.setT_nich(JsonBeanUtil.getString(commentObj, "GF_NAME"));
                        // 回复id
                        comment.setReply_id(JsonBeanUtil.getInt(commentObj, "reply_id"));
                        // 评论内容
                        comment.setComment(JsonBeanUtil.getDecodedString(commentObj, "content"));

                        // Comments keep server order, both in info and in the database.
                        info.getComments().add(comment);
                        //存入数据库
                        XqDatabase.saveComment(info.getF_xqid(), comment);
                    }
                }
            }
        }
        // The message is sent on every path, including when there is no response or datas is
        // empty.
        handler.sendMessage(hm);
    }
}
