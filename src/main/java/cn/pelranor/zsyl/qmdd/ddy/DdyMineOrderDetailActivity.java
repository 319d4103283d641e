/*
 * Shows the detail screen for one service order. onCreate reads the order numbers from the intent
 * and starts DdyOrderDetailLoader on the shared orderInfo, and handleCustomMessage turns each
 * result into view updates. Handler message codes drive the flow: 0 is the load result, 1 a reload
 * request from onText, 2 the pay countdown tick, 3 the result of a cancel or refund request, and 4
 * the result of a delete. refreshOrderView picks which of the cancel, pay and sign buttons show
 * and what they say, and LoginClick reads the same can_* values to pick the action for a tapped
 * button.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.base.StreamCallback;
import app.dateutil.DateUtil;
import app.ddy.task.DdyControlTask;
import app.ddy.task.DdyOrderDetailLoader;
import app.ddy.task.RefundApplyThread;
import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ImageActionMenu;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.adapter.DdyDetailSelDateShowAdapter;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyMineOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.SListView;

import org.json.JSONObject;

/**
 * 服务订单详情页面
 */
public class DdyMineOrderDetailActivity extends NetworkTipsBaseActivity {
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy, so code
     * holding a StreamCallback can reach the open screen through onText.
     */
    public static StreamCallback instance;
    /**
     * Created anew on every successful load and stopped or restarted by onPause, onResume and
     * onDestroy; it stays null until the first load succeeds.
     */
    AdTimer countDownTimer;
    View orderStateView;
    TextView stateName, stateNotify, orderTypeName, serviceContent, shouldPayFee, payFeeTitle, orderContent,
            redundTitle, restockingFeeNotify, restockingFee;
    Button typeClubButton;
    View refundFeeView;
    DdyDetailSelDateShowAdapter dateAdapter;
    SListView serviceSelList;
    /**
     * Single shared order model: onCreate fills in the two order numbers, the loader is handed
     * this same instance, and every view update and click handler reads its fields and can_*
     * results.
     */
    DdyMineOrderDetailInfo orderInfo = new DdyMineOrderDetailInfo();
    Button cancelButton, payCostButton, btnSign;
    /**
     * Holds the running detail loader; it is reset to null once its message 0 result has been
     * handled.
     */
    Thread loadTask;
    ImageView serviceLogo;
    int textColor2, orangeColor;
    /**
     * QR image for the sign dialog. It is built on the first tap of the sign button, reused on
     * later taps, and recycled in onDestroy.
     */
    Bitmap qrBitmap;

    /**
     * Runs on the handler's thread, so background tasks report here instead of touching views
     * themselves; the message what value says which task replied.
     */
    @Override
    public void handleCustomMessage(Message message) {
        switch (message.what) {
            // Reply from the cancel task or the refund thread. A non-null obj with arg1 0 counts
            // as success: the order is reloaded and returnResult is set. The obj text is shown
            // either way, and a null obj means no reply, so the timeout string is shown.
            case 3:
                if (dialog != null)
                    dialog.dismiss();
                if (message.obj != null) {
                    if (message.arg1 == 0) {
                        returnResult = true;
                        onRetry();
                    }
                    DateTimeUtils.showErrorToast(this, (String) message.obj);
                } else
                    DateTimeUtils.showToastResource(this, R.string.link_outtime2);
                break;
            // Result of DdyOrderDetailLoader. arg1 0 means orderInfo now holds fresh data, so the
            // views are redrawn before the content state is shown.
            case 0:
                if (dialog != null)
                    dialog.dismiss();
                if (message.arg1 == 0) {
                    refreshOrderView();
                    showState(0);
                } else {
                    // arg1 -100 or a missing message picks state 1; any other failure shows state
                    // 2 with the server text.
                    if (message.arg1 == -100 || message.obj == null)
                        showState(1);
                    else
                        showStateWithMessage(2,
                                message.obj.toString());
                }
                // Cleared so the next onRetry starts from a clean reference.
                loadTask = null;
                break;
            // Posted by onText when a push notice matches this order; the reload goes through here
            // so it happens in handleCustomMessage.
            case 1:
                onRetry();
                break;
            // Sent by the countdown timer built in refreshOrderView, so the pay button text and
            // the notice are redrawn with the remaining time.
            case 2:
                updatePayButton();
                break;
            // Reply from the delete task. On success the screen closes with returnResult set,
            // because the order no longer exists.
            case 4:
                if (dialog != null)
                    dialog.dismiss();
                if (message.obj != null) {
                    DateTimeUtils.showErrorToast(this, (String) message.obj);
                    if (message.arg1 == 0) {
                        returnResult = true;
                        closeActivity(false);
                    }
                } else
                    DateTimeUtils.showToastResource(this, R.string.link_outtime2);
                break;
        }
    }

