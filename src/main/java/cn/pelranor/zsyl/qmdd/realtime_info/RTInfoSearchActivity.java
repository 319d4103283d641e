/*
 * Runs a keyword search of realtime news in a pull-to-refresh list, loading results page by page
 * on a NewsSearchThread. onSearchAction and onRetry start a fresh search from page 1, and
 * scrolling to the last row requests the next page. loadThread is set when a load starts and
 * cleared when a results message (what 0) arrives; while it is set, new searches and page loads
 * are skipped. The thread reports back through the handler, and handleCustomMessage updates the
 * adapter, the empty or no-results state, the wait dialog and the refresh indicator according to
 * msg.what.
 */
package cn.pelranor.zsyl.qmdd.realtime_info;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.adapter.RealTimeInfoAdapter;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoSearchInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.realtime2.NewsSearchThread;

public class RTInfoSearchActivity extends BaseSearchActivity {
    MsgListView listView;
    RealTimeInfoAdapter adapter;
    boolean hasMore = true;
    boolean isIdle = true;  //列表是否处于空闲状态
    boolean refreshPending = false;

    Thread loadThread;

    private RealtimeInfoSearchInfo searchInfo = new RealtimeInfoSearchInfo();

    @Override
    public void handleCustomMessage(Message msg) {
        // Codes handled here: 1 and 4 show the error text in msg.obj, 2 ends a refresh as failed,
        // 3 reports no matches, 0 delivers results, 5 carries the total count and 6 reports an
        // empty keyword.
        switch (msg.what) {
            case 1:// 网络或程序问题
            case 4:
            {
                DateTimeUtils.showErrorToast(this,(String) msg.obj);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            break;
            case 2:// 网络或程序问题
            {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (refreshPending) {
                    refreshPending = false;
                    listView.completeRefresh(false);
                }

                    // The state view depends on whether rows are already loaded, so a failure
                    // while rows are shown keeps the list visible.
                    if( adapter.items.size() == 0)
                        showState(1);
                    else
                        showState(0);
            }
            break;
            case 3:// 没有相关数据
            {
                DateTimeUtils.showErrorToast(this ,getString(R.string.sorry_find_relative_data));
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if( adapter.items.size() == 0)
                    showStateWithTextRes(2, R.string.search_no_datas);
                else
                    showState(0);
            }
            break;
            case 0:// 网络通畅
            {
                // arg1 1 with arg2 1 empties the adapter; arg1 0 takes the new results, replacing
                // the list when arg2 is 1 and appending them otherwise.
                if( msg.arg1 == 1 && msg.arg2 == 1 )
                {
                    adapter.clear();
                }
                if( msg.arg1 == 0 )
                {
                    if( msg.arg2 == 1 )
                        adapter.setData( searchInfo.getData() );
                    else
                        adapter.addData( searchInfo.getData() );
                }
                if(adapter.items.size() == 0)
                    showStateWithTextRes(2, R.string.search_no_datas);
                else
                    showState(0);
                // completeRefresh runs at most once per onRetry, because refreshPending is cleared
                // here.
                if (refreshPending) {
                    refreshPending = false;
                    listView.completeRefresh(true);
                }
                if( dialog != null )
                {
                    dialog.dismiss();
                    dialog = null;
                }
                // Clearing loadThread lets onRetry, onSearchAction and bottom-of-list paging start
                // a new load.
                loadThread = null;
            }
            break;
            case 5:
            {
                // This total is what the paging check in onScrollStateChanged compares against.
                searchInfo.setTotal(msg.arg1);
            }
            break;
            case 6:
            {
                DateTimeUtils.showErrorToast(this , getString(R.string.search_condition_cannot_null));
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            break;
            default:
            break;
        }
    }

    @Override
    public void onRetry() {
        // Only one load thread runs at a time, so a retry while one is set is ignored.
        if (loadThread != null)
            return;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // Resetting total and page and setting hasMore again makes paging start over for the
        // current searchText.
        searchInfo.keyword = searchText;
        searchInfo.setTotal(0);
        searchInfo.setPage(1);
        hasMore = true;
        // Marks that the pull-to-refresh indicator must be completed when the reply arrives.
        refreshPending = true;
        loadThread = new NewsSearchThread(searchInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.refresh_listview_none_divider);

        int sector_id = getIntent().getIntExtra("sector_id", 0);
        searchInfo.setSector_id(sector_id);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        // Sizes derive from spacing with integer division: spacing 10 gives padding 13 and
        // dividers 12.
        int padding = spacing*13/10;
        listView.setPadding(padding, 0, padding, 0);
        listView.setDividerHeight(spacing*12/10);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));

        searchEdit.setHint(R.string.search_hint);
        searchEdit.setText(searchInfo.getKeyword());

        // 下拉刷新事件监听器
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent e) {
                // The listener itself, not the activity, is passed to TouchUtils.handleTouch.
                TouchUtils.handleTouch(this, e);
            }

            @Override
            public void onRefresh() {
                RTInfoSearchActivity.this.onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // isIdle is true only once the list has settled, and settling also makes the
                // adapter reload its images.
                isIdle = false;
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isIdle = true;
                        adapter.refreshImages();
                        break;
                }

                // 判断是否滚动到底部
                if (hasMore && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (searchInfo.getTotal() > searchInfo.getPer_page() && searchInfo.getTotal() > adapter.items.size()) {
                        if( loadThread == null ) {
                            // Next page = rows loaded divided by page size, rounded up, plus one:
                            // 20 rows at 20 per page give page 2, and 25 rows give page 3.
                            int page = (adapter.items.size() + searchInfo.getPer_page() - 1) / searchInfo.getPer_page() + 1;
                            searchInfo.setPage(page);

                            loadThread = new NewsSearchThread(searchInfo, handler, 0);
                            loadThread.start();
                        }
                    } else {
                        // Once the rows reach the total, or the total fits in one page, paging
                        // stops until onRetry sets hasMore again.
                        hasMore = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

	    adapter = new RealTimeInfoAdapter(this);
        listView.setAdapter(adapter);

	    // Shows state 2 with an empty message until a search runs.
	    showStateWithMessage(2, "");

        // If the box already has text when the screen opens, a search starts at once.
        if(!searchEdit.getText().toString().equals(""))
            onSearchAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if( adapter != null ) {
            // The adapter's cache is cleared and the adapter dropped when the screen is torn down.
            adapter.clearCache();
            adapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSearchTextChanged(String text) {
        if( text.equals("")) {

        }
    }

    @Override
    public void onSearchAction() {
        if (loadThread != null)
            return;
        String input = searchEdit.getText().toString().trim();
        // A search runs only when the trimmed text differs from the last searched text; an empty
        // box is stored as the keyword and posts message 6 to show the warning.
        if( input.equals("") || !input.equals(searchText)) {
            if (!input.equals("")) {
                searchText = input;
                onRetry();
            }
            else if(input.equals("")) {
                searchText = input;
                handler.sendMessage(handler.obtainMessage(6));
            }
        }
    }

    @Override
    public void setupSearchViews() {
        searchEdit.setHint(R.string.search_hint);
    }
}
