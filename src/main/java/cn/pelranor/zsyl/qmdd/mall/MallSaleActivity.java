/*
 * Shows a list of sale products split into time-slot tabs, with paged loading and a live countdown
 * to the next slot. onRetry and the list's scroll listener start loadRunnable on a background
 * thread. It fills the shared saleInfo through MallOrderRequests and posts message 0, which builds
 * the tabs and then replaces or appends the adapter's items. AdTimer posts message 2 every second
 * to advance the countdown, and messages 7 and 8 run a sale reminder request and apply its result.
 * The refreshing and loadingMore flags, selectedTime and saleInfo's now_pos link tab clicks,
 * pull-to-refresh and paging to the next load.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallSaleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallSaleInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.Mall_hot_product;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.api.MallOrderRequests;

import app.mall.loader.SaleRemindTask;


import mall.adapter.SaleListAdapter;

public class MallSaleActivity extends NetworkTipsBaseActivity {

    private final String tag = MallSaleActivity.class.getSimpleName();
    MsgListView listView;
    SaleListAdapter adapter;
    LinearLayout tabContainer;
    HorizontalScrollView tabScroll;
    Thread loadThread;
    /**
     * Items requested per page, also used to work out the next page number from the number of
     * items already shown.
     */
    int pageSize = 15;
    /**
     * Set when a scroll-triggered page load starts and cleared when message 0 handles a result, so
     * the scroll listener does not start a second page load meanwhile.
     */
    boolean loadingMore = false;
    int projectId;
    /**
     * True while a full reload is pending: it forces page 1 in loadRunnable and, in message 0,
     * completes the list's pull-to-refresh.
     */
    boolean refreshing = false;
    MallSaleInfo saleInfo = new MallSaleInfo();
    /**
     * Start time of the selected tab, passed to the request; it stays empty until a tab is
     * clicked.
     */
    String selectedTime = "";
    /**
     * Label inside the tab right after the running slot, which message 2 rewrites each second.
     */
    TextView countDownView;
    AdTimer countDownTimer;
    int redColor;
    int highlightColor;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Passes the current project id on to the sale type screen.
            case R.id.more:
                Intent intent = new Intent(this, MallSaleTypeActivity.class);
                intent.putExtra("project_id", projectId);
                startActivity(intent);
                break;
        }
    }

    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The next page comes from the items already shown: with 30 items and pageSize 15,
                // 30 / 15 + 1 = 3; a pending refresh overrides this to 1.
                int nowPage = adapter.items.size() / pageSize + 1;
                if (refreshing)
                    nowPage = 1;
                // The request fills saleInfo in place, and the handler reads the result from there
                // rather than from the message.
                MallOrderRequests.getProductListOnReshelves(0, saleInfo, "", "", projectId, selectedTime, nowPage, pageSize);
                // arg1 carries the requested page and arg2 is 1, so message 0 can tell page 1 from
                // a later page.
                handler.sendMessage(handler.obtainMessage(0, nowPage, 1));
                loadThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null)
                    dialog.dismiss();
                buildTabs();
                if (loadingMore) {
                    loadingMore = false;
                }
                // Page 1 replaces the adapter's items; any later page is appended to them.
                if (msg.arg1 == 1 && msg.arg2 == 1)
                    adapter.setData(saleInfo.getArray(), false);
                else
                    adapter.addItems(saleInfo.getArray(), false);
                if (refreshing) {
                    refreshing = false;
                    listView.completeRefresh(true);
                }
                if (adapter.items.size() > 0) {
                    showState(0);
                } else {
                    showStateWithTextRes(2, R.string.no_datas);
                }
                break;
            case 2:
                // Index of the slot after the running one, whose start time the countdown targets.
                int nowTime = saleInfo.getNow_sale() + 1;
                long diff = DateTimeUtils.timeDifference(null, ((MallSaleBean) saleInfo.getSaled().get(nowTime)).getStar_time()); // 获取时间差
                // Once that start time has passed, the next slot becomes the running one. With
                // now_sale 0 and three tabs, now_sale becomes 1, tab 1 shows its running text and
                // the countdown moves to tab 2. With only two tabs there is no later slot, so the
                // timer stops.
                if (diff <= 0) {
                    saleInfo.setNow_sale(saleInfo.getNow_sale() + 1);
                    if (tabContainer.getChildCount() == saleInfo.getNow_sale() + 1)
                        countDownTimer.stop();
                    countDownView.setText(saleInfo.getNotify(saleInfo.getNow_sale()));
                    if (tabContainer.getChildCount() > saleInfo.getNow_sale() + 1) {
                        AttrViewHolder attr = (AttrViewHolder) tabContainer.getChildAt(saleInfo.getNow_sale() + 1).getTag();
                        countDownView = attr.contentText;
                        countDownView.setText(saleInfo.getNotify(saleInfo.getNow_sale() + 1));
                    }
                } else {
                    // Still before the start time, so only the countdown text of the next slot is
                    // refreshed.
                    countDownView.setText(saleInfo.getNotify(saleInfo.getNow_sale() + 1));
                }
                break;
            case 3:
                if (dialog != null)
                    dialog.dismiss();
                break;
            case 4:
                showState(0);
                adapter.refresh();
                break;
            case 6:
                if (dialog != null)
                    dialog.dismiss();
                if (adapter.items.size() > 0) {
                    showState(0);
                } else {
                    showState(1);
                }
                break;
            case 7:
                if (dialog != null)
                    dialog.dismiss();
                // A wait dialog covers the reminder request; arg1 is the item's position, arg2 the
                // requested remind value, and the task reports back as message 8.
                dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                new SaleRemindTask(String.valueOf(((Mall_hot_product) adapter.items.get(msg.arg1)).getId()), projectId, msg.arg2, msg.arg1, handler, 8).start();
                break;
            case 8:
                if (dialog != null)
                    dialog.dismiss();
                // The position is checked against the current list, which may have been reloaded
                // while the task ran; the item changes only if its remind value differs.
                if (adapter.items.size() > msg.arg1 && ((Mall_hot_product) adapter.items.get(msg.arg1)).getRemind() != msg.arg2) {
                    ((Mall_hot_product) adapter.items.get(msg.arg1)).setRemind(msg.arg2);
                    adapter.notifyDataSetChanged();
                }
                // When obj is present it is text to show as a toast.
                if (msg.obj != null) {
                    DateTimeUtils.showToastText(MallSaleActivity.this, (String) msg.obj);
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // Any earlier dialog is dismissed before a new one is shown, so one wait dialog stays
        // open.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        // Each call starts a new load thread; it neither waits for nor cancels one already
        // running.
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // A successful return from request 1034 reloads the list from page 1.
            case 1034:
                refreshing = true;
                onRetry();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.horizontal_scrollview);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);
        // Registered in the shared activity stack; onDestroy removes it again.
        AppState.activityStack.add(this);
        projectId = getIntent().getIntExtra("project_id", 0);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(R.string.gfmall_sale);
        Button more = (Button) findViewById(R.id.more);
        more.setBackgroundResource(R.drawable.mallhome_a5_r5_c15);
        int padding = (int) (AppState.screenScale * 10);
        findViewById(R.id.more_view).setPadding(padding, padding, padding, padding);
        more.setVisibility(View.VISIBLE);
        tabContainer = (LinearLayout) findViewById(R.id.tabPager);
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        adapter = new SaleListAdapter(this, tag);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh is ignored while a full reload is already pending.
                if (!refreshing) {
                    refreshing = true;
                    onRetry();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when the last row is visible, no page load is running,
                // and the total for the selected time exceeds the items shown.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (!loadingMore && saleInfo.getNum_array(selectedTime) > adapter.items.size()) {
                        loadingMore = true;
                        loadThread = new Thread(loadRunnable);
                        loadThread.start();
                    }
                }
            }

        });
        onRetry();
        // buildTabs, run from message 0, starts this timer, so it has to exist by the time a load
        // result is handled.
        countDownTimer = new AdTimer(handler, 2, 1000L);
    }


    /**
     * Builds one tab per time slot in saleInfo, but returns early when the container already holds
     * that many, so each later page keeps the existing tabs.
     */
    private void buildTabs() {
        int count = saleInfo.getSaled().size();
        if (tabContainer != null && tabContainer.getChildCount() == count)
            return;
        tabContainer.removeAllViews();
        final int tabHeight = (int) (AppState.screenScale * 50);
        // At most four tabs share the screen width, and the container is widened to hold all of
        // them for horizontal scrolling: on a 1080-pixel screen with 6 slots, each tab is 1080 / 4
        // = 270 wide and the container 1620.
        int baseCount = (count > 4) ? 4 : count;
        int tabWidth = AppState.screenWidth / baseCount;
        tabScroll = (HorizontalScrollView) findViewById(R.id.scroll_tab);
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(tabWidth * count, -2);
        tabContainer.setLayoutParams(linearParams);
        tabContainer.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        redColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.red);
        highlightColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.mall_sale_count_down);
        for (int i = 0; i < count; i++) {
            AttrViewHolder holder = new AttrViewHolder();
            View view = inflater.inflate(R.layout.mall_onsale_list_tab, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, tabHeight));
            final LinearLayout tabView = (LinearLayout) view.findViewById(R.id.mall_onsale_list_tab);
            holder.timeView = (TextView) view.findViewById(androidx.media.R.id.time);
            holder.contentText = (TextView) view.findViewById(com.bun.miitmdid.R.id.content);
            // The holder is stored as the view's tag so message 2 can reach the label of a later
            // tab.
            view.setTag(holder);
            final String starTime = ((MallSaleBean) saleInfo.getSaled().get(i)).getStar_time();
            String timeView = DateTimeUtils.formatTimeWith(starTime, DateTimeUtils.timeFormat);
            holder.timeView.setText(timeView);
            holder.contentText.setText(saleInfo.getNotify(i));
            final int position = i;
            // The selected slot (now_pos) gets the highlight colour and every other tab is red.
            if (saleInfo.getNow_pos() == position) {
                view.setBackgroundColor(highlightColor);
            } else {
                view.setBackgroundColor(redColor);
            }
            // The tab right after the running slot carries the countdown, so the timer starts
            // here.
            if (i == saleInfo.getNow_sale() + 1) {
                countDownView = holder.contentText;
                countDownTimer.start();
            }
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores the old tab's colour before highlighting this one, then records the
                    // choice in saleInfo.
                    int prePos = saleInfo.getNow_pos();
                    tabContainer.getChildAt(prePos).setBackgroundColor(redColor);
                    tabContainer.getChildAt(position).setBackgroundColor(highlightColor);
                    saleInfo.setNow_pos(position);

                    // Slots after the running one are shown in mode 2; the running one and earlier
                    // ones in mode 1.
                    adapter.setDisplayMode(position > saleInfo.getNow_sale() ? 2 : 1);
                    // The clicked slot's start time filters the reload, which restarts from page
                    // 1.
                    selectedTime = starTime;
                    refreshing = true;
                    onRetry();
                }
            });
            tabContainer.addView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.activityStack.remove(this);
        // Stops the countdown so it no longer posts message 2 once the screen is gone.
        countDownTimer.stop();
        System.gc();
    }

    /**
     * Views of one tab, kept as that tab's view tag.
     */
    static class AttrViewHolder {
        TextView timeView, contentText;
    }
}
