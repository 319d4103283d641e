/*
 * Paged list of news items for one event. loadData asks for page 1 on refresh, or the next page
 * while searchInfo.getTotal() exceeds the items held, by running an ActivityNewsLoader that fills
 * searchInfo and posts what 0 through the inherited handler. onMessage replaces or appends the
 * items and chooses the content or error state. loadThread keeps loads from overlapping and is
 * cleared by that reply or by dismissDialog.
 */
package app.event.ui;

import android.app.Activity;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import app.event.net.ActivityNewsLoader;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.realtime_info.adapter.RealTimeInfoAdapter;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoSearchInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class RealTimeInfoFragment extends BaseLayoutHelper {
    Thread loadThread;

    ListView listView;
    RealTimeInfoAdapter adapter;
    private RealtimeInfoSearchInfo searchInfo;
    String eventId;

    public RealTimeInfoFragment(Activity activity, String event_id) {
        super(activity, R.layout.normal_listview_none_divider);

        loadThread = null;

        this.eventId = event_id;
        this.searchInfo = new RealtimeInfoSearchInfo();

        listView = (ListView) contentView.findViewById(R.id.normal_listview);
        adapter = new RealTimeInfoAdapter(activity,true,cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops on the last row, the next page loads if the reported total
                // exceeds the items held.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (searchInfo.getTotal() > adapter.items.size()) {
                        loadData(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            loadThread = null;
            if (msg.obj != null) {
                // arg1 1 with arg2 1 replaces the list, and any other reply carrying a payload
                // appends searchInfo.data.
                if (msg.arg1 == 1 && msg.arg2 == 1) {
                    adapter.setItems(searchInfo.data);
                } else {
                    adapter.addItems(searchInfo.data);
                }
            }

            // With no items, state 2 shows msg.obj's text when there is one, and otherwise the
            // plain state 2.
            if (adapter.items.size() == 0) {
                if (msg.obj != null) {
                    setStateWithText(2, msg.obj.toString());
                } else {
                    setState(2);
                }
            } else {
                setState(0);
            }
        }
    }

    @Override
    public void dismissDialog() {
        // Interrupting the loader and clearing loadThread lets the next loadData start a fresh
        // load.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (adapter != null) {
            adapter.clearCache();
        }
        super.dismissDialog();
    }

    public void loadData(boolean is_refresh) {
        if (loadThread == null && (is_refresh || adapter.items.size() < searchInfo.getTotal())) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // The next page is the pages held, rounded up, plus one: 15 items at per_page 10 give
            // (15+9)/10+1 = 3.
            searchInfo.page = is_refresh ? 1 : ((adapter.items.size() + searchInfo.per_page - 1) / searchInfo.per_page + 1);
            dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
            loadThread = new ActivityNewsLoader(this.eventId, searchInfo, handler, 0);
            loadThread.start();
        }
    }

    public void loadIfEmpty() {
        // Loads page 1 only while the list is empty.
        if (adapter.items.size() == 0) {
            loadData(true);
        }
    }
}
