/*
 * Shows a paged list of shelved products under a header block with three revenue figures. Pages
 * load on a background thread and results are applied through handleCustomMessage. loadRunnable
 * derives a page index from the adapter's item count, fetches that page and posts either a success
 * message carrying the page index and data, or an error message. Reaching the last row starts
 * another page only when no load is in flight and currentPage exceeds the item count. onRetry, and
 * a RESULT_OK return with request code 1021, reload from page 1.
 */
package cn.pelranor.zsyl.qmdd.mall.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.PersonalApi;
import app.image.ImageCache;
import app.sydenex.SydeNexShelvesAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class SydeNexShelvesListActivity extends NetworkTipsBaseActivity{
    private final String TAG= SydeNexShelvesListActivity.class.getSimpleName();
    Dialog loadingDialog;

    SydeNexShelvesAdapter adapter;  //适配器
    ListView listView;

    /**
     * Rows requested per page, also the divisor when turning the item count into a page index.
     */
    int pageSize = 10;

    /**
     * Set from arg1 of a what-1 message and compared with the item count before another page
     * loads. While it is 0, the check 0 > size never holds, so no scroll load starts.
     */
    int currentPage = 0;

    Thread loadThread;
    /**
     * Forces the next run of loadRunnable to ask for page 1; the runnable clears it, and onRetry
     * sets it again.
     */
    boolean firstLoad = true;

    /**
     * Set only by the scroll listener and cleared by messages 0 and 2; the first load and onRetry
     * leave it false.
     */
    boolean loading = false;    //处于翻页加载中

    TextView allRevenueView, stayRevenueView, finishRevenueView;

    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int rows = adapter.items.size();
                // Next page from rows already shown: 10 rows with pageSize 10 gives 10/10+1 = 2,
                // and 15 rows also gives 2 because of integer division.
                int pageIndex = rows / pageSize + 1;

                if(firstLoad) {
                    pageIndex = 1;
                    firstLoad = false;
                }

                ArrayList data = PersonalApi.getReshelvesProducts(pageIndex, pageSize, handler);
                if(data != null){
                    // arg1 carries the page index and arg2 is 1; handleCustomMessage replaces the
                    // items when arg1 is 1 and appends otherwise.
                    handler.sendMessage(handler.obtainMessage(0, pageIndex, 1, data));
                }
                else
                    handler.sendEmptyMessage(2);
                loadThread = null;
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    boolean isIdle = true;  //滚动状态，空闲为true，滚动为false
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // scrollState 0 is SCROLL_STATE_IDLE; any other state marks the list busy, which makes
            // message 16 defer its image.
            isIdle = false;
            if (scrollState == 0) {
                isIdle = true;
                //刷新列表图片
                adapter.refreshImages();
            }

            //滚动到最后一项
            if(view.getLastVisiblePosition() == view.getCount() - 1 ){
                AppState.logEvent(TAG, currentPage + " size=" + adapter.items.size());
                // Example: currentPage 25 with 20 items starts a load. loading is set before the
                // thread starts, so further bottom-of-list events do nothing until message 0 or 2
                // clears it.
                if (!loading && currentPage > adapter.items.size()) {
                    loading = true;
                    //开始加载数据
                    loadThread = new Thread(loadRunnable);
                    loadThread.start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Three header views are added in order: the title header, the revenue block whose
        // TextViews are looked up below, and a plain text line.
        addHeadView(R.layout.header_view_gzh);  //把公众号头部布局添加上去
        addHeadView(R.layout.shelves_revenue_view);
        addHeadView(R.layout.normal_textview);
        setContentLayout(R.layout.normal_listview_none_divider);

        AppState.activityStack.add(this);    //activity入栈

        //初始化控件
        TextView titleView = findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.center_vip_mall_me);

        TextView textView = findViewById(R.id.normal_textview);
        textView.setText(R.string.center_vip_mall_shelves_products);

        allRevenueView = findViewById(R.id.all_revenue);
        stayRevenueView = findViewById(R.id.stay_revenue);
        finishRevenueView = findViewById(R.id.finish_revenue);

        listView = findViewById(R.id.normal_listview);
        // Divider height scales with the screen, e.g. 5 px at scale 1 and 15 px at scale 3.
        listView.setDividerHeight((int) (5 * AppState.screenScale));

        // The adapter gets the same handler that loadRunnable passes to PersonalApi.
        adapter = new SydeNexShelvesAdapter(this, TAG, handler);
        listView.setAdapter(adapter);

        //设置滚动监听器
        listView.setOnScrollListener(scrollListener);

        loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
        //开始加载数据
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if(adapter != null) {
            // Bitmaps cached under the adapter's keys are recycled before the items are cleared.
            if(adapter.cacheKeys.size() > 0) {
                ImageCache.recycleBitmaps(adapter.cacheKeys);
            }
        }
        adapter.items.clear();

        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = TAG;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK returns here; only RESULT_OK with request code 1021
        // reloads.
        switch (resultCode) {
            case Activity.RESULT_OK:// 返回的代码
                break;
            default:
                return;
        }
        if(requestCode == 1021) {
            onRetry();
        }
    }

    //loginClick点击事件
    public void LoginClick(View view){
        if(view.getId() == R.id.back){
            closeActivity(false);
            return;
        }
    }

    @Override
    public void onRetry() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        // Resetting firstLoad makes the runnable fetch page 1, whose arg1 of 1 makes the result
        // replace the list instead of appending.
        firstLoad = true;
        //重新加载
        this.loadingDialog = DialogUtil.showTimedWaitDialog(SydeNexShelvesListActivity.this, "", false);
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    //handler消息处理
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0://加载成功
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if(msg.obj != null) {
                    // arg1 is the page index, so page 1 replaces the items and later pages append.
                    if(msg.arg1 == 1) { //刷新
                        adapter.setItems((ArrayList) msg.obj);
                    }
                    else{
                        adapter.addItems((ArrayList) msg.obj);
                    }
                }

                if (loading) {
                    loading = false;
                }

                // An empty list after a success shows state 2 with the no-records text; otherwise
                // state 0 shows the list.
                if(adapter.items.size() == 0){
                    showStateWithTextRes(2, R.string.center_vip_mall_me_none);
                } else {
                    showState(0);
                }
                break;
            case 2://访问网络错误
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (loading) {
                    loading = false;
                }
                // On error, state 1 is shown only when nothing is listed yet; rows already shown
                // stay visible under state 0.
                if(adapter.items.size() == 0) {
                    showState(1);
                } else {
                    showState(0);
                }
                break;
            case 1:
                // arg1 is stored as currentPage, which the scroll listener compares with the item
                // count. The bundle supplies the three revenue amounts, each formatted with the
                // currency string.
                currentPage = msg.arg1;

                if(msg.getData() != null) {
                    //有数据返回，对总收益等数字进行赋值
                    Bundle mBundle = msg.getData();

                    allRevenueView.setText(getString(R.string.rmb_symbol, mBundle.getString("all")));
                    stayRevenueView.setText(getString(R.string.rmb_symbol, mBundle.getString("stay")));
                    finishRevenueView.setText(getString(R.string.rmb_symbol, mBundle.getString("finish")));
                }
                break;

            case 16://图片缓存加载完成，更新图片到listview
                // Images are applied only while the list is idle. During a scroll
                // adapter.needRefresh is set instead, and the idle branch of the scroll listener
                // calls refreshImages.
                if(isIdle) {
                    ImageView imageView = (ImageView) msg.obj;
                    String url = msg.getData().getString("url");
                    //确保imageView和url相符
                    if(imageView != null && imageView.getTag().equals(url)) {// 确保该imageView控件是加载同一图片;
                        if (ImageCache.bitmapCache.get(url) != null) {
                            imageView.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                        }
                    }
                } else {
                    adapter.needRefresh = true;
                }
                break;
        }
    }
}
