/*
 * Searches by keyword for units the member can join, showing the results in a pull-to-refresh list
 * that loads more pages as the user scrolls to the bottom. Every load runs loadTask on a new
 * background thread, which passes the handler and message code 0 to
 * ProjectUpgradeApi.fetchCanJoinClubs. handleCustomMessage acts only on what 0: it fills the
 * adapter, clears loadThread and ends any refresh. Three fields steer paging: refreshing forces
 * page 1, totalCount holds the total that the loader thread stores, and hasMore stops scroll loads
 * until onRetry sets it again.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ProjectUpgradeApi;
import app.club.search.SearchUnitAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

/**
 * 搜索可加入的单位
 */
public class SearchUnitActivity extends NetworkTipsBaseActivity {
    private TextView titleView;
    int memberType;
    private MsgListView listView;
    private EditText searchEdit;

    SearchUnitAdapter adapter;
    Thread loadThread;
    /**
     * The key under which each submitted keyword is saved per user through ChatDao.
     */
    final String cacheKey = "search_club_to_join";

    // 搜索关键词
    String keyword = "";

    // === 分页 ===
    int pageSize = 10;
    /**
     * The total from the last load that did not return -1; it is written on the loader thread and
     * read by the scroll listener.
     */
    int totalCount = 0;
    boolean refreshing = false;     // 是否下拉刷新
    boolean hasMore = true;         // 是否还有更多可加载

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.search_btn:
                // 1) 取输入框内容
                keyword = searchEdit.getText().toString();
                // 2) 保存搜索记录
                ChatDao.saveJsonData(AppState.userId, cacheKey, keyword, keyword);
                // 3) 重新搜索
                adapter.setData(new ArrayList());
                // Clearing the adapter first makes loadTask compute page 1, because the page
                // number comes from the item count.
                onRetry();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        if (msg.what != 0) return;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // A list payload with arg1 0 is applied: arg2 1 replaces the rows and any other value
        // appends them.
        if (msg.arg1 == 0 && msg.obj != null && msg.obj instanceof ArrayList) {
            if (msg.arg2 == 1) {
                adapter.setData((ArrayList) msg.obj);
            } else {
                adapter.addData((ArrayList) msg.obj);
            }
        } else {
            // 无数据或失败时刷新列表
            adapter.refresh();
        }

        // Cleared on the main thread after the page is applied, which lets the scroll listener
        // start the next page.
        loadThread = null;

        if (refreshing) {
            refreshing = false;
            listView.completeRefresh(true);
        }

        // arg1 -100 shows state 1 regardless of the rows; otherwise an empty adapter shows state 2
        // with msg.obj's text, and any rows show the list.
        if (msg.arg1 == -100) {
            showState(1);
        } else if (adapter.items.size() == 0) {
            showStateWithMessage(2, msg.obj.toString());
        } else {
            showState(0);
        }
    }



    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);

        // Re-enables scroll loading, which the listener turns off once everything is loaded.
        // Unlike the scroll path, this starts a new thread even when loadThread is set.
        hasMore = true;
        loadThread = new Thread(loadTask);
        loadThread.start();
    }

    public Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // page 逻辑：
                // - 下拉刷新：page=1
                // - 其他：page=已加载页数+1
                int currentCount = adapter.items.size();
                // With pageSize 10: 0 items give page 1, 20 give page 3, and 15 give page 2
                // because of integer division.
                int page = (currentCount / pageSize) + 1;
                if (refreshing) page = 1;

                int total = ProjectUpgradeApi.fetchCanJoinClubs(
                        memberType, keyword, page, pageSize, handler, 0
                );

                // 返回 -1 时不更新总数
                if (total != -1) {
                    totalCount = total;
                }
            } catch (Exception e) {
                // The catch only prints the trace and posts nothing to the handler.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) return;
        // An OK result for request 1021 only marks returnResult; the list is not reloaded here.
        if (requestCode == 1021) {
            returnResult = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.activity_search_unit);
        setContentLayout(R.layout.refresh_listview_divider_lucid); // 下拉刷新列表布局
        memberType = getIntent().getIntExtra("member_type", 0);
        // UI 初始化
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.club_member_join_search_club);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        // member_type 1 picks one hint and any larger value the other; 0, the default when the
        // extra is missing, keeps the layout's hint.
        if (memberType > 0) {
            searchEdit.setHint(memberType == 1 ? R.string.search_clubname1_notify : R.string.search_clubname2_notify);
        }
        listView = (MsgListView) findViewById(R.id.refresh_listview);

        // Adapter 初始化
        adapter = new SearchUnitAdapter(SearchUnitActivity.this, memberType);
        listView.setAdapter(adapter);

        // 下拉刷新
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent e) {
                TouchUtils.handleTouch(this, e);
            }

            @Override
            public void onRefresh() {
                // Ignores repeated pulls while one refresh is pending; refreshing stays set until
                // handleCustomMessage ends it, and meanwhile it makes loadTask ask for page 1.
                if (refreshing) return;
                refreshing = true;
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到底：继续加载
                if (!hasMore) return;

                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    AppState.logEvent(className, totalCount + " size=" + adapter.items.size());

                    // 总数不超过一页或已全部加载时停止
                    if (totalCount <= pageSize || totalCount <= adapter.items.size()) {
                        hasMore = false;
                        return;
                    }

                    // 并发保护
                    if (loadThread == null) {
                        loadThread = new Thread(loadTask);
                        loadThread.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // no-op
            }
        });
    }

    @Override
    protected void onDestroy() {

        if (adapter != null) adapter.clearCache();
        super.onDestroy();
    }
}
