/*
 * Shows one brand's products in a paged grid with a filter bar and a one- or two-column layout
 * toggle. The brand id and name come from the launching intent. Each load runs on a
 * BrandProductLoader thread that reads its request from productInfo, writes its results back into
 * it, and posts message 0 to the handler; handleCustomMessage then updates the filter bar, adapter
 * and view state. workerThread is the in-flight guard: loads start only while it is null, and the
 * handler clears it, so at most one load runs at a time.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBrandProductInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.mall.loader.BrandProductLoader;
import mall.adapter.MallListAdapter;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import app.basetype.FilterOptionAdapter;

import app.text.FormatUtils;

public class MallBrandProductActivity extends NetworkTipsBaseActivity{

    /**
     * Shared with the loader thread: it carries the request (brand id, page, filter selections)
     * and the results (datas, filter, total, per_page).
     */
    MallBrandProductInfo productInfo = new MallBrandProductInfo();
    /**
     * Non-null while a load is running; onRetry and the scroll paging both refuse to start another
     * load until handleCustomMessage resets it.
     */
    public Thread workerThread;
    MsgGridView gridView;
    MallListAdapter adapter;
    /**
     * Gap of 14 scaled pixels used around and between cells in two-column mode.
     */
    int spacing2;
    View gridContainer;
    FilterOptionAdapter filterBar;
    DropDownPopup filterPopup;

    MyImageView changeImageView;
    View headerView;

    /**
     * Click dispatcher for the header, retry button and layout toggle, keyed by view id.
     */
    @Override
    public void LoginClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.retry:

                // Retry only acts in state 1, which handleCustomMessage shows when an empty list
                // came back with arg1 -100.
                if(currentState==1)
                    onRetry();
                break;
            case R.id.more:
            {
                Intent intent = new Intent(this, MallHomeSearchHistoryActivity.class);
                intent.putExtra("brand_id", productInfo.id);
                startActivity(intent);
            }
            break;
            case R.id.iv_change:
                // Mode 0 is two columns; switching to mode 1 drops all padding and spacing for a
                // single full-width column, and the icon shows the mode that a tap will switch to
                // next.
                if (adapter.layoutMode == 0) {
                    gridView.setNumColumns(1);
                    gridContainer.setPadding(0, 0, 0, 0);
                    gridView.setHorizontalSpacing(0);
                    gridView.setVerticalSpacing(0);
                    adapter.setLayoutMode(1);
                    changeImageView.setImageResource(R.drawable.qiehuanliebiao2_gray_60x60);
                } else {
                    gridView.setNumColumns(2);
                    gridContainer.setPadding(spacing2, 0, spacing2, 0);
                    gridView.setHorizontalSpacing(spacing2);
                    gridView.setVerticalSpacing(spacing);
                    adapter.setLayoutMode(0);
                    changeImageView.setImageResource(R.drawable.qiehuanliebiao1_gray_60x60);
                }
                break;
        }
    }

    /**
     * Message 0 comes from the BrandProductLoader threads, which are all built with 0 as their
     * message id.
     */
    @Override
    public void handleCustomMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0://产品列表
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // The filter bar is filled once, from the first response that has filters. The
                // header, hidden in initViews, is shown then.
                if (filterBar.items.size()==0&&productInfo.filter.size()>0) {
                    filterBar.replaceItems(productInfo.filter,false);
                    headerView.setVisibility(View.VISIBLE);
                }
                // Only a result with arg1 0 and arg2 1 touches the list: page 1 replaces it (a new
                // filter or a refresh), later pages append. Any other result leaves the shown
                // items as they were.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    if (productInfo.page == 1) {
                        adapter.setItems(productInfo.datas);
                    } else {
                        adapter.addItems(productInfo.datas);
                    }
                }
                gridView.finishRefresh(true);
                // The list counts as empty after merging, so a failed next page over loaded items
                // still shows the grid.
                if (adapter.items.size() == 0) {
                    if (msg.arg1 == -100)
                        showState(1);
                    else
                        showStateWithMessage(2, msg.obj == null ? getString(R.string.no_data) : msg.obj.toString());
                } else
                    showState(0);
                // Cleared last, on the UI thread, so the next retry or page load can start.
                workerThread = null;
                break;
        }
    }
    /**
     * Every reload starts again from page 1, so a filter change resets paging; a call made while a
     * load is running is dropped, not queued.
     */
    @Override
    public void onRetry()
    {
        if(workerThread!=null)
            return;
        productInfo.page = 1;
        workerThread = new BrandProductLoader(productInfo, handler, 0);
        workerThread.start();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.header_linearview_showchange);
        setContentLayout(R.layout.refresh_gridview);
        setBaseBackground(R.color.gray_f0f0f0);
        productInfo.name = FormatUtils.nullToEmpty(getIntent().getStringExtra("brand_name"));
        productInfo.id = FormatUtils.nullToEmpty(getIntent().getStringExtra("brand_id"));
        ((TextView) findViewById(androidx.media.R.id.title)).setText(productInfo.name);
        findViewById(R.id.head_view).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        ((ImageView)findViewById(R.id.more)).setImageResource(R.drawable.search_btn_gray_60x60);
        // Must follow setContentLayout and addHeadView, because initViews looks up views from
        // those layouts.
        initViews();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Interrupting tells the loader to stop; dropping the reference keeps a late message from
        // counting as a running load.
        if (workerThread!=null&&!workerThread.isInterrupted())
        {
            workerThread.interrupt();
            workerThread = null;
        }
        if(filterPopup!=null) {
            filterPopup.dismiss();
            filterPopup=null;
        }
        if(adapter!=null)
            adapter.clearCache();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // With nothing loaded yet, this starts the grid's pull-to-refresh; otherwise it only
        // redraws the current items.
        if(adapter.items.size() == 0)
            gridView.startRefresh();
        else
            adapter.notifyDataSetChanged();
    }
    protected void initViews() {
        headerView = findViewById(R.id.header_linearview_showchange);
        // Stays hidden until the first response brings filter options.
        headerView.setVisibility(View.GONE);
        headerView.setBackgroundColor(getResources().getColor(R.color.gray_f7f7f9));
        LinearLayout filterLayout=(LinearLayout)headerView.findViewById(R.id.header_linearview);
        filterLayout.setPadding(spacing, 0, 0, 0);
        changeImageView = (MyImageView) headerView.findViewById(R.id.iv_change);
        filterBar=new FilterOptionAdapter(filterLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int viewId, int position)
            {
                if (filterPopup!=null)
                    filterPopup.dismiss();
                final FilterOptionInfo option=productInfo.filter.get(position);
                // Options with is_order 1 open no popup; tapping one just reloads from page 1.
                if (option.is_order==1)
                {
                    onRetry();
                    return;
                }
                final TextView textView=(TextView)filterBar.textViewsById.get(viewId);
                if(option.type_array.size()>0)
                {
                    filterPopup = new DropDownPopup(MallBrandProductActivity.this, option.type_array,
                            option.sel_pos, null, new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View itemView, int sel_pos, long rowId)
                        {
                            String id=option.type_array.get(sel_pos).id;
                            // Choosing the entry that is already selected only closes the popup,
                            // with no reload.
                            if(!id.equals(option.sel_id))
                            {
                                option.sel_name=option.type_array.get(sel_pos).content;
                                option.sel_id=id;
                                option.sel_pos=sel_pos;
                                textView.setText(option.sel_name);
                                onRetry();
                            }
                            filterPopup.dismiss();
                            filterPopup=null;
                        }
                    }, 0, DateTimeUtils.getViewY(textView)+textView.getHeight(), AppState.screenWidth, spacing/5);
                }
            }
        });
        // Each filter tab is at least eight spacing units wide, with its text centred.
        filterBar.setMinWidthAndGravity(spacing*8, Gravity.CENTER);

        gridView = (MsgGridView)findViewById(R.id.refresh_gridview);
        gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
            public void onRefresh()
            {
                onRetry();
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Images are refreshed only once scrolling stops.
                if (scrollState ==AbsListView.OnScrollListener. SCROLL_STATE_IDLE)
                    adapter.refreshImages();
                // The next page loads only when the last cell is visible, the result has more than
                // one page, and not all items are loaded yet.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && productInfo.total > productInfo.per_page && productInfo.total > adapter.items.size()) {
                    if (workerThread == null) {
                        // Rounds the loaded count up to whole pages and asks for the following
                        // one: with per_page 20 and 40 items, (40+19)/20+1 = 3; with 45 items,
                        // (45+19)/20+1 = 4.
                        productInfo.page = (adapter.items.size() + productInfo.per_page - 1) / productInfo.per_page + 1;
                        workerThread = new BrandProductLoader(productInfo, handler, 0);
                        workerThread.start();
                    }
                }
            }
        });

        gridView.setNumColumns(2);
        spacing2=(int)(14*AppState.screenScale);
        gridContainer=findViewById(R.id.refresh_grid_view);
        gridContainer.setPadding(spacing2, 0, spacing2, 0);
        gridView.setHorizontalSpacing(spacing2);
        gridView.setVerticalSpacing(spacing2);
        // Each cell is half the screen after taking off 4.2 spacing units; with screenWidth 1080
        // and spacing 30, 30*42/10 = 126 and (1080-126)/2 = 477.
        int listItemWidth =(AppState.screenWidth-spacing*42/10)/2;
        adapter=new MallListAdapter(this, listItemWidth, handler, 0);
        gridView.setAdapter(adapter);

        // Both buttons go through the same id switch in LoginClick.
        retryButton.setOnClickListener(this::LoginClick);
        changeImageView.setOnClickListener(this::LoginClick);

        showState(0);
    }

}
