/*
 * Fetches mood posts, their likes and comments, visitor footprints and offline notifications from
 * the mood endpoints, turns the JSON into beans and mirrors the results into the local XqDatabase.
 * Every request is signed with the login id and key from AppState, and AppState.userId decides
 * which like entry belongs to the current user. A first page (page 1, or xq_id 0 for the mood
 * feed) clears that user's cached moods before the new ones are saved, so later pages only add to
 * the cache. Likes, deletions and new comments touch the local tables only after the server
 * reports error 0. Results go back as counts, a Bundle, handler messages or a returned bean,
 * depending on the method.
 */
package app.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.xq.bean.CareerMsgInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqApproveInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqCommentInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqFootInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import java.util.ArrayList;
import java.util.List;

import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 【我的心情】
 * */
public abstract class MoodApi {

    /**
     * 获取我发布的心情
     * @param per_page 数量
     */
    public static int getPublishedList(int store_id, int store_type, int page, int per_page, Handler handler ) {
        // Returns the number of moods on this page, or -1 when no response arrives or error is
        // nonzero.
        List<XqInfo> xq_list = new ArrayList<XqInfo>();
        int list_total = 0;
        SecureRequestParams srp = new SecureRequestParams();
        srp.putInt("gfid", store_id);
        srp.putInt("page", page);
        srp.putInt("per_page", per_page);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getXqUrl("PublishedList"), srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null&&JsonBeanUtil.getIntOrDefault(data, "error", 1) == 0) {//请求成功
            // Message 4 with the server's total in arg1 is sent before the page is parsed, and
            // only when a handler is given.
            if(handler != null) {
                Message msg = handler.obtainMessage(4);
                msg.arg1 = JsonBeanUtil.getInt(data, "total");
                handler.sendMessage(msg);
            }
            // The background image URL is kept globally in AppState for the profile screen to
            // read.
            AppState.backgroundUrl = JsonBeanUtil.getString(data, "background_url");
            JsonBeanUtil.getString(data, "media_url_dir");
            // Page 1 wipes the cached published moods of store_id first, so the table is rebuilt
            // from the start; store_type is only used in the log line.
            if (page == 1) {
                AppState.logEvent("getXqList", store_type + " getXqList d= DeleteXq_photo");
                XqDatabase.clearPublished(DateTimeUtils.getCurrentContext(), store_id);
            }
            JSONArray data_ddqs = JsonBeanUtil.getJsonArray(data, "datas");
            int data_count = data_ddqs.length();
            for (int i = 0; i < data_count; i++) {
                XqInfo xq = new XqInfo();
                JSONObject tmp = JsonBeanUtil.getJsonObjectAt(data_ddqs, i);
                xq.setF_xqid(JsonBeanUtil.getIntOrDefault(tmp, "xq_id", 0));
                xq.setF_gfid(JsonBeanUtil.getIntOrDefault(tmp, "f_gfid", 0));
                xq.setF_icon(JsonBeanUtil.getString(tmp, "gf_icon"));
                xq.setF_nich(JsonBeanUtil.getString(tmp, "GF_NAME"));
                xq.setContent(JsonBeanUtil.getString(tmp, "content"));
                xq.setF_addr(JsonBeanUtil.getString(tmp, "address"));
                xq.setF_time(JsonBeanUtil.getString(tmp, "ttime"));
                String web_link = JsonBeanUtil.getString(tmp, "web_link");
                // Web fields default to empty strings so items without a link show nothing; when
                // present, web_link is itself a JSON string holding imgurl, title and content, and
                // the raw string is kept as web_url.
                xq.setWeb_img("");
                xq.setWeb_title("");
                xq.setWeb_content("");
                xq.setWeb_url("");
                if(!web_link.equals("")) {
                    JSONObject wl = JsonBeanUtil.parseJsonObject(web_link);
                    xq.setWeb_img(JsonBeanUtil.getString(wl, "imgurl"));
                    xq.setWeb_title(JsonBeanUtil.getString(wl, "title"));
                    xq.setWeb_content(JsonBeanUtil.getString(wl, "content"));
                    xq.setWeb_url(web_link);
                }
                xq.getPics().clear();
                // media_url lists picture URLs joined by '|', split the same way as comment
                // images.
                List<String> pics = TextHelper.splitToList(JsonBeanUtil.getString(tmp, "media_url"), "\\|", true);
                xq.getPics().addAll(pics);
                JSONArray data_positions = JsonBeanUtil.getJsonArray(tmp, "data_positions");
                int data_positions_count = data_positions.length();
                // is_like ends as the mType of the current user's entry, the last one winning if
                // the user appears twice, or 0 when the user is not listed; a missing mType counts
                // as 1.
                int is_like = 0;
                for (int j = 0; j < data_positions_count; j++) {
                    XqApproveInfo xq_a = new XqApproveInfo();
                    JSONObject positionJson = JsonBeanUtil.getJsonObjectAt(data_positions, j);
                    xq_a.setGfid(JsonBeanUtil.getIntOrDefault(positionJson, "position_gfid", 0));
                    xq_a.setNich(JsonBeanUtil.getString(positionJson, "GF_NAME"));
                    int mType = JsonBeanUtil.getIntOrDefault(positionJson, "mType",1);
                    if (xq_a.getGfid() == AppState.userId) {
                        is_like = mType;
                    }
                    // Only type 1 entries are shown as approvers; other types still count toward
                    // is_like.
                    if (mType == 1) {
                        xq.getApproves().add(xq_a);
                    }
                }
                xq.setApproved(is_like);
                JSONArray data_comments = JsonBeanUtil.getJsonArray(tmp, "data_comments");
                int data_comments_count = data_comments.length();
                for (int j = 0; j < data_comments_count; j++) {
                    XqCommentInfo xq_c = new XqCommentInfo();
                    JSONObject commentJson = JsonBeanUtil.getJsonObjectAt(data_comments, j);
                    xq_c.setC_gfid(JsonBeanUtil.getInt(commentJson, "comment_gfid"));
                    xq_c.setC_nich(JsonBeanUtil.getString(commentJson, "GF_NAME"));
                    xq_c.setComment(JsonBeanUtil.getString(commentJson, "content"));
                    xq.getComments().add(xq_c);
                }
                xq_list.add(xq);
                // Each mood is saved under store_id as soon as it is parsed, before the next one
                // is read.
                XqDatabase.savePublished(DateTimeUtils.getCurrentContext(), xq, store_id);
            }
            list_total = data_count;
        } else {
            list_total = -1;
        }
        return list_total;
    }

    public static boolean delMyMood(int g_id, int xq_id) {
        SecureRequestParams srp = new SecureRequestParams();
        srp.putInt("xq_id", xq_id);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getXqUrl("DelMyMood"), srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // The local row is removed only after the server confirms the deletion.
        if (data != null && JsonBeanUtil.getIntOrDefault(data, "error", 1) == 0) {
            XqDatabase.deleteMood(xq_id);
            return true;
        }
        return false;
    }

    /**
     * 获取心情列表
     * @param g_id 用户id
     */
    public static Bundle getMoodMessages(int g_id, int xq_id, int direction, int per_page) {
        // Results return in a Bundle: succ, xq_size (number of moods in this response),
        // lasted_xq_id as sent by the server, and xq_id, the id of the last mood received, or -1
        // when none arrived.
        int lasted_xq_id = 0;
        boolean succ = false;
        int last_xq_id = -1;
        int mCount = 0;
        Bundle bud = new Bundle();
        SecureRequestParams srp = new SecureRequestParams();
        srp.putInt("direction", direction);
        srp.putInt("per_page", per_page);
        srp.putInt("id", xq_id);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getXqUrl("Get_ddq_message"), srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null ) {
            int error = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            int new_count = JsonBeanUtil.getInt(data, "num");
            if (error == 0) {//请求成功
                succ = true;
                lasted_xq_id = JsonBeanUtil.getInt(data, "lasted_xq_id");
                // xq_id 0 marks a fresh load: the mood picture is stored in AppState and in photo
                // history, and this user's cached moods are cleared before the new ones are saved.
                if(xq_id == 0) {
                    AppState.moodPic = JsonBeanUtil.getString(data, "mood_pic");
                    ChatDao.savePhotoHistory(g_id, AppState.moodPic);
                    XqDatabase.clearMoods(DateTimeUtils.getCurrentContext(), g_id);
                }
                last_xq_id = -1;
                JSONArray data_ddqs = JsonBeanUtil.getJsonArray(data, "datas");
                int data_count = data_ddqs.length();
                mCount = data_count;
                for (int i = 0; i < data_count; i++) {
                    XqInfo xq = new XqInfo();
                    JSONObject tmp = JsonBeanUtil.getJsonObjectAt(data_ddqs, i);
                    xq.setF_xqid(JsonBeanUtil.getInt(tmp, "xq_id"));
                    // The last mood's id is remembered for the Bundle; for moods with ids 90, 87,
                    // 85 it becomes 85.
                    if (i == data_count - 1) {
                        last_xq_id = xq.getF_xqid();
                    }
                    xq.setF_gfid(JsonBeanUtil.getInt(tmp, "f_gfid"));
                    xq.setF_icon(JsonBeanUtil.getString(tmp, "gf_icon"));
                    xq.setF_nich(JsonBeanUtil.getString(tmp, "GF_NAME"));
                    xq.setPubType(JsonBeanUtil.getIntOrDefault(tmp, "pubType", -1));
                    xq.setContent(JsonBeanUtil.getString(tmp, "content"));
                    xq.setF_addr(JsonBeanUtil.getString(tmp, "address"));
                    xq.setF_time(JsonBeanUtil.getString(tmp, "ttime"));
                    xq.setIf_remind(JsonBeanUtil.getInt(tmp, "if_remind"));
                    String web_link = JsonBeanUtil.getString(tmp, "web_link");
                    if(!web_link.equals("")) {
                        JSONObject wl = JsonBeanUtil.parseJsonObject(web_link);
                        xq.setWeb_img(JsonBeanUtil.getString(wl, "imgurl"));
                        xq.setWeb_title(JsonBeanUtil.getString(wl, "title"));
                        xq.setWeb_content(JsonBeanUtil.getString(wl, "content"));
                        xq.setWeb_url(web_link);
                    }
                    xq.getPics().clear();
                    List<String> pics = TextHelper.splitToList(JsonBeanUtil.getString(tmp, "media_url"), "\\|", true);
                    xq.getPics().addAll(pics);
                    // This endpoint uses the singular keys data_position and data_comment, unlike
                    // the plural keys read in getPublishedList.
                    JSONArray data_positions = JsonBeanUtil.getJsonArray(tmp, "data_position");
                    int data_positions_count = data_positions.length();
                    int is_like = 0;
                    for (int j = 0; j < data_positions_count; j++) {
                        XqApproveInfo xq_a = new XqApproveInfo();
                        JSONObject positionJson = JsonBeanUtil.getJsonObjectAt(data_positions, j);
                        xq_a.setGfid(JsonBeanUtil.getInt(positionJson, "position_gfid"));
                        xq_a.setNich(JsonBeanUtil.getString(positionJson, "GF_NAME"));
                        int mType = JsonBeanUtil.getInt(positionJson, "mType");
                        if (xq_a.getGfid() == AppState.userId) {
                            is_like = mType;
                        }
                        // Every listed user is stored locally with approve state 1 or 0, but only
                        // type 1 users are added to the shown approvers.
                        if (mType == 1) {
                            xq.getApproves().add(xq_a);
                            XqDatabase.saveApprove(xq.getF_xqid(), xq_a.getGfid(), 1, xq_a.getNich());
                        } else {
                            XqDatabase.saveApprove(xq.getF_xqid(), xq_a.getGfid(), 0, xq_a.getNich());
                        }
                    }
                    xq.setApproved(is_like);
                    // The current user's state is written again under g_id with is_like, so a user
                    // absent from the list is stored as 0.
                    XqDatabase.saveApprove(xq.getF_xqid(), g_id, is_like, AppState.userName);
                    JSONArray data_comments = JsonBeanUtil.getJsonArray(tmp, "data_comment");
                    // Cached comments for this mood are cleared first, so after the loop the local
                    // copy holds exactly the server's list.
                    XqDatabase.clearComments(xq.getF_xqid());
                    int data_comments_count = data_comments.length();
                    for (int j = 0; j < data_comments_count; j++) {
                        XqCommentInfo xq_c = new XqCommentInfo();
                        JSONObject commentJson = JsonBeanUtil.getJsonObjectAt(data_comments, j);
                        // C_gfid receives the comment's own id and T_gfid the author's gfid, the
                        // same layout comment() uses for a new comment; both names are read from
                        // the single GF_NAME field.
                        xq_c.setC_gfid(JsonBeanUtil.getInt(commentJson, "comment_id"));
                        xq_c.setC_nich(JsonBeanUtil.getString(commentJson, "GF_NAME"));
                        xq_c.setT_gfid(JsonBeanUtil.getInt(commentJson, "comment_gfid"));
                        xq_c.setT_nich(JsonBeanUtil.getString(commentJson, "GF_NAME"));
                        xq_c.setReply_id(JsonBeanUtil.getInt(commentJson, "reply_id"));
                        xq_c.setComment(JsonBeanUtil.getString(commentJson, "content"));
                        xq.getComments().add(xq_c);
                        XqDatabase.saveComment(xq.getF_xqid(), xq_c);
                    }
                    XqDatabase.saveMood(DateTimeUtils.getCurrentContext(), xq, g_id);
                }
            }
        }
        bud.putBoolean("succ", succ);
        bud.putInt("xq_size", mCount);
        bud.putInt("lasted_xq_id", lasted_xq_id);
        bud.putInt("xq_id", last_xq_id);
        return bud;
    }
    public static boolean like(int g_id, int xq_m_id, int app_xq_like) {
        // app_xq_like is sent as mType and, after success, saved locally as this user's approve
        // state for the mood.
        SecureRequestParams srp = new SecureRequestParams();
        srp.putInt("xq_id", xq_m_id);
        srp.putInt("mType", app_xq_like);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getXqUrl("Like"), srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null && JsonBeanUtil.getIntOrDefault(data, "error", 1) == 0) {
            XqDatabase.saveApprove(xq_m_id, g_id, app_xq_like, AppState.userName);
            return true;
        }
        return false;
    }
    public static void getOfflineMood() {
        SecureRequestParams srp = new SecureRequestParams();
        JSONObject data = ApiRequester.requestJson(ApiUrls.getXqUrl("GetOfflineMood"), srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null && JsonBeanUtil.getIntOrDefault(data, "error", 1) == 0) {
            // Each notification is filled by matching field names, and then the four text fields
            // are set explicitly from the same JSON object.
            JSONArray offline_arr = JsonBeanUtil.getJsonArray(data, "mood_notify");

            int p_count = 0;
            int c_count = 0;
            for (int i = 0, d_len = offline_arr.length(); i < d_len; i++) {
                CareerMsgInfo xq = new CareerMsgInfo();
                JSONObject tmp = JsonBeanUtil.getJsonObjectAt(offline_arr, i);
                JsonBeanUtil.populateFromJsonObject(tmp, xq);
                xq.web_link = JsonBeanUtil.getString(tmp, "web_link");
                xq.content = JsonBeanUtil.getString(tmp, "content");
                xq.comment_content = JsonBeanUtil.getString(tmp, "comment_content");
                xq.reply_content = JsonBeanUtil.getString(tmp, "reply_content");
                // 按消息类型更新本地记录
                switch (xq.type) {
                    // A type 8 notification flags the mood as updated unless the current user
                    // wrote it.
                    case 8:
                        if (xq.f_gfid != AppState.userId) {
                            XqDatabase.markUpdated(xq.xq_id);
                        }
                        break;
                    case 2:
                    case 3:
                    // Types 1, 2, 3 and 10 are stored as messages and counted in c_count only when
                    // the insert returns a positive result.
                    case 1:
                    case 10:
                        if (XqDatabase.insertMessage(xq) > 0) {
                            ++c_count;
                        }
                        break;
                    // Type 4 removes the mood of the given author, type 5 deletes the comment
                    // named by type_id, and type 6 deletes the mood by id.
                    case 4:
                        XqDatabase.deleteUserMood(xq.xq_id, xq.f_gfid);
                        break;
                    case 5:
                        XqDatabase.deleteComment(xq.type_id);
                        break;
                    case 6:
                        XqDatabase.deleteMood(xq.xq_id);
                        break;
                    // Type 7 is counted in p_count only, with nothing stored.
                    case 7:
                        ++p_count;
                        break;
                    default:
                        break;
                }
            }

            // Both counters are added once after the loop, even when both are zero.
            XqDatabase.addUnreadCount(p_count, c_count);
        }
    }
    /**
     * 获取被访足迹
     */
    public static void getFoot(XqFootInfo info , int page, int per_page, Handler handler , int msgid) {
        int g_id = info.gfid;
        SecureRequestParams srp = new SecureRequestParams();
        srp.putString("gfid", String.valueOf(g_id));
        srp.putString("page", String.valueOf(page));
        srp.putString("per_page", String.valueOf(per_page));
        JSONObject data = ApiRequester.requestJson(ApiUrls.getXqUrl("Get_foot"), srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // The message starts as a failure (arg1 1, arg2 page, obj the localized timeout text) and
        // is overwritten only when a response arrives; parsing then runs whatever the error value
        // is, so the handler must check arg1.
        Message msg = handler.obtainMessage(msgid, 1, page, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
        if(data != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            msg.obj = JsonBeanUtil.getString(data, "msg");
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(data, "user"), info);
            // Restores the requested gfid, because filling info from the user object can replace
            // it.
            info.gfid = g_id;
            JSONArray foot = JsonBeanUtil.getJsonArray(data, "foot");
            int datas = foot.length();
            // Footprints are walked from last to first and appended without clearing info.foot, so
            // items a, b, c arrive as c, b, a after whatever earlier pages added.
            for(int i=datas-1; i>=0; i--) {
                JSONObject item_data = JsonBeanUtil.getJsonObjectAt(foot, i);
                XqFootInfo.XqFootBean b = new XqFootInfo.XqFootBean();
                b.content = JsonBeanUtil.getString(item_data, "content");
                b.time = JsonBeanUtil.getString(item_data, "time");
                info.foot.add(b);
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * 发表评论或回复评论
     * @param m_gfid
     * @param xq_id
     * @param com_id 为"0"时评论心情，否则回复该评论
     * @param content
     * @return
     */
    public static XqCommentInfo comment(int m_gfid, int xq_id, String com_id, String content) {
        // The result starts as error 1 with the localized timeout text, which is what callers get
        // when no response arrives.
        XqCommentInfo info = new XqCommentInfo();
        info.error = 1;
        info.errorMsg = QmddApplication.context.getString(R.string.link_outtime2);
        SecureRequestParams srp = new SecureRequestParams();
        String url = "";
        // com_id "0" posts a new comment on xq_id; any other value replies to that comment and
        // sends m_gfid instead of xq_id.
        if(com_id.equals("0")) {
            url = ApiUrls.getXqUrl("Comment");
            srp.putInt("xq_id", xq_id);
        } else {
            url = ApiUrls.getXqUrl("ReplyComment");
            srp.putInt("m_gfid", m_gfid);
            srp.putString("comment_id", com_id);
        }
        // The content is Base64-encoded for sending but kept as plain text in the local record
        // below.
        srp.putString("content", TextHelper.encodeBase64String(content));
        JSONObject data = ApiRequester.requestJson(url, srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if(data != null) {
            int error = info.error = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            info.errorMsg = JsonBeanUtil.getString(data, "msg");
            int xq_comment_id = JsonBeanUtil.getIntOrDefault(data, "id", 0);
            // Success needs both error 0 and a positive new id; the local record uses that id, the
            // current user as author, and reply_id parsed from com_id (0 for a top-level comment),
            // and it is saved under xq_id even for replies.
            if (error == 0 && xq_comment_id > 0) {//发布成功
                info.setC_gfid(xq_comment_id);
                info.setC_nich(AppState.userName);
                info.setT_gfid(AppState.userId);
                info.setT_nich("");
                info.setReply_id(FormatUtils.parseInt(com_id));
                info.setComment(content);
                XqDatabase.saveComment(xq_id, info);
            }
        }
        return info;
    }
}
