/*
 * Pages through the settled-club list. requestData sets listInfo.page and starts a ClubListThread
 * with listInfo and the handler, and onMessage, on what 0, reads the result back from that same
 * listInfo. loadThread blocks a second load while one runs and is cleared when the reply arrives.
 * Pull-to-refresh and retry reload from page 1, and scrolling to the last row fetches the next
 * page while the total exceeds the rows held.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.club;

import android.app.Activity;
import android.os.Message;
import android.widget.AbsListView;

import app.adapter2.ClubSettledAdapter;
import app.dalrizo.network.ClubListThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ClubSListInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

/**
 * Tab page of the older tabbed settle-in screen (MyDalrizoActivity, type 189): the user's settled
 * clubs, loaded and shown as DalriZoClubActivity does.
 */
public class MyClubListPage extends RetryBaseLayout {
    ClubSettledAdapter adapter;
    ClubSListInfo listInfo = new ClubSListInfo();
    MsgListView listView;
    Thread loadThread;
    boolean loaded = false;

    public MyClubListPage(Activity context) {
        super(context, R.layout.refresh_listview_divider_lucid);
        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setAdapter(adapter = new ClubSettledAdapter(context));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when the last row is visible and the server's total is larger
                // than the rows held, so requests stop once the list is complete.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && listInfo.total > adapter.items.size())
                    requestData(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void requestData(boolean reload) {
        if (loadThread != null)
            return;
        // The next page is the number of pages already held, rounded up, plus one, and per_page
        // must not be 0. For example, with per_page 10 and 25 items: (25 + 9) / 10 + 1 = 4.
        listInfo.page = reload ? 1 : (adapter.items.size() + listInfo.per_page - 1) / listInfo.per_page + 1;
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        loadThread = new ClubListThread(listInfo, handler, 0);
        loadThread.start();
    }

    /** Loads when the page has not loaded yet. */
    public void retryIfEmpty() {
        if (!loaded)
            onRetry();
    }

    @Override
    public void onRetry() {
        requestData(true);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Cleared before the result is used, so the next scroll or refresh can start a new
            // load even when this one failed.
            loadThread = null;
            // arg1 0 marks success, and only then is the page applied: arg2 1 (a reload) replaces
            // the rows, and any other value appends them.
            if (msg.arg1 == 0) {
                loaded = true;
                if (msg.arg2 == 1)
                    adapter.setItems(listInfo.datas);
                else
                    adapter.addItems(listInfo.datas);
            }
            listView.completeRefresh(true);
            // The state follows the rows now held, so rows already shown stay visible even when
            // this reply failed. With no rows, arg1 -100 selects state 1 and any other failure
            // selects state 2 with msg.obj's text.
            if (adapter.items.size() > 0) {
                listView.setTotal(listInfo.total);
                setState(0);
            } else if (msg.arg1 == -100)
                setState(1);
            else
                setStateWithText(2, String.valueOf(msg.obj));
        }
    }
}