    /**
     * Called once from refreshOrderView and again on every message 2. When can_pay is 1 or 2 it
     * restyles payCostButton and rewrites stateNotify, overriding whatever refreshOrderView set on
     * them. Any other value leaves both views alone.
     */
    private void updatePayButton() {
        int state = orderInfo.can_pay();
        // State 1 shows a grey, inactive-looking pay button, and the downtime placeholder in
        // state_notify is filled with 00:00:00. For example, "pay within downtime" becomes "pay
        // within 00:00:00".
        if (state == 1) {
            payCostButton.setTag("");
            payCostButton.setVisibility(View.VISIBLE);
            payCostButton.setTextColor(textColor2);
            payCostButton.setBackgroundResource(grayBgRes);
            payCostButton.setText(getString(R.string.order_pay_btn));
            stateNotify.setText(HtmlUtils.fromHtml(orderInfo.state_notify.replace("downtime", "00:00:00")));
        } else if (state == 2) {
            payCostButton.setTag(orderInfo.effective_time);
            payCostButton.setVisibility(View.VISIBLE);
            String time = DateUtil.formatInterval(orderInfo.effective_time, false);
            payCostButton.setText(getString(R.string.order_pay_count_down, time));
            payCostButton.setBackgroundResource(orangeBgRes);
            payCostButton.setTextColor(orangeColor);
            stateNotify.setText(HtmlUtils.fromHtml(orderInfo.state_notify.replace("downtime", time)));
        }
    }

