/*
 * Fetches one page of the current user's promoter attention list from the video-info endpoint,
 * delivers the outcome to a Handler and returns the total count. The request carries the action
 * name, the user id from AppState, the paging values and the login credentials. The reply's error
 * code, message and parsed items are packed into a single Message.
 */
package app.api;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.live.bean.AttentionListBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广者“我的关注”列表加载器
 */
public abstract class AttentionListLoader {
    /**
     * 加载推广者关注列表
     * @param page      页码
     * @param pageSize  每页大小
     * @param handler   UI线程回调句柄
     * @param what      回调与 Message.what相同的值
     * @return 总条数，请求失败时为0
     */
    public static int loadAttentionList(int page, int pageSize, Handler handler, int what) {
        // Stays 0 when the request returns no JSON, so callers get 0 on failure.
        int count = 0;
        // arg1 starts at 1 so a null reply reaches the handler as an error, and arg2 carries the
        // page number back so the receiver can tell which page answered.
        Message msg = handler.obtainMessage(what, 1, page);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "my_promugator_attention_list");
        params.putInt("gfid", AppState.userId);
        params.putInt("page", page);
        params.putInt("pageSize", pageSize);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getVideoInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        ArrayList<AttentionListBean> attentionList = new ArrayList<>();
        if(json != null) {
            // A reply without an error field counts as error 1.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            count = JsonBeanUtil.getInt(json, "count");
            if(msg.arg1 == 0) {
                JSONArray videos = JsonBeanUtil.getJsonArray(json, "datas");
                for(int i = 0, size = videos.length(); i < size; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(videos, i);
                    AttentionListBean video = new AttentionListBean();
                    JsonBeanUtil.populateFromJsonObject(item, video);
                    attentionList.add(video);
                }
                // On success obj is replaced by the parsed list, so obj holds the message text
                // only when error is non-zero.
                msg.obj = attentionList;
            }
        }
        // The message is sent on every path, including a null reply, so the handler always gets a
        // callback.
        handler.sendMessage(msg);
        return count;
    }
}
