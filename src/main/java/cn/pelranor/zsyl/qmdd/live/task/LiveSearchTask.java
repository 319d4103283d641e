package cn.pelranor.zsyl.qmdd.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveTabInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the lives by params.keyword, one page at a time: params.data holds the page that
 * arrived and params.total the total count. Posts what, arg1 = error (-100 without a reply),
 * arg2 = 1 for the first page (the list is replaced) else 0, obj = server message.
 */
public class LiveSearchTask extends Thread {
    LiveTabInfo params;
    private Handler handler;
    int what;

    public LiveSearchTask(LiveTabInfo params, Handler handler, int what) {
        this.params = params;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, -100, params.page == 1 ? 1 : 0);
        SecureRequestParams request = new SecureRequestParams();
        request.putString("keyword", params.keyword);
        request.putString("class_id", params.id);
        request.putInt("page", params.page);
        request.putInt("per_page", params.per_page);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("gf_live"), request.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                params.total = JsonBeanUtil.getInt(json, "total_count");
                params.data.clear();
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < array.length(); i++) {
                    LiveBean bean = new LiveBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), bean);
                    params.data.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
