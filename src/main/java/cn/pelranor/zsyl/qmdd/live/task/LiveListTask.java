/*
 * Fetches the live types on a background thread from get_live_type, with no retry, and posts one
 * message to the handler. On success it replaces info.type_datas with the id and name of each
 * entry.
 */
package cn.pelranor.zsyl.qmdd.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.live.bean.LiveInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveTabInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the live types into info.type_datas (replacing them) and posts what, arg1 = error (-100
 * without a reply), obj = server message.
 */
public class LiveListTask extends Thread {
    LiveInfo info;
    private Handler handler;
    int what;

    public LiveListTask(LiveInfo info, Handler handler, int what) {
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 starts at -100 and stays there when the request yields no JSON.
        Message msg = handler.obtainMessage(what, -100, 0);
        JSONObject json = ApiRequester.requestJsonNoRetry(ApiUrls.getLiveUrl("get_live_type"), new SecureRequestParams());
        if (json != null) {
            // A reply without an error key counts as success (0).
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 0);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
            if (msg.arg1 == 0) {
                // The list is cleared only on success, so a failed reply keeps the previous types.
                info.type_datas.clear();
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
                    LiveTabInfo item = new LiveTabInfo();
                    item.id = JsonBeanUtil.getString(node, "id");
                    item.name = JsonBeanUtil.getString(node, "name");
                    info.type_datas.add(item);
                }
            }
        }
        // The message is always sent, with or without a reply, so the receiver can clear its
        // running-task state.
        handler.sendMessage(msg);
    }
}
