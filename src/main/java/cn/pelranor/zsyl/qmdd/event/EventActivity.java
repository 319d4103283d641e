/*
 * Shows a paged, pull-to-refresh list of events under an ad banner and a bar with two filter
 * buttons, plus a pinned copy of that bar that appears once the inline one scrolls away.
 * loadEvents starts at most one EventListLoader, filling the shared eventInfo, and
 * handleCustomMessage case 0 reads the result back into the adapter. It then clears eventLoader,
 * which is what allows the next load. Filter popups write the choice into an eventInfo.filter
 * entry and call onRetry to reload from page 1. The "my applications" and "notices" buttons use
 * the fromApply chain of screen titles to return to a screen already on the path instead of
 * opening another copy.
 */
package cn.pelranor.zsyl.qmdd.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.event.net.EventListLoader;

import app.ui2.DropDownPopup;

import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.adapter.EventAdapter;
import cn.pelranor.zsyl.qmdd.event.bean.EventInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

/**
 * 活动
 */
public class EventActivity extends NetworkTipsBaseActivity {
    /**
     * Log tag written with every handled message in handleCustomMessage.
     */
    private final String tag = EventActivity.class.getSimpleName();

    MsgListView listView;
    EventAdapter adapter;

    String title;
    EventListLoader eventLoader;
    /**
     * Request and result in one object: loadEvents sets page before each load, the filter popups
     * change filter selections, and handleCustomMessage reads datas, adver, filter and
     * total_count.
     */
    EventInfo eventInfo = new EventInfo();

    TextView filterTitleView;
    ImageView filterIcon;
    DropDownPopup filterPopup;

    View adView;
    int adHeight;
    int listHeaderHeight;
    LiveBannerController adBanner;

    LinearLayout inlineFilterLayout, stickyFilterLayout;
    Button projectFilterBtn, stateFilterBtn, stickyProjectFilterBtn, stickyStateFilterBtn;
    /**
     * Filter entry the open popup edits; the item listeners read this field when clicked, so it
     * must still point at the entry the popup was built from.
     */
    FilterOptionInfo selectedFilter;
    /**
     * Mirrors the pinned bar's visibility so onScroll calls setVisibility only when the state
     * flips.
     */
    boolean stickyVisible = false;
    int popupOffset;
    /**
     * Set when the bottom is reached and a load starts; cleared when the last row leaves view, so
     * one bottom position triggers one load.
     */
    private boolean loadingMore = false;// 是否正在加载更多
    /**
     * Starts a load only when none is running; while one runs, a reload request just ends the
     * pull-to-refresh indicator and returns.
     */
    private void loadEvents(boolean reload) {
        if (eventLoader != null) {
            if (reload)
                listView.completeRefresh(true);
            return;
        }
        // Only one wait dialog is kept; any earlier one is closed before a new one is shown.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // Next page rounds up the pages already held: with pageSize 10 and 20 items, (20+9)/10+1 =
        // 3; with 25 items, (25+9)/10+1 = 4.
        eventInfo.page = reload ? 1 : (adapter.items.size() + eventInfo.pageSize - 1) / eventInfo.pageSize + 1;
        eventLoader = new EventListLoader(eventInfo, handler, 0);
        eventLoader.start();
    }

    @Override
    public void LoginClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.back:
            closeActivity(false);
            break;

        case R.id.more:// 搜索
            intent = new Intent(this, EventListSearchActivity.class);
            startActivity(intent);
            break;

        case R.id.myapply_view_btn:// 我的报名
            // fromApply lists the titles of screens already on the path here; if "my applications"
            // is among them, this screen returns a result naming it and finishes so the stack
            // unwinds back to that screen.
            if (fromApply.indexOf(getString(R.string.game_apply_title)) != -1) {
                Intent intent1 = new Intent();
                intent1.putExtra("to", getString(R.string.game_apply_title));
                intent1.putExtra("from", title);
                setResult(RESULT_OK, intent1);
                finish();
            } else {
                Intent intent1 = new Intent();
                intent1.setClass(this, EventMineActivity.class);
                intent1.putExtra("from_apply", fromApply + title);
                intent1.putExtra("from", title);
                // Request code 1044 is handled in onActivityResult, which passes a "to" result
                // further up.
                startActivityForResult(intent1, 1044);
            }

            break;

        case R.id.notice_view_btn:// 活动通知
            if (fromApply.indexOf(getString(R.string.notice_title)) != -1) {
                Intent intent1 = new Intent();
                intent1.putExtra("to", getString(R.string.notice_title));
                intent1.putExtra("from", title);
                setResult(RESULT_OK, intent1);
                finish();
            } else {
                Intent intent1 = new Intent(this, EventNoticeActivity.class);
                intent1.putExtra("from_apply", fromApply + title);
                intent1.putExtra("from", title);
                startActivityForResult(intent1, 1044);
            }

            break;

