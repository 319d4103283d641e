/*
 * Paged list of live streams linked to one event. loadData requests page 1 on refresh, or the next
 * page while more items exist, by running an EventLiveLoader that fills liveInfo and posts what 0
 * through the inherited handler. onMessage then replaces or appends the items and shows the
 * content or error state. loadThread allows one load at a time and is cleared by that reply or by
 * dismissDialog.
 */
package app.event.ui;

import android.app.Activity;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import app.event.net.EventLiveLoader;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.EventLiveInfo;
import cn.pelranor.zsyl.qmdd.live.adapter.LinkedLiveAdapter;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class LinkedLiveFragment extends BaseLayoutHelper {
    Thread loadThread;

    ListView listView;
    LinkedLiveAdapter adapter;
    private EventLiveInfo liveInfo;
    String eventId;

    public LinkedLiveFragment(Activity activity, String event_id) {
        super(activity, R.layout.normal_listview_none_divider);

        loadThread = null;

        this.eventId = event_id;
        this.liveInfo = new EventLiveInfo();

        listView = (ListView) contentView.findViewById(R.id.normal_listview);
        adapter = new LinkedLiveAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last row visible, the next page is requested if
                // liveInfo.total exceeds the items held.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (liveInfo.total > adapter.items.size()) {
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
                // arg1 1 with arg2 1 replaces the list, and any other reply with a payload appends
                // liveInfo.data. With no payload the list stays unchanged.
                if (msg.arg1 == 1 && msg.arg2 == 1) {
                    adapter.setItems(liveInfo.data);
                } else {
                    adapter.addItems(liveInfo.data);
                }
            }

            if (adapter.items.size() == 0) {
                setStateWithText(2, msg.obj != null ? msg.obj.toString() : "");
            } else {
                setState(0);
            }
        }
    }

    @Override
    public void dismissDialog() {
        // Interrupting the running loader and clearing loadThread lets a later loadData start
        // again.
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
        if (loadThread == null && (is_refresh || adapter.items.size() < liveInfo.total)) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // For example, 20 items at per_page 10 ask for page (20+9)/10+1 = 3.
            liveInfo.page = is_refresh ? 1 : ((adapter.items.size() + liveInfo.per_page - 1) / liveInfo.per_page + 1);
            dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
            loadThread = new EventLiveLoader(this.eventId, liveInfo, handler, 0);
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
