/*
 * Shows the detail of one mall order and the actions its state allows. onCreate takes the order id
 * and number from the intent, binds the views and calls onRetry. onRetry starts a
 * `MallMineDetailTask` that fills the shared `orderInfo` and answers with message 0, after which
 * fillOrderDetail renders the order. fillOrderDetail also chooses which bottom buttons appear and
 * what they read, from predicates on `orderInfo`. LoginClick re-checks the same predicates to
 * choose an action: opening other screens with request codes 1017 or 1021, or running a
 * `MallOrderControlTask` whose reply comes back as message 3. An `AdTimer` posts message 2 each
 * second to refresh the pay countdown; it is stopped in onPause and onDestroy and restarted in
 * onResume.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.download.PageNavigator;
import app.image.ImageCache;
import app.imageload.ImageRequest2;
import app.dateutil.DateUtil;
import app.mall.ProductViewHelper;
import app.mall.loader.MallMineDetailTask;
import app.mall.loader.MallOrderControlTask;
import app.report.task.ApplyReportThread;
import app.text.FormatUtils;
import app.ui2.ChatShare;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallMineDetailInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MallMineDetailActivity extends NetworkTipsBaseActivity {
    /**
     * Built in onCreate with square thumbnails. Its `cacheKeys` is the same list as `imageList`,
     * so the bitmaps it records are recycled in onDestroy.
     */
    ImageRequest2 imageGrid;
    Thread loadThread;
    TextView stateView;
    TextView notifyView;
    View logisticLayout;
    TextView logisticText;
    TextView logisticDateView;
    TextView recNameView;
    TextView recPhoneView;
    TextView addressView;
    TextView showTotalTitleView;
    TextView showTotalView;
    TextView showFeeView;
    TextView orderInfoView;
    View productItemView;
    Button clubNameButton;
    Button complaintButton;
    /**
     * The same list object is handed to `imageGrid` as its cache keys. A non-empty list at destroy
     * time triggers `ImageCache.recycleBitmaps`.
     */
    ArrayList imageList = new ArrayList();
    View bottomControlView;
    Button cancelButton;
    Button payButton;
    Button logisticButton;
    Button refundButton;
    /**
     * Orange marks an active pay or evaluate button; gray is used for every other button state.
     */
    int orangeBgRes = R.drawable.rounded_corners_orange_7dp;
    int grayBgRes = R.drawable.rounded_corners_gray_aaaaaa_7dp;
    int blackColor;
    int orangeColor;
    int grayColor;
    Bitmap cachedBitmap;
    /**
     * Recreated on every successful load. Kept in a field so onPause, onResume and onDestroy can
     * stop and restart the current timer.
     */
    AdTimer countDownHelper;
    /**
     * Filled in place by `MallMineDetailTask`, then read by fillOrderDetail, refreshPayButton and
     * LoginClick. Its order id and number come from the intent.
     */
    MallMineDetailInfo orderInfo = new MallMineDetailInfo();

    /**
     * Runs once per load from fillOrderDetail and then on every timer tick (message 2). When
     * `can_pay` is 2, it shows an orange countdown built from `effective_time` and puts the same
     * interval in place of the "downtime" placeholder in the notice. When `can_pay` is 1, it shows
     * the plain gray pay label with the placeholder set to "00:00:00". Any other value leaves the
     * button and notice untouched. In the first two cases each tick rewrites the pay button,
     * replacing any label fillOrderDetail gave it later.
     */
    private void refreshPayButton() {
        int can_pay = this.orderInfo.can_pay();
        if (can_pay != 1) {
            if (can_pay == 2) {
                this.payButton.setTag(this.orderInfo.effective_time);
                this.payButton.setVisibility(View.VISIBLE);
                String formatInterval = DateUtil.formatInterval(this.orderInfo.effective_time, false);
                this.payButton.setText(getString(R.string.order_pay_count_down, formatInterval));
                this.payButton.setBackgroundResource(this.orangeBgRes);
                this.payButton.setTextColor(this.orangeColor);
                // The notice is rebuilt from the raw `state_notify` on every tick, so the
                // placeholder is replaced afresh rather than edited in place.
                this.notifyView.setText(HtmlUtils.fromHtml(this.orderInfo.state_notify.replace("downtime", formatInterval)));
                return;
            }
            return;
        }
        this.payButton.setTag("");
        this.payButton.setVisibility(View.VISIBLE);
        this.payButton.setTextColor(this.blackColor);
        this.payButton.setBackgroundResource(this.grayBgRes);
        this.payButton.setText(getString(R.string.order_pay_btn));
        this.notifyView.setText(HtmlUtils.fromHtml(this.orderInfo.state_notify.replace("downtime", "00:00:00")));
    }

    /**
     * Every bottom button is first hidden and reset, then shown again by a run of independent
     * checks. A later check overwrites the label and colours an earlier one gave the same button.
     * `cancelButton` serves cancel and delete, `logisticButton` serves refund-cancel and
     * logistics, and `payButton` serves pay, refund-shipping, confirm-receipt and evaluate. For
     * example, with both `can_cancel` and `can_del` true, the button ends up reading "delete".
     */
    private void fillOrderDetail() {
        this.stateView.setText(this.orderInfo.state_name);
        this.notifyView.setText(HtmlUtils.fromHtml(this.orderInfo.state_notify));
        // The notice is hidden when it is empty.
        this.notifyView.setVisibility(this.orderInfo.state_notify.length() > 0 ? View.VISIBLE : View.GONE);
        this.recNameView.setText(this.orderInfo.rec_name);
        this.recPhoneView.setText(this.orderInfo.rec_phone);
        this.addressView.setText(this.orderInfo.rec_address);
        // An empty `logistics_date` hides the whole logistics row, including its click target
        // `logistic_view`.
        if (this.orderInfo.logistics_date.length() > 0) {
            this.logisticLayout.setVisibility(View.VISIBLE);
            this.logisticText.setText(this.orderInfo.logistics_state_name);
            this.logisticDateView.setText(this.orderInfo.logistics_date);
        } else {
            this.logisticLayout.setVisibility(View.GONE);
        }
        this.clubNameButton.setText(this.orderInfo.club_name);
        ProductViewHelper.bindProductItem(this, this.productItemView, this.orderInfo, this.imageGrid, true);
        this.showTotalTitleView.setText(HtmlUtils.fromHtml(this.orderInfo.show_fee_detail_title));
        this.showTotalView.setText(HtmlUtils.fromHtml(this.orderInfo.show_fee_detail));
        this.showFeeView.setText(this.orderInfo.show_fee);
        this.orderInfoView.setText(HtmlUtils.fromHtml(this.orderInfo.order_detail));
        this.bottomControlView.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.GONE);
        this.cancelButton.setBackgroundResource(this.grayBgRes);
        this.cancelButton.setTextColor(this.blackColor);
        this.payButton.setVisibility(View.GONE);
        this.logisticButton.setVisibility(View.GONE);
        this.refundButton.setVisibility(View.GONE);
        // A reload after an action calls this again, so the old timer is stopped before a new one
        // replaces it; otherwise several timers would post message 2.
        if (this.countDownHelper != null) {
            this.countDownHelper.stop();
        }
        // sends message 2 every second so the pay countdown gets refreshed
        this.countDownHelper = new AdTimer(this.handler, 2, 1000L);
        this.countDownHelper.start();
        refreshPayButton();
        // The complaint button shows only when the order cannot be cancelled.
        if (this.orderInfo.can_cancel()) {
            this.cancelButton.setVisibility(View.VISIBLE);
            this.cancelButton.setText(R.string.mall_order_cancel);
            this.cancelButton.setBackgroundResource(this.grayBgRes);
            this.cancelButton.setTextColor(this.blackColor);
            this.complaintButton.setVisibility(View.GONE);
        } else {
            this.complaintButton.setVisibility(View.VISIBLE);
        }
        if (this.orderInfo.can_del()) {
            this.cancelButton.setVisibility(View.VISIBLE);
            this.cancelButton.setText(R.string.mall_order_del);
            this.cancelButton.setBackgroundResource(this.grayBgRes);
            this.cancelButton.setTextColor(this.blackColor);
        }
        if (this.orderInfo.can_refund()) {
            this.refundButton.setVisibility(View.VISIBLE);
        }
        if (this.orderInfo.can_refund_cancel()) {
            this.logisticButton.setVisibility(View.VISIBLE);
            this.logisticButton.setText(R.string.mall_refund_cancel);
            this.logisticButton.setBackgroundResource(this.grayBgRes);
            this.logisticButton.setTextColor(this.blackColor);
        }
        if (this.orderInfo.show_logistic()) {
            this.logisticButton.setVisibility(View.VISIBLE);
            this.logisticButton.setText(R.string.mall_order_logistic);
            this.logisticButton.setBackgroundResource(this.grayBgRes);
            this.logisticButton.setTextColor(this.blackColor);
        }
        if (this.orderInfo.set_refund_logistic()) {
            this.payButton.setVisibility(View.VISIBLE);
            this.payButton.setText(R.string.mall_refund_set_logistic);
            this.payButton.setBackgroundResource(this.grayBgRes);
            this.payButton.setTextColor(this.blackColor);
        }
        if (this.orderInfo.is_get()) {
            this.payButton.setVisibility(View.VISIBLE);
            this.payButton.setText(R.string.mall_order_get);
            this.payButton.setBackgroundResource(this.grayBgRes);
            this.payButton.setTextColor(this.blackColor);
        }
        // `can_evauate` 1 gives an orange "evaluate" button and 2 a gray "show evaluation" one.
        // Any other value leaves `payButton` as the earlier checks set it.
        int can_evauate = this.orderInfo.can_evauate();
        if (can_evauate != 1) {
            if (can_evauate == 2) {
                this.payButton.setVisibility(View.VISIBLE);
                this.payButton.setText(R.string.evaluate_show);
                this.payButton.setBackgroundResource(this.grayBgRes);
                this.payButton.setTextColor(this.grayColor);
                return;
            }
            return;
        }
        this.payButton.setVisibility(View.VISIBLE);
        this.payButton.setText(R.string.evaluate);
        this.payButton.setBackgroundResource(this.orangeBgRes);
        this.payButton.setTextColor(this.orangeColor);
    }

    /**
     * Click dispatcher for the header, the logistics row, the club, chat and every bottom button,
     * matched by view id.
     */
    @Override
    public void LoginClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            closeActivity(false);
            return;
        }
        if (id == R.id.logistic_view) {
            PageNavigator.openOrderLogistics(this, this.orderInfo.order_num);
            return;
        }
        if (id == R.id.club_name) {
            PageNavigator.openShopIndex(this, this.orderInfo.club_id);
            return;
        }
        // Opens a chat with the order's club. It passes the share type, order id, number and type
        // as string extras, and the club id is parsed to an int.
        if (id == R.id.mall_client_view) {
            HashMap hashMap = new HashMap();
            hashMap.put("type_id", String.valueOf(this.orderInfo.share_type));
            hashMap.put("order_id", this.orderInfo.id);
            hashMap.put("order_num", this.orderInfo.order_num);
            hashMap.put("order_type", String.valueOf(this.orderInfo.order_type));
            ChatShare.startChat(this, 0, FormatUtils.parseInt(this.orderInfo.club_id), this.orderInfo.club_name, 0, "", hashMap);
            return;
        }
        // The checks below run in sequence, not as alternatives, and mirror the labels
        // fillOrderDetail puts on `payButton`. The confirm-receipt action (control op 4) runs only
        // when `can_evauate` is neither 1 nor 2, because either of those would have relabelled the
        // button as evaluate.
        if (id == R.id.pay_cost) {
            if (this.orderInfo.set_refund_logistic()) {
                Intent intent = new Intent();
                intent.setClass(this, MallRefundSetLogisticsActivity.class);
                intent.putExtra("order_num", this.orderInfo.r_order_num);
                // Returning from any 1017 request reloads the order in onActivityResult.
                startActivityForResult(intent, 1017);
            }
            if (this.orderInfo.is_get() && this.orderInfo.can_evauate() != 1 && this.orderInfo.can_evauate() != 2) {
                new MallOrderControlTask(4, this.orderInfo.order_num, this.orderInfo.id, this.handler, 3).start();
            }
            if (this.orderInfo.can_pay() == 2) {
                Intent intent = new Intent();
                intent.setClass(this, PayActivity.class);
                intent.putExtra("order_num", this.orderInfo.order_num);
                intent.putExtra("price", this.orderInfo.buy_amount);
                intent.putExtra("order_type", this.orderInfo.order_type);
                startActivityForResult(intent, 1017);
            }
            if (this.orderInfo.can_evauate() == 1) {
                Intent intent = new Intent();
                intent.putExtra("order_num", this.orderInfo.order_num);
                intent.putExtra("order_id", this.orderInfo.id);
                intent.setClass(this, MallApplyEvaluateActivity.class);
                startActivityForResult(intent, 1017);
            }
            if (this.orderInfo.can_evauate() == 2) {
                Intent intent = new Intent();
                intent.putExtra("order_num", this.orderInfo.order_num);
                intent.putExtra("order_id", this.orderInfo.id);
                intent.setClass(this, MallOrderEvaluateActivity.class);
                // The evaluation view is started without a request code, so nothing is reloaded
                // when it closes.
                startActivity(intent);
                return;
            }
            return;
        }
        if (id == R.id.cancel) {
            // The cancel path runs only when the order is not also deletable, because
            // fillOrderDetail labels the button "delete" in that case. After confirmation, the
            // confirm dialog in `dialog` is swapped for a wait dialog, and the control task (op 1)
            // replies as message 3.
            if (this.orderInfo.can_cancel() && !this.orderInfo.can_del()) {
                this.dialog = DialogUtil.showResDialog(this, R.string.order_pay_cancel_notify, R.string.order_pay_cancel_notify_content, R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MallMineDetailActivity.this.dialog.dismiss();
                        MallMineDetailActivity.this.dialog = DialogUtil.showWaitDialogWithMessage(MallMineDetailActivity.this, "");
                        new MallOrderControlTask(1, MallMineDetailActivity.this.orderInfo.order_num, MallMineDetailActivity.this.orderInfo.id, MallMineDetailActivity.this.handler, 3).start();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MallMineDetailActivity.this.dialog.dismiss();
                    }
                });
                return;
            } else {
                if (this.orderInfo.can_del()) {
                    // Delete (op 3) starts at once, with no confirmation and no wait dialog.
                    new MallOrderControlTask(3, this.orderInfo.order_num, this.orderInfo.id, this.handler, 3).start();
                    return;
                }
                return;
            }
        }
        if (id == R.id.btn_logistic) {
            // Logistics takes precedence: the refund-cancel task (op 2) runs only when the button
            // was not relabelled for logistics.
            if (this.orderInfo.show_logistic()) {
                PageNavigator.openOrderLogistics(this, this.orderInfo.order_num);
            }
            if (this.orderInfo.can_refund_cancel() && !this.orderInfo.show_logistic()) {
                new MallOrderControlTask(2, this.orderInfo.order_num, this.orderInfo.id, this.handler, 3).start();
                return;
            }
            return;
        }
        if (id == R.id.btn_refund) {
            if (this.orderInfo.can_refund()) {
                Intent intent = new Intent();
                // When `is_return` is 1, the existing refund is opened by its `r_order_id` and
                // `r_order_num`. Otherwise the refund type selection is opened with the product as
                // a JSON string. Both use code 1021, which only flags a result and does not
                // reload.
                if (this.orderInfo.is_return == 1) {
                    intent.putExtra("order_id", this.orderInfo.r_order_id);
                    intent.putExtra("order_num", this.orderInfo.r_order_num);
                    intent.setClass(this, MallRefundDetailActivity.class);
                    startActivityForResult(intent, 1021);
                    return;
                }
                intent.putExtra("data_id", this.orderInfo.id);
                intent.putExtra("order_num", this.orderInfo.order_num);
                intent.putExtra("product_json", this.orderInfo.toJsString());
                intent.setClass(this, MallRefundTypeSelectActivity.class);
                startActivityForResult(intent, 1021);
                return;
            }
            return;
        }
        if (id == R.id.copy_btn) {
            TextHelper.copyToClipboard(this, this.orderInfo.order_num);
            return;
        }
        if (id == R.id.complaint_btn) {
            ApplyReportThread.startReportActivity(this, this.orderInfo.report_type, this.orderInfo.report_content_id, this.orderInfo.report_content_title);
        }
    }

    /**
     * Message codes: 0 is the detail-load reply, 1 requests a reload, 2 is the countdown tick, and
     * 3 and 4 are action replies. For 3 and 4, `obj` holds the server message, and a null `obj` is
     * treated as a timeout.
     */
    @Override
    public void handleCustomMessage(Message message) {
        int what = message.what;
        if (what == 0) {
            Dialog dialog = this.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // 0 renders the order, -100 shows state 1, and any other value shows `obj` as the
            // error text, so `obj` must be set in that case.
            int result = message.arg1;
            if (result == 0) {
                fillOrderDetail();
                showState(0);
            } else if (result == -100) {
                showState(1);
            } else {
                showStateWithMessage(2, message.obj.toString());
            }
            this.loadThread = null;
            return;
        }
        if (what == 1) {
            onRetry();
            return;
        }
        if (what != 2) {
            if (what == 3) {
                Dialog dialog = this.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (message.obj != null) {
                    if (message.arg1 == 0) {
                        // Set on every successful change, as on returns from requests 1017 and
                        // 1021.
                        this.returnResult = true;
                        // An `arg2` of 3 closes the page; any other successful action reloads the
                        // order.
                        if (message.arg2 == 3) {
                            closeActivity(false);
                        } else {
                            onRetry();
                        }
                    }
                    // The server message is toasted on success as well as on failure.
                    DateTimeUtils.showErrorToast(this, (String) message.obj);
                    return;
                }
                DateTimeUtils.showToastResource(this, R.string.link_outtime2);
                return;
            }
            if (what != 4) {
                return;
            }
            // For message 4, the message is toasted first, and the page closes only when `arg1` is
            // 0.
            Dialog dialog = this.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            if (message.obj != null) {
                DateTimeUtils.showErrorToast(this, (String) message.obj);
                if (message.arg1 == 0) {
                    this.returnResult = true;
                    closeActivity(false);
                    return;
                }
                return;
            }
            DateTimeUtils.showToastResource(this, R.string.link_outtime2);
            return;
        }
        // Tick path (`what` 2): only the pay button and notice are refreshed.
        refreshPayButton();
    }

    @Override
    public void onRetry() {
        // No wait dialog is shown here; the `what` 0 reply dismisses whatever dialog an earlier
        // action left in `dialog`.
        this.loadThread = new MallMineDetailTask(this.orderInfo, this.handler, 0);
        this.loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1021 (refund screens) only flags a result, 1017 also reloads the order, and any other
        // code goes to the base class.
        if (requestCode == 1021) {
            this.returnResult = true;
        } else if (requestCode != 1017) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            this.returnResult = true;
            onRetry();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.mall_mine_detail);
        addBottomView(R.layout.mall_order_control_bottom_view);
        Intent intent = getIntent();
        // Null extras become empty strings, so the task and later string calls get non-null ids.
        this.orderInfo.id = FormatUtils.nullToEmpty(intent.getStringExtra("order_id"));
        this.orderInfo.order_num = FormatUtils.nullToEmpty(intent.getStringExtra("order_num"));
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.order_detail);
        findViewById(R.id.more).setVisibility(View.GONE);
        this.stateView = (TextView) findViewById(R.id.state_name);
        this.notifyView = (TextView) findViewById(R.id.state_notify);
        this.logisticLayout = findViewById(R.id.logistic_view);
        this.logisticText = (TextView) findViewById(R.id.logistic);
        this.logisticDateView = (TextView) findViewById(R.id.logistic_date);
        this.recNameView = (TextView) findViewById(R.id.address_name);
        this.recPhoneView = (TextView) findViewById(R.id.address_phone);
        this.addressView = (TextView) findViewById(R.id.address);
        this.addressView.setCompoundDrawables(null, null, null, null);
        this.clubNameButton = (Button) findViewById(R.id.club_name);
        this.productItemView = findViewById(R.id.mall_mine_detail_product_item);
        this.showTotalTitleView = (TextView) findViewById(R.id.show_total_title);
        this.showTotalView = (TextView) findViewById(R.id.show_total);
        this.showFeeView = (TextView) findViewById(R.id.show_fee);
        this.orderInfoView = (TextView) findViewById(R.id.order_infor);
        this.complaintButton = (Button) findViewById(R.id.complaint_btn);
        this.complaintButton.setVisibility(View.GONE);
        this.bottomControlView = findViewById(R.id.mall_order_control_bottom_view);
        this.bottomControlView.setVisibility(View.GONE);
        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.payButton = (Button) findViewById(R.id.pay_cost);
        this.logisticButton = (Button) findViewById(R.id.btn_logistic);
        this.refundButton = (Button) findViewById(R.id.btn_refund);
        // All four bottom buttons route through LoginClick, which tells them apart by id.
        this.cancelButton.setOnClickListener(this::LoginClick);
        this.cancelButton.setVisibility(View.GONE);
        this.payButton.setOnClickListener(this::LoginClick);
        this.payButton.setVisibility(View.GONE);
        this.logisticButton.setOnClickListener(this::LoginClick);
        this.logisticButton.setVisibility(View.GONE);
        this.refundButton.setOnClickListener(this::LoginClick);
        this.refundButton.setVisibility(View.GONE);
        findViewById(R.id.mall_client_view).setVisibility(View.VISIBLE);
        findViewById(R.id.mall_client_view).setOnClickListener(this::LoginClick);
        this.grayColor = getResources().getColor(R.color.gray_909090);
        this.blackColor = getResources().getColor(R.color.black_535353);
        this.orangeColor = getResources().getColor(R.color.orange_ff7e00);
        showStateWithMessage(2, "");
        // Thumbnails are 82 units scaled by `AppState.screenScale` and truncated; with a scale of
        // 1.5 that gives 123 pixels per side.
        int thumbSize = (int) (82.0f * AppState.screenScale);
        this.imageGrid = new ImageRequest2(thumbSize, thumbSize).setOriginal(false);
        this.imageGrid.cacheKeys = this.imageList;
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before teardown so no tick reaches the handler after the views are
        // gone.
        AdTimer adTimer = this.countDownHelper;
        if (adTimer != null) {
            adTimer.stop();
        }
        if (this.imageList.size() > 0) {
            ImageCache.recycleBitmaps(this.imageList);
        }
        Bitmap bitmap = this.cachedBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stopping the timer while the page is hidden stops the countdown refresh. onResume
        // restarts it, but only once a load has created it.
        AdTimer adTimer = this.countDownHelper;
        if (adTimer != null) {
            adTimer.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        AdTimer adTimer = this.countDownHelper;
        if (adTimer != null) {
            adTimer.start();
        }
        super.onResume();
    }
}
