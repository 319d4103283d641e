/*
 * Lists reports in a pull-to-refresh list that loads page by page. loadReports starts a
 * ReportListThread on the shared reportInfo, and handleCustomMessage handles message 0 by
 * replacing or extending the adapter and picking a screen state. While refreshThread is non-null,
 * a second request is blocked. Pull-to-refresh, retry, creation and a 1021 result restart from
 * page 1, and reaching the list end asks for the next page.
 */
package cn.pelranor.zsyl.qmdd.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.report.adapter.MyReportAdapter;
import cn.pelranor.zsyl.qmdd.report.bean.MyReportInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.report.task.ReportListThread;

public class MyReportActivity extends NetworkTipsBaseActivity {

    /**
     * Passed to each ReportListThread and read back in handleCustomMessage; page is set here
     * before every request, and total caps further loading.
     */
    MyReportInfo reportInfo = new MyReportInfo();
    MsgListView listView;
    MyReportAdapter adapter;
    /**
     * Non-null while a list request runs, which makes loadReports ignore calls;
     * handleCustomMessage clears it.
     */
    private Thread refreshThread;

    private void loadReports(boolean _bRefresh){
        if (refreshThread == null) {
            // Loads when refreshing, or when fewer rows are shown than reportInfo.total; a
            // complete list does nothing.
            if (_bRefresh || adapter.getCount() < reportInfo.total) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialog(this);

                if (_bRefresh){
                    reportInfo.page = 1;
                } else {
                    // Next page after the rows shown, rounding partial pages up: 40 rows at 20 per
                    // page give (40 + 19) / 20 + 1 = 3, and 45 rows give 4.
                    reportInfo.page = (adapter.getCount() + reportInfo.per_page - 1) / reportInfo.per_page + 1;
                }
                // The 0 matches the what value handleCustomMessage checks.
                refreshThread = new ReportListThread(reportInfo, handler, 0);
                refreshThread.start();
            }
        }
    }

    @Override
    public void LoginClick(View view) {
        if(view.getId() == R.id.back){
            closeActivity(false);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        if (msg.what == 0){
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // Cleared before the rows are applied so the next scroll or refresh can start a
            // request.
            refreshThread = null;
            // Rows are applied only on success; arg2 == 1 replaces the list (even with no data),
            // any other value appends the page when it has data.
            if (msg.arg1 == 0 && (msg.arg2 == 1 || reportInfo.data.size() > 0)){
                if (msg.arg2 == 1){
                    adapter.setData(reportInfo.data, true);
                } else {
                    adapter.addItems(reportInfo.data, true);
                }
            }
            // Ends the pull-to-refresh indicator whatever the outcome.
            listView.completeRefresh(true);

            // State follows the adapter, not this response: with any rows shown it is 0 even after
            // a failed page; otherwise -100 gives state 1 and other codes give state 2 with
            // msg.obj's text.
            if (adapter.items.size() > 0){
                showState(0);
            } else {
                if (msg.arg1 == -100){
                    showState(1);
                } else {
                    showStateWithMessage(2, msg.obj.toString());
                }
            }
        }
    }

    @Override
    public void onRetry() {
        loadReports(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 1021 result with RESULT_OK reloads the whole list from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 1021){
            onRetry();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);
        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

        // Header title comes from the launching intent's title extra.
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(androidx.media.R.id.title)).setText(title);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        adapter = new MyReportAdapter(this);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the last item is visible as the scrolling state changes, asks for the next
                // page; loadReports ignores this while a request runs or the list is complete.
                if (view.getLastVisiblePosition() == view.getCount() -1) {
                    /* 说明已经滑动到尾部  */
                    loadReports(false);
                }

            }
        });

        // First load; the adapter and listener must be set before it because the reply touches
        // both.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the wait dialog and clears the adapter cache before the base class tears down.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (adapter != null){
            adapter.clearCache();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
