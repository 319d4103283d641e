/*
 * Loads the lives one page at a time on a LiveListTask and hands each finished page to the
 * adapter. loadData restarts at page 1, and reaching the last row asks for the next page while
 * more rows exist than are shown. loadTask allows only one load at a time. onMessage clears it,
 * and on failure moves the page back so the same page is asked for again.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import app.live.task.LiveListTask;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.adapter.LiveAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.GfLiveInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

/**
 * The live tab of LiveActivity: the lives (gf_live), a page at a time, pulled down to reload and
 * scrolled to the end for the next page.
 */
public class LiveTab extends BaseLayoutHelper {
    LiveInfo info;
    /**
     * Holds the page to ask for, the server's total, and the rows of the last page loaded.
     */
    GfLiveInfo liveInfo = new GfLiveInfo();
    MsgListView listView;
    LiveAdapter adapter;
    /**
     * Non-null only while a page is loading; this is what stops a second request from starting.
     */
    Thread loadTask;

    public LiveTab(Activity activity, Bundle savedInstanceState, LiveInfo info) {
        super(activity, R.layout.refresh_listview_divider_light_line);
        this.info = info;
        listView = (MsgListView) findView(R.id.refresh_listview);
        adapter = new LiveAdapter(activity, info.limg);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only at the last row, with no load running, and when the
                // server's total is larger than what is shown; for example, a total of 25 with 20
                // shown asks for page 2.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && loadTask == null
                        && liveInfo.total > adapter.items.size()) {
                    liveInfo.page += 1;
                    load();
                }
            }
        });
    }

    public View getContentView() {
        return getView();
    }

    public void loadData() {
        // A pull-down always restarts from the first page, which onMessage then uses to replace
        // the list.
        liveInfo.page = 1;
        load();
    }

    private void load() {
        if (loadTask != null) return;
        // Cleared before each request, so data holds only the page being loaded, which setList or
        // addList then uses.
        liveInfo.data.clear();
        loadTask = new LiveListTask(liveInfo, handler, 0);
        loadTask.start();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what != 0) return;
        // Cleared first, so a new load can start even if this one failed.
        loadTask = null;
        listView.completeRefresh(msg.arg1 == 0);
        // Moves the page back after a failure; for example, a failed page 3 returns to 2, so the
        // next scroll asks for page 3 again.
        if (msg.arg1 != 0 && liveInfo.page > 1) liveInfo.page -= 1;
        if (msg.arg1 == 0) {
            // arg2 is the page that was asked for: the first page replaces the list.
            if (msg.arg2 == 1) adapter.setList(liveInfo.data);
            else adapter.addList(liveInfo.data);
            setState(adapter.items.size() == 0 ? STATE_NO_DATA : STATE_NORMAL);
        } else if (adapter.items.size() == 0) {
            // The retry state is shown only when nothing is listed; a failed later page keeps the
            // rows already shown.
            setState(STATE_RETRY);
        }
    }

    /**
     * Frees the adapter's resources; call this when the tab is closed.
     */
    public void destroy() {
        dismissDialog();
        adapter.release();
    }
}
