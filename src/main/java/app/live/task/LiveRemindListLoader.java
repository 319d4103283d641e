/*
 * Loads one page of the user's live reminders on a background thread. It appends the parsed
 * entries to the shared LiveRemindInfo and records the server's total. One message then reports
 * the error code in arg1, the server text in obj and the requested page in arg2. The list is
 * written before the message is sent, so the handler side reads complete data once the message
 * arrives.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRemindInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

//获取当前已添加提醒的列表
public class LiveRemindListLoader extends Thread {
    Handler handler;
    int what;
    LiveRemindInfo remindInfo;

    /**
     * @param item     LiveRemindInfo
     * @param mHandler Handler
     * @param iWhat    what
     */
    public LiveRemindListLoader(LiveRemindInfo item, Handler mHandler, int iWhat) {

        handler = mHandler;
        what = iWhat;
        remindInfo = item;

    }

    public void run() {
        // arg1 starts at 1, so a missing reply reads as failure; arg2 echoes the page that was
        // requested.
        Message msg = handler.obtainMessage(what, 1, remindInfo.page);
        SecureRequestParams param = new SecureRequestParams();
        param.putInt("page", remindInfo.page);
        param.putInt("per_page", remindInfo.per_page);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("live_remind_list"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                // The total comes from "total_count" and is updated only on success, so a failed
                // page keeps the previous figure.
                remindInfo.total = JsonBeanUtil.getInt(json, "total_count");
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                int len = datas.length();
                for (int i = 0; i < len; i++) {
                    JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
                    LiveRemindInfo.LiveRemindBean item = new LiveRemindInfo.LiveRemindBean();
                    JsonBeanUtil.populateFromJsonObject(node, item);
                    // Items are appended to remindInfo.data, which NoticeActivity empties as it takes them.
                    remindInfo.data.add(item);
                }
            }
        }
        if (handler != null)
            handler.sendMessage(msg);
    }
}
