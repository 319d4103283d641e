/*
 * Shows the outcome of one payment: status, amount, order number, payment type, trade number and
 * date. onCreate and onNewIntent read the same extras, with trade_no and show_name taken from the
 * notify_json text, and both finish in showDetails, so a reused instance repaints with the new
 * payment. onResume finishes the page when AppState.closePayPage is set.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.JsonBeanUtil;

import app.text.FormatUtils;

import org.json.JSONObject;

/*
=======================================================================
    支付成功或者失败页面跳转
=======================================================================
*/
public class PaymentStatusActivity extends MyBaseActivity{
    private final String TAG = PaymentStatusActivity.class.getSimpleName();

    String payState;    //返回状态码
    String orderNum;    //订单号
    String fee;         //支付金额
    String payWay;      //支付方式
    String tradeNo;     //支付成功返回的交易号
    String showName;    //服务名称
    String payDate;     //支付日期

    Dialog progressDialog;

    TextView showTitleView,  showTitleLineView, payStatusView,  payFeeView,  payOrderNumberView, payTypeView,  payDealNumberView,  payDealTimeView;


    /*
    =======================================================================
        支付订单详情页面生命周期
    =======================================================================
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_deal_particular);

        Intent intent  = getIntent();

        payState =intent.getStringExtra("payState");
        orderNum =intent.getStringExtra("order_num");
        fee =intent.getStringExtra("fee");
        payWay =intent.getStringExtra("payway");
        // trade_no and show_name come from the JSON text in notify_json rather than from plain
        // extras.
        JSONObject jsonObject = JsonBeanUtil.parseJsonObject(intent.getStringExtra("notify_json"));
        tradeNo =JsonBeanUtil.getString(jsonObject,"trade_no");
        showName =JsonBeanUtil.getString(jsonObject,"show_name");
        payDate =intent.getStringExtra("date");

        showTitleView =(TextView) findViewById(R.id.show_title);
        showTitleLineView =(TextView) findViewById(R.id.show_title_line);
        payStatusView =(TextView) findViewById(R.id.pay_status);
        payFeeView =(TextView) findViewById(R.id.pay_fee);
        payOrderNumberView =(TextView) findViewById(R.id.pay_order_number);
        payTypeView =(TextView) findViewById(R.id.pay_type);
        payDealNumberView =(TextView) findViewById(R.id.pay_dealNumber);
        payDealTimeView =(TextView) findViewById(R.id.pay_dealTime);

        showDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null  ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Handles a new payment result sent to the existing instance; every field is read again from
     * the new intent, because getIntent still returns the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        payState =intent.getStringExtra("payState");
        orderNum =intent.getStringExtra("order_num");
        fee =intent.getStringExtra("fee");
        payWay =intent.getStringExtra("payway");
        JSONObject jsonObject = JsonBeanUtil.parseJsonObject(intent.getStringExtra("notify_json"));
        tradeNo =JsonBeanUtil.getString(jsonObject,"trade_no");
        showName =JsonBeanUtil.getString(jsonObject,"show_name");
        payDate =intent.getStringExtra("date");

        showDetails();
    }
    @Override
    protected void onResume() {
        super.onResume();
        //判断是否需要关闭页面
        if(AppState.closePayPage){
            // The flag is cleared before finishing so that one close request is used only once.
            AppState.closePayPage = false;
            finish();
        }
    }


    /*
    =======================================================================
        页面基本操作
    =======================================================================
    */
    @Override
    public void LoginClick(View view) {
        // Only the back button is handled, and it closes the page without setting a result.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    //订单数据填入控件
    public void showDetails(){
        // With no service name, both the title and its divider line are hidden; otherwise both are
        // shown again, which matters when onNewIntent repaints a page that had hidden them.
        if (showName.isEmpty()) {
            showTitleView.setVisibility(View.GONE);
            showTitleLineView.setVisibility(View.GONE);
        } else {
            showTitleView.setVisibility(View.VISIBLE);
            showTitleLineView.setVisibility(View.VISIBLE);
            showTitleView.setText(showName);
        }
        //payState,0:表示成功  其他表示失败
        if (FormatUtils.parseInt(payState) == 0) {
            payStatusView.setText(R.string.payState_success);
        } else {
            payStatusView.setText(R.string.payState_fail);
        }
        // fee is placed into the pay_fee_total format string exactly as received, with no number
        // formatting.
        payFeeView.setText(getString(R.string.pay_fee_total,fee));
        payOrderNumberView.setText(orderNum);
        //0是支付宝、1是银联、2是微信
        int payType =FormatUtils.parseInt(payWay);
        // 190 is also shown as WeChat. Any other value clears the label, so a previous payment
        // type is not left showing after onNewIntent.
        switch (payType){
            case 0:
                payTypeView.setText(R.string.pay_by_ipay);
                break;
            case 1:
                payTypeView.setText(R.string.pay_by_bank);
                break;
            case 2:
            case 190:
                payTypeView.setText(R.string.pay_by_wx);
                break;
            default:
                payTypeView.setText("");
                break;
        }
        // Set on every call, so values from an earlier intent are always replaced, even by empty
        // ones.
        payDealNumberView.setText(tradeNo);
        payDealTimeView.setText(payDate);
    }

}
