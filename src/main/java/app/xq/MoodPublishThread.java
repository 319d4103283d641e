/*
 * Publishes a new mood. It uploads each attached picture or video in order, uploads a link preview
 * picture when needed, and then posts the text, media list and visibility settings. On success it
 * stores the new mood in XqDatabase. Progress goes to the same Handler as separate messages with
 * what 501 and arg1 as a percentage. These run 5 before uploading, scaled upload progress in
 * between, and 95 just before the post. The final message uses the caller's what, with arg1 as the
 * error code (1 on any upload failure or no response) and obj as the failure text or the server
 * msg.
 */
package app.xq;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqSendBean;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import app.ui2.SelectCallback;

import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;

import org.json.JSONObject;

public class MoodPublishThread extends Thread {

    Context context;
    Handler handler;
    XqSendBean sendBean;
    int what;
    /**
     * picCount is the number of attached files. completedCount is bumped before each upload
     * starts, so the callback sees the 1-based index of the file in progress.
     */
    int	picCount;
    int completedCount;
    SelectCallback callback;

    public MoodPublishThread(Context context, XqSendBean sendBean, Handler handler, int what){
        picCount=0;
        completedCount=0;
        this.context = context;
        this.handler = handler;
        this.what = what;
        this.sendBean = sendBean;
    }

