/*
 * Shows the outcome of an order payment and lets the user pay again or open the order. Intent
 * extras supply the order number, price and bean data in initView; a payment result of 1 or a
 * retry starts an OrderPayStateThread that reports back through the handler with code 9. Code 9
 * picks the success or failure layout from the order state. The remaining pay time counts down
 * once a second through an AdTimer posting code 1, and each value is copied into PayState.payCode.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.PersonalHomeView;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.pay.BasePayActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

import app.image.ImageCache;
import app.pay.PayState;
import app.task2.OrderPayStateThread;
import app.text.FormatUtils;

/**
 * 支付结果提示
 * @ClassName: PayResultActivity
 */
public class PayResultActivity extends BasePayActivity{

    //内部Text
    TextView countdownText;//剩余时间文字
    //内部布局
    LinearLayout paySuccessView;//支付成功提示
    LinearLayout payFailView;//支付失败提示布局
    LinearLayout lastTimeLayout;
    View bottomView;
    //内部Button
    Button payAgainButton;//重新支付按钮
    Button orderInfoButton;//查看订单详情
    //内部资源
    Bitmap resultBitmap;
    ImageView resultImage;
    TextView resultText;
    //内部信息
    String serviceOrderNum;//服务订单号
    String price;
    int orderType = 0;
    TextView orderIdText;
    TextView orderFeeText;
    String beanData;

    /**
     * Created the first time startCountDown needs it and stopped in onDestroy; posts message 1
     * every 1000 ms.
     */
    AdTimer countDownTimer;
    /**
     * Seconds left to pay; set from pay_end_time on message 111 and lowered by one on each tick.
     */
    long remainingSeconds = 0;
    Thread queryThread;

