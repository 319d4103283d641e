/*
 * Lists orders that have no invoice yet, page by page, and lets the user tick rows or select all
 * while a running total of the ticked amounts is kept. The ticked rows are then handed to
 * AskBillDetailsActivity. loadTask fetches on a worker thread, and its results come back as
 * messages to handleCustomMessage. handleCustomMessage also takes code 3 messages carrying a row
 * index, which update the total. After a successful submission, onActivityResult clears the total
 * and reloads from page 1.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.form.adapter.BillAskAdapter;
import app.form.adapter.SelectionLists;
import app.api.PersonalApi;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.bean.AskBillBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class AskBillActivity extends NetworkTipsBaseActivity{

    private String tag = AskBillActivity.class.getSimpleName();

    private Thread loadThread;

    private TextView sumView; //汇总
    private TextView moreView; //功能按钮
    private TextView titleView; //标题

    private ListView listView;
    private BillAskAdapter adapter;

    /**
     * Holds the sum of ticked rows, kept in step item by item by toggleItem. Only selectAll
     * rebuilds it from zero.
     */
    private double totalMoney = 0.0;

    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Holds the count stored from code 2 messages. A value of 0 forces the next load to page 1,
     * and -1 makes handleCustomMessage call showState(1).
     */
    private int lastCount = 0;

    /**
     * Filled by the list request and forwarded unchanged as three extras to the details page.
     */
    SelectionLists invoiceData = new SelectionLists();

    @Override
    public void LoginClick(View v) {

        switch (v.getId()){

            case R.id.back:
                finish();
                break;
            case R.id.more:
                // Select all does nothing on an empty list.
                if (adapter.items.size() != 0) {
                    selectAll();
                }
                break;
            case R.id.bill_ok:
                StringBuffer orderNumberBuffer = new StringBuffer();
                ArrayList<AskBillBean> billData = new ArrayList<AskBillBean>();
                // Collects the ticked rows and joins their order numbers with commas; rows A1 and
                // B2 give "A1,B2".
                for(int i = 0; i < adapter.items.size(); i++){
                    if(((AskBillBean) adapter.items.get(i)).isIf_choose()){
                        billData.add((AskBillBean) adapter.items.get(i));
                        //订单编号 order_number 多个以逗号分隔
                        if (orderNumberBuffer.length() > 0){
                            orderNumberBuffer.append(",");
                        }
                        orderNumberBuffer.append(((AskBillBean) adapter.items.get(i)).getOrder_num());
                    }
                }
                // With nothing ticked, no page is opened.
                if (orderNumberBuffer.length() == 0){
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(this, AskBillDetailsActivity.class);
                intent.putExtra("order_number", orderNumberBuffer.toString());
                // The total is sent as text, so 20.0 becomes "20.0".
                intent.putExtra("total_fee", String.valueOf(totalMoney));
                intent.putParcelableArrayListExtra("data", billData);
                intent.putParcelableArrayListExtra("company_type", this.invoiceData.items);
                intent.putParcelableArrayListExtra("invoice_content_datas", this.invoiceData.extras);
                intent.putParcelableArrayListExtra("invoice_type", this.invoiceData.selected);
                // Request code 1021 is the one that onActivityResult checks before resetting the
                // list.
                startActivityForResult(intent, 1021);
                break;
        }
    }

    /**
     * 加载数据
     */
    Runnable loadTask = new Runnable() {

        @Override
        public void run() {

            // Picks the page to ask for. Fewer held rows than lastCount moves to the next page,
            // more rows resets to page 1, and a lastCount of 0 always means page 1. With lastCount
            // 25 and 10 rows held, pageNumber goes from 1 to 2.
            if (adapter.items.size() < lastCount){
                pageNumber ++;
            } else if (adapter.items.size() > lastCount){
                pageNumber = 1;
            }

            if (lastCount == 0){
                pageNumber = 1;
            }

            // The handler and code 2 are passed along, and code 2 is the case in
            // handleCustomMessage that records lastCount.
            ArrayList<AskBillBean> data = PersonalApi.getInvoiceNotIssuedList(invoiceData, pageNumber, pageSize,
                    handler, 2);
            // arg1 carries the page that was asked for, so page 1 replaces the list and later
            // pages are appended.
            handler.sendMessage(handler.obtainMessage(0, pageNumber, 1, data));
            loadThread = null;
        }
    };

    /**
     * 初始化数据
     */
    private void setupList() {

        // The adapter receives the handler, and handleCustomMessage treats code 3 messages as a
        // row index for toggleItem.
        adapter = new BillAskAdapter(this,handler);

        listView.setAdapter(adapter);

        // This wait dialog is dismissed when the code 0 result arrives.
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new Thread(loadTask);
        loadThread.start();

        this.refreshTotal();
    }

    private void bindViews() {

        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.invoice_can_apply);
        moreView = (TextView) findViewById(R.id.more);
        moreView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams more = (LinearLayout.LayoutParams) moreView.getLayoutParams();
        more.rightMargin = 20;
        moreView.setLayoutParams(more);
        // Color.alpha(0) is 0, and a resource id of 0 clears the background.
        moreView.setBackgroundResource(Color.alpha(0));
        moreView.setText(R.string.select_all);
        this.sumView = (TextView) findViewById(R.id.sum);

        this.listView = (ListView) findViewById(R.id.normal_listview);
        
    }
    
    /**
     * 更新选中的金额
     */
    private void refreshTotal() {
        // Also redraws the list so the tick marks follow the flags.
        this.sumView.setText(getString(R.string.rmb_symbol, FormatUtils.formatDecimal(this.totalMoney)));
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新点击item后选中的金额
     */
    private void toggleItem(int index) {
        // Reads the flag as it is now, so the flag must already be flipped before this runs. A row
        // of 12.5 that was just ticked adds 12.5, and one that was unticked subtracts 12.5.
        if (((AskBillBean) adapter.items.get(index)).isIf_choose()) {
            this.totalMoney += FormatUtils.parseDouble(((AskBillBean) adapter.items.get(index)).getTotal_money());
        } else {
            this.totalMoney -= FormatUtils.parseDouble(((AskBillBean) adapter.items.get(index)).getTotal_money());
        }
        this.refreshTotal();
    }
    
    /**
     * 全选
     */
    private void selectAll() {
        // Resets to zero, then ticks every row and adds each one through toggleItem. Rows of 12.5
        // and 7.5 give 20.0 even if one of them was already ticked.
        totalMoney = 0.0;
        for (int i = 0; i < adapter.items.size(); i++) {
            ((AskBillBean) adapter.items.get(i)).setIf_choose(true);
            this.toggleItem(i);
        }
    }
    
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what){
            case 0:
                if (dialog != null){
                    dialog.dismiss();
                }
                //显示数据
                @SuppressWarnings("unchecked")
                ArrayList<AskBillBean> askBills = (ArrayList<AskBillBean>) msg.obj;

                if(askBills != null){
                    if (msg.arg1 == 1){
                        adapter.setItems(askBills);
                    } else {
                        adapter.addItems(askBills);
                    }
                }

                // The -1 check runs last, so it overrides the state chosen from the row count.
                if (adapter.items.size() > 0) {
                    showState(0);
                }

                if (adapter.items.size() == 0) {
                    showStateWithTextRes(2, R.string.no_data);
                }

                if(lastCount == -1){
                    showState(1);
                }

                break;
            case 2:
                lastCount = msg.arg1;
                break;
            case 3:
                this.toggleItem(msg.arg1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Restarts loadTask, and pageNumber follows the same rules, so when lastCount has been
        // cleared it loads page 1.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new Thread(loadTask);
        loadThread.start();
    }

    /**
     * 申请提交成功后清空选中金额并重新加载列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) { // resultCode为回传的标记
        case Activity.RESULT_OK:
            if (requestCode == 1021) {
                // Clears the total and lastCount before reloading, so the new page 1 replaces the
                // old rows.
                this.totalMoney = 0;
                this.sumView.setText(getString(R.string.rmb_symbol, FormatUtils.formatDecimal(0.0)));
                this.lastCount = 0;
                this.onRetry();
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        this.addBottomView(R.layout.bill_ask_activity);

        // Registers this page in the shared activity stack, and onDestroy removes it again.
        AppState.currentPageTag = tag;
        AppState.activityStack.add(this);

        // Views must be bound before setupList, which uses listView and, through refreshTotal,
        // sumView.
        bindViews();
        setupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.release();
        AppState.activityStack.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
    }
}
