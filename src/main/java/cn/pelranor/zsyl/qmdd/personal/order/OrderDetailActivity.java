/*
 * Shows one order's details and the actions allowed on it, from an order id and number passed in
 * the starting Intent. onRetry starts OrderDetailTask on the shared orderInfo, and the reply (what
 * 0) reaches handleCustomMessage, which calls refreshOrderView to fill the views and pick the
 * bottom buttons. Every button goes through LoginClick, which either opens another screen or
 * starts an OrderControlTask or AddressUpdateTask whose reply comes back through the handler under
 * a what code. Results from opened screens come back through onActivityResult and reload the
 * order. A one-second AdTimer posts what 2 while the screen is resumed, which redraws the payment
 * countdown.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.image.ImageCache;
import app.imageload.ImageRequest2;
import app.mall.ProductTypePopup;
import app.mall.loader.ProductDetailTask;
import app.report.task.ApplyReportThread;
import app.text.FormatUtils;
import app.download.PageNavigator;
import app.ui2.ChatShare;
import app.ui2.ItemClickListener;
import order.task.AddressUpdateTask;
import order.task.OrderControlTask;
import order.task.OrderDetailTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyApplyEvaluateActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyEvaluateDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallAddressSelect;
import cn.pelranor.zsyl.qmdd.mall.MallApplyEvaluateActivity;
import cn.pelranor.zsyl.qmdd.mall.MallOrderEvaluateActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundSetLogisticsActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundTypeSelectActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailActivity extends NetworkTipsBaseActivity {
    /**
     * View references, all looked up once in onCreate and reused by every refresh and reply
     * handler.
     */
    TextView stateNameView, stateNotifyView, showFeeView, orderInfoView, addrNameView, addrPhoneView, addrDetailView;
    Button addrModifyButton, copyButton, cancelButton, payCostButton, buyButton, logisticButton, refundButton;
    View addrView, addrLineView;
    View productItemView, bottomControlView;
    /**
     * The two background ids are set in the constructor because resource ids are constants; the
     * three text colours need getResources(), so onCreate reads them.
     */
    int orangeBackgroundRes, grayBackgroundRes, grayTextColor, blackTextColor, orangeTextColor;

    /**
     * Non-null while an OrderDetailTask is running; onRetry uses it to refuse a second load, and
     * the what 0 reply clears it.
     */
    Thread detailThread;
    /**
     * Single shared model: OrderDetailTask and AddressUpdateTask are both handed this object, and
     * every refresh and click reads its fields, so it must not be replaced.
     */
    OrderDetailInfo orderInfo = new OrderDetailInfo();

    Bitmap shareBitmap;
    /**
     * Given to imageOptions as cacheKeys, so onDestroy can recycle the bitmaps listed here.
     */
    ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    ImageRequest2 imageOptions;

    /**
     * Posts what 2 to the handler every 1000 ms while started; started and stopped by onResume,
     * onPause and refreshPayStatus.
     */
    AdTimer countdownTicker;

    // 属性选择弹窗
    ProductTypePopup attrPopup;
    /**
     * Reused for each "buy again" request: resetId loads a new product id into it before
     * ProductDetailTask fills it.
     */
    MallProductInfo productInfo = new MallProductInfo();
    Thread productThread;

    public OrderDetailActivity() {
        orangeBackgroundRes = R.drawable.rounded_corners_orange_7dp;
        grayBackgroundRes = R.drawable.rounded_corners_gray_aaaaaa_7dp;
    }

    /**
     * Redraws only the pay button and the notice for the two countdown states; any other can_pay
     * value leaves both as they are. Runs from refreshOrderView and from each timer tick.
     */
    private void refreshPayStatus() {
        switch (orderInfo.can_pay()) {
            case 1:
                // Payment time has run out, so ticking stops and a reload is asked for. When this
                // runs from the what 0 reply, detailThread is still set, so onRetry returns at
                // once; only a timer tick starts a real reload here.
                countdownTicker.stop();
                onRetry();
                payCostButton.setTag("");
                payCostButton.setVisibility(View.VISIBLE);
                payCostButton.setTextColor(blackTextColor);
                payCostButton.setBackgroundResource(grayBackgroundRes);
                payCostButton.setText(getString(R.string.order_pay_btn));
                // The notice holds the placeholder word downtime, which is replaced with a zero
                // time once the deadline has passed.
                stateNotifyView.setText(HtmlUtils.fromHtml(orderInfo.state_notify.replace("downtime", "00:00:00")));
                break;
            case 2:
                countdownTicker.start();
                // The deadline is kept on the button's tag; the expired case above clears it to an
                // empty string.
                payCostButton.setTag(orderInfo.effective_time);
                payCostButton.setVisibility(View.VISIBLE);
                // One formatted remaining time feeds both the button label and the downtime
                // placeholder, so the two always show the same value.
                String time = DateUtil.formatIntervalWith(orderInfo.effective_time, false, true);
                payCostButton.setText(getString(R.string.order_pay_count_down, time));
                payCostButton.setBackgroundResource(orangeBackgroundRes);
                payCostButton.setTextColor(orangeTextColor);
                stateNotifyView.setText(HtmlUtils.fromHtml(orderInfo.state_notify.replace("downtime", time)));
                break;
        }
    }

    /**
     * Fills the whole screen from orderInfo after a successful load. The bottom buttons are first
     * hidden and reset, then each condition turns its button on in turn. Several conditions share
     * one button, so a later check overwrites the text and colours set by an earlier one.
     */
    private void refreshOrderView() {
        stateNameView.setText(orderInfo.state_name);
        stateNotifyView.setText(HtmlUtils.fromHtml(orderInfo.state_notify));
        // An empty notice hides its view instead of leaving a blank line.
        stateNotifyView.setVisibility(orderInfo.state_notify.length() > 0 ? View.VISIBLE : View.GONE);

        // The address block is shown only when the order has an address; onCreate hides it at
        // start, and nothing here hides it again.
        if (FormatUtils.nullToEmpty(orderInfo.rec_address).length() > 0) {
            addrView.setVisibility(View.VISIBLE);
            addrLineView.setVisibility(View.VISIBLE);
            addrNameView.setText(orderInfo.rec_name);
            addrPhoneView.setText(orderInfo.rec_phone);
            addrDetailView.setText(orderInfo.rec_address);

            // The modify button is hidden first so that it shows only when addr_mofify is exactly
            // 1, with text taken from the order.
            addrModifyButton.setVisibility(View.GONE);
            if (orderInfo.addr_mofify == 1) {
                addrModifyButton.setVisibility(View.VISIBLE);
                addrModifyButton.setText(orderInfo.addr_mofify_str);
            }
        }

        // Product rows are drawn by the model itself into productItemView, using the shared image
        // options so their bitmaps land in bitmapList.
        orderInfo.ProductShow(this, productItemView, imageOptions, true);
        showFeeView.setText(HtmlUtils.fromHtml(orderInfo.show_fee));
        orderInfoView.setText(HtmlUtils.fromHtml(orderInfo.order_detail));

        // The button label depends only on whether service_num is empty; the click always copies
        // order_num.
        copyButton.setText(orderInfo.service_num.length() > 0 ? R.string.copy_btn_2 : R.string.copy_btn);

        // Resetting every button before the checks means a reload after a state change does not
        // keep buttons from the previous state.
        bottomControlView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setBackgroundResource(grayBackgroundRes);
        cancelButton.setTextColor(blackTextColor);
        payCostButton.setVisibility(View.GONE);
        logisticButton.setVisibility(View.GONE);
        refundButton.setVisibility(View.GONE);

        // Done before the other checks, so the refund logistics, receipt and evaluate states below
        // can replace the pay button's text and colours.
        refreshPayStatus();

        if (orderInfo.can_cancel()) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(orderInfo.control1);
            cancelButton.setBackgroundResource(grayBackgroundRes);
            cancelButton.setTextColor(blackTextColor);
        }
        // 删除
        if (orderInfo.can_del()) {
            // Overrides the cancel text above when both flags are set, since the same button is
            // reused.
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.mall_order_del);
            cancelButton.setBackgroundResource(grayBackgroundRes);
            cancelButton.setTextColor(blackTextColor);
        }

        // 退款、退货、换货
        if (orderInfo.can_refund()) {
            refundButton.setVisibility(View.VISIBLE);
        }

        // 催发货
        int status = orderInfo.urge_shipment();
        // The urge check comes after cancel and delete, so urging wins the cancel button when
        // several apply.
        if (status == 1) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(orderInfo.control10);
            cancelButton.setBackgroundResource(grayBackgroundRes);
            cancelButton.setTextColor(status > 1 ? grayTextColor : blackTextColor);
        }

        // 退款，取消申请（退货，换货，仅退款）
        if (orderInfo.can_refund_cancel()) {
            logisticButton.setVisibility(View.VISIBLE);
            logisticButton.setText(R.string.mall_refund_cancel);
            logisticButton.setBackgroundResource(grayBackgroundRes);
            logisticButton.setTextColor(blackTextColor);
        }

        // Checked after the refund cancel case, so "view logistics" replaces that text if both
        // flags hold.
        if (orderInfo.show_logistic()) {
            logisticButton.setVisibility(View.VISIBLE);
            logisticButton.setText(R.string.mall_order_logistic);
            logisticButton.setBackgroundResource(grayBackgroundRes);
            logisticButton.setTextColor(blackTextColor);
        }

        // 寄回货物
        if (orderInfo.set_refund_logistic()) {
            payCostButton.setVisibility(View.VISIBLE);
            payCostButton.setText(R.string.mall_refund_set_logistic);
            payCostButton.setBackgroundResource(grayBackgroundRes);
            payCostButton.setTextColor(blackTextColor);
        }

        if (orderInfo.is_get()) {
            payCostButton.setVisibility(View.VISIBLE);
            payCostButton.setText(R.string.mall_order_get);
            payCostButton.setBackgroundResource(grayBackgroundRes);
            payCostButton.setTextColor(blackTextColor);
        }

        // 购买
        if (orderInfo.buy()) {
            buyButton.setText(orderInfo.control11);
            buyButton.setVisibility(View.VISIBLE);
        }

        // 评价
        switch (orderInfo.can_evauate()) {
            case 1: // 评价
                payCostButton.setVisibility(View.VISIBLE);
                payCostButton.setText(R.string.evaluate);
                payCostButton.setBackgroundResource(orangeBackgroundRes);
                payCostButton.setTextColor(orangeTextColor);
                break;
            case 2: // 查看评价
                payCostButton.setVisibility(View.VISIBLE);
                payCostButton.setText(R.string.evaluate_show);
                payCostButton.setBackgroundResource(grayBackgroundRes);
                payCostButton.setTextColor(grayTextColor);
                break;
        }
    }

    /**
     * Shared click handler for the header, address, client, copy and all bottom buttons,
     * dispatched by view id. Results that change the order come back either through
     * onActivityResult (request codes 1016, 1017, 1021) or through handler messages with what
     * codes 3, 5 and 9.
     */
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;

            case R.id.addr_modify:
                Intent addressIntent = new Intent(this, MallAddressSelect.class);
                // An empty address_id is passed; the chosen address returns under request 1016.
                addressIntent.putExtra("address_id", "");
                startActivityForResult(addressIntent, 1016);
                break;

            case R.id.mall_client_view:
                // Order fields are sent as strings in the chat share parameters; club_id is parsed
                // to an int for the chat call.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type_id", String.valueOf(orderInfo.share_type));
                params.put("order_id", orderInfo.id);
                params.put("order_num", orderInfo.order_num);
                params.put("order_type", String.valueOf(orderInfo.order_type));
                ChatShare.startChatChecked(this, orderInfo.chat_id, 0, FormatUtils.parseInt(orderInfo.club_id), orderInfo.club_name, 0, "", params);
                break;

            case R.id.complaint_btn: // 投诉
                ApplyReportThread.startReportActivity(this, orderInfo.report_type, orderInfo.report_content_id, orderInfo.report_content_title);
                break;

            case R.id.copy_btn: // 复制
                TextHelper.copyToClipboard(this, orderInfo.order_num);
                break;

            // Each condition below is tested on its own with no else, so every one that holds runs
            // its action; the button's text shows only the last matching state from
            // refreshOrderView.
            case R.id.pay_cost:
                if (orderInfo.set_refund_logistic()) {
                    Intent i = new Intent();
                    i.setClass(this, MallRefundSetLogisticsActivity.class);
                    i.putExtra("order_num", orderInfo.r_order_num);
                    startActivityForResult(i, 1017);
                }
                // 确认收货
                if (orderInfo.is_get()) {
                    // Confirm receipt is action 4, and its reply arrives as what 3, which reloads
                    // or closes the screen.
                    new OrderControlTask(4, orderInfo.order_num, orderInfo.id, handler, 3).start();
                }
                // 立即付款
                if (orderInfo.can_pay() == 2) {
                    Intent intent = new Intent();
                    intent.setClass(this, PayActivity.class);
                    intent.putExtra("order_num", orderInfo.order_num);
                    intent.putExtra("price", orderInfo.buy_amount);
                    intent.putExtra("order_type", orderInfo.order_type);
                    startActivityForResult(intent, 1017);
                }
                // 评价按钮
                if (orderInfo.can_evauate() == 1) {
                    Intent evaluate = new Intent();
                    evaluate.putExtra("order_num", orderInfo.order_num);
                    evaluate.putExtra("order_id", orderInfo.id);
                    // Order types 353 and 1580 use the Ddy evaluation screens; every other type
                    // uses the mall ones.
                    if (orderInfo.order_type == 353 || orderInfo.order_type == 1580)
                        evaluate.setClass(this, MyDdyApplyEvaluateActivity.class);
                    else
                        evaluate.setClass(this, MallApplyEvaluateActivity.class);
                    startActivityForResult(evaluate, 1017);
                }
                // 查看评价
                if (orderInfo.can_evauate() == 2) {
                    Intent act = new Intent();
                    act.putExtra("order_num", orderInfo.order_num);
                    act.putExtra("order_id", orderInfo.id);
                    if (orderInfo.order_type == 353 || orderInfo.order_type == 1580)
                        act.setClass(this, MyDdyEvaluateDetailActivity.class);
                    else
                        act.setClass(this, MallOrderEvaluateActivity.class);
                    startActivity(act);
                }
                break;

            case R.id.club_name:
                PageNavigator.openShopIndex(this, orderInfo.club_id);
                break;

            case R.id.logistic_view:
                PageNavigator.openOrderLogistics(this, orderInfo.order_num);
                break;

            case R.id.cancel:
                // 催物流
                if (orderInfo.urge_shipment() == 1) {
                    new OrderControlTask(10, orderInfo.order_num, orderInfo.id, handler, 5).start();
                    return;
                }
                // 取消订单
                if (orderInfo.can_cancel()) {
                    // Cancelling needs a confirm dialog showing control1_notify; only the confirm
                    // button swaps in a wait dialog and starts action 1 with reply what 3.
                    dialog = DialogUtil.showConfirmDialog(this, orderInfo.control1_notify, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            dialog = DialogUtil.showWaitDialogWithMessage(OrderDetailActivity.this, "");
                            new OrderControlTask(1, orderInfo.order_num, orderInfo.id, handler, 3).start();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                // 删除订单
                if (orderInfo.can_del()) {
                    new OrderControlTask(3, orderInfo.order_num, orderInfo.id, handler, 3).start();
                }
                break;

            case R.id.btn_buy:  // 再来一单
                // The order's product id is loaded into the reused productInfo before fetching,
                // and isBuy is set so the loaded product is used for buying.
                productInfo.resetId(orderInfo.product_id);

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                productInfo.isBuy = true;
                dialog = DialogUtil.showWaitDialog(this);
                // ProductDetailTask replies as what 9, where the attribute popup is shown.
                productThread = new ProductDetailTask(productInfo, handler, 9);
                productThread.start();
                break;

            case R.id.btn_logistic:
                // 查看物流
                if (orderInfo.show_logistic()) {
                    PageNavigator.openOrderLogistics(this, orderInfo.order_num);
                }
                // 取消申请
                if (orderInfo.can_refund_cancel()) {
                    // Refund cancel is action 2 and uses the after-sale number r_order_num, not
                    // the order number.
                    new OrderControlTask(2, orderInfo.r_order_num, orderInfo.id, handler, 3).start();
                }
                break;

            case R.id.btn_refund: // 如果申请过售后，就跳转到售后详情
                if (orderInfo.can_refund()) {
                    Intent i = new Intent();
                    // is_return of 1 means an after-sale record exists, so its detail is shown;
                    // otherwise the user picks a refund type. Type 361 orders use PageNavigator
                    // routes for both cases, and the break skips the Intent.
                    if (orderInfo.is_return == 1) {
                        if (orderInfo.order_type == 361) {
                            PageNavigator.openAfterSaleDetail(this, orderInfo.r_order_num/*售后单号*/);
                            break;
                        }
                        i.putExtra("order_id", orderInfo.r_order_id);
                        i.putExtra("order_num", orderInfo.r_order_num);
                        i.setClass(this, MallRefundDetailActivity.class);
                        startActivityForResult(i, 1021);
                    } else {
                        if (orderInfo.order_type == 361) {
                            PageNavigator.openOrderAfter(this, orderInfo.order_num, orderInfo.id);
                            break;
                        }
                        i.putExtra("data_id", orderInfo.id);
                        i.putExtra("order_num", orderInfo.order_num);
                        // The refund type screen gets the order's product data as a JSON string
                        // from toJsString.
                        i.putExtra("product_json", orderInfo.toJsString());
                        i.setClass(this, MallRefundTypeSelectActivity.class);
                        startActivityForResult(i, 1021);
                    }
                }
                break;
        }
    }

    /**
     * Request 1016 sends the chosen address to AddressUpdateTask with reply what 6. Requests 1017
     * and 1021 reload whatever the result code, since the other screen may have changed the order,
     * and they do not call super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1016: // 选择地址
                // A cancelled pick, a null Intent or a missing address extra all leave the order
                // as it was.
                if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("address") != null) {
                    MallAddressInfo item = data.getParcelableExtra("address");
                    new AddressUpdateTask(item, orderInfo, handler, 6).start();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;

            case 1017:
            case 1021: // 返回后刷新订单
                returnResult = true;
                onRetry();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Starts one detail load at a time: a call while detailThread is set is dropped. Any open
     * dialog is dismissed first so only one wait dialog is on screen.
     */
    @Override
    public void onRetry() {
        if (detailThread != null)
            return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        detailThread = new OrderDetailTask(orderInfo, handler, 0);
        detailThread.start();
    }

    /**
     * Receives every background reply and timer tick by what code. arg1 of 0 means success, and
     * obj carries the server message shown in a toast; a null obj on what 3, 4 or 5 shows the link
     * timeout toast.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0: // 订单详情
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 of -100 shows state 1 with no message; any other non-zero arg1 shows state
                // 2 with obj's text.
                if (msg.arg1 == 0) {
                    refreshOrderView();
                    showState(0);
                } else if (msg.arg1 == -100) {
                    showState(1);
                } else {
                    showStateWithMessage(2, msg.obj.toString());
                }
                // Cleared after refreshOrderView, so the onRetry inside refreshPayStatus is
                // ignored during this reply.
                detailThread = null;
                break;

            case 1: // 重新载入
                onRetry();
                break;

            case 2:  // 刷新支付按钮
                refreshPayStatus();
                break;

            case 3: // 普通回执
                if (dialog != null)
                    dialog.dismiss();

                // The server message is toasted on success and failure alike; only success sets
                // returnResult and then either closes (arg2 of 3) or reloads the order.
                if (msg.obj != null) {
                    if (msg.arg1 == 0) {
                        returnResult = true;
                        if (msg.arg2 == 3) {
                            closeActivity(false);
                        } else {
                            onRetry();
                        }
                    }

                    DateTimeUtils.showErrorToast(this, (String) msg.obj);
                } else
                    DateTimeUtils.showToastResource(this, R.string.link_outtime2);
                break;

            case 4:  // 确认收货回执
                if (dialog != null)
                    dialog.dismiss();
                if (msg.obj != null) {
                    DateTimeUtils.showErrorToast(this, (String) msg.obj);
                    if (msg.arg1 == 0) {
                        returnResult = true;
                        closeActivity(false);
                    }
                } else
                    DateTimeUtils.showToastResource(this, R.string.link_outtime2);
                break;

            case 5: // 催物流回执
                if (dialog != null)
                    dialog.dismiss();
                // A successful urge is applied locally without a reload: the date field is set to
                // a dash and the cancel button is hidden.
                if (msg.obj != null && msg.arg1 == 0) {
                    returnResult = true;
                    orderInfo.urge_shipment_date = "-";
                    cancelButton.setVisibility(View.GONE);
                }
                if (msg.obj != null)
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                else
                    DateTimeUtils.showToastResource(this, R.string.link_outtime2);
                break;

            case 6: // 修改地址回执
                if (dialog != null)
                    dialog.dismiss();
                // On success the address can no longer be changed, and the views are refilled from
                // orderInfo, the same object handed to AddressUpdateTask. A null obj shows no
                // toast here.
                if (msg.obj != null) {
                    if (msg.arg1 == 0) {
                        orderInfo.addr_mofify = 0;
                        addrModifyButton.setVisibility(View.GONE);

                        addrNameView.setText(orderInfo.rec_name);
                        addrPhoneView.setText(orderInfo.rec_phone);
                        addrDetailView.setText(orderInfo.rec_address);
                    }
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                break;

            case 9: // 再来一单回执
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                productThread = null;
                // The popup opens only when loading succeeded and the product has attributes; if
                // loading succeeded with no attributes, obj's message is still toasted.
                if (msg.arg1 == 0 && productInfo.attr_array.size() > 0) {
                    // Built once, inflated full-screen into baseLayout, and reused on later "buy
                    // again" taps through show(productInfo).
                    if (attrPopup == null) {
                        View attrView = inflater.inflate(R.layout.mall_product_attr_pop, null);
                        baseLayout.addView(attrView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        attrPopup = new ProductTypePopup(attrView, this, productInfo, new ItemClickListener() {
                            @Override
                            public void onItemClick(int pos, int type) {
                                // Only type 1 (the confirm action) is handled; it buys and then
                                // hides the popup.
                                switch (type) {
                                    case 1: // 确定
                                        attrPopup.confirmBuy();
                                        attrPopup.hide();
                                        break;
                                }
                            }
                        });
                    }
                    attrPopup.show(productInfo);
                } else
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());

                break;
        }
    }

    /**
     * Builds the screen, binds the views, starts the first load and creates the countdown timer.
     * The view and colour fields are all set before onRetry, because refreshOrderView uses them
     * when the load's reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.order_all_detail);
        addBottomView(R.layout.mall_order_control_bottom_view);

        Intent intent = getIntent();
        // Missing extras become empty strings, so orderInfo.id and order_num are never null for
        // the tasks.
        orderInfo.id = FormatUtils.nullToEmpty(intent.getStringExtra("order_id"));
        orderInfo.order_num = FormatUtils.nullToEmpty(intent.getStringExtra("order_num"));

        ((TextView) findViewById(R.id.title)).setText(R.string.order_detail);
        findViewById(R.id.more).setVisibility(View.GONE);

        stateNameView = (TextView) findViewById(R.id.state_name);
        stateNotifyView = (TextView) findViewById(R.id.state_notify);

        addrView = findViewById(R.id.addr_view);
        addrLineView = findViewById(R.id.addr_line);
        addrView.setVisibility(View.GONE);
        addrLineView.setVisibility(View.GONE);
        addrNameView = ((TextView) findViewById(R.id.addr_name));
        addrPhoneView = ((TextView) findViewById(R.id.addr_phone));
        addrDetailView = ((TextView) findViewById(R.id.addr_detail));
        addrModifyButton = (Button) findViewById(R.id.addr_modify);

        productItemView = findViewById(R.id.mall_mine_detail_product_item);

        showFeeView = (TextView) findViewById(R.id.show_fee);

        orderInfoView = (TextView) findViewById(R.id.order_infor);
        copyButton = (Button) findViewById(R.id.copy_btn);

        bottomControlView = findViewById(R.id.mall_order_control_bottom_view);
        // The bottom bar stays hidden until the first successful load makes it visible.
        bottomControlView.setVisibility(View.GONE);

        cancelButton = (Button) findViewById(R.id.cancel);
        payCostButton = (Button) findViewById(R.id.pay_cost);
        buyButton = (Button) findViewById(R.id.btn_buy);
        logisticButton = (Button) findViewById(R.id.btn_logistic);
        refundButton = (Button) findViewById(R.id.btn_refund);
        cancelButton.setOnClickListener(this::LoginClick);
        cancelButton.setVisibility(View.GONE);
        payCostButton.setOnClickListener(this::LoginClick);
        payCostButton.setVisibility(View.GONE);
        logisticButton.setOnClickListener(this::LoginClick);
        logisticButton.setVisibility(View.GONE);
        refundButton.setOnClickListener(this::LoginClick);
        refundButton.setVisibility(View.GONE);
        buyButton.setOnClickListener(this::LoginClick);
        buyButton.setVisibility(View.GONE);

        findViewById(R.id.mall_client_view).setVisibility(View.VISIBLE);
        findViewById(R.id.mall_client_view).setOnClickListener(this::LoginClick);

        grayTextColor = getResources().getColor(R.color.gray_909090);
        blackTextColor = getResources().getColor(R.color.black_535353);
        orangeTextColor = getResources().getColor(R.color.orange_ff7e00);
        // Shows state 2 with an empty message until the first reply replaces it.
        showStateWithMessage(2, "");

        // Thumbnails are 82 units scaled by screenScale; for example a scale of 2 gives 164 by 164
        // pixels.
        final int size = (int) (82 * AppState.screenScale);
        imageOptions = new ImageRequest2(size, size).setOriginal(false);
        imageOptions.cacheKeys = bitmapList;

        onRetry();
        returnResult = true;

        // Created after onRetry; this is fine because the load's reply comes back later through
        // the handler. The refresh code uses what 2 every 1000 ms.
        countdownTicker = new AdTimer(handler, 2, 1000);
    }

    /**
     * Stops the timer so no more ticks reach the handler, then frees the product thumbnails and
     * the share bitmap before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (null != countdownTicker) {
            countdownTicker.stop();
        }
        if (bitmapList.size() > 0) {
            ImageCache.recycleBitmaps(bitmapList);
        }
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Stops the countdown ticks while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        if (null != countdownTicker)
            countdownTicker.stop();
        super.onPause();
    }

    /**
     * Restarts the ticks; a tick is harmless when no countdown applies, because refreshPayStatus
     * ignores other can_pay values.
     */
    @Override
    protected void onResume() {
        if (null != countdownTicker) {
            countdownTicker.start();
        }
        super.onResume();
    }
}
