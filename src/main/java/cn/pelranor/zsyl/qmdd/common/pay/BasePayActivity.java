/*
 * Runs a pay screen. initPay loads the order's pay types on a worker thread and shows them through
 * a PayWayAdapter; pay or payWithChannel then hands the order to PayDispatcher with payHandler as
 * the callback. payHandler runs on the main looper and starts the China UnionPay activity (code 6)
 * or a WeChat request (52). It turns the outcome codes 36, 37 and 50 into code 100 after a
 * three-second wait. Code 100 then reports to the mini-program, shows a toast, finishes, or opens
 * PayResultActivity. onActivityResult and onResume feed results from the outside pay apps back
 * into the same handler, and the static PayState flags are shared across screens.
 */
package cn.pelranor.zsyl.qmdd.common.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.LinearLayout;

import app.download.UniMpBridge;
import app.log.AppLog;
import app.pay.PayDispatcher;
import app.pay.PayState;
import app.task2.OrderPayStateThread;
import app.text.FormatUtils;
import chinapay.PayResultInfo;

import cn.pelranor.zsyl.qmdd.activity.PersonalHomeView;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.OrderPayStateInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayResultActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.JsonBeanUtil;

import com.chinapay.mobilepayment.activity.MainActivity;
import com.chinapay.mobilepayment.utils.h_2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base for pay screens. A subclass calls initPay to load the pay types, then pay or
 * payWithChannel. Every outcome reaches payHandler as a message code.
 */
