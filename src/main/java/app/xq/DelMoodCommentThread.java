/*
 * Deletes one mood comment on the server. On success it also removes the comment from the
 * XqDatabase cache and reloads the mood it belonged to, so the caller can redraw it. The reply
 * message carries the error code in arg1 (1 when there is no response) and the caller's list
 * position in arg2. It also carries a Bundle whose "msg" holds the text and, on success, "xq_id",
 * with the reloaded mood info in obj.
 */
package app.xq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;

import org.json.JSONObject;

public class DelMoodCommentThread extends Thread {

    Handler handler;
    int what;
    int position;
    String commentId;

    public DelMoodCommentThread(String commentId, int position, Handler handler, int what){
        this.handler = handler;
        this.what = what;
        this.position = position;
        this.commentId = commentId;
    }

    @Override
    public void run(){
        // 加入消息
        Message hm = handler.obtainMessage(what, 1, position);

        Bundle b = new Bundle();
        // The timeout text is the default "msg" and is kept only when the request returns null;
        // any response replaces it with the server msg.
        b.putString("msg", QmddApplication.context.getString(R.string.link_outtime2));

        // 构造Post参数
        SecureRequestParams params = new SecureRequestParams();
        params.putString("comment_id", commentId);

        // 发起post请求
        String url = ApiUrls.getGfimUrl("DelMyMoodComment");
        JSONObject jObj = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // 处理请求结果
        if(jObj!=null){
            // 获取错误码
            hm.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
            b.putString("msg", JsonBeanUtil.getString(jObj, "msg"));
            if(hm.arg1 == 0){
                // 删除数据库中缓存的评论
                XqDatabase.deleteComment(commentId);
                // The parent mood id comes from the response, not from the caller, and is used
                // both in the Bundle and to reload that mood from the cache after the deletion.
                int xq_id = JsonBeanUtil.getInt(jObj, "xq_id");
                b.putInt("xq_id", xq_id);
                hm.obj = XqDatabase.getXqInfo(QmddApplication.context, xq_id);
            }
        }
        hm.setData(b);
        handler.sendMessage(hm);
    }

}
