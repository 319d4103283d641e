/*
 * Shows a paged grid of live streams with a filter bar, a banner and a grid/list toggle, on top of
 * RetryBaseLayout's retry and state views. loadData starts a LiveListTask thread, passing it the
 * shared liveInfo and the handler. The result arrives as message 0 in onMessage, which fills the
 * filter bar and banner once, replaces or appends the grid items, and clears loadThread. A
 * non-null loadThread is the guard against overlapping loads. A stream removed through
 * handleStateChange is taken out of the grid via message 3.
 */
package app.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.live.LiveNoticeActivity;
import cn.pelranor.zsyl.qmdd.live.bean.GfLiveInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.api.JsonBeanUtil;
import app.basetype.FilterOptionAdapter;
import app.live.task.LiveListTask;
import app.normerio.LiveGridAdapter;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;

import popup.FilterPopupHelper;
import popup.TypeListPopup2;

import org.json.JSONObject;

public class LiveListFragment extends RetryBaseLayout {
    /**
     * Non-null while a load is running; loadData sets it and message 0 in onMessage clears it.
     */
    public Thread loadThread;
    /**
     * In grid mode the grid uses maxColumns - 1, that is, two columns.
     */
    final int maxColumns = 3; //最大3列
    GfLiveInfo liveInfo = new GfLiveInfo();
    FilterOptionAdapter filterBar;
    MsgGridView gridView;
    LiveGridAdapter liveAdapter;
    TypeListPopup2 filterPopup;
    FilterPopupHelper sortPopup;
    MyImageView changeViewButton;
    View headerView, gridContainer, adView;
    AdTimer itemListener;
    LiveBannerController bannerView;
    int grayColor;

    public LiveListFragment(Activity activity, AdTimer itemListener) {
        super(activity, R.layout.refresh_gridview);
        this.itemListener = itemListener;
        initViews();
    }