        case R.id.project_filter_title:// 项目
            if (filterPopup != null)
                filterPopup.dismiss();
            // Entry 0 drives the project button and entry 1 the state button; param_sel names
            // another filter whose sel_id keys type_map, so the offered options depend on that
            // filter's current choice.
            selectedFilter = eventInfo.filter.get(0);
            // type_array
            int typePos = selectedFilter.param_sel;
            if (typePos >= 0 && typePos < eventInfo.filter.size())
                selectedFilter.type_array = selectedFilter.type_map.get(eventInfo.filter.get(selectedFilter.param_sel).sel_id);
            if (selectedFilter != null && selectedFilter.type_array.size() > 0)
                filterPopup = new DropDownPopup(this, selectedFilter.type_array, selectedFilter.sel_pos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String selectId = ((SimpleBean) selectedFilter.type_array.get(position)).id;
                        // Choosing the option that is already selected only closes the popup, with
                        // no reload.
                        if (selectedFilter.sel_id.equals(selectId)) {
                            filterPopup.dismiss();
                            filterPopup = null;
                            return;
                        }
                        selectedFilter.sel_name = selectedFilter.type_array.get(position).content;
                        selectedFilter.sel_id = selectId;
                        selectedFilter.sel_pos = position;
                        // Inline and pinned buttons both get the new label so the two bars stay in
                        // sync.
                        projectFilterBtn.setText(selectedFilter.sel_name);
                        stickyProjectFilterBtn.setText(selectedFilter.sel_name);
                        // Reloads from page 1 with the new sel_id in eventInfo.filter.
                        onRetry();
                        filterPopup.dismiss();
                        filterPopup = null;
                    }

                }, v, spacing * 10, popupOffset);

            break;

        case R.id.state_filter_title:
            if (filterPopup != null)
                filterPopup.dismiss();
            // Same flow as the project button, for filter entry 1.
            selectedFilter = eventInfo.filter.get(1);
            // type_array
            typePos = selectedFilter.param_sel;
            if (typePos >= 0 && typePos < eventInfo.filter.size())
                selectedFilter.type_array = selectedFilter.type_map.get(eventInfo.filter.get(selectedFilter.param_sel).sel_id);
            if (selectedFilter != null && selectedFilter.type_array.size() > 0)
                filterPopup = new DropDownPopup(this, selectedFilter.type_array, selectedFilter.sel_pos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String selectId = ((SimpleBean) selectedFilter.type_array.get(position)).id;
                        if (selectedFilter.sel_id.equals(selectId)) {
                            filterPopup.dismiss();
                            filterPopup = null;
                            return;
                        }
                        selectedFilter.sel_name = selectedFilter.type_array.get(position).content;
                        selectedFilter.sel_id = selectId;
                        selectedFilter.sel_pos = position;
                        stateFilterBtn.setText(selectedFilter.sel_name);
                        stickyStateFilterBtn.setText(selectedFilter.sel_name);
                        onRetry();
                        filterPopup.dismiss();
                        filterPopup = null;
                    }

                }, v, spacing * 10, popupOffset);

            break;

        default:
            break;
        }

    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tag, msg.what + "   msg=" + tag);
        switch (msg.what) {
        case 0: // 活动列表加载返回
            if (dialog != null)
                dialog.dismiss();
            listView.completeRefresh(true);
            // arg1 == 0 means success; arg2 == 1 means the first page, which replaces the list,
            // refreshes ads and labels and scrolls to the top, while other pages are appended.
            if (msg.arg1 == 0) {
                if (msg.arg2 == 1) {
                    adapter.setData(eventInfo.datas, true);
                    // 广告
                    if (eventInfo.adver.size() == 0) {
                        adView.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }
                    // Header height is the filter bar plus the ad height only when ads are
                    // present.
                    listHeaderHeight = inlineFilterLayout.getHeight() + (eventInfo.adver.size() == 0 ? 0 : adHeight);
                    // The banner receives the project filter's sel_id parsed as an int.
                    adBanner.setEventData(eventInfo.adver, FormatUtils.parseInt(eventInfo.filter.get(0).sel_id));
                    stateFilterBtn.setText(eventInfo.filter.get(1).showSel());
                    stickyStateFilterBtn.setText(eventInfo.filter.get(1).showSel());
                    listView.setSelection(0);
                } else {
                    adapter.addItems(eventInfo.datas, true);
                }
            } else {// Error
                adapter.clear();
            }
            // An empty list shows state 2 with the server's text when obj is a String, otherwise
            // state 1.
            if (adapter.items.size() == 0) {
                if(msg.obj != null && msg.obj instanceof String)//需要显示服务器消息
                    showStateWithMessage(2, msg.obj.toString());
                else
                    showState(1);
            }
            else
                showState(0);

            // Cleared only here, after the result is handled; until then loadEvents refuses new
            // loads.
            eventLoader = null;
            break;

        case 1:
            // Message 1 empties the list and closes the wait dialog.
            adapter.clear();
            if (dialog != null)
                dialog.dismiss();
            showState(0);
            break;

        case 2:// 刷新倒计时
            // Message 2 makes the adapter recompute the end-time countdowns it shows.
            adapter.refreshEndTimes();
            break;

        default:
            break;
        }
    }

    @Override
    public void onRetry() {
        loadEvents(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 1044:
            // If the child screen asks for a screen other than this one, the result is passed up
            // and this screen finishes, continuing the unwind.
            if (null != data && !data.getStringExtra("to").equals(title)) {
                setResult(RESULT_OK, data);
                finish();
            }
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before initViews looks up views, and initViews must run before
        // onRetry because loadEvents uses listView and adapter.
        addHeadView(R.layout.header_view_right_pic);
        timeoutPadded = true;
        setContentLayout(R.layout.refresh_listview_none_divider);
        addBottomView(R.layout.game_view_bottom);

        title = getString(R.string.activity_list_title);
        initViews();
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.clearCache();
        if (filterPopup != null)
            filterPopup.dismiss();
        if (adBanner != null)
            adBanner.destroy();
        eventInfo.project_array.clear();
    }

    private String fromApply = "";// 是否从报名或活动通知跳转而来的,如果是就要加上该值

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent resets the title chain and clears the list; the running loader is
        // interrupted and nulled so the following loadEvents is not skipped.
        fromApply = FormatUtils.nullToEmpty(intent.getStringExtra("from_apply"));
        // 如果已经实例化活动则刷新
        adapter.clear();
        if (eventLoader != null) {
            eventLoader.interrupt();
            eventLoader = null;
        }
        loadEvents(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
       
    }

    public void initViews() {
    	fromApply = FormatUtils.nullToEmpty(getIntent().getStringExtra("from_apply"));
        // Popup offset is 3 units scaled by screenScale.
        popupOffset = (int)(3.0f*AppState.screenScale);
        
        TextView headTitle = (TextView) findViewById(androidx.media.R.id.title);
        headTitle.setText(title);
        headTitle.setGravity(Gravity.CENTER);
        // 更多筛选
        ImageView moreIcon = (ImageView) findViewById(R.id.more);
        moreIcon.setImageResource(R.drawable.search_btn_gray);
        // 分类
        filterIcon = (ImageView) findViewById(R.id.game_list_btn);
        filterIcon.setImageResource(R.drawable.fenlei_orange_60x60);

        filterTitleView = (TextView) findViewById(R.id.game_list_title);
        filterTitleView.setText(R.string.event_title);

        // 活动列表
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
            }

            @Override
            public void onRefresh() {
                loadEvents(true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 距顶部距离
                int top1 = DateTimeUtils.getViewY(inlineFilterLayout);
                int top2 = DateTimeUtils.getViewY(stickyFilterLayout);
                if (top1 < top2 && !stickyVisible) {
                    stickyVisible = true;
                    stickyFilterLayout.setVisibility(View.VISIBLE);
                } else if (top1 >= top2 && stickyVisible) {
                    stickyVisible = false;
                    stickyFilterLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断是滚动到底部
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (eventLoader == null && !loadingMore) {
                        if (eventInfo.total_count > adapter.items.size()) {
                            loadingMore = true;// 滑动状态没改变时，避免多次调用加载
                            loadEvents(false);
                        }
                    }
                } else {
                    loadingMore = false;
                }

            }
        });

        // sticky选项
        stickyFilterLayout = (LinearLayout) inflater.inflate(R.layout.activity_sort_filter_view, null);
        // The pinned bar is added to baseLayout below head_layout and stays hidden until onScroll
        // shows it.
        RelativeLayout.LayoutParams stickyParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stickyParam.addRule(RelativeLayout.BELOW, R.id.head_layout);
        baseLayout.addView(stickyFilterLayout, stickyParam);
        stickyFilterLayout.setVisibility(View.GONE);
        stickyProjectFilterBtn = (Button) stickyFilterLayout.findViewById(R.id.project_filter_title);
        stickyStateFilterBtn = (Button) stickyFilterLayout.findViewById(R.id.state_filter_title);

        // 适配器
        adapter = new EventAdapter(this);
        listView.setAdapter(adapter);

        // ADHeaderView 广告位
        ViewGroup hv = (LinearLayout) findViewById(R.id.list_header_view);
        hv.addView(inflater.inflate(R.layout.ad_viewpager, null));
        // 广告比例为558/996
        hv.addView(inflater.inflate(R.layout.activity_sort_filter_view, null));
        // Keeps the 558/996 ratio: a 1080-wide screen gives 1080*558/996 = 605 after integer
        // division.
        adHeight = AppState.screenWidth * 558 / 996;
        adView = findViewById(R.id.ad_viewpager);

        // 广告内padding
        int adPadding = spacing * 14 / 10;
        adView.setPadding(adPadding, adPadding, adPadding, 0);
        adView.setVisibility(View.GONE);

        // The banner controller gets the ad view, its size and this screen's handler.
        adBanner = new LiveBannerController(this, adView, 0, AppState.screenWidth, adHeight, 5, 5, 0, 0, handler, 2);

        // 选项
        inlineFilterLayout = (LinearLayout) findViewById(R.id.activity_sort_filter_view);
        projectFilterBtn = (Button) findViewById(R.id.project_filter_title);
        stateFilterBtn = (Button) findViewById(R.id.state_filter_title);

        // 初始显示状态
        showState(0);
    }
}
