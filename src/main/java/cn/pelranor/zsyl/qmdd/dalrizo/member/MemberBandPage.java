/*
 * Shows a pull-to-refresh, paged list of band clubs that a background thread loads into the shared
 * bandInfo, and the loader's reply comes back as message 0 to onMessage. loadThread keeps loads
 * from overlapping: requestData sets it and onMessage clears it, so refresh, scroll paging and
 * retries cannot run at once. onMessage then fills or extends the adapter and picks the page state
 * from bandInfo.total. Subclasses swap the opened screen and the loader through detailActivity and
 * newLoader, and a replacement loader must reply with what 0 or loadThread never clears.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.widget.AbsListView;

import app.adapter2.BandClubStateAdapter;
import app.loader.BandClubListThread;
import app.ui2.SelectCallback;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineBandInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

/**
 * Tab page of the older tabbed bands screen (MyBandActivity, type 10): the clubs the user is bound
 * to as a member, loaded and shown as MineBandMemberActivity does. A row opens its state detail
 * with request 1018, which the tab host answers by reloading the page.
 */
public class MemberBandPage extends RetryBaseLayout {
    BandClubStateAdapter adapter;
    protected MineBandInfo bandInfo = new MineBandInfo();
    MsgListView listView;
    Thread loadThread;

    public MemberBandPage(final Activity context) {
        super(context, R.layout.refresh_listview_divider_lucid);
        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages only when no load runs, the server total exceeds the rows shown, and the
                // last row is visible.
                if (loadThread == null && bandInfo.total > adapter.items.size() && view.getLastVisiblePosition() == view.getCount() - 1)
                    requestData(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setAdapter(adapter = new BandClubStateAdapter(context, new SelectCallback() {
            @Override
            public void onTextSelected(String item) {
                Intent intent = new Intent(context, detailActivity());
                intent.putExtra("invite_id", item);
                context.startActivityForResult(intent, 1018);
            }
        }));
    }

    /** The state detail screen a row opens. */
    protected Class<?> detailActivity() {
        return MemberBandClubStateDetailActivity.class;
    }

    /** The loader of one page of bandInfo, replying with what 0. */
    protected Thread newLoader() {
        return new BandClubListThread(bandInfo, handler, 0);
    }

    private void requestData(boolean isRefresh) {
        // A request made while another runs is dropped, a pull refresh included; its indicator is
        // still completed when the running load replies.
        if (loadThread != null)
            return;
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        // Refresh asks for page 1; otherwise the loaded rows round up to whole pages, plus one.
        // Example: 25 rows with per_page 10 gives (25 + 9) / 10 + 1 = 4.
        bandInfo.page = isRefresh ? 1 : 1 + (adapter.items.size() + bandInfo.per_page - 1) / bandInfo.per_page;
        loadThread = newLoader();
        loadThread.start();
    }

    /** Loads when the page has not loaded yet (total -1). */
    public void retryIfEmpty() {
        if (bandInfo.total == -1)
            onRetry();
    }

    @Override
    public void onRetry() {
        requestData(true);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 0) {
            // Cleared on failure too, so paging and refresh can start again.
            loadThread = null;
            listView.completeRefresh(true);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (msg.arg1 == 0) {
                // bandInfo.page was set before the thread started, so page 1 replaces the rows and
                // later pages append.
                if (bandInfo.page == 1)
                    adapter.setData(bandInfo.array);
                else
                    adapter.addData(bandInfo.array);
                listView.setTotal(bandInfo.total);
            }
            // Total -1, the not-loaded mark that retryIfEmpty checks, selects state 1; total 0
            // shows state 2 with msg.obj as its text.
            if (bandInfo.total == -1)
                setState(1);
            else if (bandInfo.total == 0)
                setStateWithText(2, String.valueOf(msg.obj));
            else
                setState(0);
        }
    }
}
