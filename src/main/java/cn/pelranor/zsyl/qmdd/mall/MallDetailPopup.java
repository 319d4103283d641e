/*
 * Shows a sector's mall products in a pull-to-refresh list, either embedded or as a dark overlay
 * popup when built with the mall_pop layout. Loading runs on background tasks: MallSectorListTask
 * fills `info` and answers on handler code 0, and adapter item actions arrive as code 8. Code 8
 * starts ProductDetailTask, which loads `product` and answers as code 9; that reply opens the
 * attribute popup, whose buy request answers as code 53. `listThread` and `attrThread` hold the
 * running tasks and are set back to null when their reply is handled, so a non-null `listThread`
 * means a page load is still in flight.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.DetailMallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.DetailMallInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.ui2.ItemClickListener;

import app.mall.ProductTypePopup;

import app.mall.loader.MallSectorListTask;
import app.mall.loader.ProductDetailTask;

import mall.adapter.DetailMallAdapter;

/**商品明细弹框...*/

public class MallDetailPopup extends RetryBaseLayout {
    /**
     * Used inside the anonymous click listener to reach this popup's root view.
     */
    MallDetailPopup popupSelf;
    Context context;
    public RelativeLayout container;
    /**
     * Shared with ProductTypePopup and ProductDetailTask: the selected product id, buy flag,
     * address and loaded attributes all live here.
     */
    MallProductInfo product = new MallProductInfo();
    /**
     * Query and result holder for the list task: sector and info ids, page, per_page, total and
     * the latest page in `datas`.
     */
    DetailMallInfo info = new DetailMallInfo();
    MsgListView listView;
    DetailMallAdapter adapter;
    DetailMallBean selectedBean;
    ProductTypePopup attrPopup;
    View popupView;
    boolean reloadPending = false;

    public Thread listThread;
    public Thread attrThread;

    View emptyView;
    private Button retryButton;
    private TextView notifyText;


	/**
	 * Uses the plain list layout, so none of the overlay handling in the main constructor applies.
	 */
	public MallDetailPopup(Activity activity, int from_gfid, String sector_id, String infor_id, RelativeLayout container) {
		this(activity, from_gfid, sector_id, infor_id, R.layout.refresh_listview_divider_light_line, container);
	}

