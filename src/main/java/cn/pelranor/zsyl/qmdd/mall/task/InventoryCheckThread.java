/*
 * Runs one inventory request on its own thread. It turns the goods lines into a JSON array, posts
 * it with the logged-in credentials and reports through a single message on the given handler. The
 * message is built with failure values first and is changed only when a response arrives, so the
 * handler still gets a message when no response comes back.
 */
package cn.pelranor.zsyl.qmdd.mall.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderDetailGoodsInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks whether the goods of an order are still in stock (check_inventory) and answers with what
 * 54: obj null when all are, the server's text when some are not, and arg1 1 with a text when
 * the check failed.
 */
public class InventoryCheckThread extends Thread {
    private final ArrayList<MallOrderDetailGoodsInfo> goods;
    private final Handler handler;

    public InventoryCheckThread(ArrayList<MallOrderDetailGoodsInfo> goods, Handler handler) {
        this.goods = goods;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The defaults are what 54, arg1 1 for failure, arg2 0 and the timeout text. They stay as
        // they are if requestJson returns null.
        Message msg = handler.obtainMessage(54, 1, 0, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2));
        JSONArray list = new JSONArray();
        // Each line becomes an object with goods_id and num, so an empty goods list sends an empty
        // array.
        for (MallOrderDetailGoodsInfo item : goods) {
            JSONObject line = new JSONObject();
            JsonBeanUtil.putString(line, "goods_id", item.getGoods_id());
            JsonBeanUtil.putString(line, "num", item.getNum());
            list.put(line);
        }
        SecureRequestParams params = new SecureRequestParams();
        params.putString("goods_json", list.toString());
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("check_inventory"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            String text = JsonBeanUtil.getString(json, "msg");
            if (error == 0) {
                msg.arg1 = 0;
                // On success arg1 becomes 0, and obj holds the server's msg only when lack_count
                // is above zero. For example, lack_count 2 gives the text and lack_count 0 gives
                // null.
                msg.obj = JsonBeanUtil.getInt(json, "lack_count") > 0 ? text : null;
            } else {
                // A non-zero error keeps arg1 at 1 and replaces the timeout text with the server's
                // msg.
                msg.obj = text;
            }
        }
        handler.sendMessage(msg);
    }
}
