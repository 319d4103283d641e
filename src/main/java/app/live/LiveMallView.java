/*
 * Shows a live broadcast's products in a pull-to-refresh list and lets the user open a product's
 * attribute popup to buy it. Background threads (LiveMallLoader for list pages, ProductDetailTask
 * for one product) post their results to the shared handler, and onMessage routes them by code: 0
 * for a list page, 8 for a row action from the adapter, 9 for loaded product detail and 53 for a
 * purchase result. A non-null listThread or productThread marks a load in flight, and listThread
 * is cleared only when code 0 arrives. One productInfo object is reused for every selected product
 * and shared with the popup.
 */
package app.live;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveMallBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveMallInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.live.task.LiveMallLoader;
import app.normerio.MallAdapter;
import app.mall.ProductTypePopup;
import app.mall.loader.ProductDetailTask;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class LiveMallView extends RetryBaseLayout{
	MsgListView listView;
	MallAdapter mallAdapter;
	LiveMallInfo mallInfo = new LiveMallInfo();
	public Thread listThread;
	public Thread productThread;
	ProductTypePopup attrPopup;
	Context context;
	LiveDetailInfo liveInfo;
	RelativeLayout layout;
	MallProductInfo productInfo = new MallProductInfo();
	LiveMallBean selectedBean;
	
	public LiveMallView(Activity activity,LiveDetailInfo liveInfo,RelativeLayout layout){
		super(activity,R.layout.refresh_listview_none_divider);
		context = activity;
		this.liveInfo = liveInfo;
		// With no host layout given, the view's own base layout is used, so the attribute popup
		// always has a parent to be added to.
		this.layout = layout != null ? layout : baseLayoutView;
		initListView();
	}
	
	/**
	 * Builds the popup once, adding its view to fill the layout (-1 is MATCH_PARENT), then reuses
	 * it. Each call re-shows it for the current productInfo.
	 */
	private void showAttrPopup(){
		if(attrPopup == null){
			View attrView = inflater.inflate(R.layout.mall_product_attr_pop,null);
			layout.addView(attrView,new RelativeLayout.LayoutParams(-1,-1));
			attrPopup = new ProductTypePopup(attrView,activity,productInfo,new ItemClickListener(){
				@Override
				public void onItemClick(int id, int position) {
					// Position 1 is the buy action: for a direct buy it confirms at once,
					// otherwise it sends a purchase request whose result comes back as message 53.
					if(position == 1){
						if(productInfo.isBuy)attrPopup.confirmBuy();
						else attrPopup.requestBuy(handler, 53);
					}
				}
			});
		}
		attrPopup.show(productInfo);
	}
	
	private void initListView(){
		listView = (MsgListView)findView(R.id.refresh_listview);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent ev) {
				TouchUtils.handleTouch(this,ev);
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Lets the adapter refresh its rows only once scrolling has stopped.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					mallAdapter.refresh();
				}
				//上拉处理
				if(view.getLastVisiblePosition()==view.getCount()-1)
				{
					// Pages only when there is more than one page and fewer items are loaded than
					// the total. The null-thread check stops a second load from starting while one
					// is running.
					if(mallInfo.total > mallInfo.per_page && mallInfo.total > mallAdapter.items.size()){
						if(listThread==null){
							// Next page is the number of pages already loaded, rounded up, plus
							// one. With per_page 10 and 20 items this gives (20+9)/10+1 = 3.
							mallInfo.page = ((mallAdapter.items.size() + mallInfo.per_page - 1) / mallInfo.per_page)+1;
							listThread = new LiveMallLoader(mallInfo,handler,0);
							listThread.start();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			@Override
			public void onRefresh() {
				onRetry();
			}
		});
		mallAdapter = new MallAdapter(activity, handler,8);
		mallAdapter.sourceType = liveInfo.from_gfid;
		listView.setAdapter(mallAdapter);
		setState(0);
	}
	
	@Override
	public void onMessage(Message msg) {
		Log.e("live_mall msg", msg.what + " " + msg.arg1 + "," + msg.arg2);
		switch(msg.what){
		case 0:
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			// arg1 0 means success. arg2 1 marks the first page, which replaces the list, while
			// later pages are appended.
			if(msg.arg1 == 0){
				if(msg.arg2 == 1)mallAdapter.setData((ArrayList<LiveMallBean>)mallInfo.obj);
				else mallAdapter.addData((ArrayList<LiveMallBean>)mallInfo.obj);
			}
			listView.completeRefresh(true);
			// With an empty list, -100 shows state 1 and any other outcome shows state 2 with the
			// server text or a no-data string.
			if(mallAdapter.items.size() == 0){
				if(msg.arg1 == -100)setState(1);
				else setStateWithText(2, msg.obj == null ? activity.getString(R.string.no_data) : msg.obj.toString());
			}else{
				setState(0);
			}
			// Clearing the thread lets both paging and retry start a new load.
			listThread = null;
			break;
		case 8:
			// arg1 is the row index and arg2 2 marks a direct buy. The id is reset before the
			// detail task fills productInfo.
			selectedBean = (LiveMallBean)mallAdapter.items.get(msg.arg1);
			if(selectedBean == null)return;
			productInfo.resetId(selectedBean.id);
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			productInfo.isBuy = msg.arg2 == 2;
			dialog = DialogUtil.showWaitDialog(activity);
			productThread = new ProductDetailTask(productInfo, handler,9);
			productThread.start();
			break;
		case 9:
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			productThread = null;
			// The popup opens only when detail loaded and the product has attributes to choose.
			// Otherwise the message text is shown as a toast.
			if(msg.arg1 == 0 && productInfo.attr_array.size() > 0){
				//显示商品属性pop
				showAttrPopup();
			}else{
				DateTimeUtils.showErrorToast(activity, msg.obj.toString());
			}
			break;
		case 53:
			if(attrPopup != null)attrPopup.dismissDialog();
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			// A successful order raises a global flag that other screens can read.
			if(msg.arg1 == 0)AppState.orderChanged = true;
			DateTimeUtils.showErrorToast(activity, msg.obj.toString());
			break;
		}
	}
	@Override
	public void dismissDialog(){
		super.dismissDialog();
		if(mallAdapter != null)mallAdapter.clearCache();
	}
	@Override
	public void onRetry() {
		if(listThread != null)return;
		mallInfo.page = 1;
		mallInfo.live_id = liveInfo.id;
		listThread = new LiveMallLoader(mallInfo, handler,0);
		listThread.start();
	}

	/**
	 * Loads only when nothing is loaded yet, so calling it repeatedly does not reload the list.
	 */
	public void checkLoad(){
		if(mallAdapter.items.size() == 0)onRetry();
	}
	
	/**
	 * Stores the address on the shared productInfo and updates the popup if it already exists.
	 */
	public void setAddress(MallAddressInfo address){
		productInfo.addressInfo = address;
		if(attrPopup != null)attrPopup.refreshAddress();
	}
}
