/*
 * Shows a paged list of evaluations for one service, with a summary line and tag header on top.
 * Loading runs on a background thread and reports back through the page handler, where onMessage
 * updates the list, the summary and the page state. The first page loads through loadComments
 * while the list is empty. Later pages load when the list is scrolled to the bottom and more items
 * remain. The loading and loadThread flags stop a second load from starting while one is running.
 */
package app.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.EvaluateApi;
import app.basetype.GameTabAdapter;
import app.discuss.DiscussListAdapter;
import app.image.ImageCache;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.EvaluateInfo;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

public class EvaluateListPage extends RetryBaseLayout {
	
	private final String tag;

	/**
	 * Ignores the layout and tag arguments and uses a server type of 0.
	 */
	public EvaluateListPage(Activity activity, int layout, String serviceId,
			String tag,  int type) {
		this(activity, serviceId,   type,0);
	}

	LinearLayout headView;
	TextView  contentView2;
	ListView listView;
	GameTabAdapter tagLayout; 
	Dialog loadingDialog;
	DiscussListAdapter adapter;
	int pageSize = 10;
	private boolean loading = false;
	Thread loadThread;
	int total = 0;
	String type ="";
	EvaluateInfo info = new  EvaluateInfo();
	boolean scrollIdle = true;
	
	public   EvaluateListPage (Activity ac, String serviceID, int orderType,int serverType){
		super(ac, R.layout.club_mall_discuss);
		tag  = EvaluateListPage.class.getSimpleName();
		info.service_id = serviceID;
		
		// Order types 0, 1 and 2 become 2, 1 and 3; any other value is kept as it is. For example,
		// orderType 0 stores order_type 2.
		int temp = 1;
		if(orderType ==0){
			temp = 2;
		}else if(orderType ==1){
			temp = 1;
		}else if(orderType ==2){
			temp = 3;
		}else{
			temp = orderType;
		}
		info.order_type = temp;
		info.server_type = serverType;
		 
		contentView2  = (TextView)findView(R.id.discuss_content);
		listView = (ListView)findView(R.id.discuss_list);
		// Order type 3 swaps the first header for the tag header and pads the content by 50 scaled
		// units.
		findView(R.id.discuss_headview1).setVisibility(orderType!=3?View.VISIBLE:View.GONE);
		headView = (LinearLayout)findView(R.id.discuss_headview2);
		headView.setVisibility(orderType==3?View.VISIBLE:View.GONE);
		if(orderType==3){
			setContentPadding((int)(50 * AppState.screenScale));
		}
		tagLayout = new GameTabAdapter(headView,ac,null); 
		// Each tag is a quarter of the screen width wide.
		tagLayout .updateStyle(AppState.screenWidth/4, 0, cn.pelranor.zsyl.qmdd.zxing.R.style.large_tag, cn.pelranor.zsyl.qmdd.zxing.R.color.black,cn.pelranor.zsyl.qmdd.zxing.R.color.black, 0,0);
		findView(R.id.discuss_to).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("gfid", AppState.userId);
				intent.putExtra("state", 3);
				intent.setClass(ac, OrderListActivity.class);
				ac.startActivity(intent);
			}
		}); 
	}

	@Override
	public void onMessage(Message msg) {
		switch(msg.what) {
		case 0:
			if(loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			// arg1 of 0 marks a successful load. arg2 of 1 replaces the adapter's data, and any
			// other value appends a page to it.
			if(msg.arg1 == 0)
			if(info.datas .size()>0){
				if(msg.arg2 ==1){
					adapter.setData(info.datas);
				}else {
					adapter.addData(info .datas);
				}
			}
			tagLayout.replaceItems(info.comment_type, false);
			total  = info.total;
			// A total of 0 shows the no-data state and skips the summary line.
			if(total ==0){
				setStateWithResId(2, R.string.no_data);
				return;
			}
			String temp  =activity.getString(R.string.club_mall_discuss_percent, info.percent , ""+total);
			contentView2.setText(temp);
			
			if(adapter.items.size()>0){
				setState(0);
			}
			break;
			
		// A failed load shows the retry state. onRetry then reloads with the last tag type.
		case 2:
			if(loadingDialog != null) 
				loadingDialog.dismiss();
			setState(1);
			break;
			
		// An image finished loading. It is applied only if the row's tag still matches the URL,
		// because a recycled row may show another item by now. While scrolling, the adapter is
		// flagged to refresh its images later.
		case 16:
			if(scrollIdle){
				ImageView refreshView = (ImageView)msg.obj;
				String urlTemp = msg.getData().getString("url");
				if(refreshView != null && refreshView.getTag().equals(urlTemp)) {
					if(ImageCache.bitmapCache.get(urlTemp) != null)
						refreshView.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(urlTemp));
				}
			}else{
				adapter.needRefresh = true;
			}
			break;
			
		case 11:
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			DateTimeUtils.showToastText(activity, (String)msg.obj);
			break;
		}
		
	}

	@Override
	public void dismissDialog(){
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if(adapter !=null){
			adapter.release();
		}
		// Drops pending messages so that no result arrives after the page is released.
		handler.removeCallbacksAndMessages(null);
	}
	
	@SuppressWarnings("unchecked")
	public void loadComments(String s){
		type  = FormatUtils.nullToEmpty(s);
		// The adapter and the scroll listener are created on the first call only. Later calls
		// reuse them even if the tag type differs.
		if(adapter == null){
			adapter = new DiscussListAdapter(activity, tag, info.service_id, handler,s);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(scrollListener);
			
			adapter.mode = info.order_type;
		}
		// A load starts only when the list is empty and no load thread is running.
		if(adapter.items.size()==0 ){
			//加载数据
			if(loadThread == null){
				if(loadingDialog != null)
					loadingDialog.dismiss();
				
				setStateWithText(2, "");
				
				loadingDialog = DialogUtil.showWaitDialog(activity);
				
				loadThread = new Thread(loadTask);
				loadThread.start();
			}
		}
	}

	@Override
	public void onRetry() {
		loadComments( type);
	}
	public  Runnable loadTask = new Runnable() {  
        @Override  
        public void run() {
        	try {
        		//加载数据
        		int count = adapter.items.size();
        		// The next page follows from the number of items already loaded. For example, 20
        		// items with a page size of 10 give page 3.
        		int page = count/pageSize + 1;
        		EvaluateApi.getCommentsList(info ,page, pageSize , handler, 0);
        		
				// The flags are reset on the handler's thread, where the scroll listener reads
				// them. This allows the next page to load.
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadThread = null;  
						loading = false;
					}
				});
				
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }  
    };
    
    //滚动加载
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override  
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The flag stays false unless the list is idle, so image updates are postponed while
			// it moves.
			scrollIdle = false;
			// 滚动空闲时刷新图片
	        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
	        	scrollIdle = true;
	        	adapter.refreshImages();
	            
	        } 
	        // 滚动到底部时加载下一页
	        if (view.getLastVisiblePosition() ==view.getCount() - 1 && loading == false ){ 
	        	// A page is fetched only when the total is above one page and not everything is
	        	// loaded. For example, with a total of 25 and 20 loaded, page 3 is fetched.
	        	if(total > pageSize && total>adapter.items.size()){
	        		loading = true;
					//加载下一页数据
					loadThread = new Thread(loadTask);
					loadThread.start();
				}
	        }  
	    }  
	  
	    @Override  
	    public void onScroll(AbsListView view, int firstVisibleItem,  
	            int visibleItemCount, int totalItemCount) {  
	    }
	};

}
