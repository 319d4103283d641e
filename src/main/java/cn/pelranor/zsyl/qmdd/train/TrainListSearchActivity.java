/*
 * Searches training entries by keyword and lists the results, with pull-to-refresh and
 * page-by-page loading at the end of the list. Keywords from the search button and from the
 * keyboard both go through submitKeyword, which starts a TrainListTask via onRetry or, if one is
 * already running, parks the keyword in pendingKeyword. The task fills searchInfo and replies with
 * what 0; handleCustomMessage then either restarts with the parked keyword or shows the results,
 * replacing the list for page 1 and appending later pages. searchThread is the single in-flight
 * guard shared by first loads, refreshes and page loads.
 */
package cn.pelranor.zsyl.qmdd.train;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.train.task.TrainListTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.train.adapter.TrainAdapter;
import cn.pelranor.zsyl.qmdd.train.bean.TrainInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

public class TrainListSearchActivity extends NetworkTipsBaseActivity {
    /**
     * 搜索信息
     **/
    TrainInfo searchInfo = new TrainInfo();
    /**
     * 搜索适配器
     **/
    private TrainAdapter adapter;
    /**
     * 显示列表
     **/
    private MsgListView listView;
    /**
     * 搜索线程、输入框、清除按钮
     **/
    Thread searchThread;
    /**
     * 搜索进行中提交的关键字，当前搜索结束后再开始
     **/
    private String pendingKeyword;
    public EditText searchEdit;
    View clearButton;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            // Hides the button directly; clearing the text also runs the watcher, which would hide
            // it anyway.
            case R.id.search_clear:
                clearButton.setVisibility(View.GONE);
                searchEdit.setText("");
                break;
            case R.id.btn_seetype: {
                // Blank or whitespace-only input is ignored.
                String key = searchEdit.getText().toString().trim();

                if (key.equals("")) return;
                submitKeyword(key);
            }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // Only the latest pending keyword survives, since submitKeyword overwrites it, and
                // a page-load reply is dropped the same way as a first-page one.
                if (pendingKeyword != null) {
                    // A keyword submitted during this request: drop its result and search anew.
                    searchInfo.keyword = pendingKeyword;
                    pendingKeyword = null;
                    // Cleared before onRetry, which would otherwise see a running search and
                    // return; onRetry also replaces the wait dialog.
                    searchThread = null;
                    onRetry();
                    break;
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Results are applied only when arg1 is 0; page 1 replaces the list and later
                // pages append to it.
                if (msg.arg1 == 0) {
                    if (searchInfo.page == 1) {
                        adapter.setList(searchInfo.datas, true);
                    } else {
                        adapter.addItems(searchInfo.datas, true);
                    }
                }
                // The refresh indicator is stopped whatever the outcome.
                listView.completeRefresh(true);
                // Checks the whole list, so a failed later page keeps the loaded rows; an empty
                // list shows state 1, or state 2 with msg.obj's text when the task sent one.
                if (adapter.items.size() == 0) {
                    if (msg.obj == null) {
                        showState(1);
                    } else {
                        showStateWithMessage(2, msg.obj.toString());
                    }
                } else {
                    showState(0);
                }
                // Cleared last, so scroll paging and refreshes can start a new task.
                searchThread = null;
                break;
            }
        }
    }

    /**
     * Starts a search now, or stores the keyword to run once the current request replies.
     */
    private void submitKeyword(String key) {
        if (searchThread != null) {
            pendingKeyword = key;
            return;
        }
        searchInfo.keyword = key;
        onRetry();
    }

    @Override
    public void onRetry() {
        if (searchThread != null) {
            // A refresh during a running search only stops the pull indicator; it is not queued.
            listView.completeRefresh(false);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // Every onRetry restarts from page 1, discarding the current page position.
        searchInfo.page = 1;
        searchThread = new TrainListTask(searchInfo, handler, 0);
        searchThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_search);
        setContentLayoutWithMargins(R.layout.refresh_listview_none_divider, 0, (int) (3 * AppState.screenScale), 0, 0);
        setBaseBackground(R.color.gray_f0f0f0);
        /**搜索信息参数初始化**/
        Intent intent = getIntent();
        // The search type comes from the Intent and defaults to 0.
        searchInfo.type = intent.getIntExtra("type", 0);

        /**获取视图资源**/
        listView = findViewById(R.id.refresh_listview);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            public void onRefresh() {
                onRetry();
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到最后一项时加载下一页
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // More pages are requested only when the total exceeds one page and more rows
                    // remain than are loaded.
                    if (searchInfo.total_count > searchInfo.pageSize && searchInfo.total_count > adapter.items.size()) {
                        if (searchThread == null) {
                            // Next page from the rows loaded: with pageSize 10 and 20 rows, (20 +
                            // 9) / 10 + 1 = 3; with 15 rows, (15 + 9) / 10 + 1 = 3 as well.
                            searchInfo.page = (adapter.items.size() + searchInfo.pageSize - 1) / searchInfo.pageSize + 1;
                            // Page loads show no wait dialog and keep the computed page instead of
                            // resetting to 1 as onRetry does.
                            searchThread = new TrainListTask(searchInfo, handler, 0);
                            searchThread.start();
                        }
                    }
                }
            }
        });
        adapter = new TrainAdapter(this);
        listView.setAdapter(adapter);
        /**获取控件设置监听事件**/
        Button searchButton = findViewById(R.id.btn_seetype);
        searchButton.setText(R.string.search);
        searchEdit = findViewById(R.id.search_edit);
        clearButton = findViewById(R.id.search_clear);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's send or search action, or to an Enter key event.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String key = searchEdit.getText().toString().trim();
                    if (key.equals("")) {
                        // Returning false leaves the action unconsumed, so blank input is not
                        // searched.
                        return false;
                    }
                    submitKeyword(key);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running search is interrupted only if it has not been interrupted already.
        if (searchThread != null) {
            if (!searchThread.isInterrupted()) {
                searchThread.interrupt();
                searchThread = null;
            }
        }
        // Detaches the list's child views and clears the adapter's cache on teardown.
        listView.removeAllViewsInLayout();
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 搜索框输入监听，控制清除按钮的显示
     **/
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString().trim();
            // Whitespace-only text counts as empty, so the clear button stays hidden for it.
            clearButton.setVisibility(content.equals("") ? View.GONE : View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }
}
