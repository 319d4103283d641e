/*
 * Shows one order for payment and hands payment to the inherited pay flow. onCreate reads the car
 * and order numbers from the intent and calls onRetry. onRetry starts an OrderRequestThread that
 * fills the shared orderDetail object and reports back through the inherited handler with message
 * 0. On success handleCustomMessage fills the views and configures payment with initPay. When the
 * order's effective time is still ahead, it also starts a one-second timer whose message 1 ticks
 * refresh the pay button's countdown. The pay button does nothing until orderDetail holds an order
 * number and at least one item.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.dateutil.DateUtil;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.common.pay.BasePayActivity;
import cn.pelranor.zsyl.qmdd.personal.service.OrderRequestThread;
import cn.pelranor.zsyl.qmdd.personal.service.bean.ServerDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class OrderPayActivity extends BasePayActivity
{
    private final String TAG = OrderPayActivity.class.getSimpleName();

    OrderRequestThread orderRequest;
    String carNum;
    /**
     * Created up front so the request thread can write into it and the pay-button check can read
     * it before any result arrives.
     */
    ServerDetailInfo orderDetail = new ServerDetailInfo();

    TextView applierPhone, itemFeeView, itemContent, itemTitle, enterInfo, applierName, enterFee, shouldPayFee, payFee;
    ImageView itemIcon;
    Button payButton;

    /**
     * Created only when the fetched order has a later effective time; otherwise it stays null,
     * which is why onDestroy checks it.
     */
    AdTimer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_order_check);
        // payMode, orderNum, dialog and handler are inherited; orderNum starts as the intent value
        // and is replaced by the fetched order number after a successful load.
        payMode = 0;
        Intent intent = getIntent();
        carNum = intent.getStringExtra("car_num");
        orderNum = intent.getStringExtra("order_num");

        TextView txt = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        txt.setText(R.string.mall_order_new);

        applierPhone = (TextView) findViewById(R.id.applier_phone);
        itemFeeView = (TextView) findViewById(R.id.item_fee_show);
        itemContent = (TextView) findViewById(R.id.item_content);
        itemTitle = (TextView) findViewById(R.id.item_title);
        enterInfo = (TextView) findViewById(R.id.enter_info);
        applierName = (TextView) findViewById(R.id.applier_name);
        enterFee = (TextView) findViewById(R.id.enter_fee);
        shouldPayFee = (TextView) findViewById(R.id.should_pay_fee);
        payFee = (TextView) findViewById(R.id.pay_fee);
        itemIcon = (ImageView) findViewById(R.id.item_ico);
        payButton = (Button) findViewById(R.id.pay_btn);

        // onRetry overrides the base class method, so the first load and any retry share the same
        // fetch path.
        onRetry();
    }

        @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.pay_btn) {
            // Ignores taps until a successful load has filled orderDetail; an empty order number
            // or an empty item list means there is nothing to pay yet.
            if (orderDetail.getInfo_order_num() == null || orderDetail.getInfo_order_num().length() == 0
                    || orderDetail.getDatas().size() == 0)
                return;
            // Dismisses any earlier wait dialog before showing a new one, so only one is on
            // screen.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
            // The amount comes from the first item's ship price only, paired with the fetched
            // order number.
            pay(orderDetail.getInfo_order_num(), ((ServerDetailInfo.DatasBean) orderDetail.getDatas().get(0)).getShip_price(), String.valueOf(0));
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null)
            dialog.dismiss();
        // Stops the timer so its ticks do not keep posting after the activity is gone.
        if (countdownTimer != null)
            countdownTimer.stop();
        super.onDestroy();
    }

    @Override
    public void onRetry() {
        // orderRequest is cleared when its result arrives, so only one fetch runs at a time.
        if (orderRequest != null)
            return;
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        orderRequest = new OrderRequestThread(carNum, orderDetail, handler, 0);
        orderRequest.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what){
            case 0:
                // Message 0 is the request thread's result, and arg1 of 0 means success;
                // orderRequest is cleared on both outcomes so onRetry can start again.
                if (dialog != null)
                    dialog.dismiss();
                orderRequest = null;
                if (msg.arg1 == 0) {
                    showOrderDetail();
                    // orderType and orderNum are set before initPay, which receives both.
                    orderType = orderDetail.getOrder_type();
                    orderNum = orderDetail.getInfo_order_num();
                    initPay(orderNum, R.id.payway_view, orderType);

                    // The timer posts message 1 to the same handler every 1000 ms; for example, an
                    // effective time five minutes ahead gives about 300 ticks before the else
                    // branch stops it.
                    if (orderDetail.effective_time.length() > 0 && DateTimeUtils.isLaterThan(orderDetail.effective_time, null)) {
                        countdownTimer = new AdTimer(handler, 1, 1000);
                        countdownTimer.start();
                    }
                }
                break;
            case 1:
                // Each tick reformats the remaining interval into the button text; once the
                // effective time has passed, the timer stops and the button keeps its last text.
                if (DateTimeUtils.isLaterThan(orderDetail.effective_time, null)) { // 支付的倒计时;
                    String time = DateUtil.formatInterval(orderDetail.effective_time, false);
                    payButton.setText(getString(R.string.order_pay_now_downtime, time));
                } else {
                    if (countdownTimer != null)
                        countdownTimer.stop();
                }
                break;
        }
    }

    private void showOrderDetail() {
        // Leaves the views unchanged when the order has no items.
        if (orderDetail.getDatas().size() == 0)
            return;

        ServerDetailInfo.DatasBean detailsItem = (ServerDetailInfo.DatasBean) orderDetail.getDatas().get(0);
        enterInfo.setText(getString(R.string.pay_order_num, orderDetail.getInfo_order_num()));
        // Icon size scales with the screen: a screenScale of 2.0 requests the image at 200 by 200.
        int size = (int) (AppState.screenScale * 100);
        ImageCache.showPicture(null, itemIcon, detailsItem.getProduct_ico(), size, size);
        applierName.setText(AppState.realNameInfo.getName());
        applierPhone.setText(orderDetail.getSign_game_contect());

        // The same ship-price string fills the item fee, entered fee and amount-due views.
        String moneyStr = getString(R.string.rmb_symbol, detailsItem.getShip_price());
        itemFeeView.setText(moneyStr);
        itemContent.setText(detailsItem.getJson_attr());
        itemTitle.setText(detailsItem.getProduct_title());
        enterFee.setText(moneyStr);
        shouldPayFee.setText(moneyStr);
        payFee.setText(getString(R.string.order_total_pay_fee2, detailsItem.getShip_price()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        // Request code 1023 with RESULT_OK is passed up to the caller and closes this screen;
        // other request codes go only to the base class.
        if (requestCode == 1023) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
