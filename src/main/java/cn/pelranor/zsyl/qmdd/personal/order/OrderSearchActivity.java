/*
 * Runs a keyword search over the user's orders and shows the results as a paged list.
 * `requestOrders` fills the shared `orderInfo` with the keyword and page number, then starts an
 * `OrderListTask`, which replies to the handler with code 0. Buttons on each row reach the handler
 * as code 1, with `arg1` as the action and `arg2` as the row position. Most actions start an
 * `OrderControlTask` that replies with code 3, and a successful reply reloads page 1. The rebuy
 * action instead fetches product details (code 9) for an attribute popup. `initViews` must run
 * before any request, because it builds the adapter, the list and the countdown timer whose ticks
 * arrive as code 2.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import app.order.list.OrderListAdapter;
import order.task.OrderControlTask;
import order.task.OrderListTask;

import app.ui2.ImageActionMenu;
import app.ui2.ItemClickListener;

import app.mall.ProductTypePopup;

import app.mall.loader.ProductDetailTask;

public class OrderSearchActivity extends NetworkTipsBaseActivity {
    private OrderListAdapter adapter;
    private MsgListView listView;

    /**
     * Non-null while a list request is running; `requestOrders` refuses to start another, and the
     * code-0 branch clears it.
     */
    Thread loadThread;

    EditText searchEdit;
    ImageButton clearButton;

    String keyword;
    AdTimer refreshTimer;

    ProductTypePopup attrPopup;
    Thread actionThread;

    /**
     * Set only after an `onActivityResult` reply of 1017 with `RESULT_OK`, so `closeActivity`
     * reports `RESULT_OK` to the caller only when that has happened.
     */
    boolean needRefresh = false;

    /**
     * Request and response share this object: `requestOrders` writes `key` and `page`, and the
     * handler later reads `datas` and `total_count` from it.
     */
    OrderInfo orderInfo = new OrderInfo();
    /**
     * Reused for every rebuy; `resetId` switches it to the tapped order's product before each
     * detail fetch.
     */
    MallProductInfo productInfo = new MallProductInfo();

    @Override
    protected boolean closeActivity(boolean isKey) {
        if(needRefresh)setResult(RESULT_OK);
        return super.closeActivity(isKey);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.btn_seetype:
                // Unlike the keyboard path, this takes the text untrimmed and also searches with
                // an empty keyword.
                keyword = searchEdit.getText().toString();
                onRetry();
                break;
            case R.id.search_clear:
                searchEdit.setText("");
                break;
            case R.id.search_ewm:
                ImageActionMenu.openCaptureScanner(this,0,0);
                break;
        }
    }

    @Override
    public void onRetry() {
        requestOrders(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1017:
                needRefresh = true;
                onRetry();
                break;
            default:
                break;
        }
    }


    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0://网络数据加载
                if (dialog != null) {
                    dialog.dismiss();
                }
                loadThread = null;
                // Rows change only when `arg1` is 0: `arg2` of 1 replaces the whole list, and any
                // other value appends the page.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) adapter.setList(orderInfo.datas);
                    else adapter.addItems(orderInfo.datas);
                }
                // The state shown depends on the list, not on this reply. Any rows still present
                // count as a result, with -100 showing state 1 and leaving the countdown timer
                // stopped. An empty list shows state 2 with the text in `msg.obj`.
                if (adapter.items.size() > 0) {
                    if (msg.arg1 == -100) showState(1);
                    else {
                        refreshTimer.start();
                        showState(0);
                    }
                } else showStateWithMessage(2, msg.obj.toString());
                break;
            case 1:
                // `arg2` indexes the adapter, so it must still match the row that was tapped.
                OrderBean OrderBean = (OrderBean) adapter.items.get(msg.arg2);
                if (dialog != null) dialog.dismiss();
                switch (msg.arg1) {
                    case 1://取消订单
                        // Only cancelling asks for confirmation first, showing the order's
                        // `control1_notify` text. The task starts only from the confirm button,
                        // and the other button just closes the dialog.
                        if (OrderBean.can_cancel()) {
                            dialog = DialogUtil.showConfirmDialog(this, OrderBean.control1_notify, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    dialog = DialogUtil.showWaitDialogWithMessage(OrderSearchActivity.this, "");
                                    new OrderControlTask(1, OrderBean.order_num, OrderBean.id, handler, 3).start();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        break;
                    case 2://取消退款
                        // Refund cancellation sends `r_order_num` rather than `order_num`.
                        if (OrderBean.can_refund_cancel()) {
                            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                            new OrderControlTask(msg.arg1, OrderBean.r_order_num, OrderBean.id, handler, 3).start();
                        }
                        break;
                    case 3:
                        if (OrderBean.can_del()) {
                            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                            // Deletion sends `r_order_num` when `order_state` is 6 and `order_num`
                            // for any other state.
                            String no = OrderBean.order_state == 6 ? OrderBean.r_order_num : OrderBean.order_num;
                            new OrderControlTask(msg.arg1, no, OrderBean.id, handler, 3).start();
                        }
                        break;
                    case 4:
                        if (OrderBean.is_get()) {
                            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                            new OrderControlTask(msg.arg1, OrderBean.order_num, OrderBean.id, handler, 3).start();
                        }
                        break;
                    case 10://提醒发货
                        // Only a return value of exactly 1 lets the reminder request go out.
                        if (OrderBean.urge_shipment() == 1) {
                            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                            new OrderControlTask(msg.arg1, OrderBean.order_num, OrderBean.id, handler, 3).start();
                        }
                        break;
                    case 11://再次购买
                        // Rebuy reuses `productInfo` with `isBuy` set; `ProductDetailTask` replies
                        // with code 9, where the attribute popup is opened.
                        productInfo.resetId(OrderBean.product_id);
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        productInfo.isBuy=true;
                        dialog = DialogUtil.showWaitDialog(this);
                        actionThread = new ProductDetailTask(productInfo, handler, 9);
                        actionThread.start();
                        break;
                }
                break;
            case 2:
                // Each countdown tick updates the adapter, and a true return from
                // `updateCountdownButtons` reloads from page 1.
                if (adapter.updateCountdownButtons())
                    onRetry();
                break;
            case 3:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // `arg1` of 0 means the order action succeeded: `returnResult` is set and the list
                // reloads. Failures toast `msg.obj`, or `link_outtime2` when no text came back.
                if (msg.arg1 == 0) {
                    returnResult = true;
                    onRetry();
                } else {
                    if (msg.obj != null) DateTimeUtils.showErrorToast(this, (String) msg.obj);
                    else
                        DateTimeUtils.showToastResource(this, R.string.link_outtime2);
                }
                break;
            case 9:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                actionThread = null;
                // The popup is only offered when the fetch succeeded and the product has at least
                // one attribute; otherwise `msg.obj` is toasted. The popup view is inflated and
                // added over `baseLayout` at full size only once. Later rebuys just call `show`
                // with the refreshed `productInfo`.
                if (msg.arg1 == 0 && productInfo.attr_array.size() > 0) {//刷新成功
                    if (attrPopup == null) {
                        View view = inflater.inflate(R.layout.mall_product_attr_pop, null);
                        baseLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        attrPopup = new ProductTypePopup(view, this, productInfo, new ItemClickListener() {
                            @Override
                            public void onItemClick(int id, int action) {
                                // Only action 1 confirms the purchase and hides the popup; other
                                // actions are ignored.
                                if (action != 1) return;
                                attrPopup.confirmBuy();
                                attrPopup.hide();
                            }
                        });
                    }
                    attrPopup.show(productInfo);
                } else DateTimeUtils.showErrorToast(this, msg.obj.toString());
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_search);
        findViewById(R.id.search_ewm).setVisibility(View.VISIBLE);
        setContentLayout(R.layout.refresh_listview_divider_lucid);
        // Set once before `initViews`, so every request from this screen carries it.
        orderInfo.get_type=false;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) adapter.clearCache();
    }


    @Override
    protected void onPause() {
        // Stopped while paused so no code-2 ticks run in the background.
        if (refreshTimer != null) refreshTimer.stop();
        super.onPause();
    }

    protected void onResume() {
        // Restarted only when rows exist, matching the code-0 branch that starts it after a
        // non-empty load.
        if (refreshTimer != null && adapter.items.size() > 0) refreshTimer.start();
        super.onResume();
    }

    public void initViews() {
        Button rightBtn = findViewById(R.id.btn_seetype);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.search);

        searchEdit = findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.order_search_notify);
        clearButton = findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Send or the Enter key all submit. A keyword that is empty after trimming
                // returns false, so no request is made.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keyword = searchEdit.getText().toString().trim();
                    if (keyword.equals("")) return false;
                    onRetry();
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // This local variable only toggles the clear button; the search keyword field is
                // left unchanged.
                String keyword = s.toString().trim();
                if (keyword.equals("")) {
                    searchEdit.setHint(R.string.order_search_notify);
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        listView = findViewById(R.id.refresh_listview);
        // The divider is scaled by `screenScale`; for example, a scale of 1.5 gives (int) 3.0,
        // which is 3 pixels.
        listView.setDividerHeight((int) (AppState.screenScale * 2));
        // The handler is passed to the adapter so row buttons can post code-1 messages back to
        // this activity.
        adapter = new OrderListAdapter(this, handler,1);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.setFirstItemIndex(view.getFirstVisiblePosition());
                // The next page loads when the last row is visible and `total_count` exceeds the
                // loaded count. For example, 25 orders with 20 shown requests more, while 20 of 20
                // does not.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {//最后一个条目可见
                    if (orderInfo.total_count > adapter.items.size())
                        requestOrders(false);
                }
            }

            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Built with the handler, code 2 and 1000; the code-2 branch of `handleCustomMessage`
        // handles its messages.
        refreshTimer = new AdTimer(handler, 2, 1000);
    }

    public void requestOrders(boolean first) {
        // A running load only ends the pull-to-refresh animation, so repeated scrolls or pulls
        // never start a second task.
        if (loadThread != null) {
            listView.completeRefresh(true);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        orderInfo.key=keyword;
        // The next page is the number of pages loaded (rounded up) plus one. With a `pageSize` of
        // 10, 20 rows give (20+9)/10+1 = 3, and 25 rows give (25+9)/10+1 = 4.
        orderInfo.page = first ? 1 :((this.adapter.items.size() + orderInfo.pageSize - 1) / orderInfo.pageSize+1);
        dialog = DialogUtil.showWaitDialogWithMessage(OrderSearchActivity.this, "");
        loadThread = new OrderListTask(orderInfo, handler, 0);
        loadThread.start();
    }

}
