/*
 * Lets the user fill in invoice details for an order and hands them back to the caller as the
 * result. initViews copies the invoice_category, invoice_json and invoice_sel extras into the
 * shared billInfo and starts InvoiceTypeLoader; when message 0 arrives, billInfo.datas becomes the
 * rows of MallBillAdapter. Choosing a state 33 row records its id and title in billInfo. Commit
 * validates the rows, then returns them as a JSON map plus a formatted summary; the "none" button
 * returns RESULT_OK with no data.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBillInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import mall.adapter.MallBillAdapter;
import app.basetype.BaseTypeUtil;
import app.api.JsonBeanUtil;
import app.mall.loader.InvoiceTypeLoader;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

/**
 * 添加发票
 */
public class MallAddBillActivity extends NetworkTipsBaseActivity {
    public LinearLayout editListView;
    MallBillAdapter listAdapter; // 详情适配器
    /**
     * Shared by the loader, which fills datas, the adapter, which gets it at construction, and the
     * click handler, which writes the chosen ids and names.
     */
    MallBillInfo billInfo = new MallBillInfo();

    /**
     * 点击事件
     */
    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;

            case R.id.bill_commit:
                // Nothing is returned while validateAndToast reports a failing row.
                if (!BaseTypeUtil.validateAndToast(this, listAdapter.items, false))
                    return;
                HashMap<String, String> map = new HashMap<>();
                for (BaseTypeInforBean baseTypeInforBean : (ArrayList<BaseTypeInforBean>) listAdapter.items) {
                    int state = baseTypeInforBean.getState();
                    // State 0 rows add nothing to the map.
                    if (state == 0) {
                        continue;
                    }
                    // State 33 rows store the id under type_key and the title under type_key +
                    // "_name"; for example, key company_personer with id 2 and title T gives
                    // company_personer = "2" and company_personer_name = "T". Other rows store
                    // their title, with null turned into an empty string.
                    if (state == 33) {
                        map.put(baseTypeInforBean.getType_key(), baseTypeInforBean.getType_id() + "");
                        map.put(baseTypeInforBean.getType_key() + "_name", baseTypeInforBean.getTitle());
                    } else {
                        map.put(baseTypeInforBean.getType_key(), FormatUtils.nullToEmpty(baseTypeInforBean.getTitle()));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("invoice_sel", JsonBeanUtil.mapToJsonString(map));
                // The summary reads three keys from the same map, so it shows the values the user
                // just confirmed.
                intent.putExtra("invoice_str", getString(R.string.add_order_bill_content,
                        map.get("invoice_category_name"),
                        map.get("company_personer_name"),
                        map.get("receipt_head")));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.bill_none:
                // No invoice: RESULT_OK is set without an intent, so the caller receives no
                // invoice data.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(className, className + " mag-> " + msg.what);
        if (msg.what == 0) {
            // Only arg1 0 replaces the rows; otherwise the previous rows stay, and the dialog and
            // state are still updated.
            if (msg.arg1 == 0) {
                listAdapter.clear(); listAdapter.addItems(billInfo.datas);
            }
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            // State 0 is shown when there are rows and state 1 when there are none.
            if (listAdapter.items.size() > 0) {
                showState(0);
            } else {
                showState(1);
            }
            // Clearing the reference lets onRetry start another load.
            loadThread = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.edit_list_scrollview);
        addBottomView(R.layout.mall_bill_bottom); // 底部视图
        initViews();
    }
    /**
     * 初始化视图-页面 页面分为标题区域 滚动内容区域
     */
    public void initViews() {
        // The caller's current invoice values are stored in billInfo before the adapter and loader
        // use it.
        billInfo.set_invoice_category = getIntent().getStringExtra("invoice_category");
        billInfo.invoice_json = getIntent().getStringExtra("invoice_json");
        billInfo.invoice_sel = getIntent().getStringExtra("invoice_sel");
        findViewById(R.id.more).setVisibility(View.GONE);
        TextView tv = findViewById(androidx.media.R.id.title);
        tv.setText(R.string.add_order_bill_tital);
        tv.setGravity(Gravity.CENTER);
        editListView = (LinearLayout) this.findViewById(R.id.edit_list_view);
        listAdapter = new MallBillAdapter(editListView, this, new ItemClickListener() {
            @Override
            public void onItemClick(int v, int p) {
                BaseTypeInforBean baseBean = (BaseTypeInforBean) listAdapter.items.get(p);
                int itemType = baseBean.getState();
                String type_key = baseBean.getType_key();
                // Only a company_personer choice calls reset on the adapter; an invoice_category
                // choice only updates billInfo.
                if (itemType == 33) {
                    if (type_key.equals("company_personer")) {
                        billInfo.company_personer = baseBean.getType_id();
                        billInfo.company_personer_name = baseBean.getTitle();
                        listAdapter.reset();
                    }
                    if(type_key.equals("invoice_category")){
                        billInfo.invoice_category = baseBean.getType_id();
                        billInfo.invoice_category_name = baseBean.getTitle();
                    }
                }
            }
        }, billInfo);
        onRetry();
    }

    /**
     * Non-null while a load is running.
     */
    public Thread loadThread;

    @Override
    public void onRetry() {
        // A retry during a running load does nothing, so only one loader runs at a time.
        if (loadThread != null)
            return;
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        this.dialog = DialogUtil.showWaitDialog(this);
        loadThread = new InvoiceTypeLoader(billInfo, this.handler, 0);
        loadThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.clear();
        }
    }
}
