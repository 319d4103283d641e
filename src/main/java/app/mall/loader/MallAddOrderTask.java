/*
 * Places a mall order on a worker thread and reports the outcome to the caller's Handler. run()
 * first rejects a userId of 0. It then sends the products, address, totals, message and invoice
 * choice to "add_mall_order". On success with an order number, arg1 becomes 10, obj holds the
 * order number, arg2 the sign state and the data bundle two counts. Otherwise arg1 carries the
 * server error, or 1, and obj carries a message.
 */
package app.mall.loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallAddOrderInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

public class MallAddOrderTask  extends Thread {
    MallAddOrderInfo info;
    Handler handler;
    int msgWhat;

    public MallAddOrderTask(MallAddOrderInfo info, Handler handler, int msgWhat){
        this.info = info;
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        // Defaults to failure (arg1 1, arg2 -3, a purchase-failed text); these are kept when no
        // JSON comes back.
        Message msg = handler.obtainMessage(msgWhat, 1, -3, DateTimeUtils.getCurrentContext().getString(R.string.buy_fail));

        // A user id of 0 stops here with no request; only the text changes, to a login prompt.
        if(AppState.userId == 0){
            msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.login_to_buy);
            handler.sendMessage(msg);
            return;
        }

        SecureRequestParams param = new SecureRequestParams();
        param.putInt("from_gfid", info.from_gfid);
        param.putString("order_json", info.getProductStr());
        param.putString("leaving_message", info.leave_a_message);
        param.putString("address_json", info.getAddressStr());
        param.putString("total_money", info.getPay_total());
        param.putInt("total_bean", info.getPay_beans());
        param.putString("invoice_json", info.invoice_sel);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("add_mall_order"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if(jsonobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonobj, "msg");
            String orderNum = JsonBeanUtil.getString(jsonobj, "order_num");
            // An error of 0 without an order number keeps arg1 0 and arg2 -3 with the server's
            // message; only arg1 10 comes with an order number.
            if(msg.arg1 == 0 && orderNum.length() > 0) {
                msg.arg1 = 10;
                msg.arg2 = JsonBeanUtil.getIntOrDefault(jsonobj, "sign_state", 0);
                msg.obj = orderNum;
                Bundle bundle = new Bundle();
                bundle.putInt("user_num", JsonBeanUtil.getInt(jsonobj, "user_num"));
                bundle.putInt("shelves_num", JsonBeanUtil.getInt(jsonobj, "shelves_num"));
                msg.setData(bundle);
            }
        }

        handler.sendMessage(msg);
    }
}
