/*
 * Searches events by keyword and pages through the results. A keyword from the search button or a
 * keyboard action is stored in searchInfo.keyword, and onRetry then starts an EventListLoader for
 * page 1. Scrolling to the last row asks for the next page using the same searchInfo. Results come
 * back as message 0: page 1 replaces the list and later pages are appended. searchThread serves as
 * the busy flag and is cleared on each result.
 */
package cn.pelranor.zsyl.qmdd.event;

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

import app.event.net.EventListLoader;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.event.adapter.EventAdapter;
import cn.pelranor.zsyl.qmdd.event.bean.EventInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

/**
 * 活动搜索
 * 
 */
public class EventListSearchActivity extends NetworkTipsBaseActivity {
    private MsgListView listView;
    public EditText searchEdit;
    private EventAdapter adapter;
    View clearButton;

    Thread searchThread;
    /**
     * Shared with the loader: it carries the keyword and page out, and brings datas, total_count
     * and pageSize back.
     */
    EventInfo searchInfo = new EventInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_search);
        setContentLayoutWithMargins(R.layout.refresh_listview_none_divider, 0, (int)(AppState.screenScale * 3), 0, 0);
        setBaseBackground(R.color.gray_f0f0f0);
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when the last row is visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The total must exceed one page and the items loaded so far, and no request
                    // may be running.
                    if (searchInfo.total_count > searchInfo.pageSize && 
                            searchInfo.total_count > adapter.items.size() && searchThread == null) {
                        // Rounds the loaded count up to whole pages and adds one. Example: 20
                        // items with pageSize 10 gives (20 + 9) / 10 + 1 = 3.
                        searchInfo.page = (adapter.items.size() + searchInfo.pageSize - 1) / searchInfo.pageSize + 1;
                        searchThread = new EventListLoader(searchInfo, handler, 0);
                        searchThread.start();
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        
        adapter = new EventAdapter(this);
        listView.setAdapter(adapter);
        Button btn = (Button) findViewById(R.id.btn_seetype);
        btn.setText(R.string.search);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearButton = findViewById(R.id.search_clear);

        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A send or search action, or an Enter key, triggers the search. An empty trimmed
                // keyword returns false, so the event is left unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                		actionId == EditorInfo.IME_ACTION_SEARCH || 
                		(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = searchEdit.getText().toString().trim();
                    if (keyword.equals("")) {
                        return false;
                    }
                    searchInfo.keyword = keyword;
                    onRetry();
                    return true;
                }
                return false;
            }
        });
    }
    
    /**
     * Shows the clear button only while the trimmed text is not empty.
     */
    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txt = s.toString().trim();
            clearButton.setVisibility(txt.equals("") ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            // Uses the same empty-keyword check as the keyboard action.
            case R.id.btn_seetype:  //搜索按钮
                String txt = searchEdit.getText().toString().trim();
                if (txt.equals("")) {
                    return;
                }
                searchInfo.keyword = txt;
                onRetry();
                break;
            // Empties the field without starting a new search.
            case R.id.search_clear:
                clearButton.setVisibility(View.GONE);
                searchEdit.setText("");

                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        if (msg.what == 0) {  //搜索
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // A failed request keeps the rows already shown.
            if (msg.arg1 == 0) {
                if (searchInfo.page == 1) {
                    adapter.setData(searchInfo.datas, true);
                } else {
                    adapter.addItems(searchInfo.datas, true);
                }
            }
            listView.completeRefresh(true);
            // An empty list shows state 1, or state 2 with the message in msg.obj when one is
            // given.
            if (adapter.items.size() == 0) {
                if (msg.obj == null) {
                    showState(1);
                } else {
                    showStateWithMessage(2, msg.obj.toString());
                }
            } else {
                showState(0);
            }
            searchThread = null;
        }
    }

    /**
     * Interrupts a running search and releases the list views and the adapter cache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchThread != null && !searchThread.isInterrupted()) {
        	searchThread.interrupt();
        	searchThread = null;
        }
        listView.removeAllViewsInLayout();
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onRetry() {
        // While a request runs, only the pull-to-refresh indicator is closed.
        if (searchThread != null) {
            listView.completeRefresh(false);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // Every new search or refresh restarts from page 1, so the result message replaces the
        // list.
        searchInfo.page = 1;
        searchThread = new EventListLoader(searchInfo, handler, 0);
        searchThread.start();
    }
}
