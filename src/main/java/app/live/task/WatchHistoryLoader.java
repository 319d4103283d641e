/*
 * Loads one page of the user's live watch history into a shared WatchHistoryInfo on a background
 * thread. It appends the parsed entries to historyInfo.data and sets historyInfo.total from
 * "count". One message then reports the result, with the requested page in arg2.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.live.bean.WatchHistoryInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

//直播观看历史
public class WatchHistoryLoader extends Thread {
    private Handler handler;
    int what;
    WatchHistoryInfo historyInfo;

    /**
     * @param item     WatchHistoryInfo
     * @param mHandler Handler
     * @param iWhat    what
     */
    public WatchHistoryLoader(WatchHistoryInfo item, Handler mHandler, int iWhat) {

        handler = mHandler;
        what = iWhat;
        historyInfo = item;
    }

    public void run() {
        // Unlike the sibling loaders, arg1 starts at -100, so a missing reply stays apart from the
        // server error code, which falls back to 1 when absent.
        Message msg = handler.obtainMessage(what, -100, historyInfo.page);

        SecureRequestParams param = new SecureRequestParams();
        param.putInt("page", historyInfo.page);
        param.putInt("per_page", historyInfo.per_page);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("My_video_watch_history"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                // total is updated only on success, so a failed page keeps the previous count.
                historyInfo.total = JsonBeanUtil.getInt(json, "count");

                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");

                int len = datas.length();
                for (int i = 0; i < len; i++) {
                    JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
                    WatchHistoryInfo.WatchHistoryBean item = new WatchHistoryInfo.WatchHistoryBean();
                    JsonBeanUtil.populateFromJsonObject(node, item);
                    // Appended without clearing, so successive pages accumulate in
                    // historyInfo.data.
                    historyInfo.data.add(item);
                }
            }
        }
        handler.sendMessage(msg);
    }

}