    /**
     * Redraws every section from orderInfo after a successful load. The button steps run in a set
     * order: all three buttons are hidden, then the cancel, pay, sign and refund states are
     * applied, and evaluation comes last, so its text wins on payCostButton.
     */
    private void refreshOrderView() {
        // 订单状态
        stateName.setText(orderInfo.state_name);
        stateNotify.setText(HtmlUtils.fromHtml(orderInfo.state_notify));
        // Each section hides itself when its text is empty, so a blank state_name hides the whole
        // state block.
        stateNotify.setVisibility(orderInfo.state_notify.length() > 0 ? View.VISIBLE : View.GONE);
        orderStateView.setVisibility(orderInfo.state_name.length() > 0 ? View.VISIBLE : View.GONE);
        // 订单介绍
        int logoSize = spacing * 6;
        ImageCache.showPicture(dateAdapter.cacheKeys, serviceLogo, orderInfo.service_pic, logoSize, logoSize);
        orderTypeName.setText(orderInfo.order_type_name);
        typeClubButton.setText(orderInfo.club_name);
        serviceContent.setText(HtmlUtils.fromHtml(orderInfo.service_show_html));

        // 当有退款时显示退款金额
        if (orderInfo.is_return == 1) {
            shouldPayFee.setText(getString(R.string.rmb_symbol, orderInfo.actual_refund));
            payFeeTitle.setText(orderInfo.actual_refund_name);
            redundTitle.setText(orderInfo.restocking_fee_name);
            restockingFeeNotify.setText(orderInfo.restocking_fee_norify);
            restockingFee.setText(getString(R.string.rmb_symbol, orderInfo.restocking_fee));
            refundFeeView.setVisibility(orderInfo.is_return == 1 ? View.VISIBLE : View.GONE);
        } else {
            shouldPayFee.setText(orderInfo.order_fee);
            payFeeTitle.setText(orderInfo.order_fee_title);
        }
        orderContent.setText(HtmlUtils.fromHtml(orderInfo.order_detail));

        // The selected position is set before the data so the adapter already knows which date
        // belongs to this order when the list fills.
        dateAdapter.setSelectedPosition(orderInfo.this_order);
        dateAdapter.setData(orderInfo.datas);

        // Starts from all buttons hidden, so a state that no longer applies after a reload does
        // not leave a stale button on screen.
        cancelButton.setVisibility(View.GONE);
        payCostButton.setVisibility(View.GONE);
        btnSign.setVisibility(View.GONE);
        // 可以取消订单和删除订单
        if (orderInfo.can_cancel()) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.order_cancel);
            cancelButton.setBackgroundResource(orangeBgRes);
            cancelButton.setTextColor(orangeColor);
        }
        // Runs after the cancel check, so when both can_cancel and can_del are true the button
        // reads as delete. LoginClick makes the same choice and deletes in that case.
        if (orderInfo.can_del()) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.service_order_del);
            cancelButton.setBackgroundResource(orangeBgRes);
            cancelButton.setTextColor(orangeColor);
        }
        // The old timer is stopped before a new one is made, so a reload never leaves two timers
        // sending message 2.
        if (countDownTimer != null)
            countDownTimer.stop();
        // The timer is given the handler and code 2, the code that calls updatePayButton, with
        // 1000 as its interval argument.
        countDownTimer = new AdTimer(handler, 2, 1000);
        countDownTimer.start();
        updatePayButton();
        int sign = orderInfo.can_sign();
        int refund = orderInfo.can_refund();
        // The sign and refund buttons only appear when at least one of the two states is positive.
        // Sign state 1 is an active orange button and state 2 a grey "signed" button.
        if (sign > 0 || refund > 0) {
            // 订单确认
            int signState = orderInfo.can_sign();
            if (signState == 1) {
                btnSign.setVisibility(View.VISIBLE);
                btnSign.setText(R.string.service_order_sign);
                btnSign.setBackgroundResource(orangeBgRes);
                btnSign.setTextColor(orangeColor);
            } else if (signState == 2) {
                btnSign.setVisibility(View.VISIBLE);
                btnSign.setText(R.string.service_order_signed);
                btnSign.setBackgroundResource(grayBgRes);
                btnSign.setTextColor(textColor2);
            }

            // Refund state 1 offers a refund and state 2 shows it as already requested. State 3
            // shows the refund label in grey, and tapping it explains why a refund is not
            // possible. Any of these replaces the pay styling applied just above.
            switch (orderInfo.can_refund()) {
                case 1:
                    payCostButton.setVisibility(View.VISIBLE);
                    payCostButton.setText(R.string.service_order_pay_cancel);
                    payCostButton.setBackgroundResource(orangeBgRes);
                    payCostButton.setTextColor(orangeColor);
                    break;
                case 2:
                    payCostButton.setVisibility(View.VISIBLE);
                    payCostButton.setText(R.string.service_order_pay_canceled);
                    payCostButton.setBackgroundResource(grayBgRes);
                    payCostButton.setTextColor(textColor2);
                    break;
                case 3:
                    payCostButton.setVisibility(View.VISIBLE);
                    payCostButton.setText(R.string.service_order_pay_cancel);
                    payCostButton.setBackgroundResource(grayBgRes);
                    payCostButton.setTextColor(textColor2);
                    break;
                default:
                    break;
            }
        }

        // Evaluate state 1 offers a review and state 2 shows it as done. Because this comes last,
        // it overrides the refund text on payCostButton until the next updatePayButton tick with a
        // can_pay of 1 or 2.
        switch (orderInfo.can_evauate()) {
            case 1:
                payCostButton.setVisibility(View.VISIBLE);
                payCostButton.setText(R.string.evaluate);
                payCostButton.setBackgroundResource(orangeBgRes);
                payCostButton.setTextColor(orangeColor);
                break;
            case 2:
                payCostButton.setVisibility(View.VISIBLE);
                payCostButton.setText(R.string.evaluated);
                payCostButton.setBackgroundResource(grayBgRes);
                payCostButton.setTextColor(textColor2);
                break;
        }
    }

    /**
     * Shared click entry for the three bottom buttons and the header views. Each branch rereads
     * orderInfo so the action matches the current button label.
     */
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel needs a confirmation dialog and shows a wait dialog while DdyControlTask
                // runs with action 1; its reply comes back as message 3, which reloads the order.
                if (orderInfo.can_cancel() && !orderInfo.can_del()) {
                    dialog = DialogUtil.showResDialog(this,
                            R.string.order_pay_cancel_notify, 0, R.string.ok_btn,
                            R.string.cancel_btn,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    dialog = DialogUtil.showWaitDialogWithMessage(
                                            DdyMineOrderDetailActivity.this, "");
                                    new DdyControlTask(1, orderInfo.order_num, "", handler, 3).start();
                                }
                            },
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                } else if (orderInfo.can_del()) {
                    // Delete starts action 5 at once, with no confirmation, and sends both order
                    // numbers; message 4 closes the screen on success.
                    new DdyControlTask(5, orderInfo.order_num, orderInfo.service_order_num, handler, 4).start();
                }
                break;
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.service_view:

                // Request 1021 only marks the result as changed when the service page returns,
                // with no reload.
                Intent intent = new Intent(this, DdyDetailActivity.class);
                intent.putExtra("service_code", orderInfo.service_id);
                intent.putExtra("t_typeid", orderInfo.t_typeid);
                startActivityForResult(intent, 1021);
                break;
            case R.id.type_club_name:
                intent = new Intent();
                intent.putExtra("club_id", orderInfo.club_id);
                intent.putExtra("club_name", orderInfo.club_name);
                intent.putExtra("project_id", orderInfo.project_id);
                intent.setClass(this, ClubDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.pay_cost:
                // The pay button serves several roles, checked in a fixed order: payable (can_pay
                // 2) opens PayActivity, then a refund state, then an evaluation state. Each
                // earlier match returns, so later roles are skipped.
                int pay = orderInfo.can_pay();
                if (pay == 2) {
                    intent = new Intent(this, PayActivity.class);
                    intent.putExtra("order_num", orderInfo.order_num);
                    intent.putExtra("price", orderInfo.order_fee);
                    intent.putExtra("order_type", orderInfo.order_type);
                    startActivityForResult(intent, 1017);
                    return;
                }

                // Refund state 1 asks for confirmation, showing the refund content and
                // return_notify, and then starts RefundApplyThread. Its reply arrives as message 3
                // and reloads the order.
                switch (orderInfo.can_refund()) {
                    case 1:
                        if (dialog != null)
                            dialog.dismiss();
                        dialog = DialogUtil.showRefundDialog(this,
                                getString(R.string.service_enter_apply_refund_ask),
                                orderInfo.getRefundContent(),
                                orderInfo.return_notify,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        dialog = DialogUtil
                                                .showWaitDialogWithMessage(
                                                        DdyMineOrderDetailActivity.this,
                                                        "");
                                        new RefundApplyThread(orderInfo.order_num,
                                                orderInfo.id, handler, 3).start();
                                    }
                                },
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        return;
                    case 2:
                        // A refund already exists, so its detail screen opens; request 1017
                        // reloads the order when it returns.
                        intent = new Intent(this, ServiceOrderRefundDetailActivity.class);
                        intent.putExtra("order_num", orderInfo.service_order_num);
                        startActivityForResult(intent, 1017);
                        return;
                    case 3:
                        if (dialog != null)
                            dialog.dismiss();
                        // State 3 only explains, using return_notify, why a refund cannot be made,
                        // so both dialog buttons just dismiss.
                        dialog = DialogUtil.showRefundDialog(this,
                                getString(R.string.service_enter_apply_refund_cant),
                                orderInfo.return_notify, "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        return;
                }

                // A finished review opens read-only and needs no result. Writing a new one uses
                // request 1017 so the button updates to "evaluated" on return.
                switch (orderInfo.can_evauate()) {
                    case 2:
                        intent = new Intent();
                        intent.putExtra("order_num", orderInfo.service_order_num);
                        intent.putExtra("gf_service_data_id", orderInfo.id);
                        intent.setClass(this, MyDdyEvaluateDetailActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent();
                        intent.putExtra("order_num", orderInfo.service_order_num);
                        intent.putExtra("gf_service_data_id", orderInfo.id);
                        intent.setClass(this, MyDdyApplyEvaluateActivity.class);
                        startActivityForResult(intent, 1017);
                        break;
                }
                break;
            case R.id.btn_sign:
                // Any open dialog is closed first so the QR dialog does not stack on top of it.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // 确认
                String sign_code = orderInfo.sign_code;
                // The QR content combines sign_code and service_order_num. The QR is shown
                // whatever the sign state is, and the sign logo is added only when is_sign is 1.
                String content = ImageActionMenu.signParams(sign_code,
                        orderInfo.service_order_num);
                int logoRes = 0;
                if (orderInfo.is_sign == 1) {
                    logoRes = R.drawable.sign_logo;
                }
                // The QR side is two thirds of the screen width, for example 720px on a 1080px
                // screen.
                int qrSize = AppState.screenWidth * 2 / 3;
                // Once built, the bitmap is reused while it is still valid; it is rebuilt only if
                // it is missing or has been recycled.
                if (qrBitmap == null || qrBitmap.isRecycled())
                    qrBitmap = ImageActionMenu.loadQrBitmap(content, qrSize);
                // No dialog opens if the QR could not be built.
                if (qrBitmap != null && !qrBitmap.isRecycled())
                    dialog = DialogUtil.showShareCardWithTagDialog(DdyMineOrderDetailActivity.this, qrBitmap, sign_code, qrSize, R.string.order_confirmation_notify, logoRes);
                break;
        }
    }

    /**
     * Background drawables for the active (orange) and inactive (grey) button looks, used in the
     * same places as orangeColor and textColor2.
     */
    int orangeBgRes = R.drawable.rounded_corners_orange_2dp;
    int grayBgRes = R.drawable.rounded_corners_gray_2dp;

    @Override
    public void onRetry() {
        // Each call starts a new loader that writes into the shared orderInfo and replies with
        // message 0; it is used for the first load, retries, matching notices and returns from
        // request 1017.
        loadTask = new DdyOrderDetailLoader(orderInfo, handler, 0);
        loadTask.start();
    }

    @Override
    public void onText(String stringInfo) {
        // Notices for other users are dropped by comparing r_gfid with the logged-in user id.
        JSONObject json = JsonBeanUtil.parseJsonObject(stringInfo);
        int r_gfid = JsonBeanUtil.getInt(json, "r_gfid");
        if (AppState.userId != r_gfid)
            return;
        returnResult = true;
        // 通知收到信息
        json = JsonBeanUtil.getJsonObject(json, "data");
        String code = JsonBeanUtil.getString(json, "service_code");
        int t_typeid = JsonBeanUtil.getInt(json, "service_type");
        // Only a notice whose service_type and service_code match this order triggers a reload.
        // returnResult has already been set above for any notice addressed to this user.
        if (t_typeid != orderInfo.order_type || !code.equals(orderInfo.service_order_num))
            return;
        // Uses the handler instead of calling onRetry directly, so the reload goes through
        // handleCustomMessage.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Only the request code is checked; the result code is ignored, so returning from a 1017
        // screen always reloads, even if the user backed out.
        switch (arg0) {
            case 1021:
                returnResult = true;
                break;
            case 1017:
                returnResult = true;
                onRetry();
                break;
            default:
                super.onActivityResult(arg0, arg1, arg2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published as soon as the activity exists, so onText can reach this screen while it is
        // open.
        instance = this;
        this.addHeadView(R.layout.header_view_gzh);
        this.setContentLayout(R.layout.ddy_mine_order_detail);
        this.addBottomView(R.layout.ddy_apply_contrl_bottom_view);
        Intent intent = this.getIntent();
        // Both order numbers are set to non-null values before onRetry, because the loader is
        // handed orderInfo and the notice and click handlers compare and send these fields.
        orderInfo.order_num = FormatUtils.nullToEmpty(intent.getStringExtra("order_num"));
        orderInfo.service_order_num = FormatUtils.nullToEmpty(intent.getStringExtra("service_order_num"));

        String title = FormatUtils.nullToEmpty(intent.getStringExtra("title"));
        TextView titleView = this.findViewById(androidx.media.R.id.title);
        titleView.setText(title);

        orderStateView = this.findViewById(R.id.order_state_view);
        orderStateView.setVisibility(View.GONE);
        stateName = this.findViewById(R.id.state_name);
        stateNotify = this.findViewById(R.id.state_notify);
        serviceContent = this.findViewById(R.id.service_content);
        orderTypeName = this.findViewById(R.id.order_type_name);
        typeClubButton = this.findViewById(R.id.type_club_name);
        serviceLogo = this.findViewById(R.id.service_logo);
        serviceSelList = this.findViewById(R.id.service_sel_list);
        // 当有退款的时候显示以下内容
        redundTitle = this.findViewById(R.id.redund_title);
        restockingFeeNotify = this.findViewById(R.id.restocking_fee_norify);
        restockingFee = this.findViewById(R.id.restocking_fee);
        refundFeeView = this.findViewById(R.id.refund_fee_view);
        refundFeeView.setVisibility(View.GONE);


        shouldPayFee = this.findViewById(R.id.should_pay_fee);
        payFeeTitle = this.findViewById(R.id.pay_fee_title);
        orderContent = this.findViewById(R.id.order_content);
        cancelButton = this.findViewById(R.id.cancel);
        payCostButton = this.findViewById(R.id.pay_cost);
        btnSign = this.findViewById(R.id.btn_sign);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LoginClick(arg0);
            }
        });
        // Buttons stay hidden until the first successful load decides which ones apply.
        cancelButton.setVisibility(View.GONE);
        payCostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LoginClick(arg0);
            }
        });
        payCostButton.setVisibility(View.GONE);
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LoginClick(arg0);
            }
        });
        btnSign.setVisibility(View.GONE);

        // Row minimum height and padding are scaled by screen density, for example 35 and 13
        // become 105 and 39 pixels at scale 3.
        dateAdapter = new DdyDetailSelDateShowAdapter(this);
        dateAdapter.setMinHeightAndPadding((int) (35 * AppState.screenScale), (int) (13 * AppState.screenScale));
        serviceSelList.setAdapter(dateAdapter);
        textColor2 = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2);
        orangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        // Shows state 2 with an empty message while the first load runs.
        showStateWithMessage(2, "");
        onRetry();

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, clears the adapter's image cache and recycles the QR bitmap before
        // the static instance is dropped.
        if (countDownTimer != null)
            countDownTimer.stop();
        if (dateAdapter != null)
            dateAdapter.clearCache();
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The countdown stops while the screen is hidden and restarts in onResume. On the first
        // onResume the timer is still null, since it is only created after the first successful
        // load.
        if (countDownTimer != null)
            countDownTimer.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (countDownTimer != null)
            countDownTimer.start();
        super.onResume();
    }

    private final String TAG = DdyMineOrderDetailActivity.class.getSimpleName();

}
