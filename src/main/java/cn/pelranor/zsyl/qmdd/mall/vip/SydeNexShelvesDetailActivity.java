/*
 * Shows one reshelved product's summary and a paged list of its sales records, filtered by a state
 * chosen from a popup menu. The product arrives as the "info" parcelable, and each load runs
 * loadRunnable on a new thread that calls PersonalApi and posts the list back to uiHandler as what
 * 0. Menu choices arrive as what 29, which switches currentType and reloads. A refund started with
 * request code 1021 triggers a reload from page 1 when it returns OK. State such as currentType,
 * refreshPending and loadingDialog is shared between the UI thread and the loader.
 */
package cn.pelranor.zsyl.qmdd.mall.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.PersonGoodsShelvesInfo;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderRefundActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.PersonalApi;
import app.image.ImageCache;

import java.util.ArrayList;

import mall.adapter.MenuAdapter2;

public class SydeNexShelvesDetailActivity extends MyBaseActivity {
    private final String tag = SydeNexShelvesDetailActivity.class.getSimpleName();
    /**
     * Page size sent to the API, and also used to work out the next page number from the number of
     * items already shown.
     */
    int pageSize = 10;
    String queryPrefix;
    String querySuffix;
    Dialog loadingDialog;

    //filter
    PopupWindow menuPopup;
    MenuAdapter2 menuAdapter;
    /**
     * Holds the arg1 of the last what 2 message.
     */
    int filterState = 0;
    /**
     * Index of the chosen menu entry; 0 is the unfiltered default and also the type used for the
     * first load.
     */
    int currentType = 0;
    /**
     * Set when a reload has to start again from page 1; loadRunnable clears it as soon as it reads
     * it.
     */
    boolean refreshPending = false;

    LinearLayout revenueLayout;
    TextView filterTitleView;
    TextView allRevenueView,allRevenueTitleView;
    TextView stayRevenueView,stayRevenueTitleView;
    TextView finishRevenueView,finishRevenueTitleView;
    ImageView goodsImageView;
    TextView goodsTitleView, goodsNoView, goodsParamsView, goodsPriceView, goodsProfitView;

    ListView shelvesListView;
    ShelvesRecordAdapter shelvesAdapter;

