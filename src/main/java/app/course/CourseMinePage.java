/*
 * Shows the user's own courses as a paged list under a row of state tabs, with a header button
 * that opens the order list for the course order type. CourseMineListThread fills the shared
 * courseMine and posts message 0. onMessage replaces the rows when arg2 is 1, appends otherwise,
 * and builds the tabs once from a replacing load. Picking a tab sets courseMine.state and reloads
 * from page 1. loadThread is the in-flight guard: loadData returns while it is set, and onMessage
 * clears it.
 */
package app.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.course3.CourseMineListThread;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.adapter.CourseMineListAdapter;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseMine;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import home.menu.StateModeAdapter;

public class CourseMinePage extends RetryBaseLayout {

    private MsgListView listView;
    public Thread loadThread;
    private LinearLayout tabContainer;

    public StateModeAdapter tabView;
    public CourseMineListAdapter courseAdapter;

    boolean firstLoad = true;
    public CourseMine courseMine = new CourseMine();

    public CourseMinePage(Activity activity) {
        super(activity, R.layout.refresh_listview_none_divider);

        addHeadView(R.layout.horizontal_scrollview_rbtn);
        initViews();
    }

    private void initViews() {
        findView(R.id.btn_rignt).setOnClickListener(this::onClick);

        HorizontalScrollView scrollPager = (HorizontalScrollView) findView(R.id.scroll_tab);
        tabContainer = (LinearLayout)findView(R.id.tabPager);
        tabContainer.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        tabView = new StateModeAdapter(tabContainer, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int oldIndex, int index) {
                // The tapped index is mapped through state_datas, the same list the tabs were
                // built from.
                courseMine.state = courseMine.state_datas.get(index).id;
                onRetry();
            }
        }, 0);
        tabView.setDividerWithMargins(1, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        // Tab sizes are whole multiples of padding, so they scale with it.
        tabView.itemHeight4 = padding * 4;
        tabView.itemWidth4 = padding * 6;
        tabView.setNormalTextSize(R.style.textsize_42px);

        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setDividerHeight(padding / 2);
        courseAdapter = new CourseMineListAdapter(activity);
        listView.setAdapter(courseAdapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.setFirstItemIndex(view.getFirstVisiblePosition());
                // Asks for the next page when no load is running, the last row is visible and
                // total is above the row count; unlike the filtered course list, there is no
                // separate loading flag.
                if (loadThread == null && view.getLastVisiblePosition() == view.getCount() - 1 && courseMine.total > courseAdapter.items.size()) {
                    loadData(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onRefresh() {
                onRetry();
            }
        });
    }

    /**
     * Same paging rule as the filtered course list: clear restarts at page 1, otherwise it asks
     * for the next page, and onMessage steps the page back on failure.
     */
    private void loadData(boolean clear) {
        if (loadThread != null) return;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");

        courseMine.page = clear ? 1 : courseMine.page + 1;
        loadThread = new CourseMineListThread(courseMine, handler, 0);
        loadThread.start();
    }

    /**
     * The first resume loads from the network. Later resumes make no request and only refresh the
     * countdowns on rows already shown.
     */
    public void resumePage() {
        if (firstLoad) {
            firstLoad = false;
            this.onRetry();
        } else {
            refreshIfNotEmpty();
        }
    }

    @Override
    public void onThrottledClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_rignt) {
            if (courseMine == null || courseMine.order_type <= 0) return;
            Intent intent = new Intent();
            intent.putExtra("order_type", courseMine.order_type);
            intent.putExtra("order_type_name", activity.getString(R.string.course_list_title));
            intent.setClass(activity, OrderListActivity.class);
            activity.startActivity(intent);

        }
    }

    @Override
    public void onMessage(Message msg) {

        if (msg.what != 0) return;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (msg.arg1 == 0) {
            if (msg.arg2 == 1) {
                // fill the state tabs once, from the first full load
                if (tabView.items.size() == 0) {
                    tabView.replaceItems(courseMine.state_datas, false);
                }
                // Emptied on every replacing load, so none of its entries outlive a reload or a
                // tab change.
                courseAdapter.payingItems.clear();
                courseAdapter.setItems(courseMine.datas, true);
            } else {
                courseAdapter.addItems(courseMine.datas, true);
            }
        } else if (courseMine.page > 1) {
            // A failed next page is undone, so the next scroll asks for the same page again.
            courseMine.page--;
        }

        listView.completeRefresh(true);
        loadThread = null;
        // Having no state tabs shows state 1 even when rows exist; only after that does an empty
        // list show state 2.
        if (courseMine.state_datas.size() == 0) {
            setState(1);
        } else if (courseAdapter.items.size() == 0) {
            setState(2);
        } else {
            setState(0);
        }
    }

    @Override
    public void onRetry() {
        loadData(true);
    }

    public void refreshIfNotEmpty() {
        if (courseAdapter != null && courseAdapter.items.size() > 0) {
            courseAdapter.refreshCountdown();
        }
    }

}