public abstract class BasePayActivity extends NetworkTipsBaseActivity {
    private final String TAG = BasePayActivity.class.getSimpleName();
    /**
     * The same request object is reused for every WeChat payment. startWechatPay overwrites all of
     * its fields before each send.
     */
    PayReq payReq;
    IWXAPI wxApi;
    /**
     * Controls how code 100 reports. With 10, the result goes to the mini-program and the screen
     * finishes. With 1, 2 or 3, only a toast is shown, and 3 also finishes. Any other value opens
     * PayResultActivity. With 10, finish also skips the transition animation.
     */
    public int payMode = 0;
    /**
     * Created in initPay. pay reads its payPurpose, so pay must not run before initPay.
     */
    PayWayAdapter payWayAdapter;
    /**
     * fee and bean are saved by pay and payWithChannel so that code 100 and the result screen can
     * pass them on.
     */
    String fee;
    String bean;
    public int orderType = 0;
    /**
     * Sent to the result screen. payWithChannel takes its purpose as an argument and does not
     * store it here.
     */
    public int purpose = 0;
    public String orderNum;
    /**
     * Filled by OrderPayStateThread and read only in the payStateMessage case.
     */
    public OrderPayStateInfo orderPayStateInfo = new OrderPayStateInfo();
    public String orderMoney;
    /**
     * 111 must stay distinct from the other codes handled in payHandler (6, 33, 36, 37, 50, 52,
     * 100).
     */
    public final int payStateMessage = 111;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payReq = new PayReq();
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        // Resets the static flag so a value left by an earlier screen does not make onResume post
        // a pay result.
        PayState.payWebviewOpened = false;
        PersonalHomeView.refreshPending = true;
    }

    /**
     * layoutID must name a LinearLayout in this activity's content. The orderType given here is
     * replaced in the payStateMessage case by the order_type the thread loads.
     */
    public void initPay(String orderNum, int layoutID, int orderType) {
        orderPayStateInfo.order_num = orderNum;
        LinearLayout lay = (LinearLayout) findViewById(layoutID);
        payWayAdapter = new PayWayAdapter(lay, this);
        this.orderType = orderType;
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // The thread fills orderPayStateInfo and then posts payStateMessage to payHandler. The wait
        // dialog shown above is dismissed there.
        new OrderPayStateThread(orderPayStateInfo, payHandler, payStateMessage).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wxApi.unregisterApp();
    }

    public void pay(String order, String fee, String bean) {
        this.fee = fee;
        this.bean = bean;
        orderNum = order;
        payWithChannel(order, fee, bean, payWayAdapter.payPurpose);
    }

    public void payWithChannel(String order, String fee, String bean, int purpose) {
        this.fee = fee;
        this.bean = bean;
        orderNum = order;
        PayDispatcher.startPayment(this, orderType, order, fee, FormatUtils.parseInt(bean), purpose, payHandler);
    }

    /**
     * The wait dialog is dismissed first on every path. A map with no prepayid, or with an empty
     * one, is treated as a failure and posts 37.
     */
    private void startWechatPay(Map map) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (map != null && FormatUtils.nullToEmpty((String) map.get("prepayid")).length() > 0) {
            PayReq req = payReq;
            req.appId = (String) map.get("appid");
            req.partnerId = (String) map.get("partnerid");
            req.prepayId = (String) map.get("prepayid");
            // WeChat's app-pay API expects this fixed package value.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = (String) map.get("noncestr");
            req.timeStamp = (String) map.get("timestamp");
            req.sign = (String) map.get("sign");
            // If the SDK does not send the request, the flow fails at once with 37.
            if (!wxApi.sendReq(payReq)) {
                payHandler.sendEmptyMessage(37);
            } else {
                // Marks that the user has left for WeChat, so that onResume posts 36 or 37 on
                // return.
                PayState.payWebviewOpened = true;
            }
        } else {
            payHandler.sendEmptyMessage(37);
        }
    }

    private void startChinaPay(String orderInfo) {
        AppLog.logRecord("cp_to", orderInfo);
        h_2.t(QmddApplication.packgeName_res);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("mode", "00");
        // Request code 6 is the one onActivityResult checks for this activity's result.
        startActivityForResult(intent, 6);
    }

    /**
     * The argument is not read; result 1 is always passed.
     */
    public void showPayResult(int result) {
        navigateToPayResult(this, 1, orderNum, fee, bean, orderType, purpose);
    }

    /**
     * For order types 364, 365 and 366, the result goes back to the calling screen, which is
     * finished, and the method returns true; in that case the PayState flags are left as they are.
     * Every other type clears both flags, opens PayResultActivity with request code 1017 and
     * returns false.
     */
    public boolean navigateToPayResult(Activity act, int result, String orderNum, String fee, String bean, int orderType, int purpose) {
        if (orderType == 364 || orderType == 365 || orderType == 366) {
            Intent intent = new Intent();
            intent.putExtra("success", result);
            act.setResult(RESULT_OK, intent);
            act.finish();
            return true;
        }

        PayState.payInProgress = false;
        PayState.payWebviewOpened = false;
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("order_num", orderNum);
        intent.putExtra("price", fee);
        intent.putExtra("bean", bean);
        intent.putExtra("order_type", orderType);
        intent.putExtra("purpose", purpose);

        intent.setClass(act, PayResultActivity.class);
        act.startActivityForResult(intent, 1017);
        return false;
    }

    public Handler payHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message m) {
            AppState.logEvent(TAG, m.what + "   page=" + TAG);
            try {
                switch (m.what) {
                    // m.obj is the order info string, and it must not be null.
                    case 6://启动中国银联支付
                        startChinaPay(m.obj.toString());
                        break;
                    case 33:
                        // The dialog is dismissed here but the field is not cleared.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case 36:
                    case 37:
                    case 50:
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // arg1 becomes 10 only for code 36 and 0 for codes 37 and 50; arg2 and obj
                        // are carried over. For example, obtainMessage(36, "ok") becomes message
                        // 100 with arg1 10, arg2 0 and obj "ok", which later counts as success.
                        Message msg = payHandler.obtainMessage(100, m.what == 36 ? 10 : 0, m.arg2, m.obj);
                        // Replaces any earlier dialog. Code 100 dismisses it when the delayed
                        // message arrives.
                        dialog = DialogUtil.showTimedWaitDialog(BasePayActivity.this, "", false);//显示这个框后等正常返回，去掉这个框
                        // The sleep runs off the main thread. payHandler is bound to the main
                        // looper, so code 100 is still handled on the UI thread.
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    payHandler.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case 52://开始微信支付
                        if (m.obj != null) {
                            startWechatPay((Map) m.obj);
                        }
                        break;
                    case 100://处理支付结果
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (payMode == 10) {
                            Log.e("uni_sdk-pay-res", orderNum + ",msg.arg1=" + m.arg1);
                            //小程序
                            JSONObject json = new JSONObject();
                            // isPay is 1 only when arg1 is 10, that is, when the flow began as
                            // code 36.
                            JsonBeanUtil.putObject(json, "isPay", m.arg1 == 10 ? 1 : 0);
                            JsonBeanUtil.putString(json, "order_num", orderNum);
                            JsonBeanUtil.putString(json, "fee", fee);
                            // When the AIDL service is connected, the result is sent through it;
                            // otherwise it goes out as a UniMpBridge event.
                            if (uniAidlService != null) {
                                try {
                                    uniAidlService.sendUni("pay", json.toString());
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UniMpBridge.sendEvent("pay", json);
                            }
                            finish();
                        } else {
                            // Success takes priority over payMode, so modes 1, 2 and 3 still reach
                            // the result screen on success.
                            if (m.arg1 == 10) {
                                showPayResult(1);
                                return;
                            }
                            if (payMode == 1 || payMode == 2 || payMode == 3) {
                                if (m.obj == null) {
                                    DateTimeUtils.showToastResource(BasePayActivity.this, R.string.pay_failure);
                                } else {
                                    // In these modes, obj must be a String when it is set.
                                    DateTimeUtils.showToastText(BasePayActivity.this, (String) m.obj);
                                }
                                if (payMode == 3) {
                                    PayState.payInProgress = false;
                                    finish();
                                }
                                return;
                            }
                            // arg2 of 110 with a message shows that text before the failure result
                            // screen opens.
                            if (m.arg2 == 110 && m.obj != null) {
                                DateTimeUtils.showToastText(BasePayActivity.this, (String) m.obj);
                            }
                            navigateToPayResult(BasePayActivity.this, 0, orderNum, fee, bean, orderType, purpose);
                        }
                        break;
                    case payStateMessage:
                        // Forwards the code to the superclass handler so it can react to the
                        // finished pay-type load.
                        handler.sendEmptyMessage(payStateMessage);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // An order with no pay types closes the screen.
                        if (orderPayStateInfo.paytype.size() == 0) {
                            finish();
                            return;
                        }
                        orderType = orderPayStateInfo.order_type;
                        orderMoney = orderPayStateInfo.order_money;
                        // The pay-type list is shown only when the loaded order type is positive.
                        if (orderType > 0) {
                            payWayAdapter.replaceItems(orderPayStateInfo.paytype, false);
                        }
                        break;
                }
            } catch (Exception ex) {
                // Any failure in a case is logged with its message code, and the rest of that case
                // is skipped.
                Log.e(TAG, "handleMessage failed, what=" + m.what, ex);
            }
            // Any exception above is logged, and this call still runs.
            super.handleMessage(m);
        }
    };

    @Override
    public void finish() {
        super.finish();
        if (payMode == 10) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only China UnionPay results, which use request code 6, are handled here. If data or
        // resultInfo is missing, nothing is posted.
        if (requestCode == 6) {
            if (data != null) {
                PayResultInfo cp = (PayResultInfo) data.getSerializableExtra("resultInfo");
                if (cp != null) {
                    AppLog.logRecord("cp_to", cp.getRespCode() + " " + cp.getRespMsg() + " " + cp.getOrderInfo());
                    String code = cp.getRespCode();
                    String msg = cp.getRespMsg();
                    String info = cp.getOrderInfo();
                    // Response code "0000" maps to the success path (36); any other code maps to
                    // 37. The response message travels as obj.
                    if ("0000".equals(code)) {
                        payHandler.sendMessage(payHandler.obtainMessage(36, msg));
                    } else {
                        payHandler.sendMessage(payHandler.obtainMessage(37, msg));
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only after a WeChat request was sent, so this runs once when the user comes back
        // from WeChat.
        if (PayState.payWebviewOpened) {
            PayState.payWebviewOpened = false;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // payInProgress, which this class only ever clears, decides between success (36) and
            // failure (37).
            if (PayState.payInProgress) {
                payHandler.sendMessage(payHandler.obtainMessage(36));
            } else {
                payHandler.sendMessage(payHandler.obtainMessage(37));
            }
        }
    }
}