    public ArrayList resourceList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.activity_pay_result);

        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.deal_result);
        findViewById(R.id.more).setVisibility(View.GONE);
        payMode = 2;
        PersonalHomeView.firstLoad = true;
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView();
    }


    @Override
    public void LoginClick(View view) {
        int id = view.getId();
        if(id == R.id.back){
            closeActivity(false);
        }else if(id==R.id.mall_order_info){
            Intent intent = new Intent();
            intent.putExtra("order_num", orderNum);
            // Order type 361 opens the order list with state 2 instead of a single order's
            // details; either way this page then closes.
            if(orderPayStateInfo.order_type==361){
                intent.putExtra("state", 2);
                intent.setClass(this, OrderListActivity.class);
            }else{
                intent.setClass(this, OrderDetailActivity.class);//查看订单详情
            }
            startActivity(intent);
            finish();
        }else if(id==R.id.pay_again){
            // Reuses the price and bean extras this page was opened with.
            pay(orderNum, price, beanData);
        }
    }


    @Override
    public void onRetry() {
        // The result arrives as message 9 on the shared handler, and that branch dismisses this
        // dialog.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        queryThread = new OrderPayStateThread(orderPayStateInfo, handler, 9);
        queryThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // One tick per second; the new count is copied into PayState.payCode, which
                // onDestroy resets to 0.
                remainingSeconds--;
                PayState.payCode=(int)remainingSeconds;
                updateCountdown();
                break;
            case 111:
                remainingSeconds = orderPayStateInfo.getPay_end_time();
                // Passes the order state as arg1 to the display branch below, after the remaining
                // time has been refreshed.
                handler.sendMessage(handler.obtainMessage(9, orderPayStateInfo.order_state, 0));
                break;
            case 9:
                if (dialog != null) {
                    dialog.dismiss();
                }
                queryThread = null;
                // State 5 closes the page and shows the state name as a toast instead of a result.
                if (orderPayStateInfo.order_state == 5) {
                    finish();
                    DateTimeUtils.showErrorToast(this, orderPayStateInfo.order_state_name);
                    return;
                }
                // Order state 1 shows the failure layout (code 0); every other state shows the
                // success layout.
                showPayState(orderPayStateInfo.order_state == 1 ? 0 : 1);
                // Runs after showPayState, so the remaining-time row that the failure layout made
                // visible is hidden again when no time is left.
                updateCountdown();
                break;
        }
    }

    private void updateCountdown(){
        // Formats as mm:ss with zero padding, e.g. 125 s gives minute 2, second 5 and "02:05";
        // minutes are not capped, so 6000 s gives "100:00".
        long time = remainingSeconds;
        if (time > 0){
            // Called on every refresh, including each tick, while time remains.
            startCountDown();
            int allSecond = (int) time;
            int minute = allSecond/60;
            int second = allSecond%60;
            String t = "";
            if(minute < 10){
                t = "0"+minute+":";
            }else{
                t = minute+":";
            }
            if(second < 10){
                t = t+"0"+second;
            }else{
                t= t + second;
            }
            countdownText.setText(t);
            lastTimeLayout.setVisibility(View.VISIBLE);
        }else{
            countdownText.setText("00:00");
            lastTimeLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        Intent intent = getIntent();
        // Must be read before initPay, which receives the order number and type.
        orderNum = intent.getStringExtra("order_num");
        serviceOrderNum = FormatUtils.nullToEmpty(intent.getStringExtra("service_order_num"));
        orderType = intent.getIntExtra("order_type", 0);
        price = intent.getStringExtra("price");
        beanData = intent.getStringExtra("bean");

        resultImage = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_unsuccessful_image);
        resultText = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_unsuccessful_text);
        orderIdText = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.orderID_number);
        orderFeeText= findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.order_fee);
        orderIdText.setText(orderNum);
        orderFeeText.setText(price);

        paySuccessView = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_success_view);
        payFailView = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_fail_view);
        
        lastTimeLayout = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_fail_lasttime);
        lastTimeLayout.setVisibility(View.GONE);
        countdownText = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_fail_lasttime_str);
        
        initPay(orderNum, R.id.payway_view,orderType);
        bottomView = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.bottom_view);
        payAgainButton = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_again);
        orderInfoButton = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.mall_order_info);
        // All result parts stay hidden until message 9 arrives with an order state.
        payAgainButton.setVisibility(View.GONE);
        orderInfoButton.setVisibility(View.GONE);
        payFailView.setVisibility(View.GONE);
        paySuccessView.setVisibility(View.GONE);
    }

    @Override
    public void showPayResult(int result) {
        // Both pay flags are cleared for any result, but only result 1 triggers a fresh status
        // query.
        PayState.payInProgress = false;
        PayState.payWebviewOpened = false;
        if (result == 1) {
            onRetry();
        }
    }

    public void showPayState(int state){
        // Everything is hidden first, so repeated calls never leave both layouts showing.
        payFailView.setVisibility(View.GONE);
        paySuccessView.setVisibility(View.GONE);
        payAgainButton.setVisibility(View.GONE);
        orderInfoButton.setVisibility(View.GONE);
        if(state==0){//支付失败
            lastTimeLayout.setVisibility(View.VISIBLE);
            resultText.setText(R.string.pay_failure);
            resultBitmap = ImageCache.getResourceBitmap(resourceList, R.drawable.zhifushibai_icon_red_156x156);
            // Pay again is offered only when the state is still 1 and time remains, or when no
            // state info exists yet.
            if(orderPayStateInfo!=null && (orderPayStateInfo.order_state != 1 || remainingSeconds <= 0 )){
                payAgainButton.setVisibility(View.GONE);
            }else{
                payAgainButton.setVisibility(View.VISIBLE);
            }
            payFailView.setVisibility(View.VISIBLE);
        }else{
            // returnResult is set only on the success path.
            returnResult = true;
            orderInfoButton.setVisibility(View.VISIBLE);
            payAgainButton.setVisibility(View.GONE);
            resultText.setText(R.string.payment_success1);
            resultBitmap = ImageCache.getResourceBitmap(resourceList, R.drawable.yizhifu_icon_green_156x156);
            paySuccessView.setVisibility(View.VISIBLE);
        }
        resultImage.setImageBitmap(resultBitmap);
    }

    public void startCountDown() {
        // Nothing starts when the time is already up, so a page opened after the deadline never
        // ticks.
        if (remainingSeconds <= 0){
            return;
        }

        if (countDownTimer == null) {
            countDownTimer = new AdTimer(handler, 1, 1000);
        }
        countDownTimer.start();
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared countdown value and stops the timer so no tick messages arrive after
        // this page is gone.
        PayState.payCode = 0;
        stopCountDown();
        super.onDestroy();
    }

    private final String pageName = PayResultActivity.class.getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this page as current on every resume, keyed by the class's simple name.
        AppState.currentPageTag = pageName;
    }
}