    protected void initViews() {
        //头部固定框
        addHeadView(R.layout.header_linearview_gflive);
        headerView = findView(R.id.header_linearview_gflive);
        // Stays hidden until onMessage receives the first response that carries filters.
        headerView.setVisibility(View.GONE);
        LinearLayout rll = (LinearLayout) findView(R.id.header_linearview);
        rll.setPadding(padding * 12 / 10, 0, 0, 0);
        changeViewButton = (MyImageView) findView(R.id.iv_change);

        //创建排序过滤器
        filterBar = new FilterOptionAdapter(rll, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int type_id, int pos) {
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
                FilterOptionInfo filterInfo = liveInfo.filter.get(pos);
                // An is_order entry reloads the list at once. Any other entry opens a
                // FilterPopupHelper anchored on that tab's title and reloads after a choice is
                // made.
                if (filterInfo.is_order == 1) {//列表更新
                    onRetry();
                    return;
                }
                TextView contentTitle = (TextView) filterBar.textViewsById.get(type_id);
                sortPopup = new FilterPopupHelper(activity, contentTitle, filterInfo, new SelectCallback() {
                    @Override
                    public void onTextSelected(String text) {
                        onRetry();
                    }
                });
            }
        });
        // Minimum tab width is the screen width minus 6.2 paddings, divided by four: with width
        // 1080 and padding 30, (1080 - 186) / 4 = 223. Minimum height is 5 paddings.
        filterBar.setMinWidthAndMinHeight((AppState.screenWidth - padding * 62 / 10) / 4, padding * 5);
        filterBar.setDivider(padding * 2, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        grayColor = activity.getResources().getColor(R.color.gray_f7f7f9);
        //创建列表

        gridContainer = findView(R.id.refresh_grid_view);
        gridContainer.setPadding(padding, 0, padding, 0);
        gridContainer.setBackgroundColor(grayColor);
        gridView = (MsgGridView) findView(R.id.refresh_gridview);
        gridView.setBackgroundColor(grayColor);
        gridView.setonRefreshListener(new MsgGridView.RefreshListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //处理在滚动时停止图片显示
                if (scrollState != 0)
                    liveAdapter.expanded = true;
                else
                    liveAdapter.expanded = false;
                // The next page loads only when total exceeds one page and more items exist than
                // are loaded. For example, total 45, per_page 20 and 40 loaded triggers a load.
                // loadData ignores the call while a load is running.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    //已经滚动到底部，加载下页数据
                    if (liveInfo.total > liveInfo.per_page && liveInfo.total > liveAdapter.items.size())
                        loadData(false);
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
        //创建轮播图
        adView = inflater.inflate(R.layout.ad_viewpager, null);
        LinearLayout ll = (LinearLayout) gridView.headerView.findViewById(R.id.list_header_view);
        ll.addView(adView);
        // Banner height is 56% of the screen width under integer division, so a width of 1080
        // gives 604.
        int w = AppState.screenWidth, h = w * 560 / 1000;
        adView.setVisibility(View.GONE);
        bannerView = new LiveBannerController(activity, adView, 0, w, h, 5, 5, 0, 0, null, 2);
        bannerView.setTimer(itemListener);

        // 创建列表
        gridView.setNumColumns(maxColumns - 1);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding*2);
        // Item width for two columns is the screen width minus two side paddings and one spacing,
        // halved: (1080 - 90) / 2 = 495 with padding 30.
        liveAdapter = new LiveGridAdapter(activity, (AppState.screenWidth - padding * 3) / (maxColumns - 1), true);
        gridView.setAdapter(liveAdapter);
        retryButton.setOnClickListener(this);
        findView(R.id.live_gg).setOnClickListener(this);
        changeViewButton.setOnClickListener(this);
        setState(0);
    }

    private void loadData(boolean isRefresh) {
        // A pull-to-refresh that arrives during a load is ended at once through finishRefresh.
        if (loadThread != null) {   //防止连续点击
            if (isRefresh)
                gridView.finishRefresh(true);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(activity);
        // The next page is ceil(loaded / per_page) + 1: 40 loaded with 20 per page gives (40 + 19)
        // / 20 + 1 = 3. per_page must be non-zero on this path because it is a divisor. A refresh
        // always asks for page 1.
        liveInfo.page = isRefresh ? 1 : (liveAdapter.items.size() + liveInfo.per_page - 1) / liveInfo.per_page + 1;
        loadThread = new LiveListTask(liveInfo, handler,0);
        loadThread.start();
    }

    //停止banner自动轮播
    public void pauseBanner() {
        if (bannerView != null)
            bannerView.stopTimer();
    }

    //刷新数据
    public void refreshList() {
        if (liveAdapter.items.isEmpty()) { //为空时刷新
            onRetry();
        } else {
            liveAdapter.notifyDataSetChanged();
        }
        if (bannerView != null) //刷新轮播
            bannerView.startIfReady();
    }

    @Override
    public void onMessage(Message m) {
        switch (m.what) { //消息处理
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // The filter bar and banner are filled only once, while the bar is still empty and
                // the response carries filters. The banner is shown only if it received ads.
                if (filterBar.items.size() == 0 && liveInfo.filter.size() > 0) {
                    headerView.setVisibility(View.VISIBLE);
                    filterBar.replaceItems(liveInfo.filter, false);
                    //设置头部广告
                    bannerView.setEventData(liveInfo.adver, 0);
                    adView.setVisibility(bannerView.eventAdapter.items.size() > 0?View.VISIBLE:View.GONE);
                }
                // arg1 0 marks usable data: page 1 replaces the items and the live state, and
                // later pages append. Any other arg1 leaves the grid unchanged.
                if (m.arg1 == 0) { //刷新状态
                    if (liveInfo.page == 1) { //刷新状态
                        liveAdapter.setLiveState(liveInfo.stateBean);
                        liveAdapter.setItems(liveInfo.data);
                    } else
                        liveAdapter.appendData(liveInfo.data);
                }
                gridView.finishLoading(true, liveInfo.total);
                // With nothing loaded, arg1 -100 shows the network-error state 1. Otherwise state
                // 2 is shown with m.obj's text, or the no_data string when obj is null.
                if (liveAdapter.items.size() == 0) {
                    if (m.arg1 == -100) //联网出错
                        setState(1);
                    else
                        setStateWithText(2, m.obj == null ? activity.getString(R.string.no_data) : m.obj.toString());
                } else
                    setState(0);
                // Cleared on every outcome of message 0, so a failed load does not block the next
                // one.
                loadThread = null;
                break;
            case 3://移除直播,arg1为List下标
                // total shrinks with the list, so the footer and the next-page check in
                // onScrollStateChanged stay consistent.
                liveInfo.total--;
                gridView.updateFooter(liveInfo.total, false);
                liveAdapter.removeItem(m.arg1);
                break;
        }
    }

    @Override
    public void dismissDialog() {
        // Stops the banner timer and closes both filter popups before the base class closes its
        // dialog.
        pauseBanner();
        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
        if (sortPopup != null) {
            sortPopup.dismissPopups();
            sortPopup = null;
        }
        super.dismissDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_gg) {
            if(isRapidClick(v)){
                return;
            }
            Intent in=new Intent(activity, LiveNoticeActivity.class); //进入公告页面
            activity.startActivity(in);
        } else if (id == R.id.iv_change) {
            //切换布局
            if(liveAdapter.gridMode){
                //变大
                gridView.setNumColumns(1);
                // Leaving grid mode gives one full-width column with no container padding. The
                // else branch restores the two-column layout set up in initViews.
                gridContainer.setPadding(0,0,0,0);
                gridView.setHorizontalSpacing(0);
                gridView.setVerticalSpacing(padding);
                liveAdapter.setGridMode(false);
                changeViewButton.setImageResource(R.drawable.qiehuanliebiao2_gray_60x60);
            }else{
                //变小
                gridView.setNumColumns(maxColumns - 1);
                gridContainer.setPadding(padding,0,padding,0);
                gridView.setHorizontalSpacing(padding);
                gridView.setVerticalSpacing(padding*2);
                liveAdapter.setGridMode(true);
                changeViewButton.setImageResource(R.drawable.qiehuanliebiao1_gray_60x60);
            }
        } else if (v == retryButton) {
            onRetry();
        }

    }

    @Override
    public void onRetry() {
        loadData(true);
    }

    //处理直播状态变化
    public void handleStateChange(JSONObject jo) {
        int state = JsonBeanUtil.getInt(jo, "state");
        switch (state) {
            case 3://取消直播
                String id = JsonBeanUtil.getString(jo, "data_id");
                int size = liveAdapter.items.size();
                // Items are cast to LiveBean, so the adapter must hold only LiveBean entries. Only
                // the first item whose id equals data_id is handled. Its index goes out as arg1 of
                // message 3, so the removal happens in onMessage.
                for (int i = 0; i < size; i++) {
                    if (id.equals(((cn.pelranor.zsyl.qmdd.live.bean.LiveBean) liveAdapter.items.get(i)).id)) {
                        handler.sendMessage(handler.obtainMessage(3, i, 1));
                        break;
                    }
                }
                break;
        }
    }


}
