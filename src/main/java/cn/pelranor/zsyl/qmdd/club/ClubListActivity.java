/*
 * Shows a paged list of clubs that can be filtered by club type and by project, opened into a
 * search screen, and subscribed to or unsubscribed from row by row. Loads start from onRetry or
 * from the scroll listener. Each load runs a ClubListLoader on the shared clubList and gives it
 * the activity handler. handleCustomMessage case 0 then fills the adapter and clears loadThread,
 * which works as a one-load-at-a-time guard. The filter popups write the chosen id and position
 * into clubList before reloading from page 1. Subscribe taps come in as message 1, start a
 * ClubSubscribeTask, and the answer comes back as message 31 or 32.
 */
package cn.pelranor.zsyl.qmdd.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import app.club.detail2.ClubListAdapter;

import app.club.ClubListLoader;
import app.ui2.DropDownPopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubList;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.subscribe.task.ClubSubscribeTask;

/**
 * 归属圈列表
 * intent参数:   title 标题
 */
public class ClubListActivity extends NetworkTipsBaseActivity {

    private final String tag = ClubListActivity.class.getSimpleName();
    /**
     * Holds both the request parameters (filters, get_type, page) and the loaded rows and totals;
     * the handler reads clubList.array and the scroll listener reads total and per_page from this
     * same instance after a load.
     */
    ClubList clubList = new ClubList();
    private ClubListAdapter adapter;
    private MsgListView listView;
    /**
     * Non-null while a list load runs; only handler case 0 and onDestroy set it back to null, so
     * refresh, filter changes and scrolling cannot start a second load.
     */
    Thread loadThread;
    /**
     * At most one filter popup is open, because each filter click dismisses the old popup before
     * building a new one.
     */
    DropDownPopup filterPopup;
    /////////////////////////////////////////////////////头部引用///////////////////////////////////////////////////////////////////////
    View typeView, projectView;
    TextView typeTitle, projectTitle;
    /**
     * Three screen-scale units, used as the list's top margin and also passed to each filter
     * popup.
     */
    int margin;

