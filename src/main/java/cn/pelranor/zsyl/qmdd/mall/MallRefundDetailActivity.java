/*
 * Shows one refund order, and lets the user copy its number, contact support, delete the refund,
 * withdraw it, or go on to enter return logistics. onCreate puts the order_id and order_num extras
 * into refundInfo, and onRetry then starts a RefundDetailLoader that fills that same object and
 * replies to the handler with what 0. On success, refreshViews rebuilds the page from refundInfo
 * and shows only the bottom buttons its flags allow. Delete and withdraw run an OrderControlTask
 * whose reply comes back with what 4. loadThread serves as a busy marker that these entry points
 * share: it is set when work starts and cleared by the handler.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.base.StreamCallback;
import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.image.ImageCache;
import app.imageload.ImageRequest2;
import app.mall.ProductViewHelper;
import app.mall.loader.RefundDetailLoader;
import app.text.FormatUtils;
import app.ui2.ChatShare;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallRefundDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.TextHelper;
import order.task.OrderControlTask;

import java.util.ArrayList;
import java.util.HashMap;

public class MallRefundDetailActivity extends NetworkTipsBaseActivity {
    /**
     * Holds this activity from onCreate until onDestroy sets it back to null, so other code can
     * reach the live page.
     */
    public static StreamCallback currentInstance;

    TextView stateNameView, stateNotifyView, addressView, logisticView, orderInfoView;
    View logisticLayout, productItemView, bottomControlView;
    Button logisticStateButton, cancelButton, payCostButton, logisticButton;

    /**
     * Filled in place by RefundDetailLoader; only id and r_order_num are set before the first
     * load.
     */
    MallRefundDetailInfo refundInfo = new MallRefundDetailInfo();
    /**
     * Non-null while a load or order action is running, so onRetry and the delete and withdraw
     * clicks return early; handleCustomMessage cases 0 and 4 reset it to null.
     */
    Thread loadThread;
    ImageRequest2 imageOptions;
    AdTimer countDownTimer;

    int grayColor, blackColor, darkOrangeColor;
    int orangeBackgroundRes = R.drawable.rounded_corners_orange_7dp, grayBackgroundRes = R.drawable.rounded_corners_gray_aaaaaa_7dp;
    /**
     * Given to imageOptions.cacheKeys so the product images loaded for this page can be recycled
     * in onDestroy.
     */
    ArrayList imageList = new ArrayList(); // 用来保存图片

    /**
     * Sent as "type_id" in the support chat parameters.
     */
    String typeId = "31";

    @Override
    public void LoginClick(View v){
        // The three bottom buttons are wired here in onCreate; the other ids are presumably routed
        // by the base class from the layout.
        switch (v.getId()){
            case R.id.back:  /* 返回 */
                closeActivity(false);
                break;
            case R.id.copy_btn:  /* 复制订单编号 */
                TextHelper.copyToClipboard(this, refundInfo.order_num);
                break;
            case R.id.mall_client_view:  /* 联系客服 */
                // The chat receives the refund's own id and refund number (r_order_num), with
                // order_type turned into a string.
                HashMap param = new HashMap();
                param.put("type_id", typeId);
                param.put("order_id", refundInfo.id);
                param.put("order_num", refundInfo.r_order_num);
                param.put("order_type", String.valueOf(refundInfo.order_type));

                ChatShare.startChatChecked(this, refundInfo.chat_id, 0, FormatUtils.parseInt(refundInfo.club_id), refundInfo.club_name, 0, "", param);
                break;
            case R.id.cancel:  /* 删除 */
                if (loadThread != null) return;
                // The tap does nothing unless the loaded details allow deletion, so a stale or
                // hidden button cannot trigger it.
                if (refundInfo.can_del()) {
                    if (dialog != null) dialog.dismiss();
                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                    // Action code 3 means delete; the reply arrives as what 4, and case 4 treats
                    // arg2 3 as a deletion and leaves the page.
                    loadThread = new OrderControlTask(3, refundInfo.r_order_num, refundInfo.id, handler, 4);
                    loadThread.start();
                }
                break;
            case R.id.pay_cost:  /* 设置物流信息 */
                if (refundInfo.set_refund_logistic()) {
                    Intent intent = new Intent();
                    intent.setClass(this, MallRefundSetLogisticsActivity.class);
                    intent.putExtra("order_num", refundInfo.r_order_num);
                    // Request 1017 makes onActivityResult reload the details once the logistics
                    // screen returns.
                    startActivityForResult(intent, 1017);
                }
                break;
            case R.id.btn_logistic:  /* 撤销退款 */
                if (loadThread != null) return;
                if (refundInfo.can_refund_cancel()) {
                    if (dialog != null) dialog.dismiss();
                    // Withdrawal needs a confirm dialog first; only its OK button starts the task,
                    // with action code 2.
                    dialog = DialogUtil.showResDialog(this, R.string.order_refund_cancel_notify, 0, R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            dialog = DialogUtil.showWaitDialogWithMessage(MallRefundDetailActivity.this, "");
                            loadThread = new OrderControlTask(2, refundInfo.r_order_num, refundInfo.id, handler, 4);
                            loadThread.start();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Runs only after a successful load (case 0, arg1 0), so every refundInfo field read here has
     * already been filled.
     */
    void refreshViews() {
        stateNameView.setText(refundInfo.state_name);
        stateNotifyView.setText(HtmlUtils.fromHtml(refundInfo.state_notify));
        // When the notice text is empty the line is hidden instead of leaving a blank gap.
        stateNotifyView.setVisibility(refundInfo.state_notify.length() > 0 ? View.VISIBLE : View.GONE);

        ProductViewHelper.bindProductItem(this, productItemView, refundInfo, imageOptions, true);

        orderInfoView.setText(HtmlUtils.fromHtml(refundInfo.order_detail));

        // All three buttons are reset to GONE before the flags are checked, so a reload after an
        // action hides buttons that no longer apply. More than one flag can be true, which shows
        // several buttons.
        bottomControlView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        payCostButton.setVisibility(View.GONE);
        logisticButton.setVisibility(View.GONE);

        if(refundInfo.can_del()) {  // 只可以删除
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.mall_order_del);
            cancelButton.setBackgroundResource(grayBackgroundRes);
            cancelButton.setTextColor(blackColor);
        }
        if(refundInfo.can_refund_cancel()) {  // 可撤销
            logisticButton.setVisibility(View.VISIBLE);
            logisticButton.setText(R.string.mall_refund_cancel);
            logisticButton.setBackgroundResource(grayBackgroundRes);
            logisticButton.setTextColor(blackColor);
        }
        if(refundInfo.set_refund_logistic()) {  // 去设置快递信息
            payCostButton.setVisibility(View.VISIBLE);
            payCostButton.setText(R.string.mall_refund_set_logistic);
            payCostButton.setBackgroundResource(grayBackgroundRes);
            payCostButton.setTextColor(blackColor);
        }

        // 启动计时器
        if(countDownTimer != null) countDownTimer.stop();
        // The previous timer is stopped first, so repeated refreshes keep only one timer running.
        countDownTimer = new AdTimer(handler, 2, 1000L);
        countDownTimer.start();
    }

    @Override
    public void handleCustomMessage(Message msg){
        switch (msg.what) {
            case 0: /* 退款详情回调 */
                if(dialog != null) dialog.dismiss();
                // arg1 0 means loaded, -100 shows state 1, and any other code shows state 2 with
                // the message text in msg.obj.
                if(msg.arg1 == 0) {
                    refreshViews();
                    showState(0);
                }else if(msg.arg1 == -100){
                    showState(1);
                }else{
                    showStateWithMessage(2, msg.obj.toString());
                }
                loadThread = null;
                break;
            case 1: /* 重试 */
                onRetry();
                break;
            case 4:  // 删除、取消
                if(dialog != null) dialog.dismiss();
                loadThread = null;
                // A reply with no message object is treated as a timeout and shows the
                // link_outtime2 toast.
                if(msg.obj != null) {
                    if (msg.arg1 == 0) {
                        returnResult = true;
                        // Copied into a final local so the anonymous callback below can read it.
                        final int action = msg.arg2;
                        if(msg.arg2 == 3) {  // 删除成功
                            DateTimeUtils.showErrorToastWithCallback(this, msg.obj.toString(), new DialogCallback() {
                                @Override
                                public void onConfirm(ConfirmDialog dialog) {
                                    if(action == 3) {  // 退出界面
                                        closeActivity(false);
                                    }
                                }
                                @Override
                                public void onCancel(ConfirmDialog dialog) {
                                }
                            });
                        }else{
                            // A successful withdrawal keeps the page open and reloads it, so the
                            // buttons match the refund's new state.
                            DateTimeUtils.showErrorToast(this, msg.obj.toString());
                            onRetry();
                        }
                    }else{
                        DateTimeUtils.showErrorToast(this, msg.obj.toString());
                    }
                }else{
                    DateTimeUtils.showToastResource(this, R.string.link_outtime2);
                }
                break;
        }
    }

    @Override
    public void onRetry(){
        if(loadThread != null) return;
        if(dialog != null) dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // Reuses refundInfo as the loader's target, so the reply on what 0 finds the fresh data
        // already in place.
        loadThread = new RefundDetailLoader(refundInfo, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode){
            // resultCode is not checked, so returning from the logistics screen (1017) always
            // reloads, even without a save.
            case 1021:
                returnResult = true;
                break;
            case 1017:
                returnResult = true;
                onRetry();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;

        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.mall_refund_detail);
        addBottomView(R.layout.mall_order_control_bottom_view);

        Intent intent = getIntent();
        refundInfo.id = FormatUtils.nullToEmpty(intent.getStringExtra("order_id"));
        refundInfo.r_order_num = FormatUtils.nullToEmpty(intent.getStringExtra("order_num"));

        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.mall_refund_detail_info);
        findViewById(R.id.more).setVisibility(View.GONE);

        stateNameView = (TextView)findViewById(R.id.state_name);
        stateNotifyView = (TextView)findViewById(R.id.state_notify);
        addressView = (TextView)findViewById(R.id.address);
        logisticView = (TextView)findViewById(R.id.logistic);
        logisticStateButton = (Button)findViewById(R.id.logistic_state);
        logisticLayout = findViewById(R.id.logistic_view);
        orderInfoView = (TextView)findViewById(R.id.order_infor);
        productItemView = findViewById(R.id.mall_mine_detail_product_item);
        bottomControlView = findViewById(R.id.mall_order_control_bottom_view);
        // The bottom bar stays hidden until refreshViews shows it after the first successful load.
        bottomControlView.setVisibility(View.GONE);
        findViewById(R.id.mall_client_view).setVisibility(View.VISIBLE);

        cancelButton = (Button)findViewById(R.id.cancel);
        payCostButton = (Button)findViewById(R.id.pay_cost);
        logisticButton = (Button)findViewById(R.id.btn_logistic);
        cancelButton.setOnClickListener(this::LoginClick);
        cancelButton.setVisibility(View.GONE);
        payCostButton.setOnClickListener(this::LoginClick);
        payCostButton.setVisibility(View.GONE);
        logisticButton.setOnClickListener(this::LoginClick);
        logisticButton.setVisibility(View.GONE);

        // Thumbnail side is 82 times the screen scale, truncated: a scale of 2.0 gives 164, and
        // 1.5 gives 123.
        int width = (int)(82f * AppState.screenScale);
        imageOptions = new ImageRequest2(width, width).setOriginal(false);
        imageOptions.cacheKeys = imageList;  // 图片集合
        grayColor = getResources().getColor(R.color.gray_909090);
        blackColor = getResources().getColor(R.color.black_535353);
        darkOrangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);

        // Puts the page in state 2 with an empty message until the first load replies.
        showStateWithMessage(2, "");
        onRetry();
    }

    @Override
    protected void onDestroy() {
        if(countDownTimer != null) countDownTimer.stop();

        // Recycles only if at least one image was collected.
        if(imageList.size() > 0) ImageCache.recycleBitmaps(imageList);
        currentInstance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        // Stopping the timer here and starting it again in onResume keeps it running only while
        // the page is in front.
        if(countDownTimer != null) countDownTimer.stop();
        super.onPause();
    }

    @Override
    protected void onResume(){
        if(countDownTimer != null) countDownTimer.start();
        super.onResume();
    }

}
