/*
 * Shows a two-column, paged grid of videos of one type, with optional year and area tag rows that
 * narrow the search. The filters, the page number and the results all live in searchInfo. loadData
 * passes it to a VideoSearchTask thread, and the reply arrives as message 0, where
 * handleCustomMessage replaces or appends the adapter's data and chooses the page state.
 * loadThread allows one request at a time: loadData returns while it is set, and only the reply
 * clears it. The tag rows are built only when the "is_clips" extra is 0, and every successful
 * refresh reply fills their titles and items.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.text.FormatUtils;
import app.video.adapter.VideoAdvAdapter;
import app.video.task.VideoSearchTask;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.TextTagAdapter;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSearchInfo;

/**
 * 视频分类页面
 */
public class VideoTypeFilterActivity extends NetworkTipsBaseActivity {
    public String TAG = VideoTypeFilterActivity.class.getSimpleName();

    VideoAdvAdapter adapter; // 多列视频 Adapter

    /**
     * Holds both the request parameters and the results the reply reads back.
     */
    VideoSearchInfo searchInfo = new VideoSearchInfo();

    /**
     * Non-null while a search is running; it blocks loadData until handleCustomMessage clears it.
     */
    Thread loadThread = null;
    LinearLayout yearTabPager, areaTabPager; // 年代和地区 的标签容器
    TextTagAdapter yearTabs, areaTabs;

    TextView yearTitle, areaTitle;

