/*
 * Collects a delivery address and an invoice type (person or company) before paying an order.
 * onCreate reads the order number, fee, bean count and order type from the intent. It starts
 * fetchAddressTask on a worker thread and builds the pay section. The task reports through handler
 * messages: 0 fills the address fields, 3 opens the address picker when the user has none, and 1
 * shows an error toast. The address picker returns through onActivityResult with request code 1016
 * and reuses message 0. Paying is refused until consignee, address and phone are all non-empty.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.MallOrderRequests;
import app.image.ImageCache;
import app.pay.PayState;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.pay.BasePayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * 获取发票
 */
public class MallGetReceipt extends BasePayActivity {
    private final String className = MallGetReceipt.class.getSimpleName();
    // 内容部分
    CheckBox personCheck;
    CheckBox companyCheck;
    /**
     * Toggled only by the two invoice rows in LoginClick, starting as 0 to match the person box
     * checked in initViews.
     */
    int receiptType = 0;  // 0=个人  1=单位
    String productsJson;
    String imageUrl;

    // 构建地址部分
    MallAddressInfo addressInfo;
    TextView addressNameView, addressPhoneView, addressDetailView;
    /**
     * These stay empty until message 0 copies them from addressInfo. The pay button checks all
     * three.
     */
    String addressId = "", address = "", consignee = "", phone = "";
    Thread addressThread;

    String totalFee;
    int orderType2 = 2;
    /**
     * Bean count from the intent, defaulting to 0. It is passed to pay as a string.
     */
    int bean2 = 0;

