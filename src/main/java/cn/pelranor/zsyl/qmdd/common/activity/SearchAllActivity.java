/*
 * Runs a paged keyword search and shows the results in a pull-to-refresh list. onSearchAction and
 * onRetry start a SearchAllThread for page 1, and loadNextPage starts one for the page after the
 * loaded items. The thread replies to handleCustomMessage, which hands the list to
 * SearchAllAdapter and switches between the empty and content states. loadThread serves as the
 * busy flag: a search entered while one is running is held in searchPending and started when the
 * reply arrives.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.util.ArrayList;

import app.basetype.SearchAllAdapter;

import app.task2.SearchAllThread;

import app.text.FormatUtils;

public class SearchAllActivity extends BaseSearchActivity {
    private final String TAG = SearchAllActivity.class.getSimpleName();
    MsgListView listView;
    SearchAllAdapter adapter;
    /**
     * Non-null while a search runs; each start method returns early if it is set, and
     * handleCustomMessage clears it.
     */
    Thread loadThread;
    boolean searchPending;
    int typeId, projectId;
    String typeName, clubId, projectName;
    /**
     * total is the result count from the last reply; together with pageSize it decides whether
     * reaching the end loads more.
     */
    int pageSize = 20, total = 0; // 每页最多几个
    @Override
    public void onSearchTextChanged(String search) {
        int colorId = search.trim().length() == 0 ? R.color.gray_909090 : R.color.orange_ff9936;
        typeButton.setTextColor(this.getResources().getColor(colorId));
    }

    @Override
    public void onSearchAction() {
        String key = searchEdit.getText().toString();
        // A trimmed key equal to the current search does nothing. A key of only spaces matches
        // neither branch, so it is ignored without a toast.
        if (!key.trim().equals("")) {
            if (!key.trim().equals(searchText)) {
                searchText = key.trim();
                if (loadThread != null) searchPending = true;
                else onRetry();
            }
        } else if (key.equals("")) {
            searchText = key;
            DateTimeUtils.showErrorToast(this, this.getString(R.string.search_condition_cannot_null));
        }
    }

    @Override
    public void setupSearchViews() {}

    private void loadNextPage() {
        if (loadThread != null) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // Requests the page after those already filled, rounding up: 20 items gives page 2, 25
        // items gives page 3, and none gives page 1.
        int page = (adapter.items.size() + pageSize - 1) / pageSize + 1;
        loadThread = new SearchAllThread(typeId, this.searchText, page, pageSize, handler, 0);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, "search--->" + msg.what);
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // The adapter is updated only when arg1 is 0 and obj is set, using the reply's type,
            // keyword and list plus arg2.
            if (msg.arg1 == 0) {
                if (msg.obj != null) {
                    Bundle bundle = msg.getData();
                    int tid = bundle.getInt("type");
                    String key = bundle.getString("keyword");
                    total = bundle.getInt("total",0);
                    adapter.update(tid, key, (ArrayList<?>) msg.obj, msg.arg2);
                }
            }
            // The state follows the adapter's item count, so a reply with no data keeps earlier
            // results on screen.
            if (adapter.items.size() == 0) {
                this.showStateWithTextRes(2,R.string.search_no_datas);
            } else {
                this.showState(0);
            }
            listView.completeRefresh(true);
            loadThread = null;
            // A search deferred while this one ran now starts with the latest searchText.
            if (searchPending) {
                searchPending = false;
                onRetry();
            }
        }
    }

    @Override
    public void onRetry() {
        if (loadThread != null) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new SearchAllThread(typeId, this.searchText, 1, pageSize, handler, 0);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before the super call, so it is already set while the base onCreate runs.
        this.searchLayoutRes = R.layout.header_search_bg_gray;
        super.onCreate(savedInstanceState);

        this.setContentLayout(R.layout.refresh_listview_none_divider);
        Intent intent = getIntent();
        String content = FormatUtils.nullToEmpty(intent.getStringExtra("keyword"));
        typeId = intent.getIntExtra("type_id",-1);
        typeName = intent.getStringExtra("type_name");
        clubId = intent.getStringExtra("club_id");
        projectName = intent.getStringExtra("project_name");
        projectId = intent.getIntExtra("project_id", AppState.projectId);
        listView = this.findViewById(R.id.refresh_listview);
        // A type_id of -1 uses the generic hint; any other type_id gets a hint that names the
        // type.
        if (typeId == -1) {
            searchEdit.setHint(R.string.search_dd_hint);
        } else {
            searchEdit.setHint(this.getString(R.string.search_dd_hint_, typeName));
        }
        searchEdit.setText(content);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (searchText.trim().length() == 0) return;
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // At the last row, more is loaded only when total exceeds one page and exceeds
                    // the loaded count: total 45 with 20 items loads page 2.
                    if (total <= pageSize || total <= adapter.items.size()) return;
                    loadNextPage();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
        adapter = new SearchAllAdapter(SearchAllActivity.this, this.projectId,this.projectName,this.clubId);
        listView.setAdapter(adapter);
        this.showStateWithMessage(2,"");
        // A keyword passed in the Intent starts the search at once.
        if (!content.equals(""))
            this.onSearchAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.clearCache();
            adapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = this.TAG;
    }
}
