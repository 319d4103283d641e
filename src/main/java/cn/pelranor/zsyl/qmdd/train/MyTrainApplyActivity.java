/*
 * Shows the user's training applications as a paged list that the tab bar filters by state.
 * onRetry resets to page 1 and starts a MyTrainApplyListTask with the handler. handleCustomMessage
 * treats message 0 as the load result: it fills the tabs once, replaces or appends rows and picks
 * the screen state. Scrolling to the last row requests the next page. A non-null loadTask blocks a
 * second concurrent load, and each result clears it. A one-second timer posts message 1 so the
 * adapter can refresh its displayed times.
 */
package cn.pelranor.zsyl.qmdd.train;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.train.task.MyTrainApplyListTask;
import app.train.ui.TrainApplyAdapter;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.train.bean.MyTrainApplyInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import home.menu.StateModeAdapter;

public class MyTrainApplyActivity extends NetworkTipsBaseActivity {
    public MsgListView listView;
    public StateModeAdapter tabBar;
    public MyTrainApplyInfo applyInfo = new MyTrainApplyInfo();
    public LinearLayout tabPager;
    public HorizontalScrollView scrollTab;
    private ImageView moreButton;

    public Bitmap bitmap;
    private TextView titleView;

    public TrainApplyAdapter adapter;
    public MyTrainApplyListTask loadTask;

    private void initViews() {
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.mytrain_title);

        moreButton = (ImageView)this.findViewById(R.id.more);
        moreButton.setImageResource(R.drawable.search_btn_gray);
        moreButton.setVisibility(View.GONE);

        scrollTab = (HorizontalScrollView) findViewById(R.id.scroll_tab);
        tabPager = (LinearLayout) findViewById(R.id.tabPager);
        tabPager.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        tabBar = new StateModeAdapter(tabPager, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int id) {
                // The clicked tab's id indexes state_datas, and that entry's SimpleBean id becomes
                // the filter; the list then reloads from page 1.
                applyInfo.state = ((SimpleBean) applyInfo.state_datas.get(id)).id;
                onRetry();
            }
        }, 0);

        tabBar.setDividerWithMargins(1, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabBar.itemHeight4 = 4 * spacing;
        tabBar.itemWidth4 = 6 * spacing;
        tabBar.setNormalTextSize(R.style.textsize_42px);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setDividerHeight(spacing / 2);

        adapter = new TrainApplyAdapter(this, handler);
        listView.setAdapter(adapter);

        //监听
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.setFirstItemIndex(view.getFirstVisiblePosition());
                // Load more only when the last row is visible and no task is running, so repeated
                // scroll-state changes do not start overlapping loads.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)
                        && loadTask == null) {
                    // has more item.
                    if (applyInfo.total > adapter.items.size()) {
                        dialog = DialogUtil.showWaitDialogWithMessage(MyTrainApplyActivity.this, "");
                        // Next page is the number of pages already loaded plus one, rounding
                        // partial pages up: with 20 items and pageSize 10, (20 + 9) / 10 = 2, so
                        // page 3 is requested.
                        applyInfo.page = ((adapter.items.size() + applyInfo.pageSize - 1) / applyInfo.pageSize) + 1;
                        loadTask = new MyTrainApplyListTask(applyInfo, handler, 0);
                        loadTask.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onRefresh() {
                onRetry();
            }
        });
    }

    @Override
    public void LoginClick(View view) {

        // Rapid repeated taps are ignored so a button cannot open two screens.
        if(isDoubleClick())
            return;

        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;

            case R.id.btn_rignt:
                Intent intent = new Intent();
                intent.putExtra("order_type", 352);
                intent.putExtra("order_type_name", getString(R.string.train_title));
                intent.setClass(this, OrderListActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {

        switch (msg.what) {

            case 1:
                //更新时间
                adapter.refreshTimes();
                break;

            case 0:
                // The wait dialog from either onRetry or load-more is closed here whatever the
                // outcome.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Only an arg1 of 0 changes the rows; arg2 of 1 marks a first page, which replaces
                // the list, while later pages append to it.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        // Tabs are built only from the first response that has states, so
                        // reloading a filtered page keeps the existing tab bar.
                        if (tabBar.items.size() == 0) {
                            tabBar.replaceItems(applyInfo.state_datas, false);
                        }
                        adapter.setData(applyInfo.datas);
                    } else {
                        adapter.addData(applyInfo.datas);
                    }
                }

                // Clearing loadTask after every result, success or not, lets both refresh and
                // load-more run again.
                listView.completeRefresh(true);
                loadTask = null;

                // The empty state 2 or the content state 0 is set first; an empty state list then
                // overrides both with state 1.
                if(adapter.items.size() == 0) {
                    showState(2);
                } else {
                    showState(0);
                }
                if(applyInfo.state_datas.size() == 0) {
                    showState(1);
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // A load already in flight wins; this call is dropped rather than queued.
        if (loadTask != null) {
            return;
        }

        // Any open dialog is closed before a new one is shown, so the field never loses track of a
        // visible dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        applyInfo.page = 1;
        loadTask = new MyTrainApplyListTask(applyInfo, handler, 0);
        loadTask.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;

        // Results from 1021, 1032 and 1033 reload the list, while 1044 passes its data back to
        // this screen's caller and closes it.
        switch (requestCode) {
            case 1021:
            case 1032:
            case 1033:
                onRetry();
                break;
            case 1044:
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    AdTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.horizontal_scrollview_rbtn);
        setContentLayout(R.layout.refresh_listview_divider_lucid);

        initViews();

        // 时间定时器
        timer = new AdTimer(handler, 1, 1000L);
        timer.start();

        // Runs after initViews, because the result handling uses the adapter, tab bar and list it
        // creates.
        onRetry();
    }

    @Override
    protected void onDestroy() {

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        // 定时器
        if (timer != null) {
            timer.stop();
        }

        // The shared applyInfo lists are emptied before the adapter is released so no stale rows
        // remain referenced.
        applyInfo.state_datas.clear();
        applyInfo.datas.clear();
        tabBar.clear();
        adapter.release();
        super.onDestroy();
    }
}
