/*
 * Starts a payment for an order according to payType. Codes 0, 1 and 2 each start a payment
 * thread, stored in the static thread field, and return. Any other code marks
 * PayState.payWebviewOpened and opens the mall pay web page for a result instead.
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import cn.pelranor.zsyl.qmdd.mall.MallPayWebview;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.MallOrderRequests;

import alipay.AliPayOrderThread;

import pay.WxPayThread;

import payment.PayOrderThread;

/** 根据支付方式分发到对应的支付线程/页面 */
public abstract class PayDispatcher {

    /** 最近一次启动的支付线程 */
    public static Thread thread;

    /**
     * 按 {@code payType} 选择支付通道:
     *  - 2 → WxPayThread
     *  - 1 → PayOrderThread
     *  - 0 → AliPayOrderThread
     *  - 其他 → 拉起 MallPayWebview
     *
     * @param order_num       订单号
     */
    public static void startPayment(Activity activity, int order_type, String order_num, String bean_price, int flag, int payType, Handler handler) {
        if (payType == 2) {
            thread = new WxPayThread(handler, order_num, "", bean_price, flag);
            thread.start();
            return;
        }
        if (payType == 1) {
            thread = new PayOrderThread(handler, order_num, bean_price, flag);
            thread.start();
            return;
        }
        if (payType == 0) {
            thread = new AliPayOrderThread(handler, order_num, bean_price, flag);
            thread.start();
            return;
        }
        // Set before the page is launched, so the shared state shows the flow is waiting on the
        // web page.
        PayState.payWebviewOpened = true;
        // 拉起WebView
        Intent intent = new Intent();
        intent.putExtra("gfid", AppState.userId);
        // The URL comes from applyForPay with mode 10, and payType is also passed to the page
        // under "post".
        String url = MallOrderRequests.applyForPay(order_num, 10, bean_price, flag);
        String get_url = payType == 1 ? MallOrderRequests.applyForPay(order_num, 1, bean_price, flag) : url;
        intent.putExtra("post", payType);
        intent.putExtra("gethttp", get_url);
        intent.setClass(activity, MallPayWebview.class);
        // Request code 1023 lets the calling activity recognize this page's result when it
        // returns.
        activity.startActivityForResult(intent, 1023);
    }
}
