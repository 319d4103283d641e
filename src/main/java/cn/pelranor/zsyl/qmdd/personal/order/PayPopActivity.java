/*
 * Starts a payment as soon as it opens, with no layout of its own. It reads the order number, the
 * amount from the `fee` extra, the bean count, order type, purpose and a channel from `payway`
 * (default 3), then calls `payWithChannel` with `payMode` fixed at 10. Replies 1017 or 1023 close
 * it, as does closing it for order type 364.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.common.pay.BasePayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class PayPopActivity extends BasePayActivity {
    private final String TAG = PayPopActivity.class.getSimpleName();

    @Override
    public boolean closeActivity(boolean isKey) {
        // Order type 364 finishes at once and skips the base close logic.
        if (orderType == 364) {
            finish();
            return false;
        }
        return super.closeActivity(isKey);
    }


    @Override
    public void onRetry() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Either reply finishes the screen whatever its result code, and no result is set
            // here.
            case 1017:
            case 1023:
                finish();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before `super.onCreate` so they are already in place when the
        // base class's `onCreate` runs.
        statusBarColor=cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
        bindUniService=true;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        orderNum = intent.getStringExtra("order_num");
        // The amount comes from `fee` here, whereas `PayActivity` reads it from `price`.
        orderMoney = intent.getStringExtra("fee");
        int count = intent.getIntExtra("bean", 0);
        payMode = 10;
        orderType = intent.getIntExtra("order_type", 0);
        purpose = intent.getIntExtra("purpose", 0);
        // When no channel is passed, it defaults to 3.
        int payway = intent.getIntExtra("payway", 3);

        Log.e("uni_sdk-pay-pop",orderNum+","+orderMoney+","+payway);
        payWithChannel(orderNum, orderMoney, String.valueOf(count), payway);
    }

    @Override
    protected void onResume() {
        AppState.currentPageTag = TAG;
        super.onResume();
    }
}
