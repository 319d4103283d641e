/*
 * Shows one mall order, fetched by its order number, and lets the user pay for it, cancel or
 * delete it, confirm receipt, ask for a refund, write a review or apply for assessment. Each
 * server call runs on a worker Thread built from one of the Runnable fields. Results come back as
 * handler messages, and handleCustomMessage dispatches them by their what-code, so the views are
 * updated there and not in the workers. A load through onRetry stops any pay countdown and fetches
 * the order. On message 0 it rebuilds the goods view, and updateBottomButtons then picks which of
 * the three bottom buttons to show from the order state and the state_bean flags.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.PersonalHomeView;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundTypeSelectActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryMineActivity;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import app.api.ApiUrls;
import app.api.MallOrderRequests;

import app.order.OrderGoodsAdapter;
import app.order.RefundReasonAdapter;

import app.image.ImageCache;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.ui2.ImageActionMenu;
import app.download.PageNavigator;
import app.pay.PayState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;

public class MallOrderDetailActivity extends NetworkTipsBaseActivity {

    /**
     * Used as the log tag, as the page tag recorded in onResume and as an argument to
     * ImageCache.loadLocal for each goods image.
     */
    private final String TAG = MallOrderDetailActivity.class.getSimpleName();
    ScrollView scrollView;
    LinearLayout goodsListView;
    LinearLayout orderStateView;
    OrderGoodsAdapter picCache;
    LayoutInflater inflater3;
    Button moreButton;
    LinearLayout goodsView;
    TextView orderStateText;
    RelativeLayout payInfoView;
    LinearLayout discussView;     //"立即评价"按钮View
    LinearLayout logisticView;
    ImageView logisticArrow;        //物流View文字下面的箭头
    /**
     * The left, center and right bottom buttons; setBottomButton addresses them as positions 0, 1
     * and 2.
     */
    Button leftButton, centerButton, rightButton;
    /**
     * Text colors for the orange and gray button styles, read once in initBottomViews.
     */
    int orangeColor;
    int grayColor;
    String extraText = "";
    String extraText2 = "";
    /**
     * The repeating task that ticks payCountDown down; it is null whenever no countdown is
     * scheduled, and startCountDown relies on that to schedule only once.
     */
    public CountDownTask countDownTask = null;
    /**
     * The latest order returned by the load worker; it is null until the first load succeeds,
     * which is why LoginClick ignores every tap except back before then.
     */
    MallOrderDetailInfo orderInfo;
    /**
     * Rebuilt from the goods list on each successful load, but only for show-order type 0.
     */
    ArrayList goodsNames = new ArrayList();    //商城订单商品清单的名称数组
    /**
     * Receives the bitmaps loaded for the goods rows; onDestroy recycles them.
     */
    public ArrayList imageList = new ArrayList();
    String orderNum;
    /**
     * QR bitmap of the confirmation code, built on the first tap of the voucher image and reused
     * until it is recycled.
     */
    Bitmap confirmationBitmap;
    Timer timer;
    /**
     * Reference to the most recent worker thread; each runnable sets it back to null when its
     * request returns.
     */
    Thread thread;
    /**
     * Submits the refund with the reason id held in orderInfo, which is either the one chosen in
     * showRefundReasonDialog or the one from the server; the outcome is handled as message 8.
     */
    public Runnable refundRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                MallOrderRequests.backProduct(orderNum, orderInfo.getReason_type_id(), handler, 8);
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Only clears the worker reference and sends no request.
     */
    public Runnable clearThreadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Branches on the order state: states 5 and 6 delete, and every other state cancels. Only the
     * cancel branch yields a boolean, and a true result is posted as message 7 with arg1 0 and
     * arg2 1, which handleCustomMessage treats as success and answers by finishing with RESULT_OK.
     */
    public Runnable orderActionRunnable = new Runnable() {
        @Override
        public void run() {     // 删除或取消订单
            try {
                boolean status = false;
                if (orderInfo.getOrder_state() == 5 || orderInfo.getOrder_state() == 6) {   // 删除订单
                    MallOrderRequests.deleteOrder(orderNum, handler, 7);

                } else {       // 取消订单
                    status = MallOrderRequests.cancelOrder(orderNum, handler);

                }
                if (status) {
                    handler.sendMessage(handler.obtainMessage(7, 0, 1));
                }

                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };
    public Runnable signRunnable = new Runnable() {
        @Override
        public void run() {   // 确认收货
            // The handler codes passed are 2 and 3; handleCustomMessage answers 2 with a toast and
            // a reload, and 3 with a toast only.
            MallOrderRequests.signPackage(orderNum, handler, 2, 3);
            thread = null;
        }
    };
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The request is given the handler and code 1; message 1 is the code the handler
                // uses to show a failure state. A null result leaves the previous orderInfo in
                // place and sends no message 0.
                MallOrderDetailInfo info = MallOrderRequests.getOrderDetail(orderNum, handler, 1);

                if (info != null) {
                    // orderInfo is replaced before message 0 is posted, so the handler reads the
                    // new order when it rebuilds the views.
                    orderInfo = info;
                    // Later requests use the order number from the response rather than the one
                    // from the Intent.
                    orderNum = orderInfo.getOrder_num();
                    if (orderInfo.getShowOrder_type() == 0) {
                        goodsNames.clear();
                        int count = orderInfo.getGoods().size();
                        for (int i = 0; i < count; i++) {
                            goodsNames.add(orderInfo.getGoods().get(i).getGoods_name());
                        }
                    }

                    handler.sendEmptyMessage(0);
                }
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Seconds of pay time left. handlePayCountdown copies it from pay_end_time, and CountDownTask
     * decrements it once a second on the timer thread. refreshCountDown formats it and reloads the
     * order once it drops below zero.
     */
    long payCountDown = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header, content and bottom layouts are attached before any findViewById call,
        // because the title, the scroll view and the bottom buttons live in them.
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.mall_order_view);
        addBottomView(R.layout.mall_order_bottom_view);
        //设置tabTitle的值
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(R.string.mall_order_info);
        Intent intent = getIntent();
        orderNum = intent.getStringExtra("order_num");
        moreButton = (Button) findViewById(R.id.more);
        moreButton.setBackgroundResource(R.drawable.commoditydetails5);
        moreButton.setVisibility(View.GONE);//屏蔽更多图标
        scrollView = (ScrollView) findViewById(R.id.order_scroll);
        // Stays hidden until showGoods runs after the first successful load, so the empty layout
        // is never shown.
        scrollView.setVisibility(View.GONE);
        inflater3 = LayoutInflater.from(this);
        // The bottom buttons and colors must be resolved before onRetry starts the load, because
        // the load result drives setBottomButton.
        initBottomViews();

        onRetry();
    }

    /**
     * Assumes showGoods has just hidden all three buttons and that bindOrderInfo has already
     * assigned orderStateText and logisticArrow. Each case only turns on what it needs, and a
     * later setBottomButton call on the same position replaces an earlier one. discussView stays
     * visible when any one of the seven state_bean flags is not zero.
     */
    private void updateBottomButtons() {
        if (orderInfo.state_bean.cancel == 0 && orderInfo.state_bean.del == 0 && orderInfo.state_bean.pay == 0
                && orderInfo.state_bean.sign == 0 && orderInfo.state_bean.back == 0
                && orderInfo.state_bean.back_detail == 0 && orderInfo.state_bean.evaluate == 0) {
            discussView.setVisibility(View.GONE);
        } else {
            discussView.setVisibility(View.VISIBLE);
        }

        orderStateText.setText(orderInfo.order_state_name);

        switch (orderInfo.getOrder_state()) {   //0未付款 1待收货 2已收货 5交易关闭 6交易成功 8申请退款 9退款结束
            case 0:
                //显示订单应付金额 及支付倒计时
                handlePayCountdown();

                if (orderInfo.state_bean.cancel == 1) {
                    setBottomButton(1, 0, getString(R.string.mall_dismiss_order));
                } else {
                    setBottomButton(1, -1, "");
                }

                break;
            case 1:
                // In state 1 the logistics arrow is shown first, and it is hidden again only when
                // the center button becomes a refund button.
                logisticArrow.setVisibility(View.VISIBLE);
                if (orderInfo.state_bean.sign == 1) {
                    //显示确认收货
                    setBottomButton(2, 1, getString(R.string.mall_get_ok));
                }

                if (orderInfo.state_bean.back == 1) {
                    if (orderInfo.getShowOrder_type() == 2) {
                        //显示申请退款
                        if (orderInfo.getPost_state() == 0) {
                            setBottomButton(1, 0, getString(R.string.mall_order_refund_fee));
                            logisticArrow.setVisibility(View.GONE);
                        }
                    } else {
                        //未申请退款，订单为待收货时，取消订单按钮变成申请退款
                        setBottomButton(1, -1, "");
                        // Example: when the show-order type is not 2, a pay total of "0" leaves
                        // the center button hidden, while "12.50" turns it into a gray refund
                        // button and hides the arrow.
                        if (FormatUtils.parseFloat(orderInfo.getPay_total()) > 0) {
                            setBottomButton(1, 0, getString(R.string.mall_order_refund_fee));
                            logisticArrow.setVisibility(View.GONE);
                        }
                    }
                }

                // Order type 359 replaces whatever the right button was set to above, including
                // receipt confirmation, and forces discussView visible. LoginClick sends the same
                // button to GloryMineActivity for this type in state 1.
                if (orderInfo.getOrder_type() == 359) {
                    //如果是荣耀订单则需要显示申请评估按钮
                    setBottomButton(2, 1, getString(R.string.mall_apply_assessment));
                    discussView.setVisibility(View.VISIBLE);
                }

                break;
            case 2: //2已收货
                if (orderInfo.getPost_state() == 0) {
                    logisticArrow.setVisibility(View.GONE);
                } else {
                    logisticArrow.setVisibility(View.VISIBLE);
                }

                if (orderInfo.state_bean.back == 1) {
                    setBottomButton(1, 0, getString(R.string.mall_order_refund));
                }

                if (orderInfo.state_bean.evaluate == 1) {
                    setBottomButton(2, 1, getString(R.string.mall_to_discuss));
                }
                break;
            case 3: // 过渡状态  订单已经申请了售后处理
                // The center button is hidden and the right button opens the after-sale detail.
                setBottomButton(1, -1, "");
                setBottomButton(2, 1, getString(R.string.mall_apply_refund_detail));
                break;
            case 4: // 过渡状态  订单售后完成
                if (orderInfo.getShowOrder_type() == 2) {
                    setBottomButton(2, -1, "");
                }
                break;
            case 5: //5交易关闭

                if (orderInfo.state_bean.del == 1) {
                    setBottomButton(1, 0, getString(R.string.mall_delete_order));
                }

                break;
            case 6: //6交易成功

                if (orderInfo.state_bean.del == 1) {
                    setBottomButton(1, 0, getString(R.string.mall_delete_order));
                }

                break;
            // States 8 and 9 add no buttons, so all three stay hidden from the reset in showGoods.
            case 8: //8申请退款
                break;
            case 9: //9退款结束
                break;
        }
    }

    private void showGoods() {
        scrollView.setVisibility(View.VISIBLE);
        //初始化几个按钮的状态
        setBottomButton(0, -1, "");
        setBottomButton(1, -1, "");
        setBottomButton(2, -1, "");

        // The goods view is inflated once and reused on each reload, so bindOrderInfo has to clear
        // the old goods rows itself.
        if (goodsView == null) {
            goodsView = (LinearLayout) inflater3.inflate(R.layout.mall_order_goods_view, null);
            scrollView.addView(goodsView);
        }

        bindOrderInfo(goodsView);
    }

    /**
     * Lists the server's refund reasons with the current reason id preselected. Tapping a row only
     * moves the adapter's selection, and nothing is sent until OK is pressed.
     */
    private void showRefundReasonDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showSelectTitleDialog(this, R.string.mall_order_refund_reason_select, false, true);
        ListView listView = (ListView) dialog.findViewById(R.id.listview);
        final RefundReasonAdapter adapter = new RefundReasonAdapter(MallOrderDetailActivity.this, orderInfo.getReason_array());
        adapter.setSelectedId(orderInfo.getReason_type_id());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                adapter.setSelectedIndex(position);
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View okButton = dialog.findViewById(R.id.ok_title);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // An out-of-range selection closes the dialog without sending anything. For
                // example, with an empty reason list even index 0 is already past size 0.
                if (adapter.selectedIndex >= orderInfo.getReason_array().size()) return;
                String reason = orderInfo.getReason_array().get(adapter.selectedIndex).return_reason;
                // The chosen id and text are written into orderInfo because refundRunnable reads
                // the reason id from there.
                orderInfo.setReason_type_id(orderInfo.getReason_array().get(adapter.selectedIndex).id);
                orderInfo.setReason_type(reason);
                // The wait dialog takes over the dialog reference, since the reason dialog is
                // already dismissed; message 8 dismisses the wait dialog later.
                dialog = DialogUtil.showTimedWaitDialog(MallOrderDetailActivity.this, "", false);
                thread = new Thread(refundRunnable);
                thread.start();
            }
        });
    }


    /**
     * Also assigns logisticArrow, which updateBottomButtons reads afterwards, so it has to run
     * first.
     */
    private void bindLogistic(LinearLayout goodsView) {
        logisticView = (LinearLayout) goodsView.findViewById(R.id.single_logistic_view);
        logisticView.setVisibility(View.GONE);
        // The row is shown when the post state is 1 or 2 or the order state is 1 or 2. The
        // sign-text check below can hide it again: state 1 with a blank sign_str shows no
        // logistics row.
        if (orderInfo.getPost_state() == 1 || orderInfo.getPost_state() == 2
                || orderInfo.getOrder_state() == 1 || orderInfo.getOrder_state() == 2) {
            logisticView.setVisibility(View.VISIBLE);
        }

        TextView contentText = (TextView) goodsView.findViewById(R.id.logistic_content);
        TextView timeText = (TextView) goodsView.findViewById(R.id.logistic_time);
        logisticArrow = (ImageView) goodsView.findViewById(R.id.logistic_to_view);
        // The arrow starts out visible for every order, and updateBottomButtons hides it for some
        // states.
        logisticArrow.setVisibility(View.VISIBLE);
        if (orderInfo.getSign_str().trim().length() > 0) {
            contentText.setText(orderInfo.getSign_str());
            timeText.setText(orderInfo.getSign_time());
        } else {
            contentText.setText("");
            timeText.setText("");
            logisticView.setVisibility(View.GONE);
        }
    }


    /**
     * Must run before any setBottomButton call, because that method reads the three buttons and
     * two colors set here.
     */
    private void initBottomViews() {
        discussView = (LinearLayout) findViewById(R.id.to_discuss_view);
        discussView.setVisibility(View.GONE);
        leftButton = (Button) findViewById(R.id.order_bottom_left_btn);
        centerButton = (Button) findViewById(R.id.order_bottom_center_btn);
        rightButton = (Button) findViewById(R.id.order_bottom_right_btn);
        grayColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.order_gray);
        orangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.order_orange);
    }

    //设置底部的按钮
    private void setBottomButton(int position, int type, String notify) {
        // Positions 0, 1 and 2 select the left, center and right button, and any other position
        // returns with no change. Type 0 is gray, 1 is orange, and any other value hides the
        // button. The text is set in every case, so a call with "" also blanks a hidden button.
        Button btn = null;
        switch (position) { //0左 1中 2右
            case 0:
                btn = leftButton;
                break;
            case 1:
                btn = centerButton;
                break;
            case 2:
                btn = rightButton;
                break;
        }
        if (btn == null) return;
        if (type == 0) {    //灰色按钮
            btn.setVisibility(View.VISIBLE);
            btn.setBackgroundResource(R.drawable.rounded_corners_gray_2dp);
            btn.setTextColor(grayColor);
        } else if (type == 1) {     //橙色按钮
            btn.setVisibility(View.VISIBLE);
            btn.setBackgroundResource(R.drawable.rounded_corners_orange_2dp);
            btn.setTextColor(orangeColor);
        } else {     //不需要显示
            btn.setVisibility(View.GONE);
        }
        btn.setText(notify);
    }

    private boolean handlePayCountdown() {
        // payCountDown is updated even when no countdown will be shown.
        long payTime = orderInfo.getPay_end_time();
        payCountDown = payTime;
        // A countdown runs only when the pay flag is 1 and the time is positive. Otherwise any
        // running timer is stopped, the right button is hidden and false is returned.
        if (orderInfo.state_bean.pay == 1 && payTime > 0) {
            //未付款时显示支付剩余时间
            return refreshCountDown();
        } else {
            stopCountDown();
            setBottomButton(2, -1, "");
            return false;
        }
    }

    /**
     * Binds every field of the reused goods view from orderInfo. orderStateText is looked up and
     * bindLogistic runs before updateBottomButtons, because that method uses both.
     */
    private void bindOrderInfo(LinearLayout goodsView) {
        TextView orderNo = (TextView) goodsView.findViewById(R.id.order_no);
        TextView orderTime = (TextView) goodsView.findViewById(R.id.order_time);

        TextView payOrderNum = (TextView) goodsView.findViewById(R.id.pay_order_num);
        TextView payType = (TextView) goodsView.findViewById(R.id.pay_type);
        TextView payTime = (TextView) goodsView.findViewById(R.id.pay_time);
        orderStateText = (TextView) goodsView.findViewById(R.id.order_state);
        TextView statePay = (TextView) goodsView.findViewById(R.id.state_pay);
        orderStateView = (LinearLayout) goodsView.findViewById(R.id.order_state_view);
        payInfoView = (RelativeLayout) goodsView.findViewById(R.id.order_pay_information);
        payInfoView.setVisibility(View.GONE); //默认设置隐藏

        ImageView addressLine = (ImageView) goodsView.findViewById(R.id.address_line);

        // Unpaid orders show the amount due next to the state, so the state row switches between
        // vertical centering and full centering.
        if (orderInfo.getOrder_state() == 0) {
            //未付款
            orderStateView.setGravity(Gravity.CENTER_VERTICAL);
            statePay.setVisibility(View.VISIBLE);
        } else {
            orderStateView.setGravity(Gravity.CENTER);
            statePay.setVisibility(View.GONE);
        }

        //如果支付单号存在则显示支付信息
        if (orderInfo.getPayment_code().length() > 0) {
            payInfoView.setVisibility(View.VISIBLE);
            payOrderNum.setText(orderInfo.getPayment_code());
            payType.setText(orderInfo.getPay_supplier_type_name());
            payTime.setText(orderInfo.getPay_time());
        }

        bindLogistic(goodsView);
        goodsListView = (LinearLayout) goodsView.findViewById(R.id.goods_list_view);
        RelativeLayout beansView;
        beansView = (RelativeLayout) goodsView.findViewById(R.id.beans_view);
        LinearLayout goodsAddressView = (LinearLayout) goodsView.findViewById(R.id.goods_address_view);
        TextView orderGetName = (TextView) goodsView.findViewById(R.id.order_get_name);
        TextView orderGetPhone = (TextView) goodsView.findViewById(R.id.order_get_phone);
        TextView orderGetArea = (TextView) goodsView.findViewById(R.id.order_get_area);

        TextView orderReceipt = (TextView) goodsView.findViewById(R.id.order_receipt);
        TextView orderGoodsFee = (TextView) goodsView.findViewById(R.id.order_goods_fee);
        TextView orderExpressFee = (TextView) goodsView.findViewById(R.id.order_express_fee);
        TextView beans = (TextView) goodsView.findViewById(R.id.beans);
        TextView allFeeTitle = (TextView) goodsView.findViewById(R.id.all_fee_title);
        TextView allFee = (TextView) goodsView.findViewById(R.id.all_fee);
        allFeeTitle.setText(orderInfo.getOrder_state() == 0 ? R.string.add_order_should_pay_fee
                : R.string.order_total_pay_fee);

        orderNo.setText(orderInfo.getOrder_num());
        orderTime.setText(orderInfo.getTime());

        // Must stay after bindLogistic and the orderStateText lookup, since both are used inside
        // it.
        updateBottomButtons();


        LinearLayout receiptInfoView = (LinearLayout) goodsView.findViewById(R.id.receipt_info_view);
        receiptInfoView.setVisibility(View.GONE);

        orderGetName.setText(orderInfo.getConsignee());
        orderGetPhone.setText(orderInfo.getPhone_mob());
        orderGetArea.setText(orderInfo.getAddress());
        // The address block and its divider are hidden when either the phone or the address is
        // blank after trimming, even if the name is present.
        if (orderInfo.getPhone_mob().trim().length() == 0 ||
                orderInfo.getAddress().trim().length() == 0) {
            goodsAddressView.setVisibility(View.GONE);
            addressLine.setVisibility(View.GONE);
        }
        // 处理发票信息
        if (orderInfo.getIs_receipt() == 1) {
            String receiptString = getString(R.string.order_receipt_person);
            if (orderInfo.getReceipt_type() == 1) {   //单位
                receiptString = getString(R.string.order_receipt_company);
            }
            // The receipt line is the person or company label, two tabs, then the receipt name.
            receiptString += "\t\t" + orderInfo.getReceipt_name();
            orderReceipt.setText(receiptString);
            receiptInfoView.setVisibility(View.VISIBLE);
        }

        // 填充商品清单
        if (goodsListView.getChildCount() > 0) goodsListView.removeAllViews();
        fillGoodsList();

        // 处理豆豆支付信息
        if (orderInfo.getPay_beans() > 0) {
            beans.setText(orderInfo.getPay_beans() + getString(R.string.individual));
            beansView.setVisibility(View.VISIBLE);
        } else {
            beansView.setVisibility(View.GONE);
        }

        //商品 运费  实付款
        orderGoodsFee.setText(getString(R.string.rmb_symbol, orderInfo.getGoods_pay_total()));
        // The post fee is turned into text with + "" before formatDecimalString receives it.
        orderExpressFee.setText(getString(R.string.rmb_symbol, FormatUtils.formatDecimalString(orderInfo.getPost_fee() + "")));
        allFee.setText(getString(R.string.rmb_symbol, orderInfo.getPay_total()));

        //订单支付页面，显示的应付金额
        statePay.setText(getString(R.string.order_goods_should_pay_total_show, orderInfo.getPay_total()));
    }


    /**
     * 填充商品清单中商品
     */
    private void fillGoodsList() {
        // Builds one row per goods item and appends them in list order.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        //遍历添加商品
        int count = orderInfo.getGoods().size();
        for (int i = 0; i < count; i++) {
            View goodsItem = inflater.inflate(R.layout.mall_order_goods_list_item, null);
            ImageView goodsLine = (ImageView) goodsItem.findViewById(R.id.goods_no_line);
            // The divider is hidden on the first row only.
            if (i == 0) {
                goodsLine.setVisibility(View.GONE);
            } else {
                goodsLine.setVisibility(View.VISIBLE);
            }

            RelativeLayout goodsList = (RelativeLayout) goodsItem.findViewById(R.id.mall_order_goods_list_item);
            TextView text = (TextView) goodsItem.findViewById(R.id.order_title);
            ImageView img = (ImageView) goodsItem.findViewById(R.id.order_img);
            TextView price = (TextView) goodsItem.findViewById(R.id.order_goods_num);
            TextView param = (TextView) goodsItem.findViewById(R.id.order_params);
            final Button refundButton = (Button) goodsItem.findViewById(R.id.order_return_btn);
            // These values are copied into final locals so that the click listeners created below
            // can capture them.
            final int isReturn = orderInfo.getGoods().get(i).getIs_return();  //0未申请退款 1已申请退款
            final String goodsType = orderInfo.getGoods().get(i).getData_id();
            // This local shadows the orderNum field and holds the item's return order number,
            // which is what the refund detail screen receives.
            final String orderNum = orderInfo.getGoods().get(i).getReturn_order_num();
            // The button is set INVISIBLE, so the row keeps its space, when any clause matches.
            // Tracing the clauses: state 0 always hides it, and state 5 hides it unless isReturn
            // is 1. State 1 hides it unless the order type is 361 and isReturn is 1. Any other
            // state hides it only when if_return and is_return are both 0.
            if ((orderInfo.getGoods().get(i).getIf_return() == 0 && orderInfo.getGoods().get(i).getIs_return() == 0)
                    || orderInfo.getOrder_state() == 0  //未付款不显示申请退款
                    || (orderInfo.getOrder_state() == 5 && isReturn == 0) //已经退款或交易关闭则不显示申请退款
                    || (orderInfo.getOrder_state() == 1 && orderInfo.getOrder_type() != 361)
                    || (orderInfo.getOrder_state() == 1 && isReturn == 0) //申请退款
                    || (isReturn == 0 && orderInfo.getOrder_state() == 1
                    && orderInfo.getPost_state() == 0
                    && orderInfo.getOrder_type() == 361)) {
                refundButton.setVisibility(View.INVISIBLE);
            } else {
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setText(isReturn == 0 ? R.string.mall_order_refund : R.string.mall_order_refund_detail);
                refundButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // An item with isReturn 1 opens the detail of its return. Otherwise the
                        // refund flow opens: MallRefundTypeSelectActivity for show-order type 2,
                        // MallOrderRefundActivity for the rest. Both use request code 1021, so
                        // returning RESULT_OK reloads the order.
                        if (isReturn == 1) { //申请退款详情
                            intent.putExtra("order_num", orderNum);
                            intent.putExtra("order_type", orderInfo.getOrder_type());
                            intent.setClass(MallOrderDetailActivity.this, MallOrderRefundDetailActivity.class);
                            startActivityForResult(intent, 1021);
                        } else {
                            intent.putExtra("data_id", goodsType);
                            intent.putExtra("order_num", orderInfo.getOrder_num());
                            intent.putExtra("order_time", orderInfo.getTime());
                            intent.putExtra("goods_str", orderInfo.getGoods_str());
                            intent.putExtra("order_type", orderInfo.getOrder_type());
                            intent.setClass(MallOrderDetailActivity.this, orderInfo.getShowOrder_type() == 2
                                    ? MallRefundTypeSelectActivity.class : MallOrderRefundActivity.class);
                            startActivityForResult(intent, 1021);
                        }
                    }
                });
            }
            final String image_url = FormatUtils.nullToEmpty(orderInfo.getGoods().get(i).getPic());   //图片地址
            String textname = FormatUtils.nullToEmpty(orderInfo.getGoods().get(i).getGoods_name());
            final String idname = FormatUtils.nullToEmpty(orderInfo.getGoods().get(i).getGoods_id());
            final String priceString = FormatUtils.nullToEmpty(orderInfo.getGoods().get(i).getPrice());
            final String num = FormatUtils.nullToEmpty(orderInfo.getGoods().get(i).getNum());
            String paramString = FormatUtils.nullToEmpty(orderInfo.getGoods().get(i).getParam());
            final int buyTypeValue = orderInfo.getGoods().get(i).getBuy_way();
            final int lhUseState = orderInfo.getGoods().get(i).getLh_use();
            final String beans_pay = FormatUtils.nullToEmpty(orderInfo.getGoods().get(i).getBeans());
            final String club_id = String.valueOf(orderInfo.getGoods().get(i).order_source);
            final int project_id = orderInfo.getGoods().get(i).project_id;
            int type11 = 0;    //0普通商品  1会员专享商品  2奖品
            // A sale_show_id of 1132 maps to 2, and 1131 or 1133 map to 1; every other value stays
            // 0. The result is sent as gfmall when the product page opens.
            if (orderInfo.getGoods().get(i).sale_show_id == 1132) {
                type11 = 2;  //奖品
            } else if (orderInfo.getGoods().get(i).sale_show_id == 1131 || orderInfo.getGoods().get(i).sale_show_id == 1133) {
                type11 = 1; //会员专享
            }
            final int finalType = type11;
            // Example: a screen scale of 3.0 requests a 300-pixel image.
            int imgSize = (int) (AppState.screenScale * 100);
            // Loaded bitmaps are collected in imageList so that onDestroy can recycle them.
            ImageCache.loadLocal(imageList, MediaFileUtils.buildFileName(image_url), image_url, AppState.cachePath, null, i, TAG, img, imgSize);
            text.setText(textname);
            // The text is the price, a tab, then "x" and the count, for example "25.00\tx2" inside
            // the currency format.
            price.setText(getString(R.string.rmb_symbol, priceString + "\t" + "x" + num));
            price.setVisibility(View.VISIBLE);
            param.setText(getString(R.string.mall_car_params, paramString));
            goodsList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到商品详细信息页
                    Intent intent = new Intent();
                    // The target depends on the order's show-order type, not the item's; a value
                    // outside 0 to 3 makes the tap do nothing.
                    switch (orderInfo.getShowOrder_type()) {
                        case 0:
                            PageNavigator.openActivityDetails(MallOrderDetailActivity.this, idname, 0);
                            break;
                        case 1: // 跳转培训
                            intent.putExtra("id", idname);
                            intent.setClass(MallOrderDetailActivity.this, TrainDetailActivity.class);
                            startActivity(intent);
                            break;
                        case 2: // 跳转到商城
                            intent.putExtra("id", idname);
                            intent.putExtra("gfmall", finalType);
                            intent.putExtra("buy_type", buyTypeValue);
                            intent.putExtra("project_id", project_id);
                            intent.putExtra("club_id", club_id);
                            intent.setClass(MallOrderDetailActivity.this, MallProductDetailActivity.class);
                            startActivity(intent);
                            break;
                        case 3: // 打点页面
                            intent.putExtra("service_code", idname);
                            intent.putExtra("project_id", String.valueOf(project_id));
                            intent.setClass(MallOrderDetailActivity.this, DdyDetailActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            });
            goodsListView.addView(goodsItem);
        }
    }


    /**
     * refreshCountDown calls this on every tick, but it schedules only once. The task is scheduled
     * only when both the timer and the task were null on entry, so later calls find them set and
     * do nothing. A payCountDown of zero or less schedules nothing.
     */
    public void startCountDown() {
        boolean isNullTimer = false;
        if (payCountDown <= 0) return;
        if (timer == null && countDownTask == null) {
            isNullTimer = true;
        }

        if (timer == null) timer = new Timer();

        if (countDownTask == null) {
            countDownTask = new CountDownTask();
        }

        if (timer != null && countDownTask != null && isNullTimer) {
            // java.util.Timer runs the task on its own background thread: the first tick comes one
            // second after scheduling, then one every second.
            timer.scheduleAtFixedRate(countDownTask, 1000L, 1000L);
        }
    }

    /**
     * 关闭窗口，关闭框架页面
     */
    @Override
    protected boolean closeActivity(boolean closeFrame) {
        // returnResult is set after a message 2 or 5, or after a 1021 result with RESULT_OK. In
        // that case PersonalHomeView.firstLoad is set before the screen closes.
        if (returnResult) {
            PersonalHomeView.firstLoad = true;
        }
        return super.closeActivity(closeFrame);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both references are cleared here and the
     * next startCountDown creates a fresh Timer and task. With nothing running, the call does
     * nothing.
     */
    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
    }

    @Override
    public void LoginClick(View view) {
        // Before the first load orderInfo is null, and every case except back reads it, so all
        // other taps are ignored until the order is loaded.
        if (view.getId() != R.id.back && orderInfo == null) return;

        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.order_copy: //一键复制
                TextHelper.copyToClipboard(MallOrderDetailActivity.this, orderInfo.getOrder_num());
                break;
            case R.id.order_single_logistic_view:
                //跳转到物流信息页面
                if (orderInfo.getPost_state() > 0) PageNavigator.openOrderLogistics(this, orderInfo.getOrder_num());
                break;
            case R.id.serve_order_detail_view:
                //跳转服务商订单详细显示页面
                Intent serviceIntent = new Intent();
                // The service code comes from the first goods item when there is one, and the
                // screen opens with reload 1 either way.
                if (orderInfo.getGoods().size() > 0) {
                    serviceIntent.putExtra("service_code", orderInfo.getGoods().get(0).getCode());
                }
                serviceIntent.putExtra("reload", 1);
                serviceIntent.setClass(this, DdyDetailActivity.class);
                startActivity(serviceIntent);
                break;
            case R.id.order_bottom_center_btn:   //中间按钮
                // The first matching branch wins: cancel or delete first, then the reason dialog
                // when back is set and the post state is 0, then the refund screens for order type
                // 361 with back set.
                if (orderInfo.state_bean.cancel == 1 || orderInfo.state_bean.del == 1) {
                    showCancelOrDeleteDialog();
                } else if (orderInfo.state_bean.back == 1 && orderInfo.getPost_state() == 0) {
                    showRefundReasonDialog();
                } else if (orderInfo.state_bean.back == 1 && orderInfo.getOrder_type() == 361) {
                    Intent intent = new Intent();
                    intent.putExtra("order_num", orderInfo.getOrder_num());
                    intent.putExtra("order_time", orderInfo.getTime());
                    intent.putExtra("goods_str", orderInfo.getGoods_str());
                    intent.putExtra("order_type", orderInfo.getOrder_type());
                    intent.setClass(this, orderInfo.getShowOrder_type() == 2 ?
                            MallRefundTypeSelectActivity.class : MallOrderRefundActivity.class);
                    startActivityForResult(intent, 1021);
                }
                break;
            case R.id.order_bottom_right_btn:  //右侧按钮
                // The first matching branch wins: order type 359 in state 1 goes to assessment,
                // then receipt confirmation, then review, then payment. An order with both the
                // sign and evaluate flags set therefore gets receipt confirmation.
                if (orderInfo.getOrder_type() == 359 && orderInfo.getOrder_state() == 1) {
                    //显示申请评估按钮
                    Intent intent = new Intent();
                    intent.putExtra("order_num", orderInfo.getOrder_num());
                    intent.setClass(this, GloryMineActivity.class);
                    startActivityForResult(intent, 1021);
                } else if (orderInfo.state_bean.sign == 1) {   //确认收获

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showNormalDialog(this, "", getString(R.string.mall_get_ok_notify),
                            getString(R.string.ok_btn), getString(R.string.cancel_btn),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The worker starts before the confirm dialog is swapped for a
                                    // wait dialog. Message 3 dismisses that wait dialog, and
                                    // message 2 reloads through onRetry, which also dismisses it.
                                    thread = new Thread(signRunnable);
                                    thread.start();
                                    dialog.dismiss();
                                    dialog = null;
                                    dialog = DialogUtil.showTimedWaitDialog(MallOrderDetailActivity.this, "", false);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                } else if (orderInfo.state_bean.evaluate == 1) {   //立即评价
                    Intent intent = new Intent();
                    intent.putExtra("order_num", orderInfo.getOrder_num());
                    intent.putExtra("order_time", orderInfo.getTime());
                    intent.setClass(this, MallOrderDiscussActivity.class);
                    startActivityForResult(intent, 1021);

                } else if (orderInfo.state_bean.pay == 1) {  //立即支付功能

                    //立即支付
                    Intent intent = new Intent();
                    // The pay screen receives the user id, the order number, the amount and, when
                    // there is any goods item, the first item's name as its title.
                    intent.putExtra("gfid", AppState.userId);
                    intent.putExtra("order_num", orderInfo.getOrder_num());
                    intent.putExtra("price", orderInfo.getPay_total());
                    if (orderInfo.getGoods().size() > 0) {
                        intent.putExtra("title", orderInfo.getGoods().get(0).getGoods_name());
                    }

                    intent.putExtra("order_type", orderInfo.getOrder_type());
                    intent.setClass(this, PayActivity.class);
                    startActivityForResult(intent, 1021);
                }

                break;

            case R.id.consumption_img: //消费凭证号图片
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // The QR bitmap is built once and rebuilt only if it was recycled. Its size is two
                // thirds of the screen width; for example, 1080 gives 720 pixels.
                if (confirmationBitmap == null || confirmationBitmap.isRecycled()) {
                    try {
                        // The checked exception comes from naming the charset; when it is thrown
                        // the bitmap stays null and no dialog is shown.
                        confirmationBitmap = ImageActionMenu.loadQrBitmap(new String(orderInfo.getConfirmation_code().getBytes(), "utf-8"), AppState.screenWidth * 2 / 3);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (confirmationBitmap != null && !confirmationBitmap.isRecycled()) {
                    dialog = DialogUtil.showShareCardDialog(MallOrderDetailActivity.this, confirmationBitmap, "", AppState.screenWidth * 2 / 3, R.string.order_confirmation_notify);
                }
                break;
            case R.id.more: //免单详情
                // The rules page opens only for show-order type 0, and onCreate hides this button.
                if (orderInfo.getShowOrder_type() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_event_rules));
                    intent.setClass(this, EventWebview.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Each message is logged together with the page tag that onResume records.
        AppState.logEvent(TAG, AppState.currentPageTag + " msg=" + msg.what);
        switch (msg.what) {
            case 0://商品信息
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Rebuilds the goods view and buttons from the new orderInfo, then switches to the
                // normal content state.
                showGoods();
                showState(0);
                break;
            case 1:
                if (dialog != null) dialog.dismiss();
                // With no text the failure state 1 is shown; with a text, state 2 is shown with
                // that text.
                if (msg.obj == null) {
                    showState(1);
                } else {
                    showStateWithMessage(2, (String) msg.obj);
                }
                break;
            case 2:
                // Shows the server text or a default success text, marks the order as changed and
                // reloads it.
                DateTimeUtils.showToastText(MallOrderDetailActivity.this, msg.obj != null ? (String) msg.obj : getString(R.string.cancel_order_success));
                returnResult = true;
                onRetry();
                break;
            case 3: //确认收货
                if (dialog != null) {
                    dialog.dismiss();
                }
                DateTimeUtils.showToastText(MallOrderDetailActivity.this, (String) msg.obj);
                break;
            case 4:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.obj != null) DateTimeUtils.showToastText(MallOrderDetailActivity.this, (String) msg.obj);
                // The order reloads only when arg1 is 0 and arg2 is 1; other combinations just
                // show the text, if there is one.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    onRetry();
                }
                break;
            case 5:
                DateTimeUtils.showToastText(MallOrderDetailActivity.this, getString(R.string.order_success));
                returnResult = true;
                onRetry();
                break;
            case 6:
                if (dialog != null) {
                    dialog.dismiss();
                }
                DateTimeUtils.showToastText(MallOrderDetailActivity.this, getString(R.string.order_failure));
                break;
            case 7://订单删除
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 0 with arg2 1 means success, as orderActionRunnable posts after a
                // successful cancel, and the screen closes with RESULT_OK. Any other combination
                // shows the server text, or a timeout text when there is none.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    if (msg.obj != null) {
                        DateTimeUtils.showToastText(MallOrderDetailActivity.this, (String) msg.obj);
                    } else {
                        DateTimeUtils.showToastText(MallOrderDetailActivity.this, getString(R.string.link_outtime2));
                    }
                }
                break;
            case 8://申请退款
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.obj != null) DateTimeUtils.showToastText(MallOrderDetailActivity.this, (String) msg.obj);
                // On success the after-sale list opens with request code 1021, so returning from
                // it with RESULT_OK reloads this order.
                if (msg.arg1 == 0 && msg.arg2 == 1) { //跳转到退款列表页面
                    Intent intent = new Intent(MallOrderDetailActivity.this, AfterSaleOrderListActivity.class);
                    startActivityForResult(intent, 1021);
                }
                break;
            case 9: //支付倒计时刷新
                // The counter was already decremented on the timer thread; this only redraws the
                // button, or reloads once it has gone negative.
                refreshCountDown();

                break;
        }
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The countdown stops first so a tick from the old order cannot redraw the right button
        // while the new load is pending.
        stopCountDown();
        // The handler closes this wait dialog on message 0 or message 1.
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        thread = new Thread(loadRunnable);
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1021 reloads, so every screen opened from here with
        // that code refreshes the order when it succeeds.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1021) {//返回结果时更新订单状态
                returnResult = true;
                onRetry();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (confirmationBitmap != null && !confirmationBitmap.isRecycled()) {
            confirmationBitmap.recycle();
            confirmationBitmap = null;
        }

        // Cleared because CountDownTask copies the remaining seconds into it on every tick.
        PayState.payCode = 0;
        stopCountDown();
        if (picCache != null && picCache.imageCache.size() > 0) {
            ImageCache.recycleBitmaps(picCache.imageCache);
        }
        ImageCache.recycleBitmaps(imageList);
        if (goodsListView != null) goodsListView.removeAllViews();
        // Drops queued messages, such as pending countdown ticks, so none are handled after the
        // views are torn down.
        handler.removeCallbacksAndMessages(null);

        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded so the log lines in handleCustomMessage carry the page tag.
        AppState.currentPageTag = TAG;
    }

    /**
     * Confirm dialog for cancel or delete, with the title in red. Orders in state 0, 5 or 6 go to
     * orderActionRunnable, which deletes in states 5 and 6 and cancels otherwise. Other states send a
     * refund only for show-order type 2.
     */
    public void showCancelOrDeleteDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The cancel flag chooses between the cancel and delete title; the positive button starts
        // the work behind a wait dialog.
        dialog = DialogUtil.showNormalDialog(this, getString(orderInfo.state_bean.cancel == 1 ? R.string.mall_order_cancel_notify : R.string.mall_order_delete_notify), "", getString(R.string.ok_btn), getString(R.string.back_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消订单或退款
                dialog.dismiss();
                dialog = DialogUtil.showTimedWaitDialog(MallOrderDetailActivity.this, "", false);
                if (orderInfo.getOrder_state() == 0 || orderInfo.getOrder_state() == 5 || orderInfo.getOrder_state() == 6) {//删除或者取消订单
                    thread = new Thread(orderActionRunnable);
                    thread.start();
                } else {
                    if (orderInfo.getShowOrder_type() == 2) {      //申请退款
                        thread = new Thread(refundRunnable);
                        thread.start();
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The title is recolored after the dialog is built because the view belongs to the
        // dialog's layout.
        TextView titleText = (TextView) dialog.findViewById(androidx.media.R.id.title);
        titleText.setTextColor(Color.RED);
    }

    /**
     * Formats payCountDown as h:mm:ss and drops the hour part when it is zero. Example: 3725 gives
     * hh 1, mm 2, ss 5 and "1:02:05", while 59 gives "00:59". Once the value is below zero, the
     * timer stops, the right button is hidden and the order reloads, and the method returns false.
     */
    public boolean refreshCountDown() {
        if (payCountDown < 0) {
            stopCountDown();
            setBottomButton(2, -1, "");
            onRetry();
            return false;
        }

        int hh = (int) payCountDown / 3600;
        int mm = (int) (payCountDown % 3600) / 60;
        int ss = (int) (payCountDown % 3600) % 60;
        String notify = "";
        if (hh > 0) notify = hh + ":";

        if (mm < 10) notify += "0" + mm + ":";
        else notify += mm + ":";

        if (ss < 10) notify += "0" + ss;
        else notify += ss;

        setBottomButton(2, 1, getString(R.string.order_pay_count_down, notify));
        // Schedules the timer only on the first call of a countdown; later ticks find it running.
        startCountDown();

        return true;
    }

    /**
     * Runs on the Timer's thread. It only decrements the shared counter, copies it into
     * PayState.payCode and posts message 9, so the button is redrawn when the handler runs
     * refreshCountDown.
     */
    class CountDownTask extends java.util.TimerTask {
        int ticks = 0;

        @Override
        public void run() {
            try {
                PayState.payCode = (int) (--payCountDown);
                Message msg = handler.obtainMessage(9);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
