/*
 * Builds an order-confirmation screen that lists the ordered products, shows their totals and bean
 * costs, and hands a submitted order on to the payment or order-detail screen. initViews reads the
 * intent extras, binds the views, shows the loading state and calls onRetry; onRetry and
 * onPayClick have empty bodies here. Results arrive as handler messages: what 0 delivers the
 * AddOrderBean, which fillProducts renders and calcPayAmount prices; what 1 reports a failed
 * submit; what 10 reports a submit result. orderBean stays null until a successful what-0 message,
 * and the pay button writes into it.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AddOrderBean;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

public class CommonAddOrderActivity extends NetworkTipsBaseActivity{

    private final String TAG = CommonAddOrderActivity.class.getSimpleName();

    //订单ID
    public String orderId;

    //订单信息
    public AddOrderBean orderBean;

    //订单加载列表
    public ArrayList imageTasks = new ArrayList();

    /**
     * Receives one inflated row per product in fillProducts, in the order of orderBean.products.
     */
    LinearLayout productListView;

    LinearLayout beanListView;

    //地址信息
    public LinearLayout addressLayout;

    //粮票使用视图
    public RelativeLayout useBeansLayout;

    //粮票布局
    public RelativeLayout goodsBeanNumLayout;

    //发票布局
    public LinearLayout receiptLayout;

    //电话布局
    public RelativeLayout phoneLayout;

    //订单总价
    public TextView allFeeView;

    //当前粮票可用数量
    public TextView beansNumView;

    //应付款
    public TextView shouldPayView;


    //产品需要支付
    public TextView productPayView;

    /**
     * Shows the bean total and its halved value from calcPayAmount, or "0" when no product carries
     * beans.
     */
    public TextView goodsBeanView;

    EditText messageEdit;
    //订单类型
    public int orderType = 0;

    //显示粮票
    boolean showBeans = false;

    /**
     * Formatted payable amount set by calcPayAmount and sent as the "price" extra when the payment
     * screen opens.
     */
    public String payPrice;

    /**
     * Raw String.valueOf of the normal-price sum, for example "12.5", formatted only when
     * displayed.
     */
    public String totalFee;

    /**
     * Taken from the "club_id" extra, with an empty string when the extra is absent.
     */
    public String clubId;

    //加载框
    public Dialog loadingDialog;

    //商品ID
    public int projectId;

    //加载商品数据
    @Override
    public void onRetry() {
    }

    //计算支付金额
    private void calcPayAmount() {
        // For each product, the level price and level beans are used when buy_level is true,
        // otherwise the normal ones. Example: product A with buy_level, level_price "8" and
        // level_bean 4, and product B with normal_price "5" and normal_bean 3, sum to 13.0 and 7
        // beans.
        int productCount = orderBean.products.size();
        double productPayAmount = 0;
        int beanNum = 0;
        int tempBean;
        for (int i = 0; i < productCount; i++) {
            if (orderBean.products.get(i).buy_level) {
                productPayAmount += FormatUtils.parseDouble(orderBean.products.get(i).level_price);
                tempBean = orderBean.products.get(i).level_bean;
            } else {
                productPayAmount += FormatUtils.parseDouble(orderBean.products.get(i).normal_price);
                tempBean = orderBean.products.get(i).normal_bean;
            }
            beanNum += tempBean;
        }
        // The formatted amount is shown and also kept in payPrice, so the payment screen gets
        // exactly the displayed figure.
        String temp = FormatUtils.formatDecimalString(String.valueOf(productPayAmount));
        shouldPayView.setText(getString(R.string.rmb_symbol, temp));
        payPrice = temp;
        // The second value is beanNum divided by 2 in integer arithmetic before the float cast, so
        // 7 beans gives 3.0.
        if (beanNum > 0) {
            goodsBeanView.setText(getString(R.string.add_order_use_bean_con,
                    String.valueOf(beanNum), FormatUtils.formatDecimalString(String.valueOf((float) (beanNum / 2)))));
        } else {
            goodsBeanView.setText("0");
        }
    }

    //构造商品列表
    private void fillProducts() {
        // Thumbnails are square, 100 units scaled by AppState.screenScale; at scale 3 that is 300
        // by 300.
        int width = (int) (100 * AppState.screenScale);
        int height = width;
        double totalPrice = 0;
        int amount;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int count = orderBean.products.size();
        for (int i = 0; i < count; i++) {
            // This total always uses normal_price whatever buy_level says; calcPayAmount later
            // replaces the payable figure with the level-aware sum.
            totalPrice += FormatUtils.parseDouble(orderBean.products.get(i).normal_price);
            amount = orderBean.products.get(i).normal_bean;
            View view = inflater.inflate(R.layout.mall_order_goods_list_item, null);

            ImageView noline = (ImageView) view.findViewById(R.id.goods_no_line);

            // The divider is hidden on the first row, so separators appear only between rows.
            if (i == 0) {
                noline.setVisibility(View.GONE);
            } else {
                noline.setVisibility(View.VISIBLE);
            }

            //产品标题
            TextView productTitleView = (TextView) view.findViewById(R.id.order_title);

            //产品图片
            ImageView productImageView = (ImageView) view.findViewById(R.id.order_img);

            //产品数量
            TextView productNumberView = (TextView) view.findViewById(R.id.order_goods_num);


            //参数
            TextView paramsView = (TextView) view.findViewById(R.id.order_params);
            //相关数据
            String price = FormatUtils.nullToEmpty(orderBean.products.get(i).normal_price);
            int num = orderBean.products.get(i).buy_count;
            //如果为0设为1
            if (num == 0) {
                num = 1;
            }
            //参数
            String jarr = FormatUtils.nullToEmpty(orderBean.products.get(i).jarr);

            {
                ImageCache.showPicture(imageTasks, productImageView, orderBean.products.get(i).logo, width, height);
                productTitleView.setText(orderBean.products.get(i).title);

                // Price and count go into the currency string together, separated by a tab, for
                // example price "5" and count 2 give "5\tx2".
                productNumberView.setText(getString(R.string.rmb_symbol, price + "\tx" + String.valueOf(num)));
                productNumberView.setVisibility(View.VISIBLE);
                paramsView.setText(jarr);
            }

            productListView.addView(view);
        }

        // initViews hides both bean views, and they reappear here only when showBeans is true.
        if (showBeans) {
            useBeansLayout.setVisibility(View.VISIBLE);
            goodsBeanNumLayout.setVisibility(View.VISIBLE);
        }

        totalFee = String.valueOf(totalPrice);


        allFeeView.setText(getString(R.string.rmb_symbol, FormatUtils.formatDecimalString(totalFee)));
        // All three totals start at the normal-price sum; the calcPayAmount call that follows
        // overwrites shouldPayView with the level-aware amount.
        shouldPayView.setText(getString(R.string.rmb_symbol, FormatUtils.formatDecimalString(totalFee)));
        productPayView.setText(getString(R.string.rmb_symbol, FormatUtils.formatDecimalString(totalFee)));

        //计算粮票和待支付款项
        calcPayAmount();

    }

    //初始化视图
    public void initViews() {
        // Missing extras default to type 0, a null id, an empty club id and project id 0. This
        // must run after the content layout is set, since every view is looked up here.
        Intent intent = getIntent();
        orderType = intent.getIntExtra("type", 0);
        orderId = intent.getStringExtra("id");
        clubId = FormatUtils.nullToEmpty(intent.getStringExtra("club_id"));
        projectId = intent.getIntExtra("project_id", 0);
        //更多按钮关闭
        ((Button) findViewById(R.id.more)).setVisibility(View.GONE);
        //title文字
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.mall_order_new);

        //订单总金额
        allFeeView = (TextView) findViewById(R.id.add_order_all_fee);
        //用户拥有粮票数量
        beansNumView = (TextView) findViewById(R.id.add_order_beans_num);

        //需要支付的金额
        shouldPayView = (TextView) findViewById(R.id.add_order_should_pay_fee);

        //商品需要支付的金额
        productPayView = (TextView) findViewById(R.id.add_order_product_pay_fee);

        //商品支付粮票金额
        goodsBeanView = (TextView) findViewById(R.id.order_goods_bean);

        //留言信息
        messageEdit = (EditText) findViewById(R.id.leave_a_message);

        //添加地址view
        addressLayout = (LinearLayout) findViewById(R.id.order_address_layout);

        //用户粮票
        useBeansLayout = (RelativeLayout) findViewById(R.id.add_order_use_beans_view);

        //商品粮票
        goodsBeanNumLayout = (RelativeLayout) findViewById(R.id.order_goods_bean_num_view);

        //电话
        phoneLayout = (RelativeLayout) findViewById(R.id.add_order_phone_view);

        //发票
        receiptLayout = (LinearLayout) findViewById(R.id.add_order_receipt_view);

        //商品列表
        productListView = (LinearLayout) findViewById(R.id.product_list_view);
        beanListView = (LinearLayout) findViewById(R.id.bean_list_view);

        // Bean views stay hidden until fillProducts decides whether to show them.
        useBeansLayout.setVisibility(View.GONE);
        goodsBeanNumLayout.setVisibility(View.GONE);
        //显示加载进度条
        showState(2);
        //加载商品数据
        onRetry();


        // The balance string is parsed, and any value above zero is shown in the usable-beans
        // text; otherwise the no-beans string is used.
        if (FormatUtils.parseInt(AppState.beanBalance) > 0) {
            beansNumView.setText(getString(R.string.add_order_use_bean, AppState.beanBalance));
        } else {
            beansNumView.setText(R.string.add_order_none_use_bean);
        }
    }

    @Override
    public void LoginClick(View v) {
        // Back closes with no result. Pay copies the message text into orderBean before
        // onPayClick, so it relies on an order having loaded first.
        int id = v.getId();

        if (id == R.id.back) {
            closeActivity(false);
        } else if (id == R.id.pay_btn) {
            //支付
            orderBean.leave_a_message = messageEdit.getText().toString();
            onPayClick();
        }

    }

    //支付按钮点击事件（参数表）
    public void onPayClick() {

    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (loadingDialog != null) loadingDialog.dismiss();
                // Loading counts as successful only when arg1 is 0, arg2 is 1 and obj is set; arg1
                // 112 finishes with RESULT_OK; any other case shows state 1.
                if (msg.arg1 == 0 && msg.arg2 == 1 && msg.obj != null) {
                    orderBean = (AddOrderBean) msg.obj;
                    fillProducts();
                    showState(0);
                } else if (msg.arg1 == 112) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showState(1);
                }
                break;
            case 1:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                //提交订单失败
                if (msg.obj == null) {
                    // Falls back to a fixed string when the failure message carries no text.
                    DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                } else {
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                }
                break;
            case 10:
                if (loadingDialog != null) {
                    // The dialog reference is also cleared here, unlike in the other two cases.
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // On arg1 10, obj holds the order number. arg2 2 opens PayActivity with the price,
                // a "from" of 0 and the order type; any other arg2 opens OrderDetailActivity. Both
                // use request code 1021, which onActivityResult turns into closing this screen.
                if (msg.arg1 == 10) {
                    //返回参数
                    returnResult = true;
                    Intent pay = new Intent();
                    pay.putExtra("order_num", (String) msg.obj);
                    if (msg.arg2 == 2) {
                        //参数
                        pay.putExtra("price", payPrice);
                        pay.putExtra("from", 0);
                        pay.putExtra("order_type", orderType);
                        pay.setClass(this, PayActivity.class);
                    } else {
                        pay.setClass(this, OrderDetailActivity.class);
                    }
                    startActivityForResult(pay, 1021);
                } else if (msg.arg1 == 112) {
                    returnResult = true;
                    if (msg.obj != null) {
                        DateTimeUtils.showToastText(this, (String) msg.obj);
                    }
                    closeActivity(false);
                } else {
                    if (msg.obj != null) {
                        DateTimeUtils.showToastText(this, (String) msg.obj);
                    } else {
                        // With no message text, the fallback string is shown.
                        DateTimeUtils.showToastResourceShort(this, R.string.link_outtime2);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 1021 closes this screen, whatever the resultCode.
        switch (requestCode) {
            case 1021:
                //订单结果
                returnResult = true;
                closeActivity(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared AppState address so a later order screen does not inherit it, then
        // frees the product thumbnails loaded through imageTasks.
        AppState.mallAddressInfo = null;
        ImageCache.recycleBitmaps(imageTasks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header, content and bottom layouts must all be added before initViews looks up their
        // views.
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.add_order_view);
        addBottomView(R.layout.add_order_view_bottom);
        initViews();
    }
}