    PersonGoodsShelvesInfo goodsInfo;
    /**
     * Reference to the current loader thread; loadRunnable sets it back to null when it finishes.
     */
    Thread loadThread;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.add_shelves:
                Intent intent = new Intent();
                // Opens the product page for this item, passing its product id with gfmall set to
                // 1.
                intent.putExtra("id", goodsInfo.getProduct_id());
                intent.putExtra("gfmall", 1);
                intent.setClass(this, MallProductDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.cancel_shelves:
                intent = new Intent();
                intent.putExtra("data_id", goodsInfo.getProduct_id());
                // Starts the refund screen with refund_type 10; request code 1021 is the one
                // onActivityResult reacts to.
                intent.putExtra("refund_type", 10);
                intent.setClass(this, MallOrderRefundActivity.class);
                startActivityForResult(intent, 1021);
                break;
            case R.id.more_view:
                // Closes any popup still showing so that two menus never stack.
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                    menuPopup = null;
                }
                // The popup is placed at the vertical position of the revenue block.
                menuPopup = ChannelFactory.showBillMenu(this, DateTimeUtils.getViewY(revenueLayout));
                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                // The cast assumes the popup content uses FrameLayout parameters; its width is
                // then set to the full screen width.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuPopup.getContentView().getLayoutParams();
                params.width = screenWidth;
                menuPopup.getContentView().setLayoutParams(params);
                menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clears the reference on dismiss, so the next click does not try to
                        // dismiss a popup that is already gone.
                        menuPopup = null;
                    }
                });
                GridView grid = (GridView) menuPopup.getContentView().findViewById(R.id.menu_grid);
                grid.setNumColumns(4);
                // The menu adapter is created once and reused; it gets uiHandler, and case 29
                // reads its menuItems to label the filter.
                if (menuAdapter == null) {
                    menuAdapter = new MenuAdapter2(this, R.array.shelves_state, uiHandler);
                }
                grid.setAdapter(menuAdapter);
                break;

        }
    }

    public void initViews() {
        revenueLayout = (LinearLayout) findViewById(R.id.shelves_revenue_view);
        filterTitleView = findViewById(R.id.filter_title);
        allRevenueView = findViewById(R.id.all_revenue);
        allRevenueTitleView = findViewById(R.id.all_revenue_title);
        stayRevenueView = findViewById(R.id.stay_revenue);
        stayRevenueTitleView = findViewById(R.id.stay_revenue_title);
        finishRevenueView = findViewById(R.id.finish_revenue);
        finishRevenueTitleView = findViewById(R.id.finish_revenue_title);
        goodsImageView = findViewById(R.id.shelves_goods_img);
        goodsTitleView = findViewById(R.id.shelves_goods_title);
        goodsNoView = findViewById(R.id.shelves_goods_no);
        goodsParamsView = findViewById(R.id.shelves_goods_params);
        goodsPriceView = findViewById(R.id.shelves_goods_price);
        goodsProfitView = findViewById(R.id.shelves_goods_profit);
        shelvesListView = findViewById(R.id.shelves_info_list);
        // The record adapter shares uiHandler and the page tag; its filterType and items drive the
        // paging in loadRunnable.
        shelvesAdapter = new ShelvesRecordAdapter(this, tag, uiHandler);
        shelvesListView.setAdapter(shelvesAdapter);

    }
    public void bindData(){
            allRevenueTitleView.setText(R.string.center_vip_mall_up_total_num);
            stayRevenueTitleView.setText(R.string.center_vip_mall_up_now_onsale_num);
            finishRevenueTitleView.setText(R.string.center_vip_mall_up_saled_num);
            // The three counts are shown followed by the R.string.ship suffix.
            allRevenueView.setText(goodsInfo.getTotalcount() + getString(R.string.ship));
            stayRevenueView.setText(goodsInfo.getUnsalecount() + getString(R.string.ship));
            finishRevenueView.setText(goodsInfo.getSalecount() + getString(R.string.ship));

            goodsTitleView.setText(goodsInfo.getName());
            goodsNoView.setText(getString(R.string.center_vip_mall_up_detail_code,goodsInfo.getCode()));
            goodsParamsView.setText(getString(R.string.center_vip_mall_up_detail_type,goodsInfo.getParams()));
            goodsPriceView.setText(getString(R.string.center_vip_mall_up_detail_price,goodsInfo.getPrice()));
            goodsProfitView.setText(getString(R.string.center_vip_mall_up_detail_profit,goodsInfo.getProfit()));

        // Square thumbnail of 100 scaled by screenScale, so a scale of 2.0 gives 200 by 200
        // pixels; the image cache keys are kept in the record adapter.
        int size = (int) (100 * AppState.screenScale);
        ImageCache.showPicture(shelvesAdapter.cacheKeys, goodsImageView, goodsInfo.getPic(), size, size);
    }

    /**
     * 加载数据线程
     */
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            int loadPage = 1;
            // currentType is captured once, so a filter change during the call does not alter
            // which type this result is labelled with.
            final int loadType = currentType;
            // When the list already shows this filter, the next page continues from it: 20 items
            // give 20/10+1 = 3, and 25 items also give 3 because of integer division. For a
            // different filter it starts at page 1.
            if (loadType == shelvesAdapter.filterType) {
                loadPage = shelvesAdapter.items.size() / pageSize + 1;
            }
            // 刷新时从第一页重新加载
            if (refreshPending) {
                refreshPending = false;
                loadPage = 1;
            }
            // Maps the menu index to the API state by subtracting 1, except that index 3 gives 3
            // instead of 2; index 0 gives -1.
            int state = loadType - 1;
            if (state == 2) {
                state = 3;
            }
            // Blocking network call on the worker thread; uiHandler is passed along with the
            // product and data ids.
            ArrayList<?> retList = PersonalApi.getReshelvesSalesRecord(goodsInfo.getProduct_id(), goodsInfo.getProduct_data_id(),
                    state, loadPage, pageSize, 2, uiHandler);
            // Posts the result as what 0, carrying the page in arg1, the filter type in arg2 and
            // the list in obj.
            uiHandler.sendMessage(uiHandler.obtainMessage(0, loadPage, loadType, retList));
            loadThread = null;

        }
    };

    /**
     * UI线程
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppState.logEvent(tag, msg.what + "   page=" + tag);
            try {
                switch (msg.what) {
                    case 0:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Drops results for a filter that has been changed since the load began; a
                        // null list leaves the shown items unchanged.
                        if (msg.obj != null && msg.arg2 == currentType) {
                            shelvesAdapter.setFilterType(currentType);
                            // Page 1 replaces the list, and any later page is appended to it.
                            if (msg.arg1 == 1) {
                                shelvesAdapter.setItems((ArrayList) msg.obj);
                            } else {
                                shelvesAdapter.addItems((ArrayList) msg.obj);
                            }
                        }
                        break;
                    case 1:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (msg.arg1 == 0) {
                            DateTimeUtils.showErrorToast(SydeNexShelvesDetailActivity.this, getString(R.string.mall_sales_records));
                        }
                        break;
                    case 2:
                        // A what 2 message with no arguments, as case 29 sends, resets filterState
                        // to 0 and skips the rebind because obj is null.
                        filterState = msg.arg1;
                        if (msg.obj != null) {
                            goodsInfo = (PersonGoodsShelvesInfo) msg.obj;
                            bindData();
                        }
                        break;
                    case 3:
                        String urlStr = (String) msg.obj;
                        // Splits the string at its first '&': "a?x=1&y=2" gives "a?x=1" and
                        // "&y=2". Without a '&', indexOf returns -1, substring throws, and the
                        // catch below logs it.
                        queryPrefix = urlStr.substring(0, urlStr.indexOf("&"));
                        querySuffix = urlStr.substring(urlStr.indexOf("&"), urlStr.length());
                        break;
                    case 4:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Empties the record list and shows the message text in obj as an error
                        // toast.
                        shelvesAdapter.clear();
                        DateTimeUtils.showErrorToast(SydeNexShelvesDetailActivity.this, (String) msg.obj);
                        break;
                    case 29:
                        // Only a change of filter reloads; choosing the same entry again just
                        // resets the title text.
                        if (currentType != msg.arg1) {
                            currentType = msg.arg1;
                            uiHandler.sendMessage(uiHandler.obtainMessage(2));
                            loadingDialog = DialogUtil.showTimedWaitDialog(SydeNexShelvesDetailActivity.this, "", true);
                            loadThread = new Thread(loadRunnable);
                            loadThread.start();
                        }
                        // Index 0 shows the generic filter label rather than a menu entry.
                        if (msg.arg1 == 0) {
                            filterTitleView.setText(getString(R.string.filter_btn));
                        } else {
                            filterTitleView.setText(menuAdapter.menuItems[msg.arg1]);
                        }
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception ex) {
                Log.e(tag, "handleMessage failed for what=" + msg.what, ex);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than OK, including a cancelled refund, is ignored.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 1021:
            returnResult = true;
            // Forces the reload to start at page 1, so the list is replaced instead of extended
            // after a refund.
            refreshPending = true;
            // Dismisses any wait dialog still open before showing a new one, so only one is ever
            // held.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = DialogUtil.showTimedWaitDialog(SydeNexShelvesDetailActivity.this, "", true);
            loadThread = new Thread(loadRunnable);
            loadThread.start();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_vip_mall_pay_info);
        // Registers this screen in the shared activity stack; onDestroy removes it again.
        AppState.activityStack.add(this);
        AppState.currentPageTag = tag;
        // The "info" extra must be present, since bindData reads goodsInfo right away.
        goodsInfo = getIntent().getParcelableExtra("info");
        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.center_vip_mall_up_shelves_detail);
        initViews();
        bindData();
        // First load with currentType 0; while the list is still empty, the page number works out
        // to 1.
        loadingDialog = DialogUtil.showTimedWaitDialog(this, "", true);
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog and popup so neither outlives the window that owns it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        shelvesAdapter.release();
        // Drops messages still queued for the handler before the screen is removed from the stack.
        uiHandler.removeCallbacksAndMessages(null);
        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores this page's tag as current when returning from another screen.
        AppState.currentPageTag = tag;
    }

}
