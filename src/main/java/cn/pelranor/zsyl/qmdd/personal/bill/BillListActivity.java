/*
 * Loads the user's issued-invoice applications page by page into a BillListAdpter on a background
 * thread, then updates the list and the state view. loadRunnable picks the page from how many rows
 * are loaded compared with totalCount, then calls PersonalApi.getInvoiceIssuedList. When that call
 * returns it posts message 0, and handleCustomMessage then shows the page. A message with code 1
 * stores a new totalCount from arg1. loadData and onRetry both start the same runnable behind a
 * wait dialog, which message 0 dismisses.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.PersonalApi;

import java.util.ArrayList;

// 申请列表
public class BillListActivity extends NetworkTipsBaseActivity{

    private String tag = BillListActivity.class.getSimpleName();
    private ListView listView;
    private TextView titleView;
    /**
     * Page numbers start at 1; page 1 replaces the rows and later pages are appended.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Stays 0 until a code-1 message supplies a total; -1 selects the state shown for that case in
     * handleCustomMessage.
     */
    private int totalCount = 0;
    /**
     * Result of the latest fetch, read by handleCustomMessage; null means nothing is added.
     */
    private ArrayList pageData;
    private BillListAdpter adapter;
    private Thread loadThread;

    // 显示列表内容
    private void initViews() {
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(R.string.invoice_got_list);

        // 主内容
        listView = findViewById(R.id.normal_listview);
        listView.setVerticalScrollBarEnabled(true);

        adapter = new BillListAdpter(this);
        listView.setAdapter(adapter);

    }

    private void loadData() {
        // dialog is a field inherited from the base class; message 0 dismisses it.
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    public void LoginClick(View view) {
        int vId = view.getId();
        if (vId == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在此添加HeadView列表
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        AppState.currentPageTag = tag;
        AppState.activityStack.add(this);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.activityStack.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
    }

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: 10 rows loaded and a total of 25 gives page 2. If more rows are loaded than
            // the total, the list is cleared and paging restarts from page 1. If the counts are
            // equal, the page number is left unchanged.
            if (adapter.items.size() < totalCount) {
                pageIndex++;
        } else if (adapter.items.size() > totalCount) {
                adapter.clear();
                pageIndex = 1;
            }
            // A total of 0, which is also the value before any total has arrived, always forces a
            // fresh start from page 1.
            if (totalCount == 0) {
                adapter.clear();
                pageIndex = 1;
            }

            // The handler and code 1 go along with the request; handleCustomMessage treats a
            // code-1 message as the new total.
            pageData = PersonalApi.getInvoiceIssuedList(pageIndex, pageSize, handler, 1);
            // Sent only after the call returns, so pageData is already assigned when message 0 is
            // handled.
            handler.sendEmptyMessage(0);
            loadThread = null;
        }
    };

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                if(pageData!=null){
                    // Page 1 replaces any existing rows; a later page is appended to them.
                    if(pageIndex==1)adapter.clear();
                    adapter.addItems(pageData);
                    adapter.notifyDataSetChanged();
        }
                // The three checks run in order, so a totalCount of -1 overrides the state chosen
                // by either row-count check.
                if(adapter.items.size()>0) showState(0);
                if(adapter.items.size()==0) showStateWithTextRes(2, R.string.no_data);
                if(totalCount==-1)showState(1);
                break;
            case 1:
                totalCount = msg.arg1;
                break;
        }
    }

    // 加载失败后重试加载
    @Override
    public void onRetry() {
        // Same start as loadData, but with an empty-message wait dialog; the runnable works out
        // the page again from the current counts.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

}
