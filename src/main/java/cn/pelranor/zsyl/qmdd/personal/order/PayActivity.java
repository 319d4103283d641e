/*
 * Shows an order's amount and payment choices, then pays when the bottom button is pressed.
 * `onCreate` reads the order number, price, bean count, mode, type and purpose from the intent
 * extras into the `BasePayActivity` fields, and `initPay` prepares the payment-method view.
 * Message 111 updates the amount from `orderPayStateInfo`, or closes the screen when that is null.
 * Replies 1017 and 1023 end the screen, and a `RESULT_OK` reply is passed back to the caller.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.pay.BasePayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

public class PayActivity extends BasePayActivity {
    private final String TAG = PayActivity.class.getSimpleName();
    TextView payMoneyView;


    @Override
    public boolean closeActivity(boolean isKey) {
        // For order type 364, closing always reports `RESULT_OK` with `success` set to 0 and
        // finishes directly. It returns false without running the base close.
        if (orderType == 364) {
            Intent intent = new Intent();
            intent.putExtra("success", 0);
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
        return super.closeActivity(isKey);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.bottom_btn://去支付
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // The bean count is sent as text, so the default of 0 becomes "0".
                pay(orderNum, orderMoney, String.valueOf(beanCount));
                break;
        }
    }

    @Override
    public void onRetry() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When 1023 returns `RESULT_OK`, execution continues into the 1017 branch, so a second
        // `setResult` follows that carries this screen's launch extras. A 1017 reply closes the
        // screen whatever its result code.
        switch (requestCode) {
            case 1023:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                // falls through
            case 1017:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    if (getIntent().getExtras() != null)
                        intent.putExtras(getIntent().getExtras());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 111:
                // With no pay state available, the screen closes instead of showing an amount.
                if (orderPayStateInfo == null) {
                    finish();
                    return;
                }
                payMoneyView.setText(HtmlUtils.fromHtml(getString(R.string.goto_pay_fee_unit, orderPayStateInfo.order_money)));
                break;
        }
    }


    /**
     * Read from the `bean` extra, defaulting to 0, and passed to `pay` as a string.
     */
    int beanCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.activity_pay);
        addBottomView(R.layout.layout_bottom_button_wm);

        Intent intent = getIntent();
        orderNum = intent.getStringExtra("order_num");
        orderMoney = intent.getStringExtra("price");
        beanCount = intent.getIntExtra("bean", 0);
        // The pay mode defaults to 1 when no `from` extra is given.
        payMode = intent.getIntExtra("from", 1);
        orderType = intent.getIntExtra("order_type", 0);
        purpose = intent.getIntExtra("purpose", 0);

        TextView titleView = this.findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.order_pay_view);
        findViewById(R.id.more).setVisibility(View.GONE);
        findViewById(R.id.layout_bottom_button_wm).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        Button button = findViewById(R.id.bottom_btn);
        button.setOnClickListener(this::LoginClick);
        button.setText(R.string.goto_pay);

        payMoneyView = (TextView) findViewById(R.id.pay_money);
        // Shows the `price` extra at first, until message 111 replaces it with
        // `orderPayStateInfo.order_money`.
        payMoneyView.setText(HtmlUtils.fromHtml(getString(R.string.goto_pay_fee_unit, orderMoney)));
        initPay(orderNum, R.id.payway_view, orderType);
    }

    protected void onResume() {
        // Set before `super.onResume` so the page tag is already current while the base class
        // resumes.
        AppState.currentPageTag = TAG;

        super.onResume();
    }
}
