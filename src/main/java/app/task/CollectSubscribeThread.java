/*
 * Subscribes to or unsubscribes from one item on a background thread and reports the outcome to a
 * handler. A constructor stores the item's type and id, and optionally a list position, in a
 * one-entry list. run maps the type with convertType, calls SectorSubscribeTask.subscribeControl,
 * and fills a single Message whose arg2 is 0 only on success. On failure the text is the server's
 * msg, or a local retry string when msg is empty.
 */
package app.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.subscribe.task.SectorSubscribeTask;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CollectSubscribeThread extends Thread {

    /**
     * Items to process; each constructor adds exactly one HashMap with type and id keys.
     */
    ArrayList list;
    private Handler handler;
    // 0 订阅 1取消
    private int mode = 0;
    /**
     * Compared with 871 only when picking a failure string; both constructors set 1193.
     */
    int moduleId;
    int position;
    int what;

    /**
     * 订阅或取消订阅
     *
     * @param mode 1取消订阅 0订阅
     */
    public CollectSubscribeThread(String type, String id, int mode, int position, int what, Handler handler) {
        this.mode = mode;
        this.handler = handler;
        this.position = position;
        this.what = what;
        this.moduleId = 1193;

        list = new ArrayList();
        HashMap item = new HashMap();
        item.put("type", type);
        item.put("id", id);
        list.add(item);
    }

    /**
     * 订阅或取消订阅，结果中带上列表位置
     *
     * @param pos 列表位置
     */
    public CollectSubscribeThread(String type, String id, int mode, int position, int what, Handler handler, int pos) {
        this.mode = mode;
        this.handler = handler;
        this.position = position;
        this.what = what;
        this.moduleId = 1193;

        list = new ArrayList();
        HashMap item = new HashMap();
        item.put("type", type);
        item.put("id", id);
        item.put("pos", String.valueOf(pos));
        list.add(item);
    }

    /**
     * Maps the incoming type code to the code subscribeControl receives. Several codes can share
     * one result, and an unlisted code comes back as its parsed integer, so "900" gives "900".
     */
    private String convertType(String type) {
        int t = FormatUtils.parseInt(type);
        if (t == 862)
            return "1";
        if (t == 865)
            return "3";
        if (t == 1522 || t == 1523 || t == 1524 || t == 1525)
            return "2";
        if (t == 1502)
            return "7";
        if (t == 864)
            return "11";
        if (t == 866)
            return "6";
        if (t == 863)
            return "5";
        if (t == 954 || t == 955 || t == 956 || t == 859
                || t == 860 || t == 861)
            return "8";
        return String.valueOf(t);
    }

    @Override
    public void run() {
        // The message starts as a failure: arg1 = mode, arg2 = 1, obj = timeout text. Only a
        // response with error 0 changes arg2 to 0.
        Message message = handler.obtainMessage(what, mode, 1, QmddApplication.context.getString(R.string.link_outtime2));
        String msg = "";
        for (HashMap item : (ArrayList<HashMap>) list) {
            JSONObject json = SectorSubscribeTask.subscribeControl(convertType((String) item.get("type")),
                    (String) item.get("id"), (mode == 1 ? 0 : 1));
            if (json != null) {
                int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
                // msg is kept even when error is nonzero, so the failure branch below can show the
                // server's text.
                msg = JsonBeanUtil.getString(json, "msg");
                if (error == 0) {
                    message.arg2 = error;
                    message.obj = msg;
                    String msg_phone = JsonBeanUtil.getString(json, "msg_phone");
                    Bundle bundle = new Bundle();
                    bundle.putString("action", String.valueOf(mode));
                    bundle.putString("msg_phone", msg_phone);
                    // pos is null when the first constructor was used, since its map has no pos
                    // key.
                    bundle.putString("pos", (String) item.get("pos"));
                    bundle.putString("type", (String) item.get("type"));
                    bundle.putString("id", (String) item.get("id"));
                    message.setData(bundle);
                }
            }
        }
        // 设置显示提示信息
        if (message.arg2 != 0) {
            if (msg.equals("")) {
                if (mode == 0)
                    message.obj = DateTimeUtils.getCurrentContext().getString(moduleId == 871 ? R.string.game_collection_failure : R.string.subscribe_failure_retry);
                else
                    message.obj = DateTimeUtils.getCurrentContext().getString(moduleId == 871 ? R.string.game_cancel_collection_failure : R.string.cancel_subscribe_failure_retry);
            } else
                message.obj = msg;
        }
        handler.sendMessage(message);
    }

}
