/*
 * Shows a club's live sessions as a pull-to-refresh list, with a filter bar header that stays
 * hidden until a load returns filter options. A ClubLiveLoader thread is given the shared showData
 * and the handler. onMessage case 0 then replaces or appends rows, updates the footer and sets the
 * empty, error or content state. loadThread guards against overlapping loads, and only a what 0
 * message clears it. A one-second AdTimer posts what 2 so the adapter can refresh its countdowns;
 * refreshIfNeeded starts it when rows are present, and dismissDialog or stopTimer stop it.
 */
package app.club.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.basetype.FilterOptionAdapter;
import app.club.detail2.ClubLiveAdapter;
import app.club.ClubLiveLoader;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailLiveBean;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClubShowFragment extends BaseLayoutHelper {
    Context context;
    ClubDetailShow showData; // 显示数据

    // view3 直播场次
    ClubLiveAdapter adapter;
    FilterOptionAdapter filterBar; // 工具栏
    DropDownPopup filterPopup; // 筛选下拉弹窗
    MyImageView changeButton; // 布局切换按钮
    MsgListView listView;
    View headerView;
    AdTimer autoRefreshTimer; // 自动刷新计时器
    /**
     * Static, so every instance shares one flag; refreshIfNeeded starts a list refresh while it is
     * set and loadData clears it.
     */
    public static boolean isStale = false; // 是否过期

    public ClubShowFragment(Activity activity, ClubDetailShow showData){
        // 初始化视图
        super(activity, R.layout.refresh_listview_none_divider);
        // The header layout has to be added before initViews, which looks up the filter bar and
        // toggle button inside it.
        addHeadView(R.layout.header_linearview_showchange);
        this.context = activity;
        this.showData = showData;
        initViews();
    }

    // 初始化俱乐部视图3
    private void initViews() {
        // 头部筛选条 先隐藏
        headerView = findView(R.id.header_linearview_showchange);
        headerView.setVisibility(View.GONE);
        LinearLayout header = (LinearLayout) findView(R.id.header_linearview);
        header.setPadding(padding,0,0,0);
        changeButton = (MyImageView) findView(R.id.iv_change);
        // The description follows the layout mode and is switched in onClick.
        changeButton.setContentDescription("List");
        filterBar = new FilterOptionAdapter(header, this.activity, new ItemClickListener() {
            @Override
            public void onItemClick(int id, int index) {
                // A popup still open from an earlier tap is closed first, so at most one is shown.
                if (filterPopup != null)
                    filterPopup.dismiss();
                FilterOptionInfo option = showData.filter.get(index);
                final TextView textView = (TextView)filterBar.textViewsById.get(id);
                // A missing option, or one without choices, gets no popup; there is no sort-only
                // branch here, so every other option opens a drop-down.
                if (option == null || option.type_array.size() <= 0)
                    return;
                filterPopup = new DropDownPopup(activity, option.type_array, option.sel_pos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String typeId = option.type_array.get(position).id;
                        // Picking the current entry only closes the popup; a new one updates the
                        // option and the tab text and reloads from page 1.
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
        }, R.style.textsize_39px);

        // 列表
        listView = (MsgListView) findView(R.id.refresh_listview);
        adapter = new ClubLiveAdapter(this.activity, showData.from_gfid);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener(){
            @Override
            public void onScroll(AbsListView v, int first, int count, int total) {

            }

            @Override
            public void onScrollStateChanged(AbsListView v, int status) {
                int last = v.getLastVisiblePosition();
                // The next page loads when the last row is visible, the total exceeds both one
                // page and the rows loaded, and no load is running.
                if(last == v.getCount()-1 && showData.total > showData.per_page && showData.total > adapter.items.size() && loadThread == null){ // 显示分页
                    // The page number is the loaded pages rounded up, plus one; e.g. 10 items with
                    // per_page 10 give (10+9)/10+1 = 2.
                    showData.page = (adapter.items.size()+showData.per_page-1)/showData.per_page+1;
                    loadThread = new ClubLiveLoader(showData, handler, 0);
                    loadThread.start();
                }
            }

            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
            }
        });

        // 注册事件
        retryButton.setOnClickListener(this::onClick);
        changeButton.setOnClickListener(this::onClick);

        // The timer created below posts what 2 to the handler every 1000 ms; it is started only
        // from refreshIfNeeded.
        setState(0);

        // 每隔1秒刷新一次
        autoRefreshTimer = new AdTimer(handler, 2, 1000L);
    }

    /**
     * 刷新数据
     */
    public void refreshIfNeeded(){
        // An empty or stale list triggers the list's own refresh; otherwise the data is kept and
        // the countdown timer is started.
        if(adapter.items.size() == 0 || isStale){ // 没有数据
            // 开始刷新
            listView.startRefresh();
        } else if(autoRefreshTimer != null){
            // 启动计时器
            autoRefreshTimer.start();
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
                    // Filter tabs are built once, from the first response that has options, and
                    // only then is the header shown.
                    filterBar.replaceItems(showData.filter, false);
                    headerView.setVisibility(View.VISIBLE);
                }

                // 加载数据
                if(msg.arg1 == 0 && msg.arg2 == 1) {
                    // Rows change only when arg1 is 0 and arg2 is 1; page 1 also hands stateBean
                    // to the adapter before replacing the rows, while later pages append.
                    if(showData.page == 1) {
                        adapter.setState(showData.stateBean);
                        adapter.setItems((ArrayList<ClubDetailLiveBean>) showData.obj);
                    } else adapter.addItems((ArrayList<ClubDetailLiveBean>) showData.obj);
                }
                listView.completeRefreshWithTotal(true, showData.total);

                // 设置状态
                if(adapter.items.size() == 0){
                    // With no rows, an arg1 of -100 selects state 1, which is the state the retry
                    // button needs; any other result shows state 2 with the message or the no-data
                    // string.
                    if(msg.arg1 == -100){
                        setState(1);
                    } else {
                        setStateWithText(2, msg.obj == null ? activity.getString(R.string.no_data) : msg.obj.toString());
                    }
                } else setState(0);

                // Cleared for every what 0 message, whether rows arrived or not, so the next load
                // can start.
                loadThread = null;
                break;

            case 3: // 删除item
                // The total drops with the removed row so the footer and the paging check stay in
                // step.
                showData.total--;
                listView.updateFooter(showData.total, false);
                adapter.removeItem(msg.arg1);
                break;

            case 2: // 刷新计时
                // A tick from autoRefreshTimer, about once a second.
                adapter.refreshCountdowns();
                break;
        }
    }

    @Override
    public void dismissDialog(){
        super.dismissDialog();
        if(filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
        // Stops the countdown ticks along with the popup whenever dialogs are dismissed.
        if(autoRefreshTimer != null)
            autoRefreshTimer.stop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the adapter mode, icon and description change; the list view itself is not
        // reconfigured.
        if(id == R.id.iv_change){ // 切换布局
            // 变换模式
            if(adapter.mode == 1){
                adapter.setMode(2);
                changeButton.setImageResource(R.drawable.qiehuanliebiao2_gray_60x60);
                changeButton.setContentDescription("Grid");
            }
            else{
                adapter.setMode(1);
                changeButton.setImageResource(R.drawable.qiehuanliebiao1_gray_60x60);
                changeButton.setContentDescription("List");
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
        // Only a state of 3 removes a row.
        if(JsonBeanUtil.getInt(live_info, "state") != 3)
            return;
        String data_id = JsonBeanUtil.getString(live_info, "data_id");
        int len = adapter.items.size();
        for(int i = 0; i < len; i++){
            if(data_id.equals(adapter.items.get(i).id)){
                // Posts a removal for the first row whose id matches data_id, so the change
                // happens in onMessage case 3.
                handler.sendMessage(handler.obtainMessage(3, i, 1));
                break;
            }
        }
    }

    public Thread loadThread;
    public void loadData(){
        // A call made while a load is running is ignored, not queued.
        if(loadThread != null)
            return;
        isStale = false;
        showData.page = 1;
        loadThread = new ClubLiveLoader(showData, handler, 0);
        loadThread.start();
    }

    final int maxRetry = 3;

    /**
     * 停止计时器
     */
    public void stopTimer() {
        // The same timer stop as in dismissDialog, without closing the popup.
        if(autoRefreshTimer != null)
            autoRefreshTimer.stop();
    }
}
