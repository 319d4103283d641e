/*
 * Displays two paged grids of goods for one item ID taken from the launching intent, with tab 1
 * using specifiedAdapter and tab 2 using valueAddedAdapter. Tab choice and scrolling start
 * loadRunnable on a background thread, which fetches a page through NewsApi.getNewsList and posts
 * the result to handler. The handler runs on the main thread and fills the adapter for the tab
 * that was loaded. The fields tabType, loading, firstLoad and totalCount are shared between the UI
 * callbacks, the handler and the loader thread.
 */
package cn.pelranor.zsyl.qmdd.mall;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.api.NewsApi;
import cn.pelranor.zsyl.qmdd.bean.ItemNews;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.game.ViewPagerScrollView;
import mall.adapter.MallGridAdapter;
import app.api.ApiUrls;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import java.util.ArrayList;

public class MallGameActivity extends MyBaseActivity {
	
	private final String tag=MallGameActivity.class.getSimpleName();
	/**
	 * Page size is used both to request pages and to derive the next page number from the number
	 * of rows already loaded.
	 */
	int pageSize=10;
	/**
	 * Server-side row count from messages 1 and 5; the scroll listener loads more only while it
	 * exceeds the rows shown.
	 */
	int totalCount=0;
	/**
	 * Set by the scroll listener before it starts a load, and cleared by messages 0 and 2, so a
	 * second scroll to the bottom does not start a parallel load.
	 */
	boolean loading=false;
	/**
	 * Forces the next load to fetch page 1, and page 1 makes the loader clear that tab's rows
	 * first.
	 */
	boolean firstLoad=true;
	String newsId;
	String newsImage;
	String newsName;
	SGridView gridView;
	LinearLayout notifyView;
	Button retryButton;
	TextView notifyText;
	ImageView advertisement;//广告
	MallGridAdapter specifiedAdapter;//指定货物的适配器
	MallGridAdapter valueAddedAdapter;//增值服务的适配器
	ViewPagerScrollView scrollView;
	Button specifiedGoodsBtn;
	Button valueAddedGoodsBtn;
	/**
	 * Either 1 or 2. It selects the adapter shown, and the type the loader sends to the API.
	 */
	int tabType=1;//标签类型
    Dialog progressDialog;
    Thread loadThread;
    
