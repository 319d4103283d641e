/*
 * Builds and submits an invoice request for the orders chosen on the list page. The intent
 * supplies the order numbers, the total fee and the list of invoice types. The type grid switches
 * between three fragments in one container, one per type id 376, 377 and 378, hiding the others so
 * their typed input survives. The user's address loads on a worker thread and reaches the visible
 * fragment when message 0 arrives. Submitting rebuilds receiptParams from the visible fragment,
 * checks it, adds the address for 376 and 378, and posts it on another thread; message 2 reports
 * the result.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.form.adapter.SelectionLists;
import app.api.MallOrderRequests;
import app.api.PersonalApi;
import app.basetype.BillTypeAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.BaseFragmentActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.MallAddressSelect;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class AskBillDetailsActivity extends BaseFragmentActivity{

    String tag = AskBillDetailsActivity.class.getSimpleName();

    private TextView sumView; //合计
    private TextView tipsView; // 提示
    private Button submitButton; // 提交按钮

    /**
     * Each fragment is created lazily by selectInvoiceType and kept for the life of the activity.
     * It stays null until its type is first chosen.
     */
    private BumfBillFragment bumfFragment;
    private ElectronicBillFragment electronicFragment;
    private AppreciationBillFragment appreciationFragment;
    private FragmentManager fragmentManager;
    /**
     * Holds the last transaction begun by selectInvoiceType.
     */
    private FragmentTransaction transaction;

    /**
     * 单据id
     */
    private String orderNumber;
    /**
     * 费用统计
     */
    private String totalFee;

    /**
     * Holds the address loader thread first and the submit thread later.
     */
    private Thread submitThread;

    /**
     * Null until the loader or the address picker supplies one. Types 376 and 378 cannot be
     * submitted without it.
     */
    private MallAddressInfo addressInfo;

    private Dialog progressDialog;

    /**
     * Hidden by every type in selectInvoiceType, which shows submitButton instead.
     */
    private RelativeLayout okLayout;

    private ScrollView scrollView;

    SGridView invoiceTypeGrid;
    BillTypeAdapter invoiceTypeAdapter;

    /**
     * Index into invoiceData.selected. Handler case 0 reselects it after the address loads.
     */
    private int selectedIndex = 0; //默认的选择

    ArrayList dataList = new ArrayList();
    SelectionLists invoiceData = new SelectionLists();

    /**
     * Type id of the shown fragment, set by selectInvoiceType. It stays 376 until the first
     * selection parses an id.
     */
    int invoiceType = 376; // 发票类型
    /**
     * Set to 0 by the person view and 1 by the company view. Type 378 is submitted as 1 regardless
     * of this value.
     */
    int invoiceKind = 0;
    /**
     * Rebuilt on every submit and then read by submitTask on the worker thread.
     */
    HashMap receiptParams = new HashMap();

    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.address_to:
                Intent addressSelect = new Intent();
                // Sends "-1" when no address is known yet. The picked address comes back under
                // request code 1016.
                addressSelect.putExtra("address_id", this.addressInfo == null ? "-1" : this.addressInfo.getAddr_id());
                addressSelect.setClass(this, MallAddressSelect.class);
                startActivityForResult(addressSelect, 1016);
                break;
            case R.id.receipt_person_view:
                this.invoiceKind = 0;
                // updateInvoiceKind passes the kind on only for types 376 and 377; for 378 it is
                // only stored.
                updateInvoiceKind();
                break;
            case R.id.receipt_company_view:
                this.invoiceKind = 1;
                updateInvoiceKind();
                break;
            case R.id.bill_ok:
            case R.id.bill_ok2:
                // Closes any dialog left over from an earlier attempt.
                if (null != this.progressDialog) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
                // Cleared so that keys from a previously shown type cannot carry over into this
                // request.
                this.receiptParams.clear();
                switch (invoiceType) {
                    case 376:
                        this.bumfFragment.fillReceiptInfo(this.receiptParams);
                        break;
                    case 377: // 电子
                        this.electronicFragment.fillReceiptInfo(this.receiptParams);
                        break;
                    case 378:
                        this.appreciationFragment.fillReceiptMap(this.receiptParams);
                        break;
                }
                // The header is always required, the tax number only for a company title (type 378
                // is always sent as one), and for type 378 also the four bank and registration
                // fields. Each fragment must put these keys, or the cast-and-trim throws.
                if (((String) this.receiptParams.get("receipt_head")).trim().length() == 0
                        || ((this.invoiceKind == 1 || this.invoiceType == 378) && ((String) this.receiptParams.get("tax_number")).trim().length() == 0)
                        || (this.invoiceType == 378 && (((String) this.receiptParams
                                .get("registered_address")).trim().length() == 0
                                || ((String) this.receiptParams.get("registered_phone")).trim().length() == 0
                                || ((String) this.receiptParams.get("branch_account")).trim().length() == 0 || ((String) this.receiptParams
                                .get("bank_account")).trim().length() == 0))) {
                    DateTimeUtils.showToastResource(this, R.string.order_receipt_apply_notify);
                    return;
                } else if ((this.invoiceType == 376 || this.invoiceType == 378)
                        && null == this.addressInfo) {
                    DateTimeUtils.showToastResource(this, R.string.order_receipt_apply_address_notify);
                    return;
                } else if (this.invoiceType == 376 || this.invoiceType == 378) {
                    // Adds the four address keys for types 376 and 378 only, so type 377 is sent
                    // without them.
                    if (null != this.addressInfo) {
                        this.receiptParams.put("rec_code", this.addressInfo.getRegion_id());
                        this.receiptParams.put("receipt_rec_guy", this.addressInfo.getConsignee());
                        this.receiptParams.put("receipt_rec_phone", this.addressInfo.getPhone_mob());
                        this.receiptParams.put("receipt_address", this.addressInfo.getAddress());
                    }
                }
                // This dialog stays up until handler case 2 closes it.
                this.progressDialog = DialogUtil.showWaitDialogWithMessage(this, "");
                this.submitThread = new Thread(this.submitTask);
                this.submitThread.start();
                break;
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 地址更新
                    // Closes the dialog that readIntent showed while the address loads.
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    // A page closed during the load (Back on the wait dialog) commits no fragment
                    // transaction, which would come after its state was saved.
                    if (isFinishing()) break;
                    // Reselecting the current type runs refreshFragment, which pushes the loaded
                    // address to the visible fragment.
                    selectInvoiceType(AskBillDetailsActivity.this.selectedIndex);
                    break;
                case 2: // 提交完毕
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    // An arg1 of 0 means success. RESULT_OK tells the list page to clear its total
                    // and reload.
                    if (msg.arg1 == 0) {
                        DateTimeUtils.showErrorToast(AskBillDetailsActivity.this, "提交成功");
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        DateTimeUtils.showErrorToast(AskBillDetailsActivity.this, "提交失败");
                    }
                    break;
            }
        }
    };

    /**
     * 获取地址信息
     */
    Runnable loadAddressTask = new Runnable() {

        @Override
        public void run() {
            // Runs off the main thread, and the handler reads the field after message 0.
            addressInfo = MallOrderRequests.getMallAddress(AppState.userId);
            handler.sendEmptyMessage(0);
            submitThread = null;
        }
    };

    /**
     * 提交
     */
    Runnable submitTask = new Runnable() {

        @Override
        public void run() {
            // Sends kind 1 for type 378 and invoiceKind otherwise. The handler and code 2 pair
            // with handler case 2.
            PersonalApi.commitInvoice(orderNumber, invoiceType,
                    invoiceType == 378 ? 1 : invoiceKind, receiptParams, handler, 2);
        }
    };

    /**
     * 解析意图中的静态数据
     */
    private void readIntent() {

        Intent intent = getIntent();
        // These keys match the extras that AskBillActivity puts.
        this.orderNumber = intent.getStringExtra("order_number");
        this.totalFee = intent.getStringExtra("total_fee");
        this.dataList = intent.getParcelableArrayListExtra("data");
        this.invoiceData.items = intent.getParcelableArrayListExtra("company_type");
        this.invoiceData.extras = intent.getParcelableArrayListExtra("invoice_content_datas");
        this.invoiceData.selected = intent.getParcelableArrayListExtra("invoice_type");

        // Touching the scroll area hides the keyboard, and returning false lets the scroll still
        // happen.
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(AskBillDetailsActivity.this);
                return false;
            }
        });

        // The type grid lists invoiceData.selected, and the ids of its entries decide which
        // fragment is shown.
        this.invoiceTypeAdapter.setItems(this.invoiceData.selected, false);
        this.invoiceTypeAdapter.setSelectedPosition(selectedIndex);
        // Shows the first type's fragment at once, before the address is known. Message 0 later
        // reselects it with the address.
        selectInvoiceType(0);
        this.progressDialog = DialogUtil.showWaitDialog(this);
        // The loader thread is stored in submitThread.
        this.submitThread = new Thread(this.loadAddressTask);
        this.submitThread.start();
    }

    /**
     * 初始化View
     */
    private void initViews() {

        ((TextView) this.findViewById(androidx.media.R.id.title)).setText(R.string.invoice_apply_title);

        invoiceTypeGrid = (SGridView) findViewById(R.id.invoice_type_grid);
        // A tap on the grid switches the type through selectInvoiceType.
        invoiceTypeAdapter = new BillTypeAdapter(this, new ItemClickListener() {

            @Override
            public void onItemClick(int position, int id) {
                selectInvoiceType(position);
            }
        });
        invoiceTypeGrid.setAdapter(invoiceTypeAdapter);

        this.scrollView = (ScrollView) findViewById(R.id.sv_content);
        this.tipsView = (TextView) findViewById(R.id.tv_tishi);
        this.sumView = (TextView) findViewById(R.id.sum);
        this.submitButton = (Button) findViewById(R.id.bill_ok2);
        this.okLayout = (RelativeLayout) findViewById(R.id.ll_bill_ok);
    }

    //选择下面布局
    private void selectInvoiceType(int index) {

        selectedIndex = index; // 选中是哪个
        // Parses the id of the chosen entry. An id other than 376, 377 or 378 switches no fragment
        // but still replaces invoiceType.
        invoiceType = FormatUtils.parseInt(((SimpleBean) this.invoiceData.selected.get(index)).id);
        switch (invoiceType) {
            // Each case adds its own fragment to the fm container only once, hides the other two
            // if they were added, then shows its own. Text typed in a hidden fragment is therefore
            // kept.
            case 376:

                this.fragmentManager = getSupportFragmentManager();
                this.transaction = this.fragmentManager.beginTransaction();
                if (this.bumfFragment == null) {
                    this.bumfFragment = new BumfBillFragment();
                }
                if (!this.bumfFragment.isAdded()) {
                    transaction.add(R.id.fm, this.bumfFragment);
                }
                if (null != this.electronicFragment && this.electronicFragment.isAdded()) {
                    this.transaction.hide(this.electronicFragment);
                }
                if (null != this.appreciationFragment && this.appreciationFragment.isAdded()) {
                    this.transaction.hide(this.appreciationFragment);
                }
                this.transaction.show(this.bumfFragment);
                this.transaction.commit();
                // The tips view is shown for 376 and 377 and hidden for 378.
                this.tipsView.setVisibility(View.VISIBLE);
                this.submitButton.setVisibility(View.VISIBLE);
                this.okLayout.setVisibility(View.GONE);
                break;
            case 377:

                this.fragmentManager = getSupportFragmentManager();
                this.transaction = this.fragmentManager.beginTransaction();
                if (this.electronicFragment == null) {
                    this.electronicFragment = new ElectronicBillFragment();
                }
                if (!this.electronicFragment.isAdded()) {
                    transaction.add(R.id.fm, this.electronicFragment);
                }
                if (null != this.bumfFragment && this.bumfFragment.isAdded()) {
                    this.transaction.hide(this.bumfFragment);
                }
                if (null != this.appreciationFragment && this.appreciationFragment.isAdded()) {
                    this.transaction.hide(this.appreciationFragment);
                }
                this.transaction.show(this.electronicFragment);
                this.transaction.commit();
                this.tipsView.setVisibility(View.VISIBLE);
                this.submitButton.setVisibility(View.VISIBLE);
                this.okLayout.setVisibility(View.GONE);
                break;
            case 378:

                this.fragmentManager = getSupportFragmentManager();
                this.transaction = this.fragmentManager.beginTransaction();
                if (this.appreciationFragment == null) {
                    this.appreciationFragment = new AppreciationBillFragment();
                }
                if (!this.appreciationFragment.isAdded()) {
                    transaction.add(R.id.fm, this.appreciationFragment);
                }
                if (null != this.electronicFragment && this.electronicFragment.isAdded()) {
                    this.transaction.hide(this.electronicFragment);
                }
                if (null != this.bumfFragment && this.bumfFragment.isAdded()) {
                    this.transaction.hide(this.bumfFragment);
                }
                this.transaction.show(this.appreciationFragment);
                this.transaction.commit();
                this.tipsView.setVisibility(View.GONE);
                this.submitButton.setVisibility(View.VISIBLE);
                this.okLayout.setVisibility(View.GONE);
                break;
        }
        // Runs right after commit(), which is asynchronous, so the fragment may not have views
        // yet. In that case AppreciationBillFragment's setters keep the value for bindViews.
        refreshFragment();
        hideKeyboard(this);
    }

    /**
     * 刷新fragment
     */
    private void refreshFragment() {
        // The fee goes to whichever fragment is shown. The address goes only to 376 and 378, and
        // only once one is loaded.
        switch (this.invoiceType) {
            case 376:
                this.bumfFragment.setMoney(totalFee);
                break;
            case 377: // 电子
                this.electronicFragment.setMoney(totalFee);
                break;
            case 378:
                this.appreciationFragment.setFee(this.totalFee);
                break;
        }
        if (null == addressInfo) {
            return;
        }
        if (invoiceType == 376) {
            this.bumfFragment.setAddress(this.addressInfo);
        } else if (invoiceType == 378) {
            this.appreciationFragment.setAddress(this.addressInfo);
        }
    }

    /**
     * 刷新抬头状态
     */
    private void updateInvoiceKind() {
        switch (invoiceType) {
            case 376:
                this.bumfFragment.setReceiptType(invoiceKind);
                break;
            case 377: // 电子
                this.electronicFragment.setReceiptType(invoiceKind);
                break;
        }
    }

    protected void hideKeyboard(Activity aty) {
        if (aty != null) {
            InputMethodManager imm = (InputMethodManager) aty.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to hide the keyboard from, so nothing
            // is done.
            if (aty.getCurrentFocus() != null && aty.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(aty.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * 接收地址选择页面返回的地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) { // resultCode为回传的标记
            case Activity.RESULT_OK:
                // Only a result for request 1016 that carries an "address" extra replaces the
                // address. A cancel keeps the old one.
                if (requestCode == 1016 && null != data && null != data.getParcelableExtra("address")) {
                    this.addressInfo = data.getParcelableExtra("address");
                    this.refreshFragment();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the page opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.setContentView(R.layout.bill_ask_details_head);
        AppState.currentPageTag = tag;
        // initViews must run first, because readIntent uses scrollView, the type adapter and,
        // through selectInvoiceType, tipsView.
        this.initViews();
        this.readIntent();
    }

    @Override
    protected void onDestroy() {
        // Releases the type adapter before the base teardown.
        this.invoiceTypeAdapter.release();
        if (null != this.bumfFragment) {
            this.transaction.remove(this.bumfFragment);
        }
        if (null != this.electronicFragment) {
            this.transaction.remove(this.electronicFragment);
        }
        if (null != this.appreciationFragment) {
            this.transaction.remove(this.appreciationFragment);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
