/*
 * Loads one page of live broadcasts for an activity on a background thread, appends them as
 * LiveBean objects to a caller-owned EventLiveInfo, then notifies a Handler. total receives the
 * server's total_count on success, and rows are added only when the error code is 0.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.event.bean.EventLiveInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventLiveLoader extends Thread {
    String activityId;
    private Handler handler;
    EventLiveInfo liveInfo;
    int msgWhat;

    public EventLiveLoader(String activityId, EventLiveInfo liveInfo, Handler msghandler, int what) {
        this.handler = msghandler;
        this.msgWhat = what;
        this.liveInfo = liveInfo;
        this.activityId = activityId;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // This message has no default text, so obj stays null when no JSON comes back. arg1 = 1
        // still marks failure, and arg2 carries the requested page.
        Message msgResult = this.handler.obtainMessage(this.msgWhat, 1, this.liveInfo.page);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("activity_id", this.activityId);
        params.putInt("page", this.liveInfo.page);
        params.putInt("per_page", this.liveInfo.per_page);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getActivityUrl("activity_live"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            msgResult.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            msgResult.obj = JsonBeanUtil.getString(data, "msg");
            if (msgResult.arg1 == 0) {
                // Rows are appended, so pages build up in data; the caller sets page and per_page
                // before each run.
                this.liveInfo.total = JsonBeanUtil.getInt(data, "total_count");
                JSONArray items = JsonBeanUtil.getJsonArray(data, "datas");
                int len = items.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(items, i);
                    LiveBean bean = new LiveBean();
                    JsonBeanUtil.populateFromJsonObject(item, bean);
                    this.liveInfo.data.add(bean);
                }
            }
        }
        this.handler.sendMessage(msgResult);
    }
}