    public MallDetailPopup(Activity activity, int from_gfid, String sector_id, String infor_id, int layoutRes, RelativeLayout container) {
        super(activity, layoutRes);
        // Only the overlay layout gets the translucent background and tap-outside-to-close;
        // `popupView` stays null otherwise, and onMessage uses that to pick how an empty list is
        // shown.
        if(layoutRes == R.layout.mall_pop) {
            popupSelf = this;
            baseLayoutView.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.translucent_dark_40));
            popupView = contentView.findViewById(R.id.mall_pop);
            if(popupView != null) {
                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupSelf.getRootView().setVisibility(View.GONE);
                    }
                });
            }
        }
        this.context = activity;
        info.sector_id = sector_id;
        info.infor_id = infor_id;
        product.from_gfid = from_gfid;
        // The attribute popup is added to this container, so without one it is layered over this
        // view's own base layout.
        this.container = container == null ? baseLayoutView : container;

        initListView(from_gfid);
        if(layoutRes == R.layout.mall_pop)
            listView.setPadding(0, 0, 0, padding * 7 / 5);
	}

    /**
     * Wires the list and its adapter; the adapter gets the handler and code 8, so taps on items
     * come back as onMessage case 8.
     */
    private void initListView(int type) {
        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setDividerHeight(padding / 2);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

                    @Override
                    public void onTouch(MotionEvent ev) {
                        TouchUtils.handleTouch(this, ev);
                    }

                    @Override
                    public void onRefresh() {
				onRetry();
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Images are refreshed only once scrolling stops, not on every frame.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            adapter.refreshImages();
                        }
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Loads the next page only when the server total exceeds one page, not
                            // all items are shown yet, and no load is already running.
                            if (info.total > info.per_page && info.total > adapter.items.size() && listThread == null) {
                                // Next page is the count of pages already held, rounded up, plus
                                // one; with 20 items and per_page 10 that is (20+9)/10+1 = 3.
                                info.page = (adapter.items.size() + info.per_page - 1) / info.per_page + 1;
                                listThread = new MallSectorListTask(info, handler, 0);
                                listThread.start();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
        });
        adapter = new DetailMallAdapter(activity, handler, 8);
        adapter.type = type;
        listView.setAdapter(adapter);
        // State 0 is the normal content state, also restored in onMessage once items exist.
        setState(0);
    }

    ///动态更新...............................................................................
    public void setSectorInfo(String sector_id, String infor_id) {
        if(sector_id.equals(info.sector_id) && infor_id.equals(info.infor_id) && !product.attr_array.isEmpty()) {
            showAttrPopup();
            return;
        }
        reloadPending = false;
	    info.sector_id = sector_id;
	    info.infor_id = infor_id;
	    // The running task is interrupted and cleared first, because onRetry does nothing while
	    // `listThread` is set.
	    if(listThread != null) {
		    listThread.interrupt();
		    listThread = null;
	    }
	    onRetry();
    }

	public void setAddress(MallAddressInfo addressInfo) {
		product.addressInfo = addressInfo;
		if(attrPopup != null)
			attrPopup.refreshAddress();
	}

    /**
     * Inflates and adds the attribute popup to the container once, then reuses it; action 1
     * confirms directly for a buy, otherwise sends a buy request that answers on code 53.
     */
    private void showAttrPopup() {
        if(attrPopup == null) {
            View include = inflater.inflate(
                    R.layout.mall_product_attr_pop, null);
            container.addView(include, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            attrPopup = new ProductTypePopup(include, activity, product, new ItemClickListener() {
                @Override
                public void onItemClick(int selectedId, int action) {
                    if (action == 1) {
                        if (product.isBuy) {
                            attrPopup.confirmBuy();
                        } else {
                            attrPopup.requestBuy(handler, 53);
                        }
                    }
                }
            });
        }
        attrPopup.show(product);
    }

    @Override
    public void onMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            // List result: arg1 0 means success, arg2 1 means the data replaces the list (first
            // page) and any other value appends it.
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1)
                        adapter.setData(info.datas);
                    else
                        adapter.appendData(info.datas);
                }
                listView.completeRefresh(true);

                // With no items, an arg1 of -100 is treated as a network error and shows a retry;
                // any other case shows the message text, or "no data" when there is none.
                if(adapter.items.size() == 0) {
                    if(popupView == null) {
                        if (msg.arg1 == -100)
                            setState(1);
                        else
                            setStateWithText(2, msg.obj == null ? activity.getString(R.string.no_data) : msg.obj.toString());
                    }
                    else {
                        // The empty view is inflated from its ViewStub only the first time it is
                        // needed and then reused.
                        if (emptyView == null) {
                            emptyView = ((ViewStub) popupView.findViewById(R.id.show_notify)).inflate();
                            emptyView.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
                            retryButton = (Button) emptyView.findViewById(R.id.retry);
                            notifyText = (TextView) emptyView.findViewById(R.id.notify_text);
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Both the button and the whole empty view share this
                                    // listener, but a tap retries only when the retry button is
                                    // showing, that is after a network error.
                                    if (retryButton.getVisibility() == View.VISIBLE)
                                        onRetry();
                                }
                            };
                            retryButton.setOnClickListener(listener);
                            emptyView.setOnClickListener(listener);

                        }
                        emptyView.setVisibility(View.VISIBLE);
                        if (msg.arg1 == -100) { // 网络错误
                            retryButton.setVisibility(View.VISIBLE);
                            notifyText.setText(R.string.retry);
                        } else {
                            retryButton.setVisibility(View.GONE);
                            notifyText.setText(msg.obj == null ? activity.getString(R.string.no_data) : msg.obj.toString());
                        }
                    }
                } else {
                    if(emptyView != null)
                        emptyView.setVisibility(View.GONE);
                    setState(0);
                }
                // Cleared last so paging and onRetry can start a new load.
                listThread = null;
                break;
            case 8:
                // arg1 is the tapped item's position in the adapter list.
                selectedBean = (DetailMallBean)adapter.items.get(msg.arg1);
                if (selectedBean == null)
                    return;
                product.resetId(selectedBean.id);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // arg2 2 marks a direct buy; any other value only opens the attribute choice.
                product.isBuy = (msg.arg2 == 2);
                dialog = DialogUtil.showWaitDialog(activity);
                attrThread = new ProductDetailTask(product, handler, 9);
                attrThread.start();
                break;
            case 9:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                attrThread = null;
                // The popup opens only when the detail load succeeded and returned at least one
                // attribute; otherwise the message text is shown as an error.
                if (msg.arg1 == 0 && product.attr_array.size() > 0) {
                    showAttrPopup();
                } else
                    DateTimeUtils.showErrorToast(activity, msg.obj.toString());
                break;
            case 53:
                if (null != attrPopup)
                    attrPopup.dismissDialog();
                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (msg.arg1 == 0) {
                    // arg1 0 means the order went through, so other screens see the order change
                    // through this flag.
                    AppState.orderUpdated = true;
                }
                DateTimeUtils.showErrorToast(activity, msg.obj.toString());
                break;
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();

        // Besides closing the dialog, drops the adapter's cached data.
        if (adapter != null)
            adapter.clearCache();
    }

    @Override
    public void onRetry() {
        // Ignores the call while a load is running, so repeated taps or refreshes start only one
        // task.
        if(listThread != null) return;
        if(emptyView != null)
            emptyView.setVisibility(View.GONE);
        // Always restarts from page 1; onMessage then replaces rather than appends only when the
        // task reports arg2 1.
        info.page = 1;
        listThread = new MallSectorListTask(info, handler, 0);
        listThread.start();
    }

    /**
     * Fetches only when nothing has been shown yet, so reopening a filled list does not reload it.
     */
    public void loadIfEmpty() {
        reloadPending = false;
        if(adapter.items.isEmpty()) {
            onRetry();
        }
    }
}
