/*
 * Shows an order's receipt settings: no receipt, or a personal or company receipt with a header
 * text, together with the delivery address the receipt belongs to. onCreate reads the incoming
 * receipt extras and builds the views. If no address is known, a worker thread fetches the user's
 * saved address and reports back through the handler by message code. The chosen address is
 * exchanged through the static AppState.mallAddressInfo slot. onResume takes in any address placed
 * there, and the finishing clicks write the configured address back into it before closing.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.MallAddressSelect;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.MallOrderRequests;

import app.pay.PayState;

public class GameGetReceipt extends MyBaseActivity {

    /**
     * Simple class name, written to the event log and into AppState.currentPageTag so log entries
     * can be matched to this page.
     */
    private final String tag = GameGetReceipt.class.getSimpleName();

    TextView addressNameView, addressDetailView;
    Button personButton, companyButton;
    EditText receiptHeadEdit;
    Thread loadThread;
    /**
     * 0 selects the personal receipt and 1 the company receipt; selectTab keeps this in step with
     * the buttons, and it is stored with setCompany_personer on completion.
     */
    int receiptType = 0;
    String receiptHead = "";

    int receiptFlag = 0;

    Dialog progressDialog;
    MallAddressInfo addressInfo;

    int selectedColor, unselectedColor;

    /**
     * Runs on loadThread. It posts 2 first, which the handler only logs. It then posts 0 when an
     * address was returned, 3 when the user has none, or 1 with the timeout text if the request
     * throws. addressInfo is assigned before message 0 is sent, so the handler reads the new
     * value.
     */
    public Runnable addressLoader = new Runnable() {

        @Override
        public void run() {
            try {
                handler.sendEmptyMessage(2);
                addressInfo = MallOrderRequests.getMallAddress(AppState.userId);
                if (addressInfo != null) handler.sendEmptyMessage(0);
                else handler.sendEmptyMessage(3);
                // Reached only when no exception was thrown.
                loadThread = null;
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(1, getString(R.string.link_outtime2)).sendToTarget();
            }

        }

    };

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread and may touch views. Any exception while updating the views is caught and
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppState.logEvent(tag, msg.what + "   page=" + tag);
            try {
                switch (msg.what) {
                    case 0:
                        if (progressDialog != null) progressDialog.dismiss();
                        // Consignee and phone share one line, separated by two tabs; for example
                        // "Li\t\t138…".
                        addressNameView.setText(addressInfo.getConsignee() + "\t\t" + addressInfo.getPhone_mob());
                        addressDetailView.setText(addressInfo.getAddress());
                        // The address is now held in addressInfo, so the shared slot is emptied
                        // and a later onResume won't apply it again.
                        AppState.mallAddressInfo = null;
                        break;
                    case 1:
                        if (progressDialog != null) progressDialog.dismiss();
                        if (msg.obj != null) {
                            DateTimeUtils.showToastText(GameGetReceipt.this, (String) msg.obj);
                        }
                        break;
                    // Sends the user to address selection carrying their user id; any address left
                    // in AppState.mallAddressInfo is picked up by onResume when this screen
                    // returns.
                    case 3: //没有地址的
                        Intent intent = new Intent();
                        intent.putExtra("gfid", AppState.userId);
                        intent.setClass(GameGetReceipt.this, MallAddressSelect.class);
                        startActivity(intent);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }

    };

    /**
     * Any value other than 1 selects the personal receipt; for example, selectTab(0) and
     * selectTab(7) both highlight the person button. The chosen button gets the selected
     * background, colour and label, and the other button gets the unselected ones. It needs both
     * buttons and both colours already resolved.
     */
    private void selectTab(int tab) {
        if (tab == 1) {
            receiptType = 1;
            companyButton.setBackgroundResource(R.drawable.order_a4_1080_r1_c3);
            companyButton.setTextColor(selectedColor);
            companyButton.setText(R.string.order_receipt_company_select);
            personButton.setBackgroundResource(R.drawable.order_a4_1080_r1_c6);
            personButton.setTextColor(unselectedColor);
            personButton.setText(R.string.order_receipt_person);
        } else {
            receiptType = 0;
            personButton.setBackgroundResource(R.drawable.order_a4_1080_r1_c3);
            personButton.setTextColor(selectedColor);
            personButton.setText(R.string.order_receipt_person_select);
            companyButton.setBackgroundResource(R.drawable.order_a4_1080_r1_c6);
            companyButton.setTextColor(unselectedColor);
            companyButton.setText(R.string.order_receipt_company);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        AppState.mallAddressInfo = null;
        // Removes this screen from the activity list that onCreate added it to.
        AppState.activityStack.remove(this);
        System.gc();
    }

    /**
     * Turns the header "more" button into the completion button and restores the header text taken
     * from the intent.
     */
    private void initViews() {
        Button more = (Button) findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);
        more.setText(R.string.complete_btn);
        more.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        more.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        more.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        more.setPadding(15, 10, 15, 10);
        more.setVisibility(View.VISIBLE);

        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.mall_get_receipt);
        receiptHeadEdit = findViewById(R.id.order_receipt_info);
        receiptHeadEdit.setText(receiptHead);
        selectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        unselectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_gray);
        addressNameView = findViewById(R.id.receipt_address_name);
        addressDetailView = findViewById(R.id.receipt_address_detail);
        personButton = findViewById(R.id.receipt_person);
        companyButton = findViewById(R.id.receipt_company);
        // Must run after the colour and button lookups above, since selectTab uses all four.
        selectTab(receiptType);
        PayState.payInProgress = false;

        // The fetch is skipped when an address is already shared or loaded, so a returning address
        // isn't overwritten by a fresh request.
        if(AppState.mallAddressInfo == null && addressInfo == null){
            loadThread = new Thread(addressLoader);
            loadThread.start();
        }
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.no_receipt:
                // Without an address there is nothing to attach the receipt choice to, so the
                // click is ignored.
                if(addressInfo == null) {
                    return;
                }
                addressInfo.setIsReceipt(0);
                AppState.mallAddressInfo = addressInfo;
                finish();
                break;
            case R.id.more:
                // With no address yet, completion opens address selection instead; addressInfo is
                // null in this branch, so the address_id extra is always the empty string.
                if(addressInfo == null) {
                    Intent intent = new Intent();
                    intent.putExtra("gfid", AppState.userId);
                    intent.putExtra("address_id", addressInfo != null?addressInfo.getAddr_id():"");
                    intent.setClass(this, MallAddressSelect.class);
                    startActivity(intent);
                    return;
                }
                addressInfo.setIsReceipt(1);
                addressInfo.setCompany_personer(receiptType);
                // The header is trimmed before storing; an all-blank entry is stored as "".
                receiptHead = receiptHeadEdit.getText().toString().trim();
                addressInfo.setReceipt_head(receiptHead);
                AppState.mallAddressInfo = addressInfo;
                finish();
                break;
            // 切换地址
            case R.id.receipt_address_view:
                Intent intent = new Intent();
                intent.putExtra("gfid", AppState.userId);
                intent.putExtra("address_id", addressInfo != null?addressInfo.getAddr_id():"");
                intent.setClass(this, MallAddressSelect.class);
                startActivity(intent);
                break;
            case R.id.receipt_person:
                selectTab(0);
                break;
            case R.id.receipt_company:

                selectTab(1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_get_receipt);
        AppState.activityStack.add(this);
        AppState.currentPageTag = tag;

        Intent intent = getIntent();
        receiptFlag = intent.getIntExtra("isReceipt",0);
        // A missing extra falls back to 0, so the personal tab is preselected.
        receiptType =  intent.getIntExtra("company_personer",0);
        receiptHead = intent.getStringExtra("receipt_head");

        initViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
        // Adopts an address published while this screen was hidden, clears the slot so it is
        // applied once, and reuses message 0 to refresh the address views.
        if (AppState.mallAddressInfo != null) {
            addressInfo = AppState.mallAddressInfo;
            AppState.mallAddressInfo = null;
            handler.sendEmptyMessage(0);
        }
    }

}