    @Override
    public void onRetry() {

    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every handler message is logged with its code, including ones this switch ignores.
        AppState.logEvent(className, msg.what + "   page=" + className);

        switch (msg.what) {
            // Error reply: obj, when present, is the text to toast.
            case 1:
                if(this.dialog != null) {
                    this.dialog.dismiss();
                }
                if (msg.obj != null) {
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                }
                break;
            // Sent when the fetch found no saved address, so the user is sent straight to the
            // picker. An empty address_id is passed when nothing is held.
            case 3:
                Intent intent = new Intent();
                intent.setClass(this, MallAddressSelect.class);
                intent.putExtra("address_id", addressInfo != null ? addressInfo.getAddr_id() : "");
                startActivityForResult(intent, 1016);
                break;
            // Shared by the initial fetch and the picker result. It copies addressInfo into both
            // the views and the strings that the pay check reads.
            case 0:
                if(this.dialog != null) {
                    this.dialog.dismiss();
                }
                addressNameView.setText(addressInfo.getConsignee());
                addressPhoneView.setText(addressInfo.getPhone_mob());
                addressDetailView.setText(addressInfo.getAddress());
                address = addressInfo.getAddress();
                consignee = addressInfo.getConsignee();
                phone = addressInfo.getPhone_mob();
                break;
            // Image-loaded reply (arg1 10). The bitmap is set only if the view's tag still equals
            // the url, so a reused view does not show another item's image.
            case 16:
                if (msg.arg1 == 10) {
                    ImageView imageLike = (ImageView) msg.obj;
                    String key=msg.getData().getString("url");
                    if(imageLike!=null&&imageLike.getTag().equals(key)) {
                        if (ImageCache.bitmapCache.get(key) != null)
                            imageLike.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(key));
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.order_receipt_person:
                // Acts only on the unchecked row, so exactly one of the two boxes stays checked.
                if(!personCheck.isChecked()) {
                    receiptType = 0;
                    personCheck.setChecked(true);
                    companyCheck.setChecked(false);
                }
                break;
            case R.id.order_receipt_company:
                if(!companyCheck.isChecked()) {
                    receiptType = 1;
                    personCheck.setChecked(false);
                    companyCheck.setChecked(true);
                }
                break;
            case R.id.address_to:
                Intent intent = new Intent();
                intent.setClass(this, MallAddressSelect.class);
                intent.putExtra("address_id", addressInfo != null ? addressInfo.getAddr_id() : "");
                startActivityForResult(intent, 1016);
                break;
            case R.id.pay_btn:
                // A missing part, such as after a failed fetch, stops payment with a toast asking
                // for an address.
                if(consignee.equals("")||address.equals("")||phone.equals("")){
                    DateTimeUtils.showToastResourceShort(this, R.string.mall_order_new_set_address);
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

                pay(orderNum,totalFee,String.valueOf(bean2));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1016 carrying an address replaces addressInfo. A cancelled
        // picker leaves the old one.
        switch (resultCode) {// resultCode为回传的标记
            case RESULT_OK:
                switch (requestCode) {
                    case 1016:
                        if(data!=null&&data.getParcelableExtra("address")!=null) {
                            addressInfo = data.getParcelableExtra("address");
                            // Routes the new address through message 0, so the views and strings
                            // update the same way as after the fetch.
                            handler.sendEmptyMessage(0);
                        }
                        break;
                }
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_get_receipt);
        // Set before initViews, which calls initPay.
        payMode=3;
        Intent intent = getIntent();
        orderNum = intent.getStringExtra("order_num");
        productsJson = intent.getStringExtra("products_json");
        totalFee = intent.getStringExtra("total_fee");
        bean2 = intent.getIntExtra("bean", 0);
        // The raw total_fee extra is replaced by its formatted form before it reaches pay.
        totalFee = FormatUtils.formatDecimalString(totalFee);
        // Defaults to 2 when the extra is missing.
        orderType2 = intent.getIntExtra("order_type", 2);
        ((Button) findViewById(R.id.more)).setVisibility(View.GONE);
        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.mall_get_receipt);
        // Clears the shared pay-in-progress flag each time this screen opens.
        PayState.payInProgress=false;
        if(addressInfo==null){
            // The fetch runs off the main thread, because getMallAddress is a blocking request.
            // Its results come back only through handler messages.
            addressThread = new Thread(fetchAddressTask);
            addressThread.start();
        }
        initViews();
    }

    Thread loadThread;
    /**
     * Sends 2 first; this class's switch has no case for it. It then sends 0 or 3 depending on
     * whether an address came back, or 1 with a timeout text if the request throws.
     */
    public Runnable fetchAddressTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                handler.sendEmptyMessage(2);
                // addressInfo is written on the worker thread and read on the handler side after
                // message 0.
                addressInfo = MallOrderRequests.getMallAddress(AppState.userId);

                if(addressInfo != null) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(3);
                }
                loadThread = null;
            }
            catch (Exception e)
            {
                // On failure a toast tells of it; the address stays empty and paying stays blocked.
                e.printStackTrace();
                handler.obtainMessage(1, getString(R.string.link_outtime2)).sendToTarget();
            }
        }
    };
    /**
     * Starts with the person box checked to match receiptType 0, then builds the pay options
     * inside payway_layout for this order.
     */
    private void initViews() {
        addressNameView = (TextView) findViewById(R.id.address_name);
        addressPhoneView = (TextView) findViewById(R.id.address_phone);
        addressDetailView = (TextView) findViewById(R.id.address_detail);
        personCheck = (CheckBox) findViewById(R.id.order_receipt_person_check);
        personCheck.setChecked(true);
        companyCheck = (CheckBox) findViewById(R.id.order_receipt_company_check);
        companyCheck.setChecked(false);
        initPay(orderNum, R.id.payway_layout, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageUrl != null) {
            // The bitmap is removed and recycled only if it is still cached and not already
            // recycled, so it is never recycled twice.
            if (ImageCache.bitmapCache.get(imageUrl) != null && !((Bitmap) ImageCache.bitmapCache.get(imageUrl)).isRecycled()) {
                ((Bitmap) ImageCache.bitmapCache.remove(imageUrl)).recycle();
            }
        }
    }
/**
 * Only resets loadThread to null.
 */
public Runnable clearLoadTask = new Runnable() {

    @Override
    public void run() {
        try
        {
            loadThread = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
};

    @Override
    protected void onResume() {
        super.onResume();
    }
}
