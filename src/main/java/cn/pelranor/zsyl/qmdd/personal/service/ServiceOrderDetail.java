/*
 * Loads a service order's fees and line items for the car number passed in the intent, shows them,
 * and submits the order so the user can go on to pay. onCreate starts loadOrderTask on a worker
 * thread, which stores orderInfo and posts message 0. The handler then runs showOrderInfo on the
 * main thread, which computes the total and posts message 2 to fill the adapter. The pay button
 * builds JSON from the adapter's items and hands it, with the total and the buyer's message, to
 * submitOrderTask on another thread. Worker results come back to the handler as message codes;
 * case 4 opens PayActivity for result 1033, and a RESULT_OK for that request, or a later resume
 * once paid is set, finishes this screen with RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.personal.service;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.api.ServiceOrderApi;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafeActivity;
import cn.pelranor.zsyl.qmdd.mall.task.InventoryCheckThread;
import cn.pelranor.zsyl.qmdd.mall.task.PayPasswordCheckThread;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderDetailGoodsInfo;
import cn.pelranor.zsyl.qmdd.personal.service.bean.ServerOrderinfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

import app.pay.PayState;
import app.ui2.Md5Util;

public class ServiceOrderDetail extends MyBaseActivity {
    /**
     * Used as the log tag in the handler and as AppState.currentPageTag in onResume.
     */
    private final String tag = ServiceOrderDetail.class.getSimpleName();
    private TextView amountTitle,moneyText,insuranceTitle,insuranceText,moneyTitle,sumMoney,eproductPrice;
    private ListView goodsList;
    private LinearLayout moneyLayout,eproductLayout;
    private ServerOrderlAdapter adapter;
    private ArrayList<MallOrderDetailGoodsInfo> goodsInfos = new ArrayList<>();
    private String orderData;
    private Thread submitThread;
    private String orderNum;
    Thread checkThread;
    Dialog progressDialog;
    boolean loaded = false;
    private EditText messageEdit;
    EditText mobileEdit;
    /**
     * Filled by handler message 9 when that message carries an object.
     */
    String tradeNo = "";
    /**
     * Set only by handler message 6.
     */
    boolean orderFailed = false;
    /**
     * price stays empty until showOrderInfo finds all three fees non-empty; submitOrderTask sends
     * nothing while it is empty. messageText is read from messageEdit when pay is tapped.
     */
    private String price = "",messageText;
    /**
     * Read from the "get_insurance" extra, default 1, and passed to ServiceOrderApi.getOrderInfo.
     */
    int getInsurance = 1;
    /**
     * Set once an order is handed to PayActivity or PayActivity returns OK; back, onResume and the
     * 1033 result then report RESULT_OK to the caller.
     */
    private boolean paid = false;
    /**
     * Sent as the "order_type" extra whenever PayActivity or OrderDetailActivity is opened from
     * the handler.
     */
    int orderType = 353;

    /**
     * From the "car_num" extra; used both to fetch the order info and in every entry of the order
     * JSON.
     */
    String carNum;
    /**
     * Only assigned from a 1016 activity result, so it is still null when onCreate checks it.
     */
    MallAddressInfo address;

    /**
     * Runs on submitThread, off the main thread; the handler passed in is where ServiceOrderApi
     * can post its reply. orderData and messageText are set on the main thread before this thread
     * starts.
     */
    Runnable submitOrderTask = new Runnable() {
        @Override
        public void run() {
            if (!price.equals("")) {
                ServiceOrderApi.submitOrder(orderData, price, 0,messageText,handler);
            }
        }
    };

    /**
     * Written by loadOrderTask on the worker thread and read on the main thread only after message
     * 0 arrives.
     */
    private ServerOrderinfo orderInfo;

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            String inputMobile = mobileEdit.getText().toString().trim();
            checkThread = null;
        }
    };

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            String inputMobile = mobileEdit.getText().toString().trim();
            checkThread = null;
        }
    };

    String priceText;

    /**
     * Must run after setContentView and before showOrderInfo, because showOrderInfo writes into
     * the views cached here. The title id comes from the cn.pelranor.zsyl resource class, while
     * the other ids come from the activity package's R.
     */
    private void initViews() {
        ((Button)findViewById(R.id.more)).setVisibility(View.GONE);
        TextView title = (TextView)findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(R.string.mall_order_new);
        goodsList = (ListView)findViewById(R.id.lv_game);
        amountTitle = (TextView)findViewById(R.id.tv_title_amount);
        moneyText = (TextView)findViewById(R.id.tv_money);
        insuranceTitle = (TextView)findViewById(R.id.tv_title_insurance);
        insuranceText = (TextView)findViewById(R.id.tv_game_insurance);
        moneyTitle = (TextView)findViewById(R.id.tv_title_money);
        eproductPrice = (TextView)findViewById(R.id.tv_eproduct_price);
        moneyLayout = (LinearLayout)findViewById(R.id.ll_money);
        eproductLayout = (LinearLayout)findViewById(R.id.ll_eproduct_price);
        sumMoney = (TextView)findViewById(R.id.sum_money);
        messageEdit = (EditText)findViewById(R.id.ed_message);
    }

    private void showOrderInfo() {

        // The service fee appears twice: as the plain amount here and, with the add-style currency
        // string, in the eproduct price row.
        moneyText.setText(getString(R.string.rmb_symbol,orderInfo.getService_fee()));
        insuranceText.setText(getString(R.string.rmb_symbol_add,orderInfo.getInsurance_fee()));
        eproductPrice.setText(getString(R.string.rmb_symbol_add,orderInfo.getService_fee()));

        // Sum the fees in cents to avoid float rounding, then convert back to yuan
        if(!orderInfo.getService_fee().equals("") && !orderInfo.getInsurance_fee().equals("") && !orderInfo.getPost_fee().equals("")){
        // Each fee is scaled to cents and rounded to the nearest cent before summing.
        // For example, service "12.5", insurance "3" and post "0" give 1250 + 300 + 0 = 1550, and
        // 1550 / 100f gives price "15.5". If any fee is empty, price keeps its earlier value,
        // which starts as "".
        price = String.valueOf((Math.round(Float.parseFloat(orderInfo.getService_fee()) * 100)+Math.round(Float.parseFloat(orderInfo.getInsurance_fee()) * 100)+Math.round(Float.parseFloat(orderInfo.getPost_fee()) * 100)) / 100f);}
        // When a fee was empty this shows whatever price held before, which on first load is the
        // empty string.
        sumMoney.setText(getString(R.string.rmb_symbol,price));

        // The adapter is created only here, so the pay button and message 2 both depend on
        // showOrderInfo having run.
        adapter = new ServerOrderlAdapter(this);
        goodsList.setAdapter(adapter);
        // Posted rather than done inline so the list is filled in its own handler pass, after the
        // adapter is attached to goodsList.
        handler.sendEmptyMessage(2);
    }

    /**
     * Click dispatcher keyed by view id; ids not listed are ignored.
     */
    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.goods_view:
                break;
            case R.id.pay_btn:
                // A null adapter means the order info has not been shown yet, so there are no
                // items to build JSON from.
                if (adapter == null) {
                    break;
                }
                // The previous dialog is dismissed before the field is overwritten, so the old one
                // is not left on screen.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = DialogUtil.showTimedWaitDialog(this, "", false);
                // Built on the main thread before the worker starts, so the submit thread works on
                // fixed strings and never touches the adapter or the EditText.
                orderData = buildOrderJson();
                messageText = messageEdit.getText().toString();
                submitThread = new Thread(submitOrderTask);
                submitThread.start();

                break;
            case R.id.back:
                // Tells the caller a payment was started even when the user leaves with back.
                if(paid){
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }

    /**
     * Adds one order entry per adapter item, with the item's position j as the index, then returns
     * the builder's combined JSON. With two items, addOrder runs for j = 0 and j = 1 before build.
     * The locals price and orderType shadow the fields of the same name, so each entry carries the
     * item's normal price and its own order type, not the computed total or the int orderType
     * field.
     */
    public String buildOrderJson() {
        OrderJsonBuilder builder = new OrderJsonBuilder();
        ArrayList<ServerOrderinfo.DatasBean> orders = adapter.items;
        for (int j = 0; j < orders.size(); j++) {
            String jsonAttr = orders.get(j).getJson_attr();
            int count = orders.get(j).getBuy_count();
            String price = orders.get(j).getNormal_price();
            String projectId = orders.get(j).getProject_id();
            String orderTypeId = orders.get(j).getOrder_type_id();
            String productId = orders.get(j).getProduct_id();
            String orderSource = orders.get(j).getOrder_source();
            String orderType = orders.get(j).getOrder_type();
            String bandId = orders.get(j).getBand_id();

            builder.addOrder(carNum,j, orderType, orderTypeId, productId, jsonAttr, projectId, AppState.userId, count, orderSource, String.valueOf(price),bandId);
        }
        return builder.build();
    }

    /**
     * Sizes the list to its full content so it shows every row without scrolling itself. Each row
     * is measured unconstrained and the heights are summed, plus one divider between each pair of
     * rows. For example, three rows of 80 px with a 2 px divider give 240 + 2 × 2 = 244 px.
     */
    public void adjustListViewHeight(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row just for measuring.
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs measures with UNSPECIFIED mode, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight = totalHeight + listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(lp);
    }

    /**
     * The order matters: the layout must be set before initViews looks up views, and the extras
     * must be read before loadOrderTask uses carNum and getInsurance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_order_detail);

        Intent intent = getIntent();

        carNum = intent.getStringExtra("car_num");
        getInsurance = intent.getIntExtra("get_insurance",1);

        initViews();

        PayState.payWebviewOpened = false;

        // The wait dialog shown here is dismissed only by handler message 0.
        if (address == null) {
            progressDialog = DialogUtil.showTimedWaitDialog(this, "", false);
            loadThread = new Thread(loadOrderTask);
            loadThread.start();
        }
    }

    Thread loadThread;

    /**
     * Message 0 is sent even when getOrderInfo returns null, so the handler can show the failure
     * toast. If getOrderInfo throws, the exception is printed and message 0 is not sent.
     */
    public Runnable loadOrderTask = new Runnable() {
        @Override
        public void run() {
            try {
                orderInfo = ServiceOrderApi.getOrderInfo(carNum,getInsurance);
                handler.sendEmptyMessage(0);

                checkThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created on the main thread, so every branch can touch views and start activities. Each
     * message is logged with its code before it is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppState.logEvent(tag, msg.what + "   page=" + tag);
            try {
                switch (msg.what) {
                    // Load result: shows the order when it was fetched, otherwise a failure toast.
                    case 0:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (orderInfo != null) {
                            showOrderInfo();
                        } else {
                            DateTimeUtils.showToastObject(ServiceOrderDetail.this, "获取服务信息失败");
                        }
                        break;
                    // Generic failure: shows the message carried in obj, or a timeout text when
                    // obj is null.
                    case 1:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (msg.obj != null) {
                            DateTimeUtils.showToastObject(ServiceOrderDetail.this,(String) msg.obj);
                        } else {
                            DateTimeUtils.showToastObject(ServiceOrderDetail.this,R.string.link_outtime2);
                        }
                        break;
                    case 2:
                        // Appends when the adapter already holds items, such as when message 0
                        // comes again after an address result; otherwise it replaces the data. The
                        // list is then resized to the new row count.
                        if(adapter.items.size()>0){
                            adapter.appendData(orderInfo.getDatas());
                        }else {
                            adapter.setData(orderInfo.getDatas());
                        }
                        adjustListViewHeight(goodsList);
                        break;
                    case 3:

                        break;
                    case 6:
                        orderFailed = true;
                        break;
                    // Submit result: arg1 1 with arg2 2 carries the new order number in obj and
                    // goes to payment; arg1 2 carries an error text. With arg1 1 and any other
                    // arg2, only the wait dialog is closed.
                    case 4:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if(msg.arg1 == 1){
                            if(msg.arg2==2){
                                // Set before PayActivity starts, so returning to this screen by
                                // any route finishes it with RESULT_OK.
                                paid = true;
                                orderNum = (String)msg.obj;
                                Intent intent = new Intent();
                                intent.setClass(ServiceOrderDetail.this,PayActivity.class);
                                intent.putExtra("from", 0);
                                intent.putExtra("order_num",orderNum);
                                intent.putExtra("price", String.valueOf(price));
                                intent.putExtra("order_type",orderType);
                                startActivityForResult(intent, 1033);
                            }
                        }else if(msg.arg1 == 2){
                            DateTimeUtils.showToastObject(ServiceOrderDetail.this,(String)msg.obj);
                        }
                        break;
                    // Pay-password state: arg1 0 with arg2 1 asks for the password; any other
                    // result offers to open AccountSafeActivity to set one.
                    case 7:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if(msg.arg1 == 0 && msg.arg2 == 1){
                            showPayPasswordDialog();
                        }else{

                            // The confirm dialog reuses the progressDialog field, so both button
                            // listeners dismiss it through that field.
                            progressDialog = DialogUtil.showNormalDialog(ServiceOrderDetail.this, ServiceOrderDetail.this.getString(R.string.pay_password_none), "", ServiceOrderDetail.this.getString(R.string.ok_btn), ServiceOrderDetail.this.getString(R.string.back_btn), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ServiceOrderDetail.this,AccountSafeActivity.class);
                                    startActivity(intent);

                                    progressDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    progressDialog.dismiss();
                                }
                            });

                        }
                        break;
                    // Reply code 8 is the one showPayPasswordDialog gives to
                    // PayPasswordCheckThread. arg1 0 with arg2 1 starts an inventory check on
                    // goodsInfos behind a new wait dialog; otherwise the error text in obj, or a
                    // default commit-fail text, is shown.
                    case 8:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (msg.arg1 == 0 && msg.arg2 == 1) {
                            progressDialog = DialogUtil.showTimedWaitDialog(ServiceOrderDetail.this, "", false);
                            new InventoryCheckThread(goodsInfos,handler).start();
                        }else{
                            if (msg.obj != null) {
                                DateTimeUtils.showToastObject(ServiceOrderDetail.this,(String) msg.obj);
                            } else {
                                DateTimeUtils.showToastObject(ServiceOrderDetail.this,R.string.link_commit_fail);
                            }
                        }
                        break;
                    case 9:
                        if (msg.obj != null) {
                            tradeNo = (String)msg.obj;
                        }
                        break;
                    // Inventory outcome: an object with arg1 1 shows a failure dialog whose OK
                    // closes this screen. A null object starts retryTask at once. Any other object
                    // shows an out-of-stock dialog, where continue retries behind a wait dialog
                    // and back only closes the dialog.
                    case 54:
                        if (msg.obj != null && msg.arg1 == 1) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            progressDialog = DialogUtil.showResDialog(ServiceOrderDetail.this, R.string.mall_order_fail_notify, 0, R.string.ok_btn, 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    finish();
                                }
                            }, null);
                        } else {
                            if (msg.obj == null) {
                                checkThread = new Thread(retryTask);
                                checkThread.start();
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                progressDialog = DialogUtil.showResDialog(ServiceOrderDetail.this, R.string.mall_order_no_inventery_notify, 0, R.string.continue_btn, R.string.back_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }

                                        progressDialog = DialogUtil.showTimedWaitDialog(ServiceOrderDetail.this, "", false);
                                        checkThread = new Thread(retryTask);
                                        checkThread.start();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                });
                            }
                        }
                        break;

                    // Final order result: arg1 10 carries the order number in obj. With arg2 2 it
                    // opens PayActivity, and otherwise it opens OrderDetailActivity. It then flags
                    // orders as changed and finishes with RESULT_OK.
                    case 10:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Intent intent = null;
                        if(msg.arg1 == 10){
                            intent = new Intent();
                            intent.putExtra("order_num", (String) msg.obj);
                            if(msg.arg2==2){
                                intent.putExtra("price", priceText);
                                intent.putExtra("from", 0);
                                intent.putExtra("order_type",orderType);
                                intent.setClass(ServiceOrderDetail.this, PayActivity.class);
                            }else{
                                intent.setClass(ServiceOrderDetail.this, OrderDetailActivity.class);
                            }
                            startActivity(intent);

                            AppState.orderChanged = true;
                            AppState.orderChanged = true;
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            if (msg.obj != null) {
                                DateTimeUtils.showToastObject(ServiceOrderDetail.this,(String) msg.obj);
                            } else {
                                DateTimeUtils.showToastObject(ServiceOrderDetail.this,R.string.link_outtime2);
                            }
                        }
                        break;

                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Asks for the pay password in an edit dialog that replaces any current one. The input is
     * masked, and the notice is hidden as soon as text is typed. OK with a non-empty trimmed
     * password sends its MD5 to PayPasswordCheckThread with reply code 8. OK with an empty
     * password shows the notice and keeps the dialog open.
     */
    public void showPayPasswordDialog(){
        if(progressDialog!= null){
            progressDialog.dismiss();
        }
        progressDialog = DialogUtil.showEditDialog(this,"",this.getString(R.string.set_pay_password_qmdd),"",this.getString(R.string.ok_btn),this.getString(R.string.cancel_btn));

        LinearLayout cancelView = (LinearLayout) progressDialog.findViewById(R.id.cancel_view);
        LinearLayout okView = (LinearLayout) progressDialog.findViewById(R.id.ok_view);

        final EditText passwordEdit = (EditText) progressDialog.findViewById(R.id.edit_pass);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        final TextView notifyText = (TextView) progressDialog.findViewById(R.id.notitfy);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordEdit.getText().toString().length() != 0) {
                    notifyText.setVisibility(View.GONE);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog.dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payPassword = passwordEdit.getText().toString().trim();
                if(payPassword.length()>0){
                    progressDialog.dismiss();
                    progressDialog = DialogUtil.showTimedWaitDialog(ServiceOrderDetail.this, "", false);
                    new PayPasswordCheckThread(Md5Util.md5(payPassword),handler,8).start();
                }else{
                    notifyText.setText(getString(R.string.set_pay_password_qmdd_notify));
                    notifyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only RESULT_OK results are acted on. Request 1016 stores the returned address and posts
     * message 0 again, which reruns showOrderInfo and rebuilds the adapter. Request 1033 comes
     * from the PayActivity started by message 4 and closes this screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1016:
                    if (data != null) {
                        if (data.getParcelableExtra("address") != null) {
                            address = (MallAddressInfo) data.getParcelableExtra("address");
                            handler.sendEmptyMessage(0);
                        }
                    }
                    break;
                case 1033:
                    paid = true;
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Lets the adapter release what it holds once the screen is gone; the adapter exists only if
     * showOrderInfo ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (submitThread != null) {
            submitThread = null;
        }

        if (adapter != null) {
            adapter.release();
        }

        System.gc();
    }

    /**
     * After PayActivity was opened, paid is true, so coming back here for any reason closes this
     * screen with RESULT_OK rather than showing the order again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;

        if(paid){
            setResult(RESULT_OK);
            finish();
        }
    }
}
