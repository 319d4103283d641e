/*
 * Sends an action on a mall order to "User_mall_control" on a worker thread. The order is
 * identified by its number and id, and the action is given as type. The caller's Handler gets the
 * server error code in arg1, the same type echoed back in arg2, and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class MallOrderControlTask  extends Thread {
    private Handler handler;
    int msgWhat;
    String orderNum;
    int type;
    String orderId;

    public MallOrderControlTask(int type, String orderNum, String orderId, Handler handler, int msgWhat){
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.orderNum = orderNum;
        this.type = type;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        SecureRequestParams param = new SecureRequestParams();
        param.putString("order_num", orderNum);
        param.putString("order_id", orderId);
        param.putInt("type", type);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("User_mall_control"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
        String msg = JsonBeanUtil.getString(jsonobj, "msg");
        handler.sendMessage(handler.obtainMessage(msgWhat, error, type, msg));
    }
}
