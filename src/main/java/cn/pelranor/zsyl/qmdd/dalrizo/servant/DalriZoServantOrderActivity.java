/*
 * Shows a payment confirmation for a club application fee, using the apply id, fee and club
 * details read from the launching Intent. Pressing the bottom button shows a wait dialog and
 * starts ClubApplyPayTask, whose reply arrives in handleCustomMessage as message 0. If the reply
 * reports success, the returned order number goes to PayActivity and this screen closes with
 * RESULT_OK. Otherwise a toast shows the returned text or a generic failure. onCreate adds the
 * header, content and bottom layouts before initViews looks up their views.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.task.ClubApplyPayTask;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class DalriZoServantOrderActivity extends NetworkTipsBaseActivity {
    private final String TAG = DalriZoServantOrderActivity.class.getSimpleName();

    int stateFlag = -1;
    String applyId;
    String fee;
    String clubId;
    String clubName;
    int projectId;

    String feeDisplay = "0.00";
    String totalPrice = "0.00";
    /**
     * Passed unchanged to PayActivity as "order_type"; nothing in this class changes it.
     */
    int orderType = 357;

    TextView applyFeeView;
    TextView needToPayView, shouldPayView, serveTimeView;

    /**
     * The formatted fee, not totalPrice, is sent as the price. The result is set before finish so
     * the caller receives RESULT_OK.
     */
    private void startPayActivity(String orderNum) {
        Intent intent = new Intent();
        intent.putExtra("order_num", orderNum);
        intent.putExtra("price", fee);
        intent.putExtra("order_type", orderType);
        intent.setClass(this, PayActivity.class);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    private void initViews() {
        Intent intent = getIntent();
        applyId = intent.getStringExtra("id");
        // The fee is formatted once here. That one string is shown in all three labels and sent to
        // both the pay task and PayActivity.
        fee = FormatUtils.formatDecimalString(intent.getStringExtra("fee"));
        clubId = intent.getStringExtra("club_id");
        clubName = intent.getStringExtra("club_name");
        projectId = intent.getIntExtra("project_id", 0);

        ((TextView)findViewById(cn.pelranor.zsyl.R.id.title)).setText(R.string.settled_in_club_pay);
        applyFeeView = findViewById(R.id.apply_fee);
        needToPayView = findViewById(R.id.need_to_pay);
        shouldPayView = findViewById(R.id.should_to_pay);
        serveTimeView = findViewById(com.haibin.calendarview.R.id.content);
        serveTimeView.setText(R.string.settled_in_applyfor_order_serve_time_year);
        applyFeeView.setText(getString(R.string.settled_in_servant_apply_order_fee, fee));
        needToPayView.setText(getString(R.string.rmb_symbol, fee));
        shouldPayView.setText(getString(R.string.rmb_symbol, fee));
        ((Button)findViewById(R.id.bottom_btn)).setText(R.string.settled_in_servant_order_ok_btn);
    }


    @Override
    public void LoginClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.bottom_btn:
                // Dismisses any earlier wait dialog before replacing the reference, so it is not
                // left on screen with no handle to close it.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                (new ClubApplyPayTask(applyId, fee, handler, 0)).start();
                break;
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void handleCustomMessage(Message msg) {
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Success needs both arg2 == 1 and arg1 == 0, and only then is obj taken as the order
            // number string. In every other case obj, if present, is shown as the error text.
            if (msg.arg2 == 1 && msg.arg1 == 0) {
                startPayActivity((String)msg.obj);
            } else {
                if (msg.obj != null) {
                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                } else {
                    DateTimeUtils.showToastObject(this, R.string.link_commit_fail);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.dalrizo_servant_order);
        addBottomView(R.layout.layout_bottom_button_wm);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
