/*
 * Shows a paged list of the user's service applications, filtered by a type chosen from a grid
 * popup and a state chosen from a row of tabs. Every load runs loadTask on a background thread,
 * which fetches one page through GameTeamApi and posts it to the shared handler as message 0.
 * handleCustomMessage then replaces or extends the adapter's rows, builds the state tabs once from
 * the first non-null result, and sets the page state. The same handler also receives the total
 * count (2), a chosen type (6), per-row actions (5) and the results of cancel or commit tasks (3).
 * Changing a filter, pulling to refresh or returning from a child screen with RESULT_OK all go
 * back through onRetry.
 */
package cn.pelranor.zsyl.qmdd.personal.service;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.TabHolder;
import cn.pelranor.zsyl.qmdd.api.GameTeamApi;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import qrcode.ImageFetcher;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderDiscussActivity;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderRefundActivity;
import cn.pelranor.zsyl.qmdd.personal.service.bean.ServerApplyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class ServiceApplyActivity extends NetworkTipsBaseActivity {

    private ImageButton moreButton;
    private TextView titleText;

    private View popupView;
    private GridView typeGrid;
    private PopupWindow typePopup;
    /**
     * Type names shown in the popup grid, filled once from applyInfo's type list the first time
     * the popup opens.
     */
    String[] typeNames;
    private TypePopupAdapter typeAdapter;
    private ServiceListAdapter listAdapter;

    private MsgListView listView;
    private View headView;

    /**
     * Result of the most recent fetch; its type and state lists feed the popup and the tabs, and
     * it becomes null when a fetch returns nothing.
     */
    private ServerApplyDetailInfo applyInfo;

    private String pendingId, pendingText;
    private boolean pendingFlag;

    /**
     * Non-null while a fetch thread is running; the pull-to-refresh listener checks it so that a
     * refresh does not start a second load at the same time.
     */
    private Thread loadThread;

    /**
     * pageIndex is 1-based once loadTask runs; 0 is the marker onRetry sets to ask for the first
     * page again. totalCount comes from message 2 and decides whether more pages exist.
     */
    int pageSize = 10;
    int totalCount = 0, pageIndex = 0;

    private boolean isRefreshing = false, isLoadingMore = false, firstLoad = true;

    /**
     * Filter ids sent with every fetch; "0" is the starting value for both, and they change when a
     * popup type or a state tab is picked.
     */
    private String typeId = "0", stateId = "0";
    private MyScrollLayout tabLayout;

    private HorizontalScrollView tabScroll;
    private LinearLayout tabContainer;
    private int selectedTab, selectedColor, normalColor;

    /**
     * Cached sign-code image for the confirmation dialog; it is decoded again only when it is null
     * or has been recycled.
     */
    Bitmap signCodeBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is added before the content layout; initTabs later adds the tab strip as a
        // second header.
        addHeadView(R.layout.header_view_sevice);
        setContentLayout(R.layout.view_pager);
        selectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        normalColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        initViews();
    }

    /**
     * Puts the pull-to-refresh list inside the scroll layout, inflates the type popup's grid ahead
     * of time, and starts the first load with onRetry.
     */
    private void initViews() {
        tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);

        View v = View.inflate(this, R.layout.refresh_listview_none_divider, null);
        tabLayout.addView(v);

        headView = findViewById(R.id.head_view);

        titleText = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        titleText.setText(getString(R.string.service_title));
        moreButton = (ImageButton) findViewById(R.id.more);
        moreButton.setVisibility(View.VISIBLE);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        // Divider height scales with the screen: at screenScale 3 it is 15 px.
        listView.setDividerHeight((int) (AppState.screenScale * 5));

        popupView = LayoutInflater.from(this).inflate(R.layout.service_gridview_pop,
                null);
        typeGrid = (GridView) popupView.findViewById(R.id.gv_type);

        listAdapter = new ServiceListAdapter(this, handler);
        listView.setAdapter(listAdapter);

        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts a refresh only when no refresh is pending and no fetch thread is alive;
                // isRefreshing is cleared in message 0, where completeRefresh is also called.
                if (!isRefreshing && loadThread == null) {
                    isRefreshing = true;
                    onRetry();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.setFirstItemIndex(view.getFirstVisiblePosition());

                // Loads the next page only when the last visible row is the last item, no
                // load-more is in flight, and the server reported more rows than the adapter
                // holds, for example totalCount 25 with 10 rows.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && !isLoadingMore
                        && (totalCount > listAdapter.items
                        .size())) {// 直到加载完毕
                    isLoadingMore = true;
                    dialog = DialogUtil.showWaitDialogWithMessage(ServiceApplyActivity.this, "");
                    loadThread = new Thread(loadTask);
                    loadThread.start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        onRetry();
    }

    /**
     * Builds one tab per entry in applyInfo's state list. The early return on tabContainer means
     * the strip is built at most once, even though message 0 can reach here again.
     */
    private void initTabs() {
        if (tabContainer != null)
            return;
        addHeadView(R.layout.horizontal_scrollview);
        // The cast happens before the multiply, so a screenScale of 2.75 gives (int)2.75 * 2 = 4
        // px of underline height.
        int lineHeight = (int) AppState.screenScale * 2;
        Display display = this.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int width = (int) (AppState.screenScale * 80);

        tabScroll = (HorizontalScrollView) findViewById(R.id.scroll_tab);
        tabContainer = (LinearLayout) findViewById(R.id.tabPager);
        tabContainer.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < applyInfo.getState_datas().size(); i++) {
            TabHolder tabHolder = new TabHolder();
            View v = inflater.inflate(R.layout.game_detail_tab_item, null);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParams.rightMargin = (int) (AppState.screenScale * 10);
            itemParams.leftMargin = (int) (AppState.screenScale * 10);
            v.setLayoutParams(itemParams);

            tabHolder.titleView = (TextView) v.findViewById(cn.pelranor.zsyl.R.id.title);
            tabHolder.lineView = (ImageView) v.findViewById(R.id.line);
            v.setTag(tabHolder);

            tabHolder.titleView.setText(applyInfo.getState_datas().get(i).name);
            // Integer division runs first: with width 160, 160 / 3 = 53 and 53 * 2 = 106 px of
            // underline.
            tabHolder.lineView.setLayoutParams(new LinearLayout.LayoutParams(width / 3 * 2, lineHeight));

            if (selectedTab == i) {
                tabHolder.lineView.setBackgroundColor(selectedColor);
            } else {
                tabHolder.lineView.setBackgroundColor(normalColor);
            }
            // Captured copies of the index and state id, so each click listener keeps its own tab
            // instead of the loop variable.
            final int tabIndex = i;
            final String tabStateId = applyInfo.getState_datas().get(i).id;
            LinearLayout tabItem = (LinearLayout) v.findViewById(R.id.game_detail_tab_item);
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the current tab does nothing; otherwise it swaps the underline
                    // colours of the old and new tabs, stores the new state filter and reloads
                    // from page 1.
                    if (selectedTab == tabIndex)
                        return;

                    TabHolder tabTemp = (TabHolder) tabContainer.getChildAt(tabIndex).getTag();
                    tabTemp.lineView.setBackgroundColor(selectedColor);
                    tabTemp = (TabHolder) tabContainer.getChildAt(selectedTab).getTag();
                    tabTemp.lineView.setBackgroundColor(normalColor);
                    selectedTab = tabIndex;
                    stateId = tabStateId;
                    onRetry();
                }
            });
            tabContainer.addView(v);
        }
        // The first tab is marked as selected after the strip is built, and the strip is scrolled
        // back to its start.
        selectedTab = 0;
        tabScroll.scrollTo(0, 0);
    }


    @Override
    public void LoginClick(View v) {
        super.LoginClick(v);
        // The back button closes the screen; the title area opens the type filter popup.
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.ll_title: {
                showTypePopup();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that returns RESULT_OK under one of these request codes triggers a reload
        // from the first page, so the list reflects the change made there.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1021:
                case 1032:
                case 1033:
                    onRetry();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showTypePopup() {
        // Nothing happens until a fetch has returned data, because the grid items come from
        // applyInfo's type list.
        if (applyInfo == null)
            return;
        // The popup and its adapter are built once and reused, so later changes to the type list
        // do not reach the grid.
        if (typePopup == null) {
            typeNames = new String[applyInfo.getType_datas().size()];
            for (int i = 0; i < applyInfo.getType_datas().size(); i++) {
                typeNames[i] = applyInfo.getType_datas().get(i).name;
            }
            typeAdapter = new TypePopupAdapter(this, typeNames, handler);
            typeGrid.setAdapter(typeAdapter);
            typePopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            typePopup.setFocusable(true);
            // A transparent background drawable is set so that touches outside the popup can
            // dismiss it on platform versions that need a background for that.
            typePopup.setBackgroundDrawable(new ColorDrawable(0));
            typePopup.setOutsideTouchable(true);
        }

        typePopup.showAsDropDown(headView);
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        pageIndex = 0;
        dialog = DialogUtil.showWaitDialogWithMessage(ServiceApplyActivity.this, "");
        loadThread = new Thread(loadTask);
        loadThread.start();
    }

    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Picks the page to fetch. After onRetry with 10 rows of 25, pageIndex goes from 0 to
            // 1. A later load-more goes from 1 to 2. With no rows and totalCount 0, the second
            // check turns 0 into 1.
            if (listAdapter.items.size() < totalCount)
                pageIndex++;
            if (pageIndex == 0)
                pageIndex++;
            // Runs off the UI thread; the handler is passed along with the paging and filter
            // values.
            applyInfo = GameTeamApi.fetchApplyInfo(pageIndex, pageSize, typeId, stateId, handler);

            Message message = handler.obtainMessage();
            if (applyInfo != null)
                message.obj = applyInfo.getDatas();
            else
                message.obj = null;
            message.what = 0;
            // arg1 1 tells the handler to replace the rows, because this is the first page; arg1 0
            // tells it to append.
            if (pageIndex == 1)
                message.arg1 = 1;
            else
                message.arg1 = 0;
            handler.sendMessage(message);
            // The flags are cleared after the message is queued, so a scroll event can start the
            // next page only after this thread has posted its result.
            isLoadingMore = false;
            loadThread = null;
        }
    };

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:// 网络获得列表数据
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Builds the state tabs on the first message that carries a non-null result; a
                // failed first fetch leaves firstLoad true so that a later fetch can build them.
                if (firstLoad && applyInfo != null) {
                    initTabs();
                    firstLoad = false;
                }
                // Only the last showState call in this case takes effect: 1 when the fetch
                // failed, otherwise 2 for an empty list and 0 when rows are present.
                showState(3);
                // When the fetch returned nothing, the rows are left as they were and only the
                // page state is updated below.
                if (applyInfo != null) {
                    if (msg.arg1 == 1)
                        listAdapter.setData((ArrayList<ServerApplyDetailInfo.DatasBean>) msg.obj);
                    else
                        listAdapter.addData((ArrayList<ServerApplyDetailInfo.DatasBean>) msg.obj);
                }
                if (isRefreshing) {
                    isRefreshing = false;
                    listView.completeRefresh(true);
                }
                if (listAdapter.items.size() == 0)
                    showState(2);
                else
                    showState(0);
                if (applyInfo == null)
                    showState(1);
                break;
            case 6:// 选择分类
                if (typePopup != null)
                    typePopup.dismiss();
                // arg1 is an index into applyInfo's type list. The chosen type's name becomes the
                // title, and the list reloads with the new type filter.
                int index = msg.arg1;
                typeId = applyInfo.getType_datas().get(index).id;
                titleText.setText(applyInfo.getType_datas().get(index).name);
                onRetry();
                break;
            case 2:// 获得总记录数
                // Sets the total used by loadTask and by the scroll listener to decide whether
                // another page exists.
                totalCount = msg.arg1;
                break;
            case 3:// 操作结果
                if (dialog != null)
                    dialog.dismiss();
                // A non-null text means the task produced a message to show. arg1 0 also reloads
                // the list. A null obj shows the generic failure text.
                if (msg.obj != null) {
                    if (msg.arg1 == 0)
                        onRetry();
                    DateTimeUtils.showToastObject(ServiceApplyActivity.this, (String) msg.obj);
                } else
                    DateTimeUtils.showToastObject(ServiceApplyActivity.this, getString(R.string.service_undo_failure));
                break;
            case 5: {
                final ServerStateBean stateBean = (ServerStateBean) msg.obj;
                final int position = msg.arg2;
                // arg1 selects the row action and arg2 is the row position in
                // listAdapter.items.
                switch (msg.arg1) {
                    case 0: {
                        // A cancellable row in state 1170 goes to the refund screen with its order
                        // number and id. Every other row in this branch asks for confirmation
                        // first, with cancel or delete wording chosen by the cancel flag.
                        if (stateBean.cancel == 1 &&
                                listAdapter.items.get(position).getState() == 1170) {
                            Intent intent = new Intent();
                            intent.putExtra("order_num", listAdapter.items.get(position).getInfo_order_num());
                            intent.putExtra("service_id", listAdapter.items.get(position).id);
                            intent.setClass(ServiceApplyActivity.this, MallOrderRefundActivity.class);
                            startActivityForResult(intent, 1021);
                        } else {
                            if (dialog != null)
                                dialog.dismiss();
                            dialog = DialogUtil.showResDialog(ServiceApplyActivity.this,
                                    stateBean.cancel == 1 ? R.string.service_cancel_notify : R.string.service_del_notify, 0,
                                    R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            dialog = DialogUtil.showWaitDialogWithMessage(ServiceApplyActivity.this, "");
                                            // On confirm, the row's car_num is sent to
                                            // CancelServiceTask, and message 3 is given as the
                                            // code for the result.
                                            new CancelServiceTask(listAdapter.items.get(position).getCar_num(),
                                                    handler, 3).start();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        break;
                    }
                    case 1: {
                        // The action is picked by the first flag that is set, in this order: pay,
                        // commit, evaluate. Payment opens the mall order detail when the row has
                        // an order number, and the service order detail by car_num when it does
                        // not.
                        if (stateBean.pay == 1) {// 未支付，跳转订单支付功能处理
                            if (!listAdapter.items.get(position).getInfo_order_num().isEmpty()) {
                                Intent intent = new Intent();
                                intent.setClass(ServiceApplyActivity.this, MallOrderDetailActivity.class);
                                intent.putExtra("order_num", listAdapter.items.get(position).getInfo_order_num());
                                startActivityForResult(intent, 1033);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("car_num", listAdapter.items.get(position).getCar_num());
                                intent.setClass(ServiceApplyActivity.this, ServiceOrderDetail.class);
                                startActivityForResult(intent, 1033);
                            }
                            break;
                        } else if (stateBean.commit == 1) { //  未确认完成，提交确认
                            // Confirming completion runs as a background task behind a wait
                            // dialog; its outcome comes back as message 3, the same as a cancel.
                            dialog = DialogUtil.showWaitDialogWithMessage(ServiceApplyActivity.this, "");
                            new CommitServiceTask(listAdapter.items.get(position).getCar_num(),
                                    handler, 3).start();
                            break;
                        } else if (stateBean.evaluate == 1) { // 评价，进入评价页面
                            Intent intent = new Intent();
                            intent.putExtra("order_num", listAdapter.items.get(position).getInfo_order_num());
                            intent.putExtra("order_time", listAdapter.items.get(position).getUdate());
                            intent.putExtra("gf_service_data_id", listAdapter.items.get(position).id);
                            intent.setClass(ServiceApplyActivity.this, MallOrderDiscussActivity.class);
                            startActivityForResult(intent, 1021);
                            break;
                        }
                        // 其余情况同 case 3 处理
                    }
                    case 3: {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // The sign code is encoded to a file at two thirds of the screen width,
                        // for example 720 px on a 1080 px screen, and decoded once; the cached
                        // bitmap is then used for the dialog.
                        if (signCodeBitmap == null || signCodeBitmap.isRecycled())
                            signCodeBitmap = BitmapFactory.decodeFile(ImageFetcher.encodeToFile(listAdapter.items.get(position).sign_code, AppState.screenWidth * 2 / 3, AppState.icCachePath));
                        // The dialog is shown only when decoding gave a usable bitmap; otherwise
                        // nothing appears, and any earlier dialog has already been dismissed.
                        if (signCodeBitmap != null && !signCodeBitmap.isRecycled()) {
                            dialog = DialogUtil.showShareCardDialog(ServiceApplyActivity.this,
                                    signCodeBitmap,
                                    listAdapter.items.get(position).sign_code,
                                    AppState.screenWidth * 2 / 3,
                                    R.string.order_confirmation_notify);
                        }
                    }

                }
                break;
            }
        }
    }
}
