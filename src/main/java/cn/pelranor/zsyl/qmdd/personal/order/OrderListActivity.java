/*
 * Shows a paged, pull-to-refresh list of the user's orders, filtered by a row of state tabs and an
 * optional order-type dropdown. One shared OrderInfo holds the filter (state, order_type and their
 * positions) and the paging fields. OrderListTask fills it on a background thread and reports back
 * through handler, and handleCustomMessage then updates the UI. Message codes are 0 for a loaded
 * page, 1 for a row action, 2 for a timer tick, 3 for an order-control result and 9 for product
 * details when buying again. loadThread blocks overlapping loads, and pollTimer ticks only while
 * the list has rows and the activity is resumed.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.basetype.TextTagAdapter;
import app.mall.ProductTypePopup;
import app.mall.loader.ProductDetailTask;
import app.order.list.OrderListAdapter;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderBean;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import order.task.OrderControlTask;
import order.task.OrderListTask;

/**
 * 订单列表
 */
public class OrderListActivity extends NetworkTipsBaseActivity {
    private final String TAG = OrderListActivity.class.getSimpleName();
	/**
	 * Built in initViews to post message code 2 every 1000 ms; each tick lets the adapter refresh
	 * countdown buttons.
	 */
	AdTimer pollTimer;
	private OrderListAdapter orderAdapter;
	private MsgListView orderListView;
    private LinearLayout tabLayout;
    private HorizontalScrollView tabScrollView;
	/**
	 * Shared with OrderListTask, which writes the page results into it; every filter change edits
	 * it before calling onRetry.
	 */
	OrderInfo orderInfo = new OrderInfo();  // 订单列表
	TextTagAdapter tabController;
	/**
	 * Non-null only while a list load is in flight; handleCustomMessage case 0 clears it so the
	 * next loadOrders can run.
	 */
	Thread loadThread;
	DropDownPopup typePopup; // 筛选PopupWindow
 	Button typeButton;
	int darkOrangeColor;
	int lucidColor;
	MallProductInfo productInfo = new MallProductInfo();  // 商品信息
	Thread buyThread;
	ProductTypePopup attrPopup; // 属性Popup
	/**
	 * Read from the "only_type" extra; when true the type dropdown never opens and the title
	 * button loses its compound drawables.
	 */
	boolean onlyType = false;
    @Override
    public void LoginClick(View target) {
        // Click handler dispatched by view id for the back, search and title buttons.
        switch (target.getId()) {
            case R.id.back: {
                closeActivity(false);
                break;
            }
            case R.id.more: {// 搜索
                // Request code 1017 is matched in onActivityResult, where RESULT_OK forces a
                // reload.
                startActivityForResult(new Intent(this, OrderSearchActivity.class), 1017);
                break;
            }
			case androidx.media.R.id.title: {// 筛选订单类型
				// Nothing to choose until types have loaded, and the dropdown stays closed when
				// the type is locked.
				if (orderInfo.type_array.isEmpty() || onlyType)
					break;
				// Dismisses any open popup first, so at most one type popup is ever showing.
				if (typePopup != null) {
					typePopup.dismiss();
				}
				typePopup = new DropDownPopup(OrderListActivity.this, orderInfo.type_array,
						orderInfo.order_type_pos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        orderInfo.order_type_pos = pos;
                        String new_type = orderInfo.type_array.get(pos).id;
                        String new_type_name = orderInfo.type_array.get(pos).name;
                        // Picking the type that is already selected only closes the popup, with no
                        // reload.
                        if (!orderInfo.order_type.equals(new_type)) {
                            orderInfo.order_type = new_type;
                            // A type id of "0" or an empty id means all types, so the stored
                            // all-type label is shown instead of the item name.
                            orderInfo.order_type_name = (new_type.equals("0") || new_type.length() == 0) ? orderInfo.all_type_name : new_type_name;
                            typeButton.setText(orderInfo.order_type_name);
                            // 切换的类型中没有当前状态，则改为全部
                            String tab_str = orderInfo.state_list.get(orderInfo.state_pos).content;
                            String find_str = "," + orderInfo.order_type + ",";
                            if (tab_str.length() > 0 && tab_str.indexOf(find_str) == -1) {
                                // The current state does not fit the new type, so the filter falls
                                // back to the first tab.
                                orderInfo.state_pos = 0;
                                orderInfo.state = orderInfo.state_list.get(0).id;
                                tabController.selectedPosition = 0;
                            }
                            // Hands the same comma-wrapped type to the tab controller as its
                            // filter keyword, then reloads from page 1.
                            tabController.setFilterKeyword(find_str);
                            onRetry();
                        }
                        // Reached for every choice, so the popup closes and is released whether or
                        // not the type changed.
                        typePopup.dismiss();
                        typePopup = null;
                    }
                }, typeButton, spacing * 14, (int) AppState.screenScale);
				break;
			}
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, msg.what +  " order_list  page="+TAG);
        switch (msg.what) {
            // arg1 0 means success and arg2 1 means a first page; msg.obj carries the message text
            // used when the list is empty.
            case 0: { // 加载列表
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                loadThread = null;
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        // Tabs are built only once, on the first successful first page; the
                        // selection and filter are set before replaceItems so a state or type
                        // passed in the intent is highlighted.
                        if (tabController.items.size() == 0) {
                            tabController.selectedPosition = orderInfo.state_pos;
                            if (orderInfo.order_type.length() > 0) {
                                tabController.setFilterKeyword("," + orderInfo.order_type + ",");
                            }
                            tabController.replaceItems(orderInfo.state_list, false);
                        }
                        if (orderInfo.order_type.length() > 0 && orderInfo.type_array.size() > 0 && !onlyType) {
                            typeButton.setText(orderInfo.order_type_name);
                        }
                        pollTimer.start();
                        // A first page replaces the rows, and later pages are appended below.
                        orderAdapter.setList(orderInfo.datas);
                    }
                    else {
                        orderAdapter.addList(orderInfo.datas);
                    }
                }
                // Always stops the pull-to-refresh indicator, whatever the result.
                orderListView.completeRefresh(true);
                // -100 stops polling and shows state 1; otherwise any rows give state 0, and an
                // empty list shows state 2 with the text from msg.obj.
                if (msg.arg1 == -100) {
                    pollTimer.stop();
                    showState(1);
                }
                else if (orderAdapter.items.size() > 0) {
                    pollTimer.start();
                    showState(0);
                }
                else {
                    pollTimer.stop();
                    showStateWithMessage(2, msg.obj.toString());
                }
                break;
            }
            case 1: { // 订单操作返回
                final int pos = msg.arg2;
                // arg2 is the row index in the adapter and arg1 selects the action.
                final OrderBean order = (OrderBean) orderAdapter.items.get(pos);
                // The old dialog is dismissed but not nulled here, because each branch below
                // either replaces it or leaves it.
                if (dialog != null) dialog.dismiss();
                switch (msg.arg1) {
                    case 3: { // 删除订单
                        if (order.can_del()) {
                            dialog = DialogUtil.showWaitDialogWithMessage(OrderListActivity.this, "");
                            // Delete sends r_order_num for orders in state 6 and order_num
                            // otherwise; every OrderControlTask here reports back as code 3.
                            new OrderControlTask(msg.arg1, order.order_state == 6 ? order.r_order_num : order.order_num,
                                    order.id, handler, 3).start();
                        }
                        break;
                    }
                    case 1: { // 取消订单
                        if (order.can_cancel()) {
                            // Cancel first asks for confirmation with the order's control1_notify
                            // text; only the confirm button starts the task.
                            dialog = DialogUtil.showConfirmDialog(OrderListActivity.this, order.control1_notify, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    dialog = DialogUtil.showWaitDialogWithMessage(OrderListActivity.this, "");
                                    new OrderControlTask(1, order.order_num, order.id, handler, 3).start();
                                }
                            }, new View.OnClickListener() { // 不取消订单
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        break;
                    }
                    case 4: // 确认收货
                        if (order.is_get()) {
                            dialog = DialogUtil.showWaitDialogWithMessage(OrderListActivity.this, "");
                            new OrderControlTask(msg.arg1, order.order_num, order.id, handler, 3).start();
                        }
                        break;
                    // Action 2 runs only when can_refund_cancel() is true, and sends r_order_num
                    // instead of order_num.
                    case 2:
                        if (order.can_refund_cancel()) {
                            dialog = DialogUtil.showWaitDialogWithMessage(OrderListActivity.this, "");
                            new OrderControlTask(msg.arg1, order.r_order_num, order.id, handler, 3).start();
                        }
                        break;
                    case 10: // 催发货
                        // Runs only when urge_shipment() returns exactly 1.
                        if (order.urge_shipment() == 1) {
                            dialog = DialogUtil.showWaitDialogWithMessage(OrderListActivity.this, "");
                            new OrderControlTask(msg.arg1, order.order_num, order.id, handler, 3).start();
                        }
                        break;
                    case 11: // 再次购买
                        // Points productInfo at this order's product and sets isBuy;
                        // ProductDetailTask then fetches the details and reports back as code 9.
                        productInfo.resetId(order.product_id);
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        productInfo.isBuy = true;
                        dialog = DialogUtil.showWaitDialog(this);
                        buyThread = new ProductDetailTask(productInfo, handler, 9);
                        buyThread.start();
                        break;
                }
                break;
            }
            case 2: // 刷新页面
                // On each one-second tick, a true result from updateCountdownButtons triggers a
                // full reload.
                if (orderAdapter.updateCountdownButtons()) onRetry();
                break;
            case 3: { // 订单操作结果
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Shows the server text when there is one, otherwise the timeout string.
                if (msg.obj != null) {
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                }
                else {
                    DateTimeUtils.showToastResourceShort(OrderListActivity.this, R.string.link_outtime2);
                }
                // Only arg1 0 sets returnResult and reloads the whole list; any other result keeps
                // the rows as they are.
                if (msg.arg1 == 0) { // 需要整体刷新
                    returnResult = true;
                    onRetry();
                }
                break;
            }
            case 9: { // 再次购买。获取商品信息
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                buyThread = null;
                // The attribute popup opens only on success with at least one attribute; every
                // other case, success with no attributes included, toasts msg.obj.
                if (msg.arg1 == 0 && productInfo.attr_array.size() > 0) {
                    // The popup view is inflated and added to baseLayout once, then reused;
                    // show(productInfo) loads the current product each time.
                    if (attrPopup == null) {
                        View pop_view = inflater.inflate(R.layout.mall_product_attr_pop, null);
                        baseLayout.addView(pop_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        attrPopup = new ProductTypePopup(pop_view, this, productInfo, new ItemClickListener() {
                            @Override
                            public void onItemClick(int position, int flag) {
                                // Flag 1 confirms the purchase and then hides the popup; other
                                // flags are ignored.
                                if (flag == 1) {
                                    attrPopup.confirmBuy();
                                    attrPopup.hide();
                                }
                            }
                        });
                    }
                    attrPopup.show(productInfo);
                }
                else {
                    DateTimeUtils.showErrorToast(OrderListActivity.this, msg.obj.toString());
                }
                break;
            }
        }
    }

    @Override
    public void onRetry() {
        loadOrders(true); // 加载数据
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the search screen sets returnResult and reloads.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1017: { // 搜索
                    returnResult = true;
                    onRetry();
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_sevice);
        addHeadView(R.layout.horizontal_scrollview);
        setContentLayout(R.layout.refresh_listview_divider_light_line);
        // Must be set before reading the extras, because it is the fallback for order_type_name.
        orderInfo.all_type_name = getString(R.string.all_type);
        Bundle bundle = getIntent().getExtras();
        // Missing extras leave state and order_type empty, so the first load has no state or type
        // filter.
        orderInfo.state = (bundle != null && bundle.get("state") != null) ? bundle.get("state").toString() : "";
        orderInfo.order_type = (bundle != null && bundle.get("order_type") != null) ? bundle.get("order_type").toString() : "";
        orderInfo.order_type_name = (bundle != null && bundle.get("order_type_name") != null) ? bundle.get("order_type_name").toString() : orderInfo.all_type_name;
        onlyType = getIntent().getBooleanExtra("only_type", false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer before super.onDestroy so no tick arrives during teardown, then releases
        // the tab and adapter caches.
        if (pollTimer != null) pollTimer.stop();
        super.onDestroy();
        if (tabController != null) tabController.clear();
        if (orderAdapter != null) orderAdapter.clearCache();
    }

    @Override
    protected void onPause() {
        // The timer is stopped while paused and restarted on resume only if rows exist, matching
        // handleCustomMessage case 0.
        if (pollTimer != null) pollTimer.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (pollTimer != null && orderAdapter.items.size() > 0)
            pollTimer.start();
        super.onResume();
    }

    public void initViews() {
        Resources res = getResources();
        darkOrangeColor = res.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        lucidColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        // Init title info
        typeButton = (Button) findViewById(androidx.media.R.id.title);
        typeButton.setText(orderInfo.order_type_name);
        typeButton.setTextAppearance(this, R.style.textsize_48px_bold);
        // With the type locked the button keeps its text but drops its compound drawables.
        if (onlyType) typeButton.setCompoundDrawables(null, null, null, null);
        // 增加搜索功能
        ImageButton search = (ImageButton) findViewById(R.id.more);
        search.setVisibility(View.VISIBLE);
        // Init Tabs
        int bg_color = res.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        tabScrollView = (HorizontalScrollView) findViewById(R.id.scroll_tab);
        tabScrollView.setBackgroundColor(bg_color);
        tabLayout = (LinearLayout) findViewById(R.id.tabPager);
        tabLayout.setBackgroundColor(bg_color);
        // A tab click stores the position and that state's id, then reloads from page 1.
        tabController = new TextTagAdapter(tabLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int id, int pos) {
                orderInfo.state_pos = pos;
                orderInfo.state = orderInfo.state_list.get(pos).id;
                onRetry();
            }
        });
        tabController.setTextStyle(R.style.textsize_42px);
        //Init Pull-To-Refresh  ListView
        orderListView = (MsgListView) findViewById(R.id.refresh_listview);
        // The divider is 2 units scaled by AppState.screenScale.
        orderListView.setDividerHeight((int) (2 * AppState.screenScale));
        // The adapter gets the handler so row actions arrive as messages here.
        orderAdapter = new OrderListAdapter(this, handler, 1);
        orderListView.setAdapter(orderAdapter);
        orderListView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onRefresh() {
                onRetry();  // 刷新数据
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling settles on the last row, the next page loads only if total_count
                // is above the number of rows already loaded.
                orderListView.setFirstItemIndex(view.getFirstVisiblePosition());
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 滚动到底部，加载数据
                    if (orderInfo.total_count > orderAdapter.items.size())
                        loadOrders(false);
                }
            }
        });
        // Init PollTimer
        pollTimer = new AdTimer(handler, 2, 1000L);
        onRetry();
    }

    // Load or reload orders
    public void loadOrders(boolean reset) {
        // While a load is running, a second request only ends the refresh animation and is dropped
        // rather than queued.
        if (loadThread != null) { // 正在加载数据
            orderListView.completeRefresh(true);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The next page is one past the number of pages already loaded, rounded up: with pageSize
        // 20 and 40 rows it is 1 + 59 / 20 = 3, and with 45 rows it is 1 + 64 / 20 = 4; pageSize
        // must be above zero.
        orderInfo.page = reset ? 1 : 1 + (orderAdapter.items.size() + orderInfo.pageSize - 1) / orderInfo.pageSize;
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // The task posts its result as message code 0, which clears loadThread and dismisses this
        // wait dialog.
        loadThread = new OrderListTask(orderInfo, handler, 0);
        loadThread.start();
    }

}