    MsgGridView gridView;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            // The current video_type is passed on, so the search page starts with this type.
            case R.id.more: // 跳转到 搜索页面
                Intent intent = new Intent(this, VideoSearchActivity.class);
                intent.putExtra("video_type", searchInfo.video_type);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // what 0 is the id given to VideoSearchTask in loadData. loadThread is cleared first, so
        // new loads are possible even after an error.
        if (msg.what == 0) { // 获取类型视频列表
            loadThread = null;

            if (dialog != null) dialog.dismiss();
            gridView.finishRefresh(true);

            if (msg.arg1 == 0) { // 当前没有获取到错误
                // arg2 == 1 marks a page-1 reload, which replaces the data; any other value
                // appends a further page.
                if (msg.arg2 == 1) { // 获取刷新的数据
                    // yearTabs is null in clips mode, and the tag titles and rows are only
                    // refreshed when they exist.
                    if (yearTabs != null) {
                        yearTitle.setText(searchInfo.year_title);
                        areaTitle.setText(searchInfo.area_title);
                        yearTabs.replaceItems(searchInfo.year_datas, false);
                        areaTabs.replaceItems(searchInfo.area_datas, false);
                    }
                    adapter.setData(searchInfo.datas);
                } else { // 获取更多的数据
                    adapter.addData(searchInfo.datas);
                }
            }

            // Only -100 shows state 1. Any other non-zero arg1 falls through to the item count, so
            // items that are already loaded stay on screen.
            if (msg.arg1 == -100) { // 网络错误
                showState(1);
            } else {
                if (adapter.items.size() > 0) showState(0);
                else showStateWithTextRes(2, R.string.no_datas);
            }
        }
    }

    @Override
    public void onRetry() {
        loadData(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set when the base class's onCreate
        // runs.
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.header_bg;
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.refresh_gridview);
        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

        int clips = getIntent().getIntExtra("is_clips", 0); // 是否是精彩视频模式，精彩视频模式没有地区和朝代的选项
        searchInfo.video_type = getIntent().getIntExtra("video_type", 0);
        searchInfo.video_type_name = FormatUtils.nullToEmpty(getIntent().getStringExtra("video_type_name"));

        TextView title = findViewById(androidx.media.R.id.title);
        title.setText(searchInfo.video_type_name);
        title.setGravity(Gravity.CENTER);

        ((ImageView) findViewById(R.id.more)).setImageResource(R.drawable.search_btn_gray_60x60); // 设置 搜索图标

        gridView = findViewById(R.id.refresh_gridview);
        gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) adapter.refresh();

                // Loads more only when the last item is visible and total is more than both one
                // page and the loaded count. Example: total 45, pageSize 20 and 40 items loads
                // more; total 15 never does.
                if (view.getLastVisiblePosition() == view.getCount() - 1) { // 滚动到底部了
                    if (searchInfo.total > searchInfo.pageSize && searchInfo.total > adapter.items.size()) { // 需要加载更多了
                        loadData(false);
                    }
                }
            }

            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        gridView.setNumColumns(2);
        // Three spacings are taken out of the width: the left and right padding of the container
        // and the gap between the columns. Example with scale 3 and width 1080: spacing 42, v_w
        // (1080 - 126) / 2 = 477, v_h 270 * 477 / 480 = 268.
        int spacing = (int) (14 * AppState.screenScale);
        findViewById(R.id.refresh_grid_view).setPadding(spacing, 0, spacing, 0);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);

        int v_w = (int) ((AppState.screenWidth - spacing * 3) / 2);
        int v_h = 270 * v_w / 480;

        adapter = new VideoAdvAdapter(this, v_w, v_h);
        gridView.setAdapter(adapter);

        gridView.hideHeader();

        if (clips == 0) {
            addHeadView(R.layout.video_filter_topview);

            yearTitle = findViewById(R.id.video_filter_year_title);
            areaTitle = findViewById(R.id.video_filter_area_title);

            yearTabPager = findViewById(R.id.video_filter_year_tabPager);
            // position indexes this row's items. Choosing a tag stores its id and name and reloads
            // from page 1.
            yearTabs = new TextTagAdapter(yearTabPager, this, new ItemClickListener() {
                @Override
                public void onItemClick(int parentPosition, int position) {
                    SimpleBean bean = (SimpleBean) yearTabs.items.get(position);
                    searchInfo.year_id = bean.id;
                    searchInfo.year = bean.name;
                    loadData(true);
                }
            });
            yearTabs.setDividerWithMargins(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, spacing, spacing);
            yearTabs.setStyleWithBackground(spacing, spacing * 44 / 10, R.style.textsize_39px, R.style.textsize_45px_bold,
                    R.color.black_1a1a1a, R.color.red_FE5100, 0, 0);

            areaTabPager = findViewById(R.id.video_filter_area_tabPager);
            areaTabs = new TextTagAdapter(areaTabPager, this, new ItemClickListener() {
                @Override
                public void onItemClick(int parentPosition, int position) {
                    SimpleBean bean = (SimpleBean) areaTabs.items.get(position);
                    searchInfo.area_id = bean.id;
                    searchInfo.area = bean.name;
                    loadData(true);
                }
            });
            areaTabs.setDividerWithMargins(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, spacing, spacing);
            areaTabs.setStyleWithBackground(spacing, spacing * 44 / 10, R.style.textsize_39px, R.style.textsize_45px_bold,
                    R.color.black_1a1a1a, R.color.red_FE5100, 0, 0);
        }

        // The first load runs after the tag rows exist, so a successful refresh reply can fill
        // them.
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) adapter.clearCache();
        if (yearTabs != null) yearTabs.clear();
        if (areaTabs != null) areaTabs.clear();
        super.onDestroy();
    }

    /**
     * 获取类型视频列表
     *
     * @param reload 是否是重新加载数据
     */
    public void loadData(boolean reload) {
        // A call during a running load is dropped, including a tag change; the new filter values
        // stay in searchInfo.
        if (loadThread != null) return;

        if (dialog != null) dialog.dismiss();
        dialog = DialogUtil.showWaitDialog(this);

        int page;
        if (reload) { // 加载刷新数据
            page = 1;
        } else { // 加载更多数据
            // The number of loaded pages, rounded up, plus one. Example with pageSize 20: 40 items
            // gives 59 / 20 + 1 = 3, and 45 items gives 64 / 20 + 1 = 4.
            page = (adapter.items.size() + searchInfo.pageSize - 1) / searchInfo.pageSize + 1; // 计算页数
        }
        searchInfo.page = page;

        loadThread = new VideoSearchTask(searchInfo, handler, 0);
        loadThread.start();
    }
}
