/*
 * Shows the detail of a service-order refund and lets the user act on it according to its
 * after-sale state. onCreate puts the apply order number from the intent into the shared
 * refundInfo, looks up the views, then calls onRetry. onRetry starts a ServeRefundDetailLoader
 * with refundInfo and the handler, and its reply arrives in handleCustomMessage as what 0, where
 * bindData copies refundInfo into the views. The single bottom button's meaning depends on
 * after_sale_state (1150, 1154 or 1155). Once confirmed, a DdyControlTask replies as what 3. The
 * dialog field is shared by the confirm and wait dialogs, so each step dismisses the previous one
 * before replacing it.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.ServeRefundOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.image.ImageCache;

import app.ddy.task.DdyControlTask;
import app.ddy.task.ServeRefundDetailLoader;

public class ServiceOrderRefundDetailActivity extends NetworkTipsBaseActivity {
    private final String TAG = ServiceOrderRefundDetailActivity.class.getSimpleName();

    ServeRefundDetailLoader refundTask;
    /**
     * Created up front so onCreate can set apply_order_num before the first load. The same object
     * is passed to every ServeRefundDetailLoader and then read by bindData and the button
     * listener.
     */
    ServeRefundOrderDetailInfo refundInfo = new ServeRefundOrderDetailInfo();

    ImageView logoView;

    TextView stateText, notifyText2, orderNumText, titleText, contentText,
            payFeeText, serviceChargeText, refundFeeText, realRefundFeeText, detailTitleText;
    LinearLayout realRefundFeeView;

    Button cancelButton, signButton, payCostButton;

    /**
     * The three colors are resolved once in initViews. orderType comes from the "order_type"
     * extra, with 0x0161 as the default.
     */
    int textColor, orangeColor, lucidColor, orderType;

    /**
     * Must run after onCreate attaches the header, content and bottom layouts, or the findViewById
     * lookups return null. The actual-refund row and all three buttons start hidden, and only
     * cancelButton gets a click listener; bindData decides later whether it shows.
     */
    private void initViews() {
        stateText = (TextView) findViewById(R.id.order_state);
        logoView = (ImageView) findViewById(R.id.ico);
        notifyText2 = (TextView) findViewById(R.id.refund_notify);
        orderNumText = (TextView) findViewById(R.id.order_num);
        titleText = (TextView) findViewById(R.id.service_title);
        contentText = (TextView) findViewById(R.id.service_content);
        payFeeText = (TextView) findViewById(R.id.pay_fee);
        serviceChargeText = (TextView) findViewById(R.id.service_charge);
        refundFeeText = (TextView) findViewById(R.id.refund_fee);
        realRefundFeeText = (TextView) findViewById(R.id.real_refund_fee);
        detailTitleText = (TextView) findViewById(R.id.order_detail_title);
        realRefundFeeView = (LinearLayout) findViewById(R.id.real_refund_fee_view);
        realRefundFeeView.setVisibility(View.GONE);

        cancelButton = (Button) findViewById(R.id.cancel);
        signButton = (Button) findViewById(R.id.btn_sign);
        payCostButton = (Button) findViewById(R.id.pay_cost);
        cancelButton.setVisibility(View.GONE);
        signButton.setVisibility(View.GONE);
        payCostButton.setVisibility(View.GONE);

        // 下面的按钮事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks outside the three actionable states are ignored; these are the only
                // states in which bindData shows the button.
                if (refundInfo.after_sale_state != 1150 && refundInfo.after_sale_state != 1154 && refundInfo.after_sale_state != 1155) {
                    return ;
                }
                // Dismisses whatever dialog is still open before the field is overwritten, so it
                // is not left on screen.
                if (dialog != null) dialog.dismiss();
                // 2 = cancel, 3 = confirm receipt, 4 = delete
                final int action;
                // State 1150 maps to action 2, 1154 to action 3, and anything else that passed the
                // guard (only 1155) to action 4. The confirm message chosen below follows the same
                // action.
                if (refundInfo.after_sale_state == 1150) {
                    action = 2;
                } else if (refundInfo.after_sale_state == 1154) {
                    action = 3;
                } else {
                    action = 4;
                }
                dialog = DialogUtil.showResDialog(ServiceOrderRefundDetailActivity.this, action == 2 ? R.string.service_enter_apply_refund_cancel_notify :
                                action == 3 ? R.string.service_enter_apply_refund_getreturn_notify : R.string.service_order_refund_del_notify,
                        0, R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The wait dialog replaces the confirm dialog and is dismissed by
                                // case 3 of handleCustomMessage when the task replies.
                                dialog = DialogUtil.showWaitDialogWithMessage(ServiceOrderRefundDetailActivity.this, "");
                                // Both order numbers are sent with the action, and the task's
                                // result is posted to the handler as what 3.
                                new DdyControlTask(action, refundInfo.return_order_num, refundInfo.apply_order_num,
                                        handler, 3).start();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
        });
        // These colors come from the zxing module's R class, not the app's own R.
        textColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2);
        orangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        lucidColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
    }

    /**
     * Runs only after a successful detail load (what 0 with arg1 0). The logo is drawn as a square
     * spacing * 8 pixels wide, where spacing comes from the base activity. The refund and
     * actual-refund fields both show ret_money.
     */
    private void bindData() {
        stateText.setText(refundInfo.after_sale_state_name);
        notifyText2.setText(refundInfo.reurn_notify);

        int size = spacing * 8;
        ImageCache.displayImage(logoView, refundInfo.logo, size, size);
        orderNumText.setText(getString(R.string.service_order_service_num, refundInfo.order_num));
        titleText.setText(refundInfo.s_name);
        contentText.setText(refundInfo.show_name);
        payFeeText.setText(getString(R.string.rmb_symbol, refundInfo.sale_money));
        serviceChargeText.setText(getString(R.string.rmb_symbol_minus, refundInfo.service_fee));
        refundFeeText.setText(getString(R.string.rmb_symbol, refundInfo.ret_money));
        realRefundFeeText.setText(getString(R.string.rmb_symbol, refundInfo.ret_money));

        detailTitleText.setText(getString(R.string.service_enter_apply_refund_order_detail_1, refundInfo.return_order_num, refundInfo.info_order_num, refundInfo.add_time));
        // Resets the button to orange and hidden on every bind. Without this, reloading after a
        // state change would keep the earlier look, for example the gray background set for 1155.
        cancelButton.setBackgroundResource(R.drawable.rounded_orange_4dp);
        cancelButton.setVisibility(View.GONE);

        // State 1150 shows a cancel label. State 1154 shows a confirm label and swaps the detail
        // title for the format that also shows ret_pay_supplier_type_name. State 1155 shows a
        // delete label on gray. Any other state leaves the button hidden.
        if (refundInfo.after_sale_state == 1150) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.service_enter_apply_refund_cancel);
        } else if (refundInfo.after_sale_state == 1154) {
            detailTitleText.setText(getString(R.string.service_enter_apply_refund_order_detail_2, refundInfo.return_order_num, refundInfo.info_order_num, refundInfo.add_time, refundInfo.ret_pay_supplier_type_name));
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.confirm);
        } else if (refundInfo.after_sale_state == 1155) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.delete_btn);
            cancelButton.setBackgroundResource(R.drawable.rounded_gray_4dp);
        }
    }

    @Override
    public void LoginClick(View v) {
        // Only the back view is handled here; other ids routed to this callback do nothing.
        if (v.getId() == R.id.back) {
            closeActivity(false);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, AppState.currentPageTag + " msg=" + msg.what);
        switch (msg.what) {
            // Reply from ServeRefundDetailLoader. arg1 0 binds the data; otherwise obj, if
            // present, is shown as a toast. showState(0) runs in both cases, so the loading state
            // started by onRetry always ends.
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1 == 0)
                    bindData();
                else if (msg.obj != null)
                    DateTimeUtils.showToastObject(this, msg.obj);
                showState(0);
                break;
            // Reply from DdyControlTask. obj is shown as an error toast whenever it is present,
            // whatever arg1 is. When arg1 is 0 and arg2 is 2, 3 or 4, the page closes with
            // RESULT_OK so the caller can refresh. For any other arg2 with arg1 0, returnResult is
            // set and the detail is reloaded in place.
            case 3:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.obj != null)
                    DateTimeUtils.showErrorToast(this, (String) msg.obj);
                if (msg.arg1 == 0)
                    if (msg.arg2 == 2 || msg.arg2 == 3 || msg.arg2 == 4) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        returnResult = true;
                        onRetry();
                    }
                break;
        }
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        showStateWithMessage(2, "");
        dialog = DialogUtil.showWaitDialog(this);
        refundTask = new ServeRefundDetailLoader(refundInfo.apply_order_num,
                refundInfo, handler, 0);
        refundTask.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.server_order_refund_detail);
        addBottomView(R.layout.ddy_apply_contrl_bottom_view);

        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(R.string.service_enter_apply_refund_detail_title);

        Intent intent = getIntent();
        // The "order_num" extra is used as apply_order_num. If it is absent, null is passed to the
        // loader.
        refundInfo.apply_order_num = intent.getStringExtra("order_num");
        orderType = intent.getIntExtra("order_type", 0x0161);
        initViews();

        // The first load goes through the same path as a user retry.
        onRetry();
    }
}
