/*
 * Shows a club's goods as a pull-to-refresh grid, with a filter bar header that stays hidden until
 * a load returns filter options. Loads run on a ClubMallLoader thread that is given the shared
 * showData and the handler. onMessage case 0 then replaces or appends the page, updates the footer
 * and picks the empty, error or content state. The loadThread field doubles as a guard so only one
 * load runs at a time, and only a what 0 message clears it. Filter picks, pull-to-refresh, retry
 * and reaching the last row all go through that same load path.
 */
package app.club.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.basetype.FilterOptionAdapter;
import app.club.detail2.ClubMallAdapter;
import app.club.ClubMallLoader;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailMallBean;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClubMallFragment extends BaseLayoutHelper {
    Context context;
    ClubDetailShow showData; // 显示数据

    // view4 商品直播
    ClubMallAdapter adapter;
    FilterOptionAdapter filterBar; // 工具栏
    DropDownPopup filterPopup; // 筛选下拉弹窗
    MyImageView changeButton; // 布局切换按钮
    MsgGridView gridView;
    View gridContainer;
    View headerView;
    /**
     * Static, so one flag is shared by every instance; refreshIfNeeded reloads while it is set and
     * loadData clears it.
     */
    public static boolean isStale = false; // 是否过期

    /**
     * Horizontal gap and side padding of the two-column layout, 16 scaled by screenScale; kept in
     * a field so the layout toggle can restore it.
     */
    int spacing;

    public ClubMallFragment(Activity activity, ClubDetailShow showData){
        // 初始化视图
        super(activity, R.layout.refresh_gridview);
        // The header layout must be added before initViews, which looks up the filter bar and
        // toggle button inside it.
        addHeadView(R.layout.header_linearview_showchange);
        this.context = activity;
        this.showData = showData;
        initViews();
    }

    // 初始化俱乐部视图4
    private void initViews() {
        // 头部筛选条 先隐藏
        headerView = findView(R.id.header_linearview_showchange);
        headerView.setVisibility(View.GONE);
        LinearLayout header = (LinearLayout) findView(R.id.header_linearview);
        header.setPadding(padding,0,0,0);
        changeButton = (MyImageView) findView(R.id.iv_change);
        // Filter item width fits three items across the screen after seven paddings and is capped
        // at twelve paddings; e.g. width 1080 and padding 30 give (1080-210)/3 = 290, under the
        // 360 cap.
        int item_width = (AppState.screenWidth - padding * 7) / 3;
        if(item_width >= padding*12) item_width = padding*12;
        (filterBar = new FilterOptionAdapter(header, this.activity, new ItemClickListener() {
            @Override
            public void onItemClick(int id, int index) {
                // Any open drop-down is closed before another option is handled, so at most one
                // popup is shown.
                if (filterPopup != null)
                    filterPopup.dismiss();
                FilterOptionInfo option = showData.filter.get(index);
                // Sort options open no drop-down: tapping one reloads from page 1 with the current
                // selections.
                if(option.is_order == 1) { // 排序项
                    loadData();
                    return;
                }
                final TextView textView = (TextView)filterBar.textViewsById.get(id);
                // Options with no choices get no popup.
                if (option.type_array.size() <= 0)
                    return;
                filterPopup = new DropDownPopup(activity, option.type_array, option.sel_pos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String typeId = option.type_array.get(position).id;
                        // Choosing the entry already selected only closes the popup; a new choice
                        // is written into the option, shown on the tab and reloads from page 1.
                        if (!typeId.equals(option.sel_id)) {
                            option.sel_name = option.type_array.get(position).content;
                            option.sel_id = typeId;
                            option.sel_pos = position;
                            textView.setText(option.sel_name);
                            loadData();
                        }
                        filterPopup.dismiss();
                        filterPopup = null;
                    }
                },textView, padding*14, padding/5);
            }
        }, R.style.textsize_39px)).setMinWidthAndGravity(item_width, Gravity.LEFT|Gravity.CENTER_VERTICAL);

        gridView = (MsgGridView) findView(R.id.refresh_gridview);

        // 设置监听
        gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
            @Override
            public void onScroll(AbsListView v, int first, int count, int total) {

            }

            @Override
            public void onScrollStateChanged(AbsListView v, int status) {
                // Status 0 is the idle scroll state, and that is when the adapter is told to
                // refresh.
                if(status == 0) {
                    adapter.refresh();
                }
                int last = v.getLastVisiblePosition();
                // The next page is fetched when the last row is visible, the total exceeds both
                // one page and the rows already loaded, and no load is running.
                if(last == v.getCount()-1 && showData.total > showData.per_page && showData.total > adapter.items.size() && loadThread == null){ // 显示分页
                    // The next page is one past the pages already loaded, rounded up; e.g. 25
                    // items with per_page 10 give (25+9)/10+1 = 4.
                    showData.page = (adapter.items.size()+showData.per_page-1)/showData.per_page+1;
                    loadThread = new ClubMallLoader(showData, handler, 0);
                    loadThread.start();
                }
            }

            @Override
            public void onRefresh() {
                loadData();
            }
        });
        gridView.setNumColumns(2);
        spacing = (int)(AppState.screenScale * 16);
        gridContainer = findView(R.id.refresh_grid_view);
        gridContainer.setPadding(spacing, 0, spacing, 0);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(padding);

        // 加载
        adapter = new ClubMallAdapter(this.activity, showData.from_gfid);
        // Adapter mode 1 pairs with the two-column settings above, and onClick keeps the two in
        // step.
        gridView.setAdapter(adapter);

        // 注册事件
        retryButton.setOnClickListener(this::onClick);
        changeButton.setOnClickListener(this::onClick);

        // Starts in state 0; the header stays hidden until data arrives.
        setState(0);
    }

    public Thread loadThread;
    /**
     * Returns at once while a load is running, so a refresh or filter change made meanwhile is
     * dropped rather than queued.
     */
    private void loadData(){
        if(loadThread != null)
            return;
        isStale = false;
        showData.page = 1;
        // The loader gets showData with page 1 and the handler; the guard set here is cleared
        // again in onMessage case 0.
        loadThread = new ClubMallLoader(showData, handler, 0);
        loadThread.start();
    }

    final int maxRetry = 3;

    /**
     * 刷新数据
     */
    public void refreshIfNeeded(){
        // Reloads only when nothing is shown or the shared stale flag is set; otherwise the
        // current list is kept.
        if(adapter.items.size() == 0 || isStale){ // 没有数据
            loadData();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what){
            case 0: // 数据更新
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }

                // 加载选项
                if(filterBar.items.size() == 0 && showData.filter.size() > 0) {
                    // Filter tabs are filled once, from the first response that carries options,
                    // and only then is the header shown.
                    filterBar.replaceItems(showData.filter, false);
                    headerView.setVisibility(View.VISIBLE);
                }

                // 加载数据
                if(msg.arg1 == 0 && msg.arg2 == 1) {
                    // Rows change only when arg1 is 0 and arg2 is 1; page 1 replaces the list and
                    // later pages append, so a filter reload discards the old pages.
                    if(showData.page == 1) {
                        adapter.setItems((ArrayList<ClubDetailMallBean>) showData.obj);
                    } else adapter.addItems((ArrayList<ClubDetailMallBean>) showData.obj);
                }
                gridView.finishLoading(true, showData.total);

                // 设置状态
                if(adapter.items.size() == 0){
                    // With no rows, an arg1 of -100 selects state 1, the only state in which the
                    // retry button reloads; any other result shows state 2 with the message text
                    // or the no-data string.
                    if(msg.arg1 == -100){
                        setState(1);
                    } else {
                        setStateWithText(2, msg.obj == null ? activity.getString(R.string.no_data) : msg.obj.toString());
                    }
                } else setState(0);

                // Clearing the guard here is what allows the next load, and it is cleared for
                // every what 0 message, whether rows arrived or not.
                loadThread = null;
                break;

            case 3: // 删除item
                // The total is lowered with the removed row so the footer and the paging check
                // stay correct.
                showData.total--;
                gridView.updateFooter(showData.total, false);
                adapter.removeItem(msg.arg1);
                break;
        }
    }

    @Override
    public void dismissDialog(){
        super.dismissDialog();
        // Also closes any open filter popup so it does not outlive the dialog.
        if(filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toggle switches mode 1 (two spaced columns) to mode 2 (one column with no padding or
        // spacing) and back, swapping the button icon each time.
        if(id == R.id.iv_change){ // 切换布局
            // 变换模式
            if(adapter.mode == 1){
                gridView.setNumColumns(1);
                gridContainer.setPadding(0, 0, 0, 0);
                gridView.setHorizontalSpacing(0);
                gridView.setVerticalSpacing(0);
                adapter.setMode(2);
                changeButton.setImageResource(R.drawable.qiehuanliebiao2_gray_60x60);
            }
            else{
                gridView.setNumColumns(2);
                gridContainer.setPadding(spacing, 0, spacing, 0);
                gridView.setHorizontalSpacing(spacing);
                gridView.setVerticalSpacing(padding);
                adapter.setMode(1);
                changeButton.setImageResource(R.drawable.qiehuanliebiao1_gray_60x60);
            }
        } else if(id == R.id.retry && state == 1){ // 重新连接
            loadData();
        }
    }

    /**
     * 更新列表
     * @param live_info 直播间信息
     */
    public void removeDataItem(JSONObject live_info) {
        // Only a state of 3 removes a row; any other state leaves the grid untouched.
        if(JsonBeanUtil.getInt(live_info, "state") != 3)
            return;
        String data_code = JsonBeanUtil.getString(live_info, "data_code");
        int len = adapter.items.size();
        for(int i = 0; i < len; i++){
            if(data_code.equals(adapter.items.get(i).code)){
                // Removal is posted to the handler with the index as arg1, so the list changes in
                // onMessage; only the first row with a matching code is removed.
                handler.sendMessage(handler.obtainMessage(3, i, 1));
                break;
            }
        }
    }
}
