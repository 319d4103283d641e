/*
 * Shows the details of one invoice application identified by the "id" extra. loadData starts a
 * thread that calls PersonalApi.getInvoiceDetail with resultHandler. A code-0 reply dismisses the
 * wait dialog, and the reply either fills the screen through showDetail or shows an error toast.
 * showDetail chooses between the courier row and the electronic-invoice row by category and data.
 * Tapping the electronic-invoice row shows a QR code for the invoice number, taken from ImageCache
 * when possible. The dialog field is shared between the wait dialog and the QR dialog.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.bean.ReceiptStateInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.PersonalApi;

import app.image.ImageCache;

import app.ui2.ImageActionMenu;

// 申请后的详细信息
public class DetailsBillActivity extends MyBaseActivity {

    private String tag = DetailsBillActivity.class.getSimpleName();
    private TextView titleView, stateView, contentTitleView, feeTitleView, notifyView;

    ListView listView;
    DetailBillAdapter detailAdapter;
    private RelativeLayout electronicInvoiceLayout, courierLayout;
    private TextView courierView;

    private Thread loadThread;
    /**
     * Holds the wait dialog first and later the QR dialog; each new one replaces the reference.
     */
    private Dialog dialog;
    private String billId;
    /**
     * Set only by a successful reply; the QR tap reads it.
     */
    private ReceiptStateInfo receiptInfo;

    private void loadData() {

        Intent intent = getIntent();
        // getStringExtra gives null if the extra is missing or is not a String.
        billId = intent.getStringExtra("id");

        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // The handler and code 0 go along with the request; resultHandler acts only on
            // messages with code 0.
            PersonalApi.getInvoiceDetail(billId, resultHandler, 0);
            loadThread = null;
        }
    };

    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Success needs arg1 == 0, arg2 == 1 and a non-null obj; anything else goes on to
                // the toast, which uses obj's text.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    if (msg.obj != null) {
                        receiptInfo = (ReceiptStateInfo)msg.obj;
                        showDetail();
                        return;
                    }
                }
                DateTimeUtils.showErrorToast(DetailsBillActivity.this, msg.obj.toString());
            }
        }
    };


    // 显示列表内容
    private void initViews() {
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(R.string.invoice_applied_list);
        stateView = findViewById(R.id.state_view);
        contentTitleView = findViewById(R.id.content_data_title);
        feeTitleView = findViewById(R.id.content_fee_title);
        notifyView = findViewById(R.id.content_notify);
        // The notify view, the electronic-invoice row and the courier row all start hidden;
        // showDetail opens at most one of the two rows.
        notifyView.setVisibility(View.GONE);

        listView = findViewById(R.id.list_view);

        electronicInvoiceLayout = findViewById(R.id.rl_electronic_invoice);
        electronicInvoiceLayout.setVisibility(View.GONE);
        courierView = findViewById(R.id.courier);
        courierLayout = findViewById(R.id.rl_courier);
        courierLayout.setVisibility(View.GONE);

        detailAdapter = new DetailBillAdapter(this);
        listView.setAdapter(detailAdapter);
    }


    private void showDetail() {
        String logistics_name = receiptInfo.getLogistics_name();
        String logistics_number = receiptInfo.getLogistics_number();
        int invoice_category = receiptInfo.getInvoice_category();

        stateView.setText(receiptInfo.getReceipt_state_name());

        // 根据发票类型显示对应的值
        if (invoice_category == 376) {
            courierLayout.setVisibility(View.VISIBLE);
        } else if (invoice_category == 377
                && receiptInfo.getInvoice_number().length() > 0) {	// 有发票号码
            electronicInvoiceLayout.setVisibility(View.VISIBLE);
        } else if (invoice_category == 378
                && logistics_name.length() > 0
                && logistics_number.length() > 0) {	// 有物流
            courierLayout.setVisibility(View.VISIBLE);
        } else {
            courierLayout.setVisibility(View.GONE);
        }
        // Both fields empty gives ""; otherwise they are joined. Example: name "A" and number ""
        // give "A - ".
        courierView.setText(logistics_name.length() == 0
                && logistics_number.length() == 0 ? "" : (logistics_name
                + " - " + logistics_number));

        // The list rows are the strings from receiptInfo.showList, shown by DetailBillAdapter.
        detailAdapter.setItems(receiptInfo.showList());
        contentTitleView.setText(R.string.order_receipt_content);
        feeTitleView.setText(getString(R.string.rmb_symbol, receiptInfo.getMoney()));
    }

    @Override
    public void LoginClick(View view) {
        int vId = view.getId();
        if (vId == R.id.back) {
            finish();
        } else if (vId == R.id.rl_electronic_invoice) { // 显示发票号码对应的二维码
            // Closes any dialog still referenced, such as an earlier QR dialog, before a new one
            // is created.
            if (dialog != null) {
                dialog.dismiss();
            }

            // The QR size is a third of the screen width; for example, 1080 gives 360.
            int widthQRCode = AppState.screenWidth / 3;
            String invoiceNumber = receiptInfo.getInvoice_number();
            // The cache key is the invoice number; a bitmap that is missing or recycled is
            // generated again and stored.
            Bitmap bitmapQR = (Bitmap) ImageCache.bitmapCache.get(invoiceNumber);
            if (bitmapQR == null || bitmapQR.isRecycled()) {
                bitmapQR = ImageActionMenu.loadQrBitmap(invoiceNumber, widthQRCode);
                ImageCache.bitmapCache.put(invoiceNumber, bitmapQR);
            }

            // A dialog is shown only when a usable bitmap exists.
            if (bitmapQR != null && !bitmapQR.isRecycled()) {
                dialog = DialogUtil.showMyCardDialog(DetailsBillActivity.this, bitmapQR,
                        widthQRCode, "", "", "");
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_details_activity);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's cache is cleared when the screen is destroyed.
        detailAdapter.clearCache();
    }

}
