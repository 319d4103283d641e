/*
 * Shows one sector's realtime news as a paged list with pull-to-refresh. onCreate reads the sector
 * id and name from the intent, sets up the list and calls onRetry, which resets searchInfo to page
 * 1 and starts a NewsSearchThread that reports back through the handler. handleCustomMessage takes
 * each reply and either replaces or appends the adapter data. It then chooses the state view and
 * ends the refresh and the wait dialog. Reaching the last visible item computes the next page and
 * starts another thread. loadThread is the in-flight guard: while it is non-null no new load
 * starts, and only a reply or onDestroy clears it.
 */
package cn.pelranor.zsyl.qmdd.realtime_info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.realtime2.NewsSearchThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.adapter.RealTimeInfoAdapter;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoSearchInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

public class RTInfoSectorActivity extends NetworkTipsBaseActivity {
    MsgListView listView;
    RealTimeInfoAdapter adapter;
    Thread loadThread;
    /**
     * Turned false once the end of the list is reached with no further page, after which the
     * scroll handler stops asking for pages.
     */
    boolean hasMore = true;

    /**
     * Set false on every scroll-state change and back to true only when scrolling goes idle.
     */
    boolean isIdle = true;

    /**
     * Set by onRetry so that the next reply ends the pull-to-refresh animation through
     * completeRefresh.
     */
    boolean refreshing = false;

    private RealtimeInfoSearchInfo searchInfo = new RealtimeInfoSearchInfo();

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            this.closeActivity(false);
        }
        else if (id == R.id.more) {
            Intent intent = new Intent();
            intent.putExtra("sector_id",searchInfo.getSector_id());
            intent.setClass(RTInfoSectorActivity.this, RTInfoSearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Only what == 0 replies are handled. arg1 == 1 with arg2 == 1 empties the list. arg1 == 0
        // brings data, which replaces the list when arg2 == 1 and is appended otherwise.
        if (msg.what == 0) {
            if (msg.arg1 == 1 && msg.arg2 == 1) {
                adapter.clearData();
            }
            if (msg.arg1 == 0) {
                if (msg.arg2 == 1) {
                    adapter.setData(searchInfo.getData());
                }
                else
                    adapter.appendData(searchInfo.getData());
            }
            // With no items, a String in obj is shown as state 2 with that text, and anything else
            // gives state 1. Any items give state 0.
            if (adapter.items.size() == 0)
                if (msg.obj != null && msg.obj instanceof String)
                    showStateWithMessage(2,msg.obj.toString());
                else
                    showState(1);
            else
                showState(0);
            if (refreshing) {
                refreshing = false;
                listView.completeRefresh(true);
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Clearing the guard lets onRetry and the scroll handler start the next load.
            loadThread = null;
        }
    }

    @Override
    public void onRetry() {
        // A load is already running, so a second thread is not started on the same searchInfo.
        if (loadThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(RTInfoSectorActivity.this);
        // Resetting total to 0 also keeps the scroll handler from paging until a reply sets a new
        // total.
        searchInfo.setTotal(0);
        searchInfo.setPage(1);
        refreshing = true;
        loadThread = new NewsSearchThread(searchInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.refresh_listview_none_divider);
        Intent intent = getIntent();
        // A missing extra leaves sector id 0.
        searchInfo.setSector_id(intent.getIntExtra("sector_id", 0));
        searchInfo.setSector_name(intent.getStringExtra("sector_name"));
        findViewById(R.id.head_view).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        ((TextView) findViewById(androidx.media.R.id.title)).setText(searchInfo.getSector_name());
        ((ImageView) findViewById(R.id.more)).setImageResource(R.drawable.ss_black_66x66);
        findViewById(R.id.more).setContentDescription(getString(R.string.search));

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        // Padding is 1.3 spacing and the divider 1.2 spacing, e.g. spacing 10 gives 13 px and
        // 12 px.
        int paddingHor = spacing * 13 / 10;
        listView.setPadding(paddingHor, 0, paddingHor, 0);
        listView.setDividerHeight(spacing * 12 / 10);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));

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
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isIdle = false;
                // Images are refreshed only once scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isIdle = true;
                    adapter.refreshImages();
                }

                // at the last item: load the next page while more results are left
                if (hasMore && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Paging needs more than one page in total and fewer items loaded than the
                    // total. Otherwise hasMore is switched off.
                    if (searchInfo.getTotal() > searchInfo.getPer_page() && searchInfo.getTotal() > adapter.items.size()) {
                        if (loadThread == null) {
                            // The next page is ceil(loaded / per_page) + 1. For example, 20 loaded
                            // with per_page 10 gives (20 + 9) / 10 + 1 = 3.
                            searchInfo.setPage((adapter.items.size() + searchInfo.getPer_page() - 1) / searchInfo.getPer_page() + 1);
                            loadThread = new NewsSearchThread(searchInfo, handler, 0);
                            loadThread.start();
                        }
                    } else
                        hasMore = false;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        adapter = new RealTimeInfoAdapter(this);

        listView.setAdapter(adapter);
        // State 2 with an empty message is shown before the first reply arrives.
        showStateWithMessage(2,"");
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // Interrupts a pending load and frees the adapter's cache before the base teardown runs.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        if(adapter != null) {
            adapter.clearCache();
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
