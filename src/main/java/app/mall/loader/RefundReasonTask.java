/*
 * Fetches the refundable details and the refund reasons for one order, and copies the server's
 * "datas" into the given MallRefundApplyInfo in place. Afterwards the item selection is reset to a
 * count of 1 with nothing chosen. The posted message has the error code in arg1, defaulting to 1,
 * and the server message in obj. The receiver reads the loaded data from refundInfo, which this
 * thread mutates before posting.
 */
package app.mall.loader;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallRefundApplyInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class RefundReasonTask extends Thread {
    private Handler handler;
    int what;
    MallRefundApplyInfo refundInfo;

    public RefundReasonTask(MallRefundApplyInfo refundInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.refundInfo = refundInfo;
    }

    @Override
    public void run() {
        // Saved before the server data is copied in and restored afterwards, so the caller's order
        // number is kept.
        String orderNum = this.refundInfo.order_num;
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_id", this.refundInfo.id);
        params.putString("order_num", orderNum);
        JSONObject result = ApiRequester.requestJson(ApiUrls.getMallUrl("Get_mall_can_refund_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int intOrDefault = JsonBeanUtil.getIntOrDefault(result, "error", 1);
        String msg = JsonBeanUtil.getString(result, "msg");
        if (intOrDefault == 0) {
            JSONObject datas = JsonBeanUtil.getJsonObject(result, "datas");
            JsonBeanUtil.populateFromJsonObject(datas, this.refundInfo);
            this.refundInfo.order_num = orderNum;
            this.refundInfo.sel_num = 1;
            this.refundInfo.sel_id = null;
            this.refundInfo.sel_name = null;
            // The reasons come from the top-level result and are appended to type, which is not
            // cleared here, so running the task twice on the same object lists each reason twice.
            JSONArray reasons = JsonBeanUtil.getJsonArray(result, "refund_reason");
            int length = reasons.length();
            for (int i = 0; i < length; i++) {
                JSONObject reasonJson = JsonBeanUtil.getJsonObjectAt(reasons, i);
                SimpleBean simpleBean = new SimpleBean();
                JsonBeanUtil.populateFromJsonObject(reasonJson, simpleBean);
                this.refundInfo.type.add(simpleBean);
            }
        }
        this.handler.sendMessage(this.handler.obtainMessage(this.what, intOrDefault, 1, msg));
    }
}
