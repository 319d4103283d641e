/*
 * Two-column goods grid for one store, with price and sales sort toggles, a share button and a
 * link to the brand filter screen. onRetry starts a fresh load from page 1 on loadThread. The
 * scroll listener requests the next page on pageThread when the last cell is visible and fewer
 * items than totalCount are shown. Both threads run loadMoreRunnable, which posts its results as
 * message 0 to handleCustomMessage, and loadSerial drops stale first-page results after a newer
 * reload. Sort changes and a new filter id from MallBrandFilterActivity each trigger onRetry.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.api.NewsApi;
import cn.pelranor.zsyl.qmdd.bean.ItemNews;
import app.ui2.ChatShare;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import mall.adapter.MallGridAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MallBrandStoreActivity extends NetworkTipsBaseActivity {	

	private final  String logTag = MallBrandStoreActivity.class.getSimpleName();
	Dialog loadingDialog;
	boolean firstLoad = true;
	GridView gridView;
	public Intent filterIntent;
	/**
	 * Total item count set by message 1; paging stops once the adapter holds this many items.
	 */
	int totalCount = 0;
	/**
	 * Brand category id sent to the server and to the filter screen; it is -1 when none was passed
	 * in.
	 */
	int searchType = -1;	
	private boolean loadingMore=false;	
	String storeName;
	String storeId;
	String picUrl;	
	int pageSize = 10;
	/**
	 * Stays null until a category list arrives by message 1 or from the filter result. While it is
	 * null the filter button does nothing and getGoodsList is passed 1 instead of 0.
	 */
	ArrayList<ClubProject> brandTypes = null;	
	MallGridAdapter adapter;
	ImageView moreImage;
	
	CheckBox priceUpBox;
	CheckBox priceDownBox;
	CheckBox saleUpBox;
	CheckBox saleDownBox;
	TextView priceTitle;
	TextView saleTitle;
	/**
	 * Values 0 to 2 come from the price toggle and 3 to 5 from the sales toggle, as set in
	 * switchSort.
	 */
	int sortType;
	int highlightColor;
	int normalColor;
	
	int projectId;
	boolean idleScroll = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		addHeadView(R.layout.mall_brand_filter_tab);
		setContentLayout(R.layout.normal_gridview);
		
		Intent intent = getIntent();		
		searchType = intent.getIntExtra("search_type", -1);
		projectId = intent.getIntExtra("project_id", AppState.projectId);
		storeId = intent.getStringExtra("store_id");
		picUrl= intent.getStringExtra("Imgurl_info");		
		storeName=intent.getStringExtra("store_name");
		initViews();
	
		
	}
	public void initViews(){
		TextView titleView = (TextView)findViewById(cn.pelranor.zsyl.R.id.title);
		titleView.setText(storeName);
		priceUpBox = (CheckBox)findViewById(R.id.brand_serve_price_up);
		priceDownBox = (CheckBox)findViewById(R.id.brand_serve_price_down);
		saleTitle = (TextView)findViewById(R.id.brand_serve_sale_title);
		saleUpBox = (CheckBox)findViewById(R.id.brand_serve_sale_up);
		saleDownBox = (CheckBox)findViewById(R.id.brand_serve_sale_down);
		highlightColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
		normalColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		priceTitle = (TextView)findViewById(R.id.brand_serve_price_title);
		adapter = new MallGridAdapter(this, logTag);
		gridView = (GridView)findViewById(R.id.normal_gridview);
		// The vertical gap is 10 units scaled by screenScale.
		int spaceWidth = (int)(10*AppState.screenScale);
		gridView.setNumColumns(2);
		gridView.setVerticalSpacing(spaceWidth);
		gridView.setAdapter(adapter);		
		gridView.setOnScrollListener(scrollListener);
		
		moreImage = (ImageView)findViewById(R.id.more);
		moreImage.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.commoditydetails_1080_r1_c3, ""));
		moreImage.setVisibility(View.VISIBLE);	
		onRetry();
		
	}
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// idleScroll is true only while the grid is at rest, and images are refreshed only
			// when scrolling stops.
			idleScroll = false;
			switch(scrollState){  
			//滚动停止时						
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
				idleScroll = true;
				adapter.refreshImages();
				break; 
		}	
	
			// Paging is checked on every scroll state change. It starts only when the last cell is
			// visible, no page load is running and totalCount is above the loaded count;
			// loadingMore is cleared when message 0 arrives.
			if(view.getLastVisiblePosition() == view.getCount()-1 ){//如果达到底部				
				AppState.logEvent(logTag, totalCount+" size="+adapter.items.size());
				if(!loadingMore&&totalCount>adapter.items.size()){					
					loadingMore=true;					
					pageThread=new Thread(loadMoreRunnable);
					pageThread.start();
				}
			}
	
			
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	
		}
	};

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;		
		case R.id.more:
			// Share payload for ChatShare, built from the store name, picture and id received in
			// the intent.
			HashMap<String, String>  cc = new HashMap<String, String>();
			cc.put("type_id", "4");
			cc.put("title", storeName);
			cc.put("pic", picUrl);
			cc.put("id", storeId);
			cc.put("type", "0");
			cc.put("club_id","1");
			cc.put("fee","");
			cc.put("time", "");
			taskHelper = ChatShare.newShareTask(this, cc);
			taskHelper.showSheet(true);	
			break;		
		case R.id.serve_filter_view:
			// The filter screen opens as request 1 only once a category list is known, and it
			// receives the store id, the list and the current searchType.
			if (brandTypes != null) {
				filterIntent = new Intent();			
				filterIntent = new Intent(this, MallBrandFilterActivity.class);
				filterIntent.putExtra("brand_id", storeId);
				filterIntent.putExtra("brand_type", brandTypes);
				filterIntent.putExtra("type", searchType);
				startActivityForResult(filterIntent, 1);					
			}
			break;
		case R.id.brand_serve_price_view:
			switchSort(1);			
			break;
		case R.id.brand_serve_sale_view:
			switchSort(2);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// The returned list always replaces brandTypes, but a reload happens only when the
		// selected id changed.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int resultType = data.getIntExtra("search_type", -1);
			brandTypes = data.getParcelableArrayListExtra("brand_type");
			if (searchType != resultType) {
				searchType = resultType;
				onRetry();
			}
		}
		return;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
			}
		adapter.release();
		System.gc();
	}

	Thread pageThread;
	@Override
	public void onRetry() {
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;}
				
		// firstLoad forces the next run of loadMoreRunnable to fetch page 1 whatever the adapter
		// holds, and incrementing loadSerial marks any earlier first-page load as stale.
		firstLoad = true;
		loadingDialog = DialogUtil.showWaitDialog(MallBrandStoreActivity.this);	
	
		loadSerial++;
		loadThread = new Thread(loadMoreRunnable);
		loadThread.start();
	}
	public Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			try {	
				// The serial is read before the request so that a reload started during the
				// request can be detected afterwards.
				int serial = loadSerial;
				// The next page follows from the loaded count: with pageSize 10, both 20 and 25
				// items give page 3.
				int page = adapter.items.size() / pageSize + 1;
				if(firstLoad){
					firstLoad = false;
					page = 1;
				}						
				ArrayList<ItemNews> data = NewsApi.getGoodsList(storeId,projectId, searchType, sortType, page, pageSize, brandTypes == null ? 1 : 0, handler,1);
				// Only page-1 results are dropped when loadSerial has moved on; later pages are
				// always posted.
				if (page == 1 && serial != loadSerial) {
					return;
				}
				
				// arg1 is the page and arg2 is 1, so handleCustomMessage replaces the grid for
				// page 1 and appends for other pages.
				handler.sendMessage(handler.obtainMessage(0, page, 1, data));
				pageThread = null;
				
			} catch (Exception e) {
				e.printStackTrace();
				// A failure posts a null list with page 0, which clears loadingMore and the dialog
				// and only updates the empty or normal view.
				handler.sendMessage(handler.obtainMessage(0, 0, 1, null));
			}
		}
	};
	
	Thread loadThread;
	/**
	 * volatile because onRetry writes it on the UI thread while loadMoreRunnable reads it on a
	 * worker thread.
	 */
	volatile int loadSerial;
	public void switchSort(int type){
		// Both titles start in the normal colour; the chosen group's title is highlighted again
		// below unless its cycle returns to off.
		priceTitle.setTextColor(normalColor);
		saleTitle.setTextColor(normalColor);	
		switch (type) {
		case 1:
			saleUpBox.setChecked(false);
			saleDownBox.setChecked(false);
			// Each tap on price cycles from off to the up box (sortType 2), then the down box (1),
			// then off (0); the sales boxes are cleared.
			if(priceDownBox.isChecked()){
				sortType=0;
				priceUpBox.setChecked(false);
				priceDownBox.setChecked(false);				
				priceTitle.setTextColor(normalColor);
			}
			else if(priceUpBox.isChecked()){
				sortType=1;
				priceUpBox.setChecked(false);
				priceDownBox.setChecked(true);
				priceTitle.setTextColor(highlightColor);
				
			}else{
				sortType=2;
				priceUpBox.setChecked(true);
				priceDownBox.setChecked(false);
				priceTitle.setTextColor(highlightColor);	
				
			}
			break;
		case 2:
			priceUpBox.setChecked(false);
			priceDownBox.setChecked(false);
			// Sales follows the same cycle: the up box gives 5, the down box gives 4 and off gives
			// 3.
			if(saleDownBox.isChecked()){
				sortType=3;
				saleUpBox.setChecked(false);
				saleDownBox.setChecked(false);		
				saleTitle.setTextColor(normalColor);
			
			}
			else if(saleUpBox.isChecked()){
				sortType=4;
				saleUpBox.setChecked(false);
				saleDownBox.setChecked(true);
				saleTitle.setTextColor(highlightColor);
				
			}else{
				sortType=5;
				saleUpBox.setChecked(true);
				saleDownBox.setChecked(false);
				saleTitle.setTextColor(highlightColor);
				
			}			
			break;	
		default:
			break;
		}
		// Any sort change reloads from page 1.
		onRetry();
	}
	@Override
	protected void onResume() {	
		super.onResume();
		
		// Marks this page as the current one in AppState on each resume.
		AppState.currentPageTag = logTag;
	}	
	@Override
	public void handleCustomMessage(Message msg) {
		AppState.logEvent(logTag, msg.what+" info  page="+logTag );	
		switch (msg.what) {
		case 1:
			// Message 1 updates totalCount and, when it carries one, the category list that
			// enables the filter button.
			totalCount = msg.arg1;
			if (msg.obj != null) {
				brandTypes = (ArrayList<ClubProject>) msg.obj;						
			}	
			break;
		case 0:
			loadingMore=false;
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
				}
			if (msg.obj != null) {
				// Page 1 with arg2 equal to 1 replaces the adapter's items; other pages are
				// appended.
				if(msg.arg1 == 1 && msg.arg2 == 1) {
					adapter.setData((ArrayList<ItemNews>) msg.obj);
				}else {			
					adapter.addData((ArrayList<ItemNews>) msg.obj);

				}				
			}
			// An empty grid after any load shows state 2 with the no-data text; otherwise state 0
			// is shown.
			if (adapter.items.size() == 0) {
				showStateWithTextRes(2,R.string.no_datas);
			} else {
				showState(0);
			}
			break;
		case 4:
			// Message 4 refreshes the adapter.
			adapter.refresh();			
			break;		
		default:
			break;
		}

	}
}
