/*
 * Fetches one page of live mall products for a channel on a worker thread and posts the result.
 * Paging parameters come from mallInfo, and total_count and the page's products are written back
 * onto it. One message then goes to the handler with what, arg1 set to the error code (1 when
 * there is no response) and arg2 set to the requested page.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.live.bean.LiveMallBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveMallInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMallLoader extends Thread {
    private Handler handler;
    LiveMallInfo mallInfo;
    int what;

    public LiveMallLoader(LiveMallInfo mInfo, Handler h, int w) {
        this.handler = h;
        this.what = w;
        this.mallInfo = mInfo;
    }

    @Override
    public void run() {
        ArrayList<LiveMallBean> list = new ArrayList<>();
        // arg2 carries the page that was requested, and arg1 stays 1 if no response arrives.
        Message msg = this.handler.obtainMessage(this.what, 1, this.mallInfo.page);
        SecureRequestParams map = new SecureRequestParams();
        map.putString("live_id", this.mallInfo.live_id);
        map.putInt("page", this.mallInfo.page);
        map.putInt("per_page", this.mallInfo.per_page);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("get_live_mall"), map.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // total is read before the error check, so any parsed response updates it.
            this.mallInfo.total = JsonBeanUtil.getInt(json, "total_count");
            if (msg.arg1 == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject itemJson = JsonBeanUtil.getJsonObjectAt(array, i);
                    LiveMallBean item = new LiveMallBean();
                    JsonBeanUtil.populateFromJsonObject(itemJson, item);
                    list.add(item);
                }
                // obj gets a new list holding only this page; earlier pages are not merged here.
                this.mallInfo.obj = list;
            }
        }
        this.handler.sendMessage(msg);
    }
}
