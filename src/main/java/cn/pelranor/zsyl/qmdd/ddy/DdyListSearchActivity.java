/*
 * Searches DdyInfo items by keyword and shows the results, page by page, in a pull-to-refresh
 * list. The search button and the keyboard's search, send or Enter key set the keyword and call
 * onRetry, which starts a DdyListLoader for page 1; scrolling to the bottom starts one for the
 * next page. searchThread acts as the busy flag: it is set when a loader starts and cleared only
 * when message 0 arrives. So at most one loader runs at a time, and a keyword entered in the
 * meantime waits in pendingKeyword.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.adapter.DdyListAdapter;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

import app.ddy.task.DdyListLoader;

public class DdyListSearchActivity extends NetworkTipsBaseActivity {
    public EditText searchEdit;
    View clearBtn;

    private DdyListAdapter adapter;
    private MsgListView listView;

    /**
     * Request state handed to each loader: keyword and page are set here, and total_count,
     * pageSize and emsg are read when paging and when showing the empty state.
     */
    DdyInfo searchInfo = new DdyInfo();

    Thread searchThread;

    /**
     * Keyword submitted while a loader was running; searched once that loader finishes.
     */
    String pendingKeyword;

    @Override
    public void LoginClick(View v) {
        int v_id = v.getId();
        if (v_id == R.id.back)
            closeActivity(false);
        else if (v_id == R.id.btn_seetype) {
            // Blank or whitespace-only input is ignored; while a load runs only the latest keyword
            // is kept and earlier ones are overwritten.
            String key = searchEdit.getText().toString().trim();
            if (key.equals(""))
                return;
            if (searchThread != null) {
                pendingKeyword = key;
                return;
            }
            searchInfo.keyword = key;
            onRetry();
        } else if (v_id == R.id.search_clear) {
            // Emptying the field also fires SearchTextWatcher, which keeps the clear button
            // hidden.
            clearBtn.setVisibility(View.GONE);
            searchEdit.setText("");
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if ((dialog != null))
                    dialog.dismiss();
                dialog = null;

                // arg1 0 means success; arg2 1 marks a result that replaces the list, and any
                // other value appends it. On any other arg1 the list keeps its old items.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1)
                        adapter.setData((ArrayList) msg.obj, false);
                    else adapter.addItems((ArrayList) msg.obj, false);
                }
                listView.completeRefresh(true);

                // -100: network failure
                if (msg.arg1 == -100)
                    showState(1);
                else {
                    // When the list is empty, the empty state shows the loader's emsg; this also
                    // covers a failed load that is not a network failure.
                    if (adapter.items.size() == 0)
                        showStateWithMessage(2, searchInfo.emsg);
                    else
                        showState(0);
                }
                // The busy flag must be cleared before the pending keyword is searched, otherwise
                // onRetry would see a running loader and skip the search.
                searchThread = null;
                if (pendingKeyword != null) {
                    searchInfo.keyword = pendingKeyword;
                    pendingKeyword = null;
                    onRetry();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        // A refresh that arrives during a load is ended at once rather than queued, and unlike a
        // keyword search it is not run later.
        if (searchThread != null) {
            listView.completeRefresh(false);
            return;
        }
        if ((dialog != null))
            dialog.dismiss();
        dialog = null;
        dialog = DialogUtil.showWaitDialog(this);

        // Retries always start again from page 1.
        searchInfo.page = 1;
        searchThread = new DdyListLoader(searchInfo, handler, 0);
        searchThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_search);
        setContentLayoutWithMargins(R.layout.refresh_listview_none_divider, 0,
                (int) (AppState.screenScale * 3), 0, 0);
        setBaseBackground(R.color.gray_f0f0f0);

        searchInfo.server_type = 0;

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when the last row is visible, the total exceeds one page, fewer
                // items are shown than the total, and no loader is running.
                if ((view.getLastVisiblePosition() == view.getCount() - 1)) {
                    if ((searchInfo.total_count > searchInfo.pageSize)
                            && (searchInfo.total_count > adapter.items.size())) {
                        if (searchThread == null) {
                            // The next page is the number of pages already loaded, rounded up,
                            // plus one: with pageSize 10 and 20 items it is (20 + 9) / 10 + 1 = 3,
                            // and with 25 items it is (25 + 9) / 10 + 1 = 4. No wait dialog is
                            // shown for these page loads.
                            searchInfo.page = (adapter.items.size() + searchInfo.pageSize - 1)
                                    / searchInfo.pageSize + 1;
                            searchThread = new DdyListLoader(searchInfo, handler, 0);
                            searchThread.start();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        adapter = new DdyListAdapter(this);
        listView.setAdapter(adapter);

        // 对搜索框进行设置
        Button searchBtn = findViewById(R.id.btn_seetype);
        searchBtn.setText(R.string.search);
        searchEdit = findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.ddy_search);
        clearBtn = findViewById(R.id.search_clear);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_SEARCH)
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    String key = searchEdit.getText().toString().trim();
                    // An empty keyword returns false so the key event goes on to default handling;
                    // a search that starts or is queued returns true to consume the event.
                    if (key.equals(""))
                        return false;
                    if (searchThread != null) {
                        pendingKeyword = key;
                        return true;
                    }
                    searchInfo.keyword = key;
                    onRetry();
                    return true;
                }
                return false;
            }
        });

    }

    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is visible only while the trimmed text is non-empty.
            String key = s.toString().trim();
            clearBtn.setVisibility(key.equals("") ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loader that is still running is interrupted and its reference dropped, then the list
        // views and the adapter cache are released.
        if (searchThread != null) {
            if (!searchThread.isInterrupted()) {
                searchThread.interrupt();
                searchThread = null;
            }
        }
        listView.removeAllViewsInLayout();
        if(adapter != null)
            adapter.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