    public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			AppState.logEvent(tag,msg.what+" info  page="+tag);
			try {
				switch (msg.what) {
				case 0: {
						if (msg.obj != null) {
							// arg1 is the tab type the loader captured when it started, so rows
							// reach the adapter they were requested for even if the user switched
							// tabs meanwhile.
							if(msg.arg1==1){
								specifiedAdapter.addData((ArrayList<ItemNews>) msg.obj);
								// At most one page loaded means this was a first page, so the view
								// returns to the top instead of staying at the old scroll
								// position.
								if(specifiedAdapter.items.size()<=pageSize){
									scrollView.smoothScrollTo(0, 0);//回到顶部
								}
							}else if(msg.arg1==2){
								valueAddedAdapter.addData((ArrayList<ItemNews>) msg.obj);
								if(valueAddedAdapter.items.size()<=pageSize){
									scrollView.smoothScrollTo(0, 0);//回到顶部
								}
							}
						} else {
							// A null list uses the current tab rather than arg1, and shows the
							// no-data notice when that adapter is still empty.
							int size = 0;
							if(tabType==1){
								specifiedAdapter.addData((ArrayList<ItemNews>) msg.obj);
								size = specifiedAdapter.items.size();
							}else if(tabType==2){
								valueAddedAdapter.addData((ArrayList<ItemNews>) msg.obj);
								size = valueAddedAdapter.items.size();
							}
							if (size>0) {
								notifyView.setVisibility(View.GONE);
								notifyText.setVisibility(View.GONE);
							}else {
								notifyView.setVisibility(View.VISIBLE);
								notifyText.setVisibility(View.VISIBLE);
								notifyText.setText(R.string.no_datas);
								retryButton.setVisibility(View.GONE);
							}
						}
						if(progressDialog!=null)
							progressDialog.dismiss();
						if(loading)
							loading=false;
					}
					break;
				case 1://总数
					totalCount=msg.arg1;
					// The notice depends only on the specified-goods adapter, whichever tab is
					// showing.
					if (specifiedAdapter.items==null||specifiedAdapter.items.size() <= 0) {
						notifyText.setVisibility(View.VISIBLE);
					}else {
						notifyText.setVisibility(View.GONE);
					}
					break;
				case 2://提示消息
					if(progressDialog!=null)
						progressDialog.dismiss();
					if(loading)
						loading=false;
					if(msg.obj!=null){
						DateTimeUtils.showToastObject(MallGameActivity.this, (String)msg.obj);
					}
					break;
				case 3:
					if(progressDialog!=null)
						progressDialog.dismiss();
					break;
				case 4://清空listview的item
						if(msg.arg1==1){
							specifiedAdapter.clearData();
						}else if (msg.arg1==2) {
							valueAddedAdapter.clearData();
						}
					break;
				case 5://总数
					totalCount=msg.arg1;
					break;
				case 6:
					int size = 0;
					if(tabType==1){
						specifiedAdapter.addData((ArrayList<ItemNews>) msg.obj);
						size = specifiedAdapter.items.size();
					}else if(tabType==2){
						valueAddedAdapter.addData((ArrayList<ItemNews>) msg.obj);
						size = valueAddedAdapter.items.size();
					}
					if (size>0) {
						notifyView.setVisibility(View.GONE);
						notifyText.setVisibility(View.GONE);
					}else {
						notifyView.setVisibility(View.VISIBLE);
						notifyText.setVisibility(View.VISIBLE);
						notifyText.setText(R.string.no_datas);
						retryButton.setVisibility(View.GONE);
					}
					break;
				 case 16:
					 if (imageLoadEnabled) {
						ImageView iv = (ImageView) msg.obj;
						String url = msg.getData().getString("url");
						// The tag check makes sure a recycled cell that now shows another item
						// does not get this bitmap.
						if (iv != null && iv.getTag().equals(url)) {
							if (ImageCache.bitmapCache.get(url) != null)
								iv.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
						}
					}
					else {
						// While scrolling, the bitmap is not applied. Both adapters are flagged so
						// refreshImages can apply it once scrolling stops.
						specifiedAdapter.needRefresh = true;
						valueAddedAdapter.needRefresh = true;
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
			}
		};
	};
	
