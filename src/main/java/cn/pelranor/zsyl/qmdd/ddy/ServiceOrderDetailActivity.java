/*
 * Shows one service order, loaded by the "order_num" extra. onCreate calls onRetry, which starts
 * LoadServiceOrderTask on the shared orderDetail bean. Its completion comes back as message 0 to
 * handleCustomMessage, which runs fillOrderDetail to bind the views and item list. Tapping an
 * item, or a matching "service_order_num", opens a QR sign dialog. The cancel button branches on
 * order_state: it opens the discussion or refund screen, or confirms and runs DdyControlTask,
 * whose reply is message 3. The static currentInstance exposes the live activity as a
 * StreamCallback, and onText reloads when it receives matching JSON for the current user.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.api.JsonBeanUtil;
import app.base.StreamCallback;
import app.ui2.ImageActionMenu;
import cn.pelranor.zsyl.qmdd.common.OnItemActionListener;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.adapter.ServiceOrderAdapter;
import cn.pelranor.zsyl.qmdd.ddy.bean.ServeOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.ddy.task.LoadServiceOrderTask;
import app.ddy.task.DdyControlTask;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderDiscussActivity;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderRefundActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SListView;

import org.json.JSONObject;

public class ServiceOrderDetailActivity extends NetworkTipsBaseActivity {
    /**
     * Assigned in onCreate and cleared in onDestroy, so it is non-null only while an instance is
     * alive.
     */
    public static StreamCallback currentInstance;

    private TextView orderInfoText, applierNameTitleText, applierNameText, applierPhoneText,
            enterPersonPhoneText, enterFeeText, payFeeText, serviceNameText;
    private Button cancelButton, signButton, payCostButton;
    SListView dataListView;
    private String orderNum, serviceOrderNum;
    private Thread loadTask;
    private ServiceOrderAdapter orderAdapter;

    private String serviceCode;
    /**
     * Sent to PayActivity as "order_type" and compared with the service_type field of JSON
     * received in onText.
     */
    final int serviceType = 353;

    /**
     * Looks up the views and attaches the item adapter. The three action buttons all start GONE
     * here.
     */
    private void initViews() {
        ((TextView)findViewById(cn.pelranor.zsyl.R.id.title)).setText(getString(R.string.service_order_detailed));

        orderInfoText = findViewById(R.id.order_show);
        applierNameTitleText = findViewById(R.id.applier_name_title);
        applierNameText = findViewById(R.id.applier_name);
        applierPhoneText = findViewById(R.id.applier_phone);
        enterPersonPhoneText = findViewById(R.id.enter_person_phone);
        enterFeeText = findViewById(R.id.enter_fee);
        payFeeText = findViewById(R.id.pay_fee);
        serviceNameText = findViewById(R.id.service_name);

        dataListView = findViewById(R.id.data_list);
        orderAdapter = new ServiceOrderAdapter(this, new OnItemActionListener() {
            @Override
            public void onItemAction(int type, int position) {
                // The action type is ignored, so every item action opens the sign dialog for that
                // position.
                showSignDialog(position);
            }
        });
        dataListView.setAdapter(orderAdapter);

        cancelButton = findViewById(R.id.cancel);
        signButton = findViewById(R.id.btn_sign);
        payCostButton = findViewById(R.id.pay_cost);

        cancelButton.setVisibility(View.GONE);
        signButton.setVisibility(View.GONE);
        payCostButton.setVisibility(View.GONE);
    }

    /**
     * Runs only after a successful load (message 0 with arg1 == 0), since it reads orderDetail.
     */
    private void fillOrderDetail() {
        orderInfoText.setText(orderDetail.showOrder());
        applierNameText.setText(orderDetail.order_gfname);
        // The applier phone is always shown blank.
        applierPhoneText.setText("");
        enterPersonPhoneText.setText(orderDetail.contact_phone);
        enterFeeText.setText(orderDetail.buy_price);
        payFeeText.setText(orderDetail.buy_amount);
        serviceNameText.setText(orderDetail.s_name);

        orderAdapter.setDataList(orderDetail.datas);

        // After rebinding, this scans the items once for an order_num equal to a pending
        // serviceOrderNum or serviceCode.
        if (FormatUtils.nullToEmpty(serviceOrderNum).length() > 0 ||
                FormatUtils.nullToEmpty(serviceCode).length() > 0) {
            int size = orderAdapter.items.size();
            ServeOrderDetailInfo.OrderBean bean;

            for (int index = 0; index < size; index++) {
                bean = orderAdapter.items.get(index);
                if (serviceOrderNum != null && bean.order_num.equals(serviceOrderNum)) {
                    // Cleared before the dialog opens, so later reloads do not reopen it.
                    serviceOrderNum = null;
                    showSignDialog(index);
                    break;
                }
                else if (serviceCode != null && bean.order_num.equals(serviceCode)) {
                    // Cleared so the result is shown once; the dialog reflects whether the matched
                    // item's is_sign is 1.
                    serviceCode = null;
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showSignResult(this, bean.is_sign == 1);

                    break;
                }
            }
        }
    }

    /**
     * Handed to LoadServiceOrderTask in onRetry and read by fillOrderDetail once message 0
     * arrives.
     */
    ServeOrderDetailInfo orderDetail = new ServeOrderDetailInfo();
    /**
     * Cached QR bitmap, reused while signContent matches the requested content.
     */
    Bitmap signBitmap = null;
    String signContent;
    /**
     * Builds QR content from the item's sign_code and order_num at two thirds of the screen width
     * (e.g. 1080 px gives 720). It shows the QR in a dialog captioned with sign_code, adding
     * sign_logo when is_sign is 1. Any open dialog is dismissed first.
     */
    private void showSignDialog(int position) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        String content = ImageActionMenu.signParams(orderAdapter.items.get(position).sign_code,
                orderAdapter.items.get(position).order_num);
        String remarks = orderAdapter.items.get(position).sign_code;

        int sign = orderAdapter.items.get(position).is_sign;

        // A new bitmap is built only when none is cached, the cached one was recycled, or it was
        // built for another item's content. onDestroy recycles it.
        if (signBitmap == null || signBitmap.isRecycled() || !content.equals(signContent)) {
            signBitmap = ImageActionMenu.loadQrBitmap(content, AppState.screenWidth * 2 / 3);
            signContent = content;
        }

        // If loadQrBitmap gives null, no dialog is shown.
        if (signBitmap != null && !signBitmap.isRecycled()) {
            dialog = DialogUtil.showShareCardWithTagDialog(this,
                    signBitmap,
                    remarks,
                    AppState.screenWidth * 2 / 3, R.string.order_confirmation_notify,
                    sign == 1 ? R.drawable.sign_logo : 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.server_order_detail);
        addBottomView(R.layout.ddy_apply_contrl_bottom_view);

        currentInstance = this;

        initViews();

        Intent intent = getIntent();
        // Both extras are passed through nullToEmpty, so an empty string means "nothing to open
        // automatically".
        orderNum = FormatUtils.nullToEmpty(intent.getStringExtra("order_num"));
        serviceOrderNum = FormatUtils.nullToEmpty(intent.getStringExtra("service_order_num"));

        // Performs the first load.
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Dismisses the dialog but leaves the field set.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        currentInstance = null;
        // Frees the cached QR bitmap; showSignDialog rebuilds it if it is needed again.
        if (signBitmap != null && !signBitmap.isRecycled()) {
            signBitmap.recycle();
            signBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the screens launched with 1021 (discussion, refund) or 1033 (payment)
        // reloads the order.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1021:
                case 1032:
                case 1033:
                    onRetry();
                    break;
            }
        }
    }

    @Override
    public void onRetry() {
        // Replaces any dialog currently open with the wait dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = DialogUtil.showWaitDialogWithMessage(this, "");

        // The task reports with message what 0, which handleCustomMessage handles.
        loadTask = new LoadServiceOrderTask(orderNum, orderDetail, handler, 0);
        loadTask.start();
    }

    /**
     * Sets RESULT_OK when returnResult was raised by a control action or by onText. It finishes
     * only when the call is not from the error view and returns isFromErrorView.
     */
    @Override
    protected boolean closeActivity(boolean isFromErrorView) {
        if (returnResult)
            setResult(RESULT_OK);

        if (!isFromErrorView)
            finish();

        return isFromErrorView;
    }

    @Override
    public void LoginClick(View v) {
        super.LoginClick(v);

        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        }
        else if (id == R.id.cancel) {
            // Captured as a final value so the listener below sees the state as it was at the tap.
            final int orderState = orderDetail.order_state;
            if (orderState == 1171){
                //评价
                Intent intent = new Intent();
                intent.putExtra("order_num", orderDetail.order_num);
                intent.putExtra("order_time", "");
                intent.setClass(this, MallOrderDiscussActivity.class);
                startActivityForResult(intent, 1021);
            }
            else if (orderState == 1462){
                Intent intent = new Intent();
                intent.putExtra("order_num", orderDetail.order_num);
                intent.setClass(this, MallOrderRefundActivity.class);
                startActivityForResult(intent, 1021);
            }
            else {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Confirmation dialog. State 1169 uses the cancel notice; every other state uses
                // the delete notice.
                dialog = DialogUtil.showResDialog(ServiceOrderDetailActivity.this,
                        orderState == 1169 ?
                                R.string.service_order_cancel_notify : R.string.service_order_del_notify,
                        0, R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialog = DialogUtil.showWaitDialogWithMessage(ServiceOrderDetailActivity.this, "");

                                // Control code 1 for state 1169, otherwise 5; the reply arrives as
                                // message 3.
                                DdyControlTask operateTask =
                                        new DdyControlTask(
                                                orderState == 1169 ? 1 : 5,
                                                orderDetail.order_num,
                                                "", handler, 3);

                                operateTask.start();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
        }
        else if (id == R.id.pay_cost) {
            // Opens payment with the order number, buy_price and serviceType; a RESULT_OK return
            // reloads the order through request code 1033.
            Intent intent = new Intent();
            intent.setClass(ServiceOrderDetailActivity.this, PayActivity.class);
            intent.putExtra("order_num", orderDetail.order_num);
            intent.putExtra("price", orderDetail.buy_price);
            intent.putExtra("order_type", serviceType);
            startActivityForResult(intent, 1033);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Message 0 comes from the load: arg1 == 0 means success.
        switch (msg.what){
            case 0:
                if (dialog != null)
                    dialog.dismiss();

                if (msg.arg1 == 0)
                    fillOrderDetail();

                loadTask = null;
                break;

            // For message 3, obj carries the text to toast. arg1 == 0 means success; then arg2 ==
            // 4 closes with RESULT_OK, and any other value reloads. A null obj shows the generic
            // failure text instead.
            case 3:
                if (dialog != null)
                    dialog.dismiss();

                if (msg.obj != null){
                    if (msg.arg1 == 0){
                        if (msg.arg2 == 4) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        else {
                            returnResult = true;
                            onRetry();
                        }
                    }

                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                }
                else
                    DateTimeUtils.showToastObject(this, getString(R.string.service_undo_failure));

                break;
        }

    }

    /**
     * Ignores the text unless r_gfid equals AppState.userId. Otherwise it flags returnResult and
     * stores service_code, so the next fillOrderDetail shows that item's sign result. It reloads
     * only when service_type equals serviceType, yet serviceCode is stored either way.
     */
    @Override
    public void onText(String apibback) {
        JSONObject response = JsonBeanUtil.parseJsonObject(apibback);
        int r_gfid = JsonBeanUtil.getInt(response, "r_gfid");
        if (AppState.userId != r_gfid) {
            return;
        }
        returnResult = true;

        response = JsonBeanUtil.getJsonObject(response, "data");
        serviceCode = JsonBeanUtil.getString(response, "service_code");
        int service_type = JsonBeanUtil.getInt(response, "service_type");

        if (service_type == serviceType)
            onRetry();
    }
}