    @Override
    public void run(){
        // 加入消息
        Message hm = handler.obtainMessage(what, 1, 1, context.getString(sendBean.share_type==0 ? R.string.send_fail : R.string.share_fail));
        picCount=sendBean.pics.size();
        if (picCount>0) {
            // The progress callback is created only when there are files to upload.
            callback= new SelectCallback() {

                @Override
                public void onIndexSelected(int offset) {
                    // 按已上传的文件数计算整体进度
                    int process=(completedCount-1)*100/picCount+offset/picCount;
                    if (process>5) {
                        process=process*9/10;
                    }
                    handler.sendMessage(handler.obtainMessage(501, process + 5, 1));

                }
            };
        }
        // The first progress step, 5, is sent whether or not there are files.
        handler.sendMessage(handler.obtainMessage(501, 5, 1));
        boolean isSucceed=true;
        // 上传图片/视频
        String strPics = "";
        int len = sendBean.pics.size();
        for(int i=0; i<len; i++){
            String path = sendBean.pics.get(i);
            String orip=path.toLowerCase();
            boolean isVideo=false;
            // A lowercase .mp4 ending selects the video upload flags; every other file uses the
            // picture flags.
            if (orip.endsWith(".mp4")) {
                isVideo=true;
            }
            completedCount++;
            String result=null;
            if (isVideo) {
                result=FileUploadHelper.uploadFileWithListener(path, "215", "253", callback);
            }else {
                result=FileUploadHelper.uploadFileWithListener(path, "53", "252", callback);
            }

            // The first failed upload stops the loop. The post is then skipped and the final
            // message keeps the failure text.
            if(result==null||result.length()==0){
                isSucceed=false;
                break;
            }else if(result.length()>0){
                // Uploaded names are joined with "|", for example "a" then "b" gives "a|b".
                strPics += strPics.length()>0 ? "|" : "";
                strPics += result;
            }
        }
        if (sendBean.web_link.length()>0) {
            JSONObject obj=JsonBeanUtil.parseJsonObject(sendBean.web_link);
            int typeid=JsonBeanUtil.getIntOrDefault(obj, "type_id", 0);
            // A link with type_id 5 and a local picture gets that picture uploaded. Its name is
            // written into the link JSON, and both web_pic and web_link become the updated JSON
            // string. If that upload fails, publishing is cancelled even when the media uploaded.
            if (typeid==5&&sendBean.web_pic.length()>0) {
                String pic=FileUploadHelper.uploadFile(sendBean.web_pic, "53", "252");
                if(pic!=null&&pic.length()>0)
                {
                    JsonBeanUtil.putString(obj, "pic", pic);
                    sendBean.web_pic =obj.toString();
                    sendBean.web_link =obj.toString();
                }else {
                    isSucceed=false;
                }
            }

        }
        if(isSucceed){
            // 构造Post参数
            SecureRequestParams params = new SecureRequestParams();


            // Text, address and link are sent Base64-encoded; media_url is sent as the plain "|"
            // list.
            params.putString("content", TextHelper.encodeBase64String(sendBean.str_xq));
            params.putString("address", TextHelper.encodeBase64String(sendBean.location_str));
            params.putInt("gfwb", 0);
            params.putString("web_link", TextHelper.encodeBase64String(sendBean.web_link));
            params.putInt("pubType", sendBean.pubType);
            params.putString("media_url", strPics);
            // 是否提醒,1:是0:否
            params.putInt("if_remind", sendBean.if_remind);
            // 提醒好友
            String remindFriends = sendBean.if_remind == 1 ? sendBean.remind_friends : "";
            // remind_friends is sent empty unless if_remind is 1.
            params.putString("remind_friends", remindFriends);
            // 是否显示
            params.putInt("is_show", sendBean.is_show);
            // 链接地址，非空时才提交
            String strUrl = FormatUtils.nullToEmpty(sendBean.linkurl);
            // linkurl is sent only when non-empty, with null treated as empty.
            if(strUrl.length()>0){
                params.putString("linkurl", sendBean.linkurl);
            }
            // 所选好友的GFID
            StringBuffer friendIds = new StringBuffer();
            // Ids from the chosen friends and from the chosen labels are merged into one comma
            // list. Duplicates are not removed.
            if(sendBean.show_friends!=null&&sendBean.show_friends.getSelect_friend().size()>0){
                for(FriendListInfo friend : sendBean.show_friends.getSelect_friend()){
                    if(friendIds.length()>0){
                        friendIds.append(",");
                    }
                    friendIds.append(friend.getGF_ID());
                }
            }
            // 所选标签中好友的GFID
            if(sendBean.show_lable!=null &&sendBean.show_lable.getSelect_friend().size()>0){
                for(FriendListInfo friend : sendBean.show_lable.getSelect_friend()){
                    if(friendIds.length()>0){
                        friendIds.append(",");
                    }
                    friendIds.append(friend.getGF_ID());
                }
            }
            params.putString("show_friends", friendIds.toString());

            // The progress step 95 marks the end of uploads, just before the publish request.
            handler.sendMessage(handler.obtainMessage(501, 95, 1));
            // 发起post请求
            String url = ApiUrls.getGfimUrl("Publish_ddq_message");
            JSONObject jObj = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

            // 处理请求结果
            if(jObj!=null){
                // 获取错误码
                hm.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
                hm.obj = JsonBeanUtil.getString(jObj, "msg");

                if(hm.arg1 == 0){
                    // 获取新数据id和时间
                    XqInfo info = new XqInfo();
                    // The local record is built from the new id and add_time in the response, the
                    // current user's details and the send bean's fields, with no further server
                    // read.
                    info.setF_xqid(JsonBeanUtil.getInt(jObj, "id"));
                    info.setF_time(JsonBeanUtil.getString(jObj, "add_time"));
                    info.setF_gfid(AppState.userId);
                    info.setF_icon(AppState.userIcon);
                    info.setF_nich(AppState.userName);
                    info.setPubType(sendBean.pubType);
                    info.setContent(sendBean.str_xq);

                    info.setF_addr(sendBean.location_str);


                    info.setIf_remind(sendBean.if_remind);

                    if (!sendBean.web_link.equals("")) {
                        info.setWeb_img(sendBean.web_pic);
                        info.setWeb_title(sendBean.web_title);
                        info.setWeb_content(sendBean.web_content);
                        info.setWeb_url(sendBean.web_link);
                    }

                    info.getPics().clear();
                    ArrayList<String> piclist = TextHelper.splitToList(strPics, "\\|", true);
                    info.getPics().addAll(piclist);
                    // The mood is saved with the context from DateTimeUtils rather than the
                    // context passed in.
                    XqDatabase.saveMood(DateTimeUtils.getCurrentContext(), info, AppState.userId);

                }
            }
        }
        // The final result is sent after all progress messages.
        handler.sendMessage(hm);
    }
}
