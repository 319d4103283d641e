/*
 * Queries on a worker thread whether a product is subscribed, via "Product_collect_state". It
 * reports to the caller's Handler: arg1 holds the error code, arg2 holds is_subscribe (with -1 as
 * the fallback), and obj holds the server text.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class MallProductCollectStateTask extends Thread {
    String productId;
    Handler handler;
    int what;

    public MallProductCollectStateTask(String productId, Handler handler, int what) {
        this.productId = productId;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // Defaults kept when no JSON comes back: arg1 1, arg2 0 and a cancel-subscription-failed
        // text.
        Message msg = handler.obtainMessage(what, 1, 0, QmddApplication.context.getString(R.string.cancel_subscribe_fail));

        SecureRequestParams param = new SecureRequestParams();
        param.putString("product_id", productId);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("Product_collect_state"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if(jsonobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
            msg.arg2 = JsonBeanUtil.getIntOrDefault(jsonobj, "is_subscribe", -1);
            msg.obj = JsonBeanUtil.getString(jsonobj, "msg");
        }

        handler.sendMessage(msg);
    }
}
