/*
 * Runs off the main thread to turn one order into an Alipay payment and report how it ended. It
 * sends the order number, fee and bean count, signed with an MD5 key, to the pay URL. If the
 * server answers error 0 with a non-empty pay_data, that string goes to the Alipay SDK, which
 * shows its pay screen and blocks this thread until the user finishes. Every path ends in exactly
 * one message to the handler, so the caller always hears back.
 */
package alipay;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.api.ServantTypeApi;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the pay server for an Alipay order string for one order, hands it to the Alipay SDK and
 * reports the outcome as BasePayActivity reads it: what 36 when paid, 37 otherwise.
 */
public class AliPayOrderThread extends Thread {
    String orderNum;
    String fee;
    int beanCount;
    private Handler handler;

    public AliPayOrderThread(Handler handler, String orderNum, String fee, int beanCount) {
        this.handler = handler;
        this.orderNum = orderNum;
        this.fee = fee;
        this.beanCount = beanCount;
    }

    @Override
    public void run() {
        SecureRequestParams args = new SecureRequestParams();
        args.putString("action", "apply_for_pay");
        args.putString("ordernum", orderNum);
        // Alipay is pay type 3 in the server's pay type list (PayWayAdapter).
        args.putInt("paytype", 3);
        args.putString("fee", fee);
        args.putInt("bean", beanCount);
        // The key is the MD5 of the order number, the action name and AppState.keySalt joined in
        // that order, so the server can check it with the same salt.
        args.putString("key", Md5Util.md5(orderNum + "apply_for_pay" + AppState.keySalt));
        args.putString("user_ip", ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext()));

        // The request is made once, with no retry; a null answer falls through to the generic
        // failure at the end.
        JSONObject payInfo = ApiRequester.requestJsonNoRetry(ApiUrls.getPayUrl(), args);
        if (payInfo != null) {
            // A missing "error" field counts as 1, a failure, so an answer without it is never
            // taken as success.
            int error = JsonBeanUtil.getIntOrDefault(payInfo, "error", 1);
            String msg = JsonBeanUtil.getString(payInfo, "msg");
            String orderString = JsonBeanUtil.getString(payInfo, "pay_data");
            // Both conditions are needed: error 0 with an empty pay_data skips this block and the
            // next one, and ends in the generic failure below.
            if (error == 0 && orderString.length() > 0) {
                // payV2 blocks until the Alipay screen closes, which is why this runs on its own
                // thread; the top activity hosts that screen.
                Map<String, String> result = new PayTask(DateTimeUtils.getTopActivity()).payV2(orderString, true);
                // Only resultStatus "9000" counts as paid; any other status, including a cancel,
                // is reported as 37 with the SDK's memo as text.
                if ("9000".equals(result.get("resultStatus"))) {
                    handler.sendMessage(handler.obtainMessage(36, 0, 0, result.get("memo")));
                } else {
                    handler.sendMessage(handler.obtainMessage(37, 1, 1, result.get("memo")));
                }
                return;
            }
            // For a server error, arg2 carries the server's own error code and obj its msg, so the
            // caller can show why the order was refused.
            if (error != 0) {
                handler.sendMessage(handler.obtainMessage(37, 1, error, msg));
                return;
            }
        }
        // Reached with no answer, or with error 0 and an empty pay_data: a failure with code 1 and
        // an empty message.
        handler.sendMessage(handler.obtainMessage(37, 1, 1, ""));
    }
}
