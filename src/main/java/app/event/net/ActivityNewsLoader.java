/*
 * Fetches one page of news for an activity on a worker thread and reports the result through a
 * Handler. run builds a signed request from the activity id and the paging fields of the shared
 * RealtimeInfoSearchInfo. It parses the reply into RealtimeInfoBean items and appends them to that
 * same object. It then sends one message whose what is the caller's state code. The receiver reads
 * the list from its own searchInfo once the message arrives, so that object is written from this
 * thread while it runs.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoSearchInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动相关新闻网络加载
 */
public class ActivityNewsLoader extends Thread {
    RealtimeInfoSearchInfo searchInfo;
    int what;
    String activityId;
    private Handler handler;

    /**
     * @param actvitiy_id 活动id
     * @param handler     接受返回到数据
     * @param state       接受数据类型
     */
    public ActivityNewsLoader(String actvitiy_id, RealtimeInfoSearchInfo info, Handler handler, int state) {
        this.handler = handler;
        what = state;
        searchInfo = info;
        activityId = actvitiy_id;
    }

    @Override
    public void run() {
        // 服务器返回的json对象
        JSONObject jsonObject;
        // 返回消息
        Message msg = handler.obtainMessage(what, 1, searchInfo.getPage());
        SecureRequestParams params = new SecureRequestParams();
        params.putString("activity_id", activityId);
        params.putInt("page", searchInfo.getPage());
        params.putInt("per_page", searchInfo.getPer_page());
        jsonObject = ApiRequester.requestJson(ApiUrls.getActivityUrl("activity_news"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObject != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
            if (msg.arg1 == 0) {
                searchInfo.setTotal(JsonBeanUtil.getInt(jsonObject, "total_count"));
                JSONArray datas = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                int length = datas.length();
                // Items are appended to the existing list; nothing here clears it.
                for (int i = 0; i < length; i++) {
                    jsonObject = JsonBeanUtil.getJsonObjectAt(datas, i);
                    RealtimeInfoBean info = new RealtimeInfoBean();
                    JsonBeanUtil.populateFromJsonObject(jsonObject, info);
                    // show_line is forced to 1 on every item, whatever the JSON held.
                    info.show_line = 1;
                    searchInfo.getData().add(info);
                }
            }
        }
        handler.sendMessage(msg);
    }

}
