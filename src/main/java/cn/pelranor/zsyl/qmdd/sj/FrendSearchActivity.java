/*
 * Searches for friends by keyword and shows the results in a pull-to-refresh list that loads
 * further pages when the user scrolls to the end. Each search or page load runs on a
 * FriendSearchThread that shares the single searchInfo object with this screen and is given the
 * handler and code 0, which handleCustomMessage handles. While the searchThread reference is set,
 * no new search or page load starts, and handleCustomMessage clears it once results are applied.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.sj.adapter.TreeAdapterAdd;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendSearchInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.crowd.sync.FriendSearchThread;

import app.text.FormatUtils;

public class FrendSearchActivity extends BaseSearchActivity {
    private final String tag = FrendSearchActivity.class.getSimpleName();
    private MsgListView listView;
    public TreeAdapterAdd adapter;
    Thread searchThread;
    FriendSearchInfo searchInfo = new FriendSearchInfo();

    @Override
    public void handleCustomMessage(Message msg) {  //处理通信消息的函数
        AppState.logEvent(tag, tag + " mag-> " + msg.what);
        switch (msg.what) {
            case 0:
                // With arg1 of 0 the rows in searchInfo.data go to the adapter: arg2 of 1 replaces
                // the list and any other arg2 appends to it. A nonzero arg1 empties the list.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        adapter.setItems(searchInfo.data);
                    } else {
                        adapter.addItems(searchInfo.data);
                    }
                }
                else
                    adapter.clear();
                listView.completeRefresh(true);
                if (dialog != null)
                    dialog.dismiss();
                // The state choice matters only when no rows remain: arg1 of -100 shows state 1,
                // and any other code shows state 2 with msg.obj's text, so the sender must supply
                // a non-null obj in that case.
                if (adapter.items.size() == 0) {
                    if (msg.arg1 == -100)
                        showState(1);
                    else
                        showStateWithMessage(2, msg.obj.toString());
                } else
                    showState(0);
                // Clearing the reference lets onRetry and the scroll-triggered page load run
                // again, since each refuses to start while a thread is set.
                searchThread = null;
                break;
        }
    }

    @Override
    public void onRetry() {
        // Only one search thread may run at a time, so repeated refreshes during a search are
        // ignored.
        if (searchThread != null) return;
        String name = searchEdit.getText().toString().trim();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        searchInfo.search_str = name;
        // A new search resets sec to 1, while the scroll handler computes larger values for later
        // pages.
        searchInfo.sec = 1;
        searchThread = new FriendSearchThread(searchInfo, handler, 0);
        searchThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // creation code runs.
        searchLayoutRes = R.layout.header_search_gray_btn;
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);
        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        // The "friend" extra decides which hint setupSearchViews shows and defaults to false.
        searchInfo.friend_search = getIntent().getBooleanExtra("friend", false);
        // nullToEmpty lets the trim check at the end of onCreate run even when no search extra was
        // passed.
        String search = FormatUtils.nullToEmpty(getIntent().getStringExtra("search"));
        searchEdit.setText(search);
        typeButton.setPadding(0, 0, 0, 0);
        listView = findViewById(R.id.refresh_listview);
        adapter = new TreeAdapterAdd(this);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
            }

            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when no thread is running, total reports more rows than
                // are shown, and the last row is visible.
                if (searchThread == null && searchInfo.total > adapter.items.size() &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    // sec becomes the number of pages already shown, rounded up, plus one: 25 rows
                    // with num 10 gives (25+9)/10+1 = 4.
                    searchInfo.sec = (adapter.items.size() + searchInfo.num - 1) / searchInfo.num + 1;
                    searchThread = new FriendSearchThread(searchInfo, handler, 0);
                    searchThread.start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Starts in state 2 with an empty message until a search returns.
        showStateWithMessage(2, "");
        // Searches immediately when a non-blank keyword came with the intent.
        if (search.trim().length() > 0)
            this.onRetry();
    }

    @Override
    protected void onDestroy() {
        adapter.clearCache();
        super.onDestroy();
    }

    @Override
    public void onSearchTextChanged(String text) {

    }

    @Override
    public void onSearchAction() {
        String key = searchEdit.getText().toString().trim();
        String lastSearch = searchInfo.search_str;
        // Repeating the last keyword does nothing, so pressing search twice does not refetch.
        // Pull-to-refresh still can, because it calls onRetry directly.
        if (lastSearch != null && lastSearch.equals(key)) return;
        // A blank keyword gets a toast instead of a request.
        if (key == null || key.trim().length() <= 0) {
            DateTimeUtils.showErrorToast(this, getString(R.string.please_input_search_content));
            return;
        }
        // While a search is still running the user gets a "searching" toast rather than a second
        // request.
        if (searchThread == null)
            onRetry();
        else
            DateTimeUtils.showErrorToast(this, getString(R.string.searching));
    }

    @Override
    public void setupSearchViews() {
        if (searchInfo.friend_search) {
            searchEdit.setHint(R.string.search_local_friend);
        } else
            searchEdit.setHint(R.string.search_friend);
    }
}