	public Runnable loadRunnable=new Runnable() {
		@Override
		public void run() {
			try {
				// The tab is read once, so the page number and the arg1 tag on the result both
				// refer to the same tab even if tabType changes while the request runs.
				int type = tabType;
				// Integer division gives the next page. For example, 20 rows gives 20/10+1 = 3,
				// and 25 rows gives 3 as well.
				int page = specifiedAdapter.items.size() / pageSize + 1;
				if(type==2){
					page = valueAddedAdapter.items.size() / pageSize + 1;
				}
				if (firstLoad) {
					firstLoad = false;
					page = 1;
				}
				ArrayList<ItemNews> list =NewsApi.getNewsList(newsId, type, page, pageSize, handler);
				// Message 4 clears the loaded tab's rows before message 0 appends page 1; both go
				// through the same handler queue, so the clear runs first.
				if (page == 1) 
					handler.sendMessage(handler.obtainMessage(4, type, 0));
				handler.sendMessage(handler.obtainMessage(0, type, 0, list));
				loadThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	boolean imageLoadEnabled=true;
//	 滚动监听
	private AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image binding is paused for every state except idle. On idle, both adapters reload
			// the images they deferred.
			imageLoadEnabled=false;
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				imageLoadEnabled=true;
				specifiedAdapter.refreshImages();
				valueAddedAdapter.refreshImages();
			}
			// The next page is requested only when the last row is visible. For example, with
			// totalCount 25 and 20 rows, a load starts and fetches page 3.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {  
				int rows = tabType==2 ? valueAddedAdapter.items.size() : specifiedAdapter.items.size();
				AppState.logEvent(tag,totalCount+" size="+rows);
				if (!loading && totalCount > rows) {
					loading=true;
                    loadThread = new Thread(loadRunnable);
                    loadThread.start(); 
					}
				}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
	};
	
	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		// The selection background is swapped only when the tab actually changes. A tab that
		// already has rows is shown as is, without reloading.
		case R.id.specified_goods_btn:// 指定货物
			gridView.setAdapter(specifiedAdapter);
			if (tabType==2) {
				specifiedGoodsBtn.setBackgroundResource(R.drawable.mall_game_select_bg);
				valueAddedGoodsBtn.setBackgroundResource(cn.pelranor.zsyl.R.drawable.lucid);
			}
			tabType = 1;
			if (specifiedAdapter.items.size() == 0) {
				reload();
			}
			break;
		case R.id.value_added_goods_btn:// 增值服务
			gridView.setAdapter(valueAddedAdapter);
			if (tabType==1) {
				specifiedGoodsBtn.setBackgroundResource(cn.pelranor.zsyl.R.drawable.lucid);
				valueAddedGoodsBtn.setBackgroundResource(R.drawable.mall_game_select_bg);
			}
			tabType = 2;
			if (valueAddedAdapter.items.size() == 0) {
				reload();
			}
			break;
		case R.id.retry:
			reload();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dismisses any earlier dialog first so only one wait dialog is tracked. Setting firstLoad
	 * makes the load fetch page 1 and clear the current tab before adding rows. It does not check
	 * or set the loading flag.
	 */
	public void reload() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		firstLoad = true;
		progressDialog = DialogUtil.showTimedWaitDialog(this, "", false);
		notifyView.setVisibility(View.GONE);
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gfmall_game);
        // Registered in the app-wide activity list, and removed again in onDestroy.
        AppState.activityList.add(this);
        Intent intent = getIntent();
        newsId = intent.getStringExtra("id");
        newsName = intent.getStringExtra("name");
        newsImage = intent.getStringExtra("img");
        TextView title=(TextView)findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(newsName);
        
        Button more = (Button) findViewById(R.id.more);
        more.setVisibility(View.GONE);
        gridView=(SGridView)findViewById(R.id.mall_game_grid);
        scrollView=(ViewPagerScrollView)findViewById(R.id.scroll);
        specifiedGoodsBtn=(Button)findViewById(R.id.specified_goods_btn);
        valueAddedGoodsBtn=(Button)findViewById(R.id.value_added_goods_btn);
        specifiedAdapter=new MallGridAdapter(this, tag);
        valueAddedAdapter=new MallGridAdapter(this, tag);
        advertisement=(ImageView)findViewById(R.id.advertisment);
        int scrWidth=AppState.screenWidth;
        // The banner keeps a 1063:490 ratio at full screen width. For example, a width of 720
        // gives 720*490/1063 = 331 pixels.
        int aHeight=scrWidth*490/1063;
        LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(scrWidth, aHeight);
        advertisement.setLayoutParams(lParams);
        advertisement.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
		String imagePath =ApiUrls.getFileUrl(newsImage);
	 	// The banner image is loaded through the shared image cache with this activity's handler,
	 	// using the specified-goods adapter's cache keys.
	 	ImageCache.loadImage(specifiedAdapter.cacheKeys,imagePath, handler, 0, AppState.icCachePath, advertisement, scrWidth, 0, 0, 0);
	 	gridView.setAdapter(specifiedAdapter);
	 	gridView.setOnScrollListener(scrollListener);
	 	
	 	notifyView = (LinearLayout) findViewById(R.id.notify_view);
	 	retryButton = (Button) findViewById(R.id.retry);
	 	notifyText = (TextView) findViewById(R.id.notify_text);
	 	notifyView.setVisibility(View.GONE);
	 	// The empty-state notice fills the screen height minus the banner and 100 scaled units.
	 	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(AppState.screenWidth, AppState.screenHeight-aHeight-(int)(100*AppState.screenScale));
	 	notifyView.setLayoutParams(params);
	 	
        // The first load is like reload(), but firstLoad is already true from its initializer.
        progressDialog = DialogUtil.showTimedWaitDialog(this, "", false);
        loadThread = new Thread(loadRunnable);
        loadThread.start();
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// 注销对话框对象
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(specifiedAdapter!=null)
			specifiedAdapter.release();
		if(valueAddedAdapter!=null)
			valueAddedAdapter.release();
		AppState.activityList.remove(this);
		System.gc();
    }
}
