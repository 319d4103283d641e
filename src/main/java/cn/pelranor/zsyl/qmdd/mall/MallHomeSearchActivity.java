/*
 * Runs a product keyword search with paging. onCreate copies the brand, type, club and keyword
 * extras into one shared MallHomeInfo, sets up a pull-to-refresh list with a header text view, and
 * starts the first load. onRetry starts a MallSearchLoader for page 1; the loader replies with
 * message 0, which fills the adapter and clears loadThread. When there are no direct results, the
 * recommended list is shown instead, with its message in the header. Scrolling to the bottom loads
 * the next page into the same adapter. loadThread serves as the busy flag, and pendingSearch
 * reruns a search entered while a load was running.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import mall.adapter.MallListAdapter;
import app.mall.loader.MallSearchLoader;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallHomeInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class MallHomeSearchActivity extends BaseSearchActivity {
    private MsgListView listView;
    private MallListAdapter adapter;
    MallHomeInfo homeInfo = new MallHomeInfo();
    Thread loadThread;
    boolean pendingSearch;
    TextView emptyView;
    @Override
    public void setupSearchViews() {
    }

    @Override
    public void onSearchTextChanged(String text) {

    }

    @Override
    public void onSearchAction() {
        String search = searchEdit.getText().toString();
        // A blank or whitespace-only keyword is refused with a toast.
        if(search.trim().equals("")) {
            DateTimeUtils.showToastResourceShort(this, R.string.please_enter_keyword_search);
            return;
        }
        // 搜索关键字没有变化，不重复刷新数据
        if (homeInfo.keyword.equals(search)) {
            return;
        }
        homeInfo.keyword = search;
        // A running load finishes first; its result then starts this search.
        pendingSearch = loadThread != null;

        onRetry();
    }

    @Override
    public void onRetry() {
        // While a load is running, the pull indicator is only stopped and no new load starts.
        if (loadThread != null) {
            listView.completeRefresh(false);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);

        // Resetting to page 1 makes the reply replace the list instead of appending to it.
        homeInfo.page = 1;

        // The loader fills homeInfo in place and replies with message 0.
        loadThread = new MallSearchLoader(homeInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // The adapter changes only when arg1 is 0. Otherwise the list keeps its old rows,
                // and obj may carry an error text.
                if (msg.arg1 == 0) {
                    if(homeInfo.total > 0) {
                        // Page 1 replaces the rows, and later pages append.
                        if(homeInfo.page == 1) {
                            adapter.setData(homeInfo.datas);
                        } else {
                            adapter.addData(homeInfo.datas);
                        }
                        emptyView.setVisibility(View.GONE);
                    } else if (homeInfo.recommend_total > 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(homeInfo.recommend_msg);
                        if(homeInfo.page == 1) {
                            adapter.setData(homeInfo.recommend_datas);
                        } else {
                            adapter.addData(homeInfo.recommend_datas);
                        }
                    } else {
                        // Neither list has items: page 1 is still set from datas, so the previous
                        // search's rows do not remain.
                        if(homeInfo.page == 1) {
                            adapter.setData(homeInfo.datas);
                        }
                        emptyView.setVisibility(View.GONE);
                    }

                }

                listView.completeRefresh(true);
                // An empty list shows state 1 when there is no message, or state 2 with the
                // loader's text.
                if (adapter.items.size() == 0) {
                    if (msg.obj == null) {
                        showState(1);
                    } else {
                        showStateWithMessage(2, msg.obj.toString());
                    }
                } else {
                    showState(0);
                }

                // Cleared before the pending check, so the onRetry below is not turned away as
                // busy.
                loadThread = null;
                if (pendingSearch) {
                    pendingSearch = false;
                    onRetry();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate builds the search header.
        searchLayoutRes = R.layout.header_search_bg_white;
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.refresh_listview_none_divider);
        setBaseBackground(R.color.gray_f0f0f0);

        Intent intent = getIntent();
        // nullToEmpty keeps the fields non-null, so later keyword comparisons cannot throw.
        homeInfo.brand_id = FormatUtils.nullToEmpty(intent.getStringExtra("brand_id"));
        homeInfo.type_code = FormatUtils.nullToEmpty(intent.getStringExtra("type_code"));
        homeInfo.club_id = FormatUtils.nullToEmpty(intent.getStringExtra("club_id"));
        homeInfo.keyword = FormatUtils.nullToEmpty(intent.getStringExtra("search"));

        searchEdit.setText(homeInfo.keyword);

        // 商品展示
        listView = (MsgListView) findViewById(R.id.refresh_listview);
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when the last row is visible, and only if no load is running.
                if(view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 滚动到底了
                    if(loadThread == null) {
                        // Pages further only while the total exceeds one page and exceeds the rows
                        // already shown.
                        if (homeInfo.total > 0 && homeInfo.total > homeInfo.per_page && homeInfo.total > adapter.items.size()) {
                            // Next page after the rows shown, rounded up. For example, with
                            // per_page 10 and 20 rows, (20+9)/10+1 = 3; with 25 rows, (25+9)/10+1
                            // = 4.
                            homeInfo.page = (adapter.items.size() + homeInfo.per_page - 1) / homeInfo.per_page + 1; // 增加页数
                            loadThread = new MallSearchLoader(homeInfo, handler, 0);
                            loadThread.start();
                        } else {
                            // Same paging, but against the recommendation total when there are no
                            // direct results to page.
                            if (homeInfo.recommend_total > 0 && homeInfo.recommend_total > homeInfo.per_page && homeInfo.recommend_total > adapter.items.size()) {
                                homeInfo.page = (adapter.items.size() + homeInfo.per_page - 1) / homeInfo.per_page + 1; // 增加页数
                                loadThread = new MallSearchLoader(homeInfo, handler, 0);
                                loadThread.start();
                            }
                        }
                    }
                }
            }
        });
        // The empty/recommendation message lives in the list header, so it scrolls with the items.
        View emptyView2 = inflater.inflate(R.layout.normal_textview, null);
        listView.headerLayout.addView(emptyView2);
        emptyView = (TextView) emptyView2.findViewById(R.id.normal_textview);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setTextColor(getResources().getColor(R.color.gray_909090));
        emptyView.setTextAppearance(this, R.style.textsize_39px);
        emptyView.setPadding(spacing, spacing, spacing, spacing);
        emptyView.setVisibility(View.GONE);
        // 商品显示
        int with = spacing * 77/10;
        // Integer width of 7.7 spacings, multiplied before dividing. For example, spacing 20 gives
        // 1540/10 = 154.
        adapter = new MallListAdapter(this, with, null, 1);
        listView.setAdapter(adapter);

        //显示搜索状态
        typeButton.setText(R.string.search);
        // First load uses the keyword from the intent, which may be empty.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a running loader so it stops when the screen closes.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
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
}