    /**
     * 标题栏按钮点击事件
     */
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 退出
                closeActivity(false);
                break;
            case R.id.to_search://搜索
                Intent searchIntent = new Intent();
                // Copies this screen's extras, such as title, so the search screen is opened with
                // the same parameters.
                if (getIntent().getExtras() != null)
                    searchIntent.putExtras(getIntent().getExtras());
                searchIntent.setClass(this, ClubListSearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.club_filter_type_title: //选择圈类型
                if (filterPopup != null)
                    filterPopup.dismiss();
                // If no club types are loaded there is nothing to offer, so the click does
                // nothing.
                if (null != clubList && clubList.type_array.size() > 0) {
                    filterPopup = new DropDownPopup(this, clubList.type_array, clubList.type_pos, new android.widget.AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                            typeTitle.setText(clubList.type_array.get(position).name);
                            // The new type is stored before onRetry so that the page 1 reload uses
                            // it; unlike the project filter, picking the current type again still
                            // reloads.
                            clubList.type_id = clubList.type_array.get(position).id;
                            clubList.type_pos = position;
                            onRetry();
                            filterPopup.dismiss();
                            filterPopup = null;
                        }
                    }, typeView, spacing * 14, margin);
                }
                break;
            case R.id.club_filter_project_title: //选择归属项目
                if (filterPopup != null)
                    filterPopup.dismiss();
                if (null != clubList && clubList.project_array.size() > 0) {
                    filterPopup = new DropDownPopup(this, clubList.project_array, clubList.project_pos, new android.widget.AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                            // Picking the project that is already in effect only closes the popup
                            // and skips the reload.
                            if (clubList.project_id != null && clubList.project_id.equals(clubList.project_array.get(position).id)) {//没选择不同项
                                filterPopup.dismiss();
                                filterPopup = null;
                                return;
                            }
                            projectTitle.setText(clubList.project_array.get(position).name);
                            clubList.project_id = clubList.project_array.get(position).id;
                            clubList.project_pos = position;
                            onRetry();
                            filterPopup.dismiss();
                            filterPopup = null;
                        }
                    }, projectView, spacing * 14, margin);
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tag, msg.what + " info  page=" + tag);
        switch (msg.what) {
            case 0://获取列表
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 of 0 means success; page 1 replaces the rows and later pages are appended,
                // so any refresh or filter change drops the old rows.
                if (msg.arg1 == 0) { //成功后显示已是列表
                    //填充数据
                    if (clubList.page == 1) //第一页
                        adapter.setData(clubList.array, true);
                    else
                        adapter.addItems(clubList.array, true);
                }
                listView.completeRefresh(true);
                // When the list is empty, state 1 is shown if no error text came back and state 2
                // with the text in obj otherwise; rows already shown stay visible even if a later
                // page failed.
                if (adapter.items.size() == 0) //无数据时显示状态
                    if (msg.obj == null)
                        showState(1);
                    else
                        showStateWithMessage(2, msg.obj.toString()); //显示错误提示.
                else
                    showState(0); //显示状态;
                // Releases the load guard so that the next refresh or scroll can start a load.
                loadThread = null;
                break;
            case 1: //关注、取消关注
                // obj carries the club id, arg1 the row position and arg2 the current subscribe
                // flag; a message without an id is ignored.
                if (null == msg.obj)
                    return;
                if (dialog != null)
                    dialog.dismiss();
                int arg1 = msg.arg1;
                String id = msg.obj.toString();
                dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                int i = 0;
                if (msg.arg2 == 1)//是关注，进行取消关注操作
                    i = 0;
                else //不是关注，进行点击关注操作
                    i = 1;
                // The task gets the opposite of the current state, for example arg2 1 gives 0, and
                // arg1 is passed through so the reply can name the row to update.
                new ClubSubscribeTask(id, i, handler, false, arg1).start();
                break;
            case 31://关注返回数据
                if (dialog != null)
                    dialog.dismiss();
                // Sets the base activity's returnResult flag as soon as a subscribe call has
                // answered.
                returnResult = true;
                int arg1_31 = msg.arg1; //position
                int arg2_31 = msg.arg2; //是否关注
                // The row is updated only when the reply's data bundle holds a club_id; the toast
                // is shown either way.
                if (null != msg.obj && null != msg.getData() && msg.getData().getString("club_id") != null) {
                    adapter.updateSubscribe(arg2_31, arg1_31, msg.getData().getString("club_id"));
                }
                DateTimeUtils.showToastText(ClubListActivity.this, msg.obj.toString());
                break;
            case 32://错误提示
                if (dialog != null)
                    dialog.dismiss();
                DateTimeUtils.showToastText(this, msg.obj.toString());
                break;
        }
    }

    @Override
    public void onRetry() {
        // If a load is already running, the method only ends the pull-to-refresh; filter values
        // already written to clubList take effect on the next load, not on this one.
        if (loadThread != null) {
            listView.completeRefresh(false);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // Every retry starts again from page 1, so case 0 replaces the adapter data instead of
        // appending to it.
        clubList.setPage(1);
        loadThread = new ClubListLoader(clubList, handler, 0);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.club_list_filter);
        margin = (int) (AppState.screenScale * 3);
        setContentLayoutWithMargins(R.layout.refresh_listview_none_divider, 0, margin, 0, 0);
        //设置头部标题
        setBaseBackground(R.color.gray_f0f0f0);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        title.setGravity(Gravity.CENTER);

        typeView = findViewById(R.id.club_filter_type_view);
        projectView = findViewById(R.id.club_filter_project_view);
        typeTitle = (TextView) findViewById(R.id.club_filter_type_title);
        projectTitle = (TextView) findViewById(R.id.club_filter_project_title);

        // Set once, before any load, so every request made from this screen carries get_type 1.
        clubList.get_type = 1;

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            //触屏事件处理,对键盘隐藏
            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            //刷新数据
            @Override
            public void onRefresh() {
                onRetry(); //从新获取数据
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到最后一项时
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // There must be more than one page in total and fewer rows shown than total,
                    // for example total 35, per_page 10 and 20 rows shown.
                    if (clubList.total > clubList.per_page && clubList.total > adapter.items.size()) {   //说明还有数据，可以加载
                        //加载更多
                        if (loadThread == null) {
                            // The next page is worked out from the rows already loaded: with 20
                            // rows and per_page 10, (20 + 9) / 10 + 1 gives page 3.
                            clubList.setPage((adapter.items.size() + clubList.per_page - 1) / clubList.per_page + 1);
                            loadThread = new ClubListLoader(clubList, handler, 0);
                            loadThread.start();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The adapter gets the same handler that the loader and ClubSubscribeTask post to.
        adapter = new ClubListAdapter(this, handler, 1);
        listView.setAdapter(adapter);
        // 开始加载数据
        listView.startRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing an open popup here keeps its window from outliving the activity.
        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
        // Interrupts a running load and drops the guard.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        listView.removeAllViewsInLayout();
        if (adapter != null)
            adapter.clearCache();
    }
}
