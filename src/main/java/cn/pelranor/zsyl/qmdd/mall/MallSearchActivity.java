/*
 * Runs a product search screen in which the keyword, the sort choice, the category tab and the
 * filter popup all feed one shared MallSearchInfo. requestData hands that object to
 * MallOrderRequests.searchProduct on a worker thread. Replies come back through handler, and
 * handleCustomMessage sorts them by what: 0 carries a page of results, 1 clears both adapters, 2,
 * 3 and 4 close the wait dialog with different follow-ups, 7 repaints, and 16 sets a cached image.
 * The flags refreshing, loadingPage and hasMore, together with loadThread, are shared by the UI
 * thread and the worker and decide whether a reply replaces the list or extends it.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallSearchInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.api.MallOrderRequests;
import app.basetype.BaseTypeFormAdapter;
import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ImageActionMenu;
import app.ui2.ItemClickListener;
import mall.adapter.MallGridAdapter;
import mall.adapter.MallListAdapter2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电商搜索
 *
 */
public class MallSearchActivity extends NetworkTipsBaseActivity {
	/**
	 * Used as the log tag and passed to both adapters.
	 */
	private final String					TAG				= MallSearchActivity.class.getSimpleName();
	boolean								pendingFlag		= false;

	ImageButton					clearButton;		// 清空文本
	EditText				searchEdit;			// 搜索框

	LinearLayout lay_tab;
	LinearLayout filterLayout;          // 过滤条件布局

	/**
	 * Holds the tab currently drawn as selected, so a click on another tab can restore this one's
	 * normal style.
	 */
	TextView selectedTab;               // 选中分类Tab
	/**
	 * Set at the end of initViews; selectSortOption uses it for the active sort title, and
	 * colorNormal for the others.
	 */
	int colorSelected;
	int colorNormal;

	// 排序相关
	TextView hotTitle;
	CheckBox pointUpView;
	CheckBox pointDownView;
	TextView saleTitle;
	CheckBox saleUpBox;
	CheckBox saleDownBox;
	TextView priceTitle;
	CheckBox priceUpBox;
	CheckBox priceDownBox;

	// 检索数据
	String searchKey = "";
	/**
	 * Items per request. The next page number is the loaded item count divided by this, plus one,
	 * using integer division: with 20 items loaded, 20 / 10 + 1 requests page 3.
	 */
	int pageSize = 10;
	/**
	 * The server's totalCount, compared with pageSize and the list size to decide whether another
	 * page is requested.
	 */
	int loadedCount = 0;                // 服务器总数
	/**
	 * Set back to true by every refreshing request. The scroll listeners set it to false once the
	 * server total no longer exceeds both pageSize and the loaded count.
	 */
	boolean hasMore = true;             // 是否还有更多
	/**
	 * The list scroll listener sets this before requesting the next page, and the worker clears it
	 * after searchProduct returns, so a second bottom-scroll does not queue a duplicate page.
	 */
	boolean loadingPage = false;        // 正在翻页

	// 排序
	int sortMode = 0;
	/**
	 * The sort mode of the previous request. The worker compares it with sortMode and restarts at
	 * page 1 when they differ.
	 */
	int lastSortMode = 0;
	/**
	 * Position in the category tab row, where 0 is the "whole" tab. startSearch resets it so each
	 * new search highlights that tab.
	 */
	int selectedTabIndex = 0;

	// 视图模式
	ImageButton viewTypeBtn;
	/**
	 * Also decides which adapter's size gives the page number and whether the list or the grid
	 * finishes the refresh animation.
	 */
	int viewMode = 0;                   // 0-列表 1-网格
	MsgListView listView;
	MsgGridView gridView;
	/**
	 * Only this adapter gets the handler. Its item count is what the empty check and the paging
	 * test read in both view modes.
	 */
	MallListAdapter2 listAdapter;
	MallGridAdapter gridAdapter;

	// 刷新
	boolean refreshing = false;

	// 筛选条件
	HorizontalScrollView tab_scroll;
	/**
	 * Inflated once in initViews. It holds filterLayout and is the content of filterPopup.
	 */
	private View filterView;
	BaseTypeFormAdapter filterAdapter;
	/**
	 * Created on the first call to showFilterPopup and reused after that.
	 */
	PopupWindow filterPopup;

	// 加载数据
	Dialog loadingDialog;
	/**
	 * Non-null while a request is running. requestData refuses to start another until the worker
	 * sets it back to null.
	 */
	Thread loadThread;
	/**
	 * False while the list or grid is scrolling. Message 16 then skips cache lookups and marks the
	 * adapters for a later image refresh.
	 */
	boolean scrollIdle = true;

	/**
	 * Read from the "type_id" and "brand_id" intent extras, defaulting to 0, and copied into
	 * searchInfo in onCreate.
	 */
	int typeId = 0;
	int brandId = 0;

	/**
	 * The single request object read by the worker. It also holds data from the reply that this
	 * class reads back, namely the total, the category names and the filter attributes.
	 */
	MallSearchInfo searchInfo = new MallSearchInfo();

	/**
	 * 开始搜索
	 */
	private void startSearch() {
		// Only the trimmed text is kept here; the worker reads the edit box again for the key it
		// actually sends.
		searchKey = searchEdit.getText().toString().trim();
		loadedCount = 0;
		selectedTabIndex = 0;
		// Clearing the type key drops any category tab filter left over from the previous search.
		searchInfo.setType_key("");
		// When earlier results exist, message 1 clears both adapters on the handler's thread, and
		// the category names and tab views are dropped so the next reply rebuilds them.
		if (listAdapter.items.size() > 0){
			// 清空列表和分类信息
			handler.sendMessage(handler.obtainMessage(1));
			searchInfo.getType_datas().clear();
			lay_tab.removeAllViews();
		}
		// true makes the reply replace the list and forces page 1.
		requestData(true);
	}

	/**
	 * 切换到筛选状态
	 */
	private void showFilterPopup() {
		if (filterPopup == null) {
			// The popup is four fifths of the screen wide, and the x offset of screenWidth / 5
			// used below puts its right edge at the screen edge. On a 1080 px screen that gives
			// width 864 and x 216.
			filterPopup = new PopupWindow(filterView, AppState.screenWidth - AppState.screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
			filterPopup.setFocusable(true);
			filterPopup.setOutsideTouchable(false);
		}

		// 背景变暗
		android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Lowers the whole window's alpha to dim the page behind the popup; onDismiss sets it back
		// to 1.
		params.alpha = 0.7f;
		this.getWindow().setAttributes(params);

		// The y position is whatever DateTimeUtils.getViewY returns for headLayout.
		filterPopup.showAtLocation(filterView, Gravity.NO_GRAVITY, AppState.screenWidth / 5, DateTimeUtils.getViewY(headLayout));

		// The rows are rebuilt from searchInfo each time the popup opens and cleared on dismiss,
		// so choices not confirmed with the OK button are lost.
		filterAdapter.replaceItems(searchInfo.getMall_attr(), false);

		// Set again on every show, replacing the previous listener.
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				filterAdapter.clear();
				WindowManager.LayoutParams params = MallSearchActivity.this.getWindow().getAttributes();
				params.alpha = 1f;
				MallSearchActivity.this.getWindow().setAttributes(params);
			}
		});
	}

	/**
	 * 选择排序 i - 1-价格 2-销量 3-热门 4-过滤
	 *
	 * @param i
	 */
	private void selectSortOption(int i) {
		// Saved before sortMode changes. Option 4 leaves sortMode unchanged, so the two stay equal
		// in that case.
		lastSortMode = sortMode;
		// The filter option changes no sort, so the title colours are left alone for it.
		if (i != 4) {
			priceTitle.setTextColor(colorNormal);
			saleTitle.setTextColor(colorNormal);
			hotTitle.setTextColor(colorNormal);
		}
		switch (i) {
			case 1:
				saleUpBox.setChecked(false);
				saleDownBox.setChecked(false);
				pointUpView.setChecked(false);
				pointDownView.setChecked(false);

				// Price cycles by its check boxes: none, then ascending (2, up box), then
				// descending (1, down box), then none (0). Trace: the first tap finds both
				// unchecked and sets 2, the second finds up checked and sets 1, the third finds
				// down checked and sets 0.
				if (priceDownBox.isChecked()) {
					// 取消排序
					sortMode = 0;
					priceUpBox.setChecked(false);
					priceDownBox.setChecked(false);
					priceTitle.setTextColor(colorNormal);
				} else if (priceUpBox.isChecked()) {
					// 降序
					sortMode = 1;
					priceUpBox.setChecked(false);
					priceDownBox.setChecked(true);
					priceTitle.setTextColor(colorSelected);
				} else {
					// 升序
					sortMode = 2;
					priceUpBox.setChecked(true);
					priceDownBox.setChecked(false);
					priceTitle.setTextColor(colorSelected);
				}

				break;
			case 2:
				priceUpBox.setChecked(false);
				priceDownBox.setChecked(false);

				// Sales toggles on sortMode itself rather than on check boxes. Tapping it while a
				// price sort is active switches straight to 3.
				if (sortMode == 3) {
					// 取消排序
					sortMode = 0;
					saleTitle.setTextColor(colorNormal);
				} else {
					// 销量排序
					sortMode = 3;
					saleTitle.setTextColor(colorSelected);
				}
				break;
			case 3:
				priceUpBox.setChecked(false);
				priceDownBox.setChecked(false);

				if (sortMode == 4) {
					// 取消排序
					sortMode = 0;
					hotTitle.setTextColor(colorNormal);
				} else {
					// 热门排序
					sortMode = 4;
					hotTitle.setTextColor(colorSelected);
				}
				break;
			case 4:
				showFilterPopup();
				break;
		}

		// Every sort change reloads from page 1. The filter instead waits for its OK button, which
		// goes to applyFilter.
		if (i != 4) {
			requestData(true);
		}
	}

	/**
	 * 请求数据
	 */
	private void requestData(boolean b) {
		// A request made while a worker is still running is dropped, including refreshes, and none
		// of the flags below are set for it.
		if (loadThread != null && !loadThread.isInterrupted()) {
			return;
		}

		// Marks a fresh search, so the reply clears the adapters, the worker asks for page 1, and
		// paging is allowed again.
		if (b) {
			this.refreshing = true;
			this.hasMore = true;
		}

		// Dismisses the old wait dialog first so that only one is ever shown.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
		// Every request gets its own thread running the same loadTask.
		loadThread = new Thread(loadTask);
		loadThread.start();
	}

	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			// 每次加载的页码
			int index = listAdapter.items.size() / pageSize + 1;
			// In grid mode the grid adapter's count is used instead.
			if (viewMode == 1){
				index = gridAdapter.items.size() / pageSize + 1;
			}
			// A refresh or a changed sort overrides the computed page with 1 and records the sort
			// now in use.
			if (refreshing || lastSortMode != sortMode){
				lastSortMode = sortMode;
				index = 1;
			}

			// The key comes from the edit box at request time, so later page loads use whatever
			// the box holds then.
			searchInfo.setKey(searchEdit.getText().toString().trim());
			// Replies arrive as messages on handler, with what 0 for result pages.
			MallOrderRequests.searchProduct("1,6,7", searchInfo, sortMode, index, pageSize, handler, 0);
			
			// Both are cleared once searchProduct returns. Clearing loadThread lets requestData
			// start the next load.
			loadingPage = false;
			loadThread = null;
        }
    };

    /**
     * Resets only the adapter's selections; searchInfo keeps the old values until applyFilter
     * runs. Ids -1 and -4 get selectOption(0, row), ids -2 and -5 and every non-negative id get
     * selectOption(-1, row), and -3 gets no call.
     */
    private void resetFilter() {
        int size = searchInfo.getMall_attr().size();
		for (int i=0; i<size; i++){
			int attr_id = searchInfo.getMall_attr().get(i).getId();
			if (attr_id < 0){
				switch (attr_id) {
					case -1: filterAdapter.selectOption(0, i); break;  // 价格
					case -2: filterAdapter.selectOption(-1, i); break;  // 品类
					case -4: filterAdapter.selectOption(0, i); break;	// 品牌
					case -5: filterAdapter.selectOption(-1, i); break;	// 数值范围
				}
			}else {
				filterAdapter.selectOption(-1, i);
			}
		}
    }

    /**
     * Negative ids map to fixed searchInfo fields; non-negative ids are product attributes sent as
     * attr_id/attr_value objects. An item equal to what searchInfo already holds is not counted as
     * a change, so when nothing differs changed stays false and no request is made; every
     * attribute is still written to the JSON. A negative id with no case
     * below still counts as a change.
     */
    private void applyFilter() {
		// The dialog is closed first; a new one appears only if requestData runs.
		if (loadingDialog != null){
			loadingDialog.dismiss();
		}

		boolean changed = false;

        // 组成过滤条件
        JSONArray array = new JSONArray();

        int size = filterAdapter.items.size();
        for (int i=0; i<size; i++){
            int id = filterAdapter.items.get(i).getId();
            String string_id = filterAdapter.items.get(i).string_id;
            // Negative ids stand for the fixed fields below; anything else is a product attribute.
            if (id < 0){
                switch (id) {
                    case -1: // 价格
                        int min_price = filterAdapter.items.get(i).getMin();
                        int max_price = filterAdapter.items.get(i).getMax();
                        // Price counts as unchanged only when the area, minimum and maximum all
                        // match. Only price_area is written to searchInfo.
                        if (FormatUtils.parseInt(string_id) == searchInfo.getPrice_area()
                                && min_price == searchInfo.getMin_price()
                                && max_price == searchInfo.getMax_price()) continue;
						searchInfo.setPrice_area(FormatUtils.parseInt(string_id));
                        break;
                    case -2:    // 分类
                        // Each fixed field compares and stores string_id parsed with
                        // FormatUtils.parseInt.
                        if (FormatUtils.parseInt(string_id) == searchInfo.getType_id()) continue;
						searchInfo.setType_id(FormatUtils.parseInt(string_id));
                        break;
                    case -3:    // 项目
                        if (FormatUtils.parseInt(string_id) == searchInfo.getProject_id()) continue;
						searchInfo.setProject_id(FormatUtils.parseInt(string_id));
                        break;
                    case -4:    // 品牌
                        if (FormatUtils.parseInt(string_id) == searchInfo.getBrand_id()) continue;
						searchInfo.setBrand_id(FormatUtils.parseInt(string_id));
                        break;
                }
            }else {
                // 属性过滤
                boolean same = searchInfo.getSel_array(id) != null && searchInfo.getSel_array(id).equals(filterAdapter.items.get(i).string_id);
                if (!same)
				searchInfo.setSel_array(id, filterAdapter.items.get(i).string_id);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("attr_id", id);
                    jo.put("attr_value", filterAdapter.items.get(i).string_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every attribute row is added whether or not it changed, so the JSON always holds
                // the full selection.
                array.put(jo);
                if (same) continue;
            }
			changed = true;
        }
		String new_filt = "";
        // With no attribute rows the stored JSON is "" rather than an empty array.
        if (array.length() > 0) new_filt = array.toString();

        // The JSON is stored whenever its text differs, independent of changed.
        if (!new_filt.equals(searchInfo.getMall_attr_json())) {
			searchInfo.setMall_attr_json(new_filt);
		}

		// 属性ID发生变化导致数据变化
		if (changed){
            // Copies the confirmed rows into searchInfo so the next popup opens with these
            // choices.
            searchInfo.getMall_attr().clear();
            searchInfo.getMall_attr().addAll(filterAdapter.items);
			// 确定按钮
			requestData(true);
		}
    }

    /**
	 * 视图单击按钮
	 * 
	 * @param view
	 */
	@Override
	public void LoginClick(View view) {
		// Single click dispatcher for the screen's buttons, keyed by view id.
		switch (view.getId()) {
			case R.id.back:
				// 清除搜索词
				searchKey = "";
				finish();

				break;
			case R.id.search_clear:
				searchEdit.setText("");

				break;
			case R.id.search_ok:
				// The search button always starts with the default sort.
				sortMode = 0;
				startSearch();
				// 隐藏软件盘
				Button bt = (Button) findViewById(R.id.search_ok);
				InputMethodManager imm = (InputMethodManager) MallSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(bt.getWindowToken(), 0);
				break;
			case R.id.search_ewm:
				ImageActionMenu.openCaptureScanner(MallSearchActivity.this, 0, 0);
				break;
			case R.id.serve_price_view:
				// 价格排序
				selectSortOption(1);
				break;
			case R.id.serve_sale_view:
				// 购买量
				selectSortOption(2);
				break;
			case R.id.serve_hot_view:
				// 热门
				selectSortOption(3);
				break;
			case R.id.serve_filter_view:
				// 过滤
				selectSortOption(4);
				break;
			case R.id.bt_screen_reset:
				// 重置
				resetFilter();
				break;
			case R.id.bt_screen_ok:
				// 确定
                applyFilter();
                break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {

			case 16:
				// 加载图片
				if (scrollIdle) {
					ImageView view = (ImageView) msg.obj;
					Bundle data = msg.getData();
					String url = data.getString("url");

					// 从缓存加载
					if (view != null && view.getTag().equals(url) && ImageCache.bitmapCache.get(url) != null) {
						view.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
					}
				}else {
					// 试图处在滚动状态下，不从Cache加载图片
					gridAdapter.needRefresh = true;
					listAdapter.needRefresh = true;
				}

				break;
    	case 0:
    		// A result reply: close the dialog and the filter popup, then merge the data.
    		if (loadingDialog != null){
				loadingDialog.dismiss();
			}
            if (filterPopup != null && filterPopup.isShowing()){
                filterPopup.dismiss();
            }

            // On a refresh, the old items go before the new page arrives, so page 1 replaces them.
            if (refreshing){
                gridAdapter.clear();
                listAdapter.clear();
            }

			if (msg.obj != null){
				// The server total, which the scroll listeners use for the paging test.
				loadedCount = searchInfo.getTotal();
				// Replaces the items only when arg1 is 1 and arg2 is 0; any other pair appends.
				// Both adapters get the same list.
				if (msg.arg1 == 1 && msg.arg2 == 0){
					listAdapter.setItems((ArrayList)msg.obj, false);
					gridAdapter.setItems((ArrayList)msg.obj, false);
				}else {
					listAdapter.addItems((ArrayList)msg.obj, false);
                    gridAdapter.addItems((ArrayList)msg.obj, false);
                }
            }

			if (refreshing){
				refreshing = false;
				if (viewMode == 1){	// 刷新
					// The refresh view is told the outcome as arg2 == 0.
					gridView.finishRefresh(msg.arg2 == 0);
				}else {
					listView.completeRefresh(msg.arg2 == 0);
				}
			}

			// Emptiness is judged by the list adapter in both modes, and the category tabs are
			// rebuilt on every reply.
			if (listAdapter.items.size() > 0){
				this.showState(0);
				tab_scroll.setVisibility(View.VISIBLE);
				buildTypeTabs();
			}else {
				tab_scroll.setVisibility(View.GONE);
				this.showStateWithTextRes(2, R.string.search_no_datas);	// 没有数据
			}

    		break;
    	// Queued by startSearch to clear old results before a new search.
    	case 1:
    		gridAdapter.clear();
            listAdapter.clear();
    		break; 
    		
    	// Ends a refresh without data. An empty list here shows state 1 instead of the no-results
    	// text used by message 0.
    	case 2:
			if (loadingDialog != null){
				loadingDialog.dismiss();
			}
    		if (refreshing){
				refreshing = false;
				if (viewMode == 1){	// 刷新
					gridView.finishRefresh(false);
				}else {
					listView.completeRefresh(false);
				}
			}
            if (listAdapter.items.size() > 0){
                this.showState(0);
                tab_scroll.setVisibility(View.VISIBLE);
                buildTypeTabs();
            }else {
                this.showState(1);
                tab_scroll.setVisibility(View.GONE);
            }

    		break;
    	// Only closes the wait dialog.
    	case 3:
			if (loadingDialog != null){
				loadingDialog.dismiss();
			}

			break;
    	// Shows the message text as an error toast if it is non-empty.
    	case 4:
            if (loadingDialog != null){
	    		loadingDialog.dismiss();
	    	}
            
            // 搜索异常
            if (msg.obj != null && !"".equals(msg.obj)){
	    		DateTimeUtils.showErrorToast(this, (String)msg.obj);
	    	}
			
    		break;
    		
    	// Repaints both adapters without new data, then applies the same empty check as a result
    	// reply.
    	case 7: 
			gridAdapter.refresh();
			listAdapter.refresh();

			if (listAdapter.items.size() > 0){
                this.showState(0);
                tab_scroll.setVisibility(View.VISIBLE);
                buildTypeTabs();
            }else {
            	this.showStateWithTextRes(2, R.string.search_no_datas);	// 没有数据
                tab_scroll.setVisibility(View.GONE);
            }

            if (loadingDialog != null){
				loadingDialog.dismiss();
			}
            break;

    	}

	}

	@Override
	public void onRetry() {
		requestData(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode){
			// For request 1011, the "|" separators in area_str become spaces for display, and the
			// raw string and parent_pos, which defaults to 0, go to the filter adapter. For
			// example, "A|B" is shown as "A B".
			case 1011:
				if (resultCode == RESULT_OK){
					String area_str = data.getStringExtra("area_str");
					int parent_pos = data.getIntExtra("parent_pos", 0);
					String show = area_str.replace("|", " ");
					this.filterAdapter.setImgAndTitle(show, area_str, parent_pos);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Adds three header layouts in this order: search bar, sort and filter bar, category tabs.
		this.addHeadView(R.layout.mall_search_tab);
		this.addHeadView(R.layout.mall_sort_filter_view);   // 筛选
        this.addHeadView(R.layout.horizontal_scrollview);    // 品类分类
		// 初始界面
		this.setContentLayout(R.layout.mall_search);
		
		// Registered in AppState.activityStack here and removed in onDestroy.
		AppState.activityStack.add(this);
		
		Intent intentString = getIntent();
		typeId = intentString.getIntExtra("type_id", 0);
		brandId = intentString.getIntExtra("brand_id", 0);
		searchKey = FormatUtils.nullToEmpty(intentString.getStringExtra("search"));

		// searchInfo must be filled before initViews, because initViews starts the first search.
		// The project id comes from AppState.
		searchInfo.setKey(searchKey);
		searchInfo.setProject_id(AppState.projectId);
		searchInfo.setType_id(typeId);
		searchInfo.setBrand_id(brandId);

		// 获取界面单元
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Teardown: close the dialog, clear the adapters' caches and the filter rows, then leave
		// the activity stack.
		if (loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		if (listAdapter != null){
			listAdapter.clearCache();
		}
		if (gridAdapter != null){
			gridAdapter.clearCache();
		}
        if (this.filterAdapter != null){
            this.filterAdapter.clear();
        }

		AppState.activityStack.remove(this);
		// Only asks the runtime to collect garbage; it does not force it.
		System.gc();
	}

	/**
	 * 构造Type Tab
	 */
	public void buildTypeTabs(){
		// The tab row is rebuilt from scratch each time, with "whole" first and then one tab per
		// category name. For example, three names give four tabs, where tab i shows name i - 1.
		lay_tab.removeAllViews();

		if (searchInfo.getType_datas().size() == 0){
            tab_scroll.setVisibility(View.GONE);
            return;
        }
		tab_scroll.setVisibility(View.VISIBLE);

		for (int i=0; i<=searchInfo.getType_datas().size(); i++){
			final String show = i==0?getResources().getString(R.string.whole):searchInfo.getType_datas().get(i-1);

			final TextView view = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins and padding scale with screenScale. At scale 3, that is 30 px above and
			// below, and 15 px at the sides and for padding.
			int left = (int) (AppState.screenScale * 10.0F);

			int leftr = left / 2;
			layoutParams.setMargins(leftr, left, leftr, left);
			view.setLayoutParams(layoutParams);

			// Highlights the tab stored in selectedTabIndex, so a rebuild keeps the user's choice.
			if (i == selectedTabIndex) {
				selectedTab = view;
				view.setBackgroundResource(R.drawable.clud_shoping_r6_c7_s1);
				view.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
			} else {
				view.setBackgroundResource(R.drawable.clud_shoping_r5_c13_s1);
				view.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
			}

			view.setPadding(leftr, leftr, leftr, leftr);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine();
			view.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.gray_content);
			view.setText(show);

			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab that is already selected does nothing.
					if (selectedTabIndex == index) return;

					// The "whole" tab clears the type key; any other tab sends its own text as the
					// key.
					searchInfo.setType_key(index==0?"":show);
                    requestData(true);

					// 改变点击事件后状态
					selectedTab.setBackgroundResource(R.drawable.clud_shoping_r5_c13_s1);
					selectedTab.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
					selectedTab.setPadding(10, 10, 10, 10);

					selectedTabIndex = index;
					selectedTab = view;
					view.setBackgroundResource(R.drawable.clud_shoping_r6_c7_s1);
					view.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
					view.setPadding(10, 10, 10, 10);
				}
			});
			lay_tab.addView(view);
		}
	}

	/**
	 * 搜索响应
	 */
	public class SearchTextWatcher implements TextWatcher {  
	    @Override
	    public void afterTextChanged(Editable s) {}  
	  
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int before, int count) {}  
	  
	    /**
	     * The clear button is visible only while the text has non-space characters; otherwise the
	     * hint is shown again.
	     */
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,  
	            int count) {  

	        // 搜索关键字
	    	if (s.toString().trim().equals("")) {
	    		searchEdit.setHint(R.string.mall_search_hit);
				clearButton.setVisibility(View.GONE);
	    	} else {  
				clearButton.setVisibility(View.VISIBLE);
	        }  
	    }
	}

	/**
	 * 初始界面
	 */
	public void initViews() {
        // 搜索结果列表
        listView = (MsgListView) findViewById(R.id.search_list);

		// 搜索相关
		searchEdit = (EditText) findViewById(R.id.search_edit);

		searchEdit.setHint(R.string.mall_search_hit);

		clearButton = (ImageButton) findViewById(R.id.search_clear);
		clearButton.setVisibility(View.GONE); 

		// 筛选
        filterView = View.inflate(MallSearchActivity.this, R.layout.mall_filter_view, null);
        filterLayout = (LinearLayout) filterView.findViewById(R.id.filter_list);
        // A tap only selects an option; nothing is sent until the OK button runs applyFilter.
        filterAdapter = new BaseTypeFormAdapter(filterLayout, MallSearchActivity.this, new ItemClickListener() {
            @Override
            public void onItemClick(int data_pos, int sel_pos) {
                filterAdapter.selectOption(data_pos, sel_pos);
            }
        });

		gridView = (MsgGridView) findViewById(R.id.search_grid);
		// Unlike the list adapter, the grid adapter is built without the handler.
		this.gridAdapter = new MallGridAdapter(this, TAG);
		gridView.setAdapter(gridAdapter);

		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent event){
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onRefresh() {
				// A pull-to-refresh is ignored while a refresh is still running.
				if (!refreshing) {
					requestData(true);
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change marks scrolling as busy; only the idle state marks it
				// idle again and reloads images.
				scrollIdle = false;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					scrollIdle = true;
					listAdapter.refreshImages();
				}

				// 分页加载
				if (!refreshing && hasMore) {

					// The next page is considered only when the last row is visible.
					int lastVisibleIndex = view.getLastVisiblePosition();

					int totalItemCount = view.getCount();

					// 判断滚动到底部
					if (lastVisibleIndex == totalItemCount - 1) {
						AppState.logEvent(TAG, loadedCount + " size=" + listAdapter.items.size());
						// More pages exist only when the total exceeds both pageSize and the
						// loaded count. With a total of 25 and 20 loaded it requests more; with a
						// total of 8 it stops, and hasMore stays false until the next refresh.
						if (loadedCount > pageSize && loadedCount > listAdapter.items.size()) {
							if (!loadingPage) {
								// 设置正在加载更多
								loadingPage = true;
								requestData(false);
							}
						} else {
							// 没有更多
							hasMore = false;
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

		});

		gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
			@Override
			public void onRefresh() {
				if (!refreshing) {
					requestData(true);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollIdle = false;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollIdle = true;
					gridAdapter.refreshImages();
				}

				// 分页加载
				if (!refreshing && hasMore && view.getLastVisiblePosition() == view.getCount() - 1) {
					AppState.logEvent(TAG, loadedCount + " size=" + listAdapter.items.size());
					// The grid compares against the list adapter's count, which holds the same
					// items.
					if (loadedCount > pageSize && loadedCount > listAdapter.items.size()) {
						if (!loadingPage) {
							requestData(false);
						}
					} else {
						// 没有更多
						hasMore = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

		});

		// 视图模式切换
		viewTypeBtn = (ImageButton) findViewById(R.id.btn_seetype);
		// Switching views only swaps visibility and the icon. Both adapters hold the same items,
		// so nothing is reloaded.
		viewTypeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewMode == 0){
					viewTypeBtn.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.list_a_1080_r4_c14, "list_a_1080_r4_c14"));
					listView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);

					viewMode = 1;
				}else if (viewMode == 1){
					viewTypeBtn.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.list_a_1080_r4_c12, "list_a_1080_r4_c12"));
					listView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);

					viewMode = 0;
				}
			}
		});

		lay_tab = (LinearLayout)findViewById(R.id.tabPager);
		lay_tab.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));

		tab_scroll = (HorizontalScrollView) findViewById(R.id.scroll_tab);
		tab_scroll.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		// The tab row stays hidden until a reply with results arrives.
		tab_scroll.setVisibility(View.GONE);

		// 命令键
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // 当actionId == XX_SEND 或者 XX_SEARCH时都触发
	            // 或者event.getKeyCode == ENTER时也触发
	            // 注意，这是一定要判断event != null。因为在某些输入法上会返回null。
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH 
	            		|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {  
	                // 处理事件  
					if (searchEdit.getText().toString().trim().equals("")) return false;
					// Submitting from the keyboard also resets the sort before searching; empty
					// text is ignored and returns false.
					sortMode = 0;
		            startSearch();
	                return true;
	            }

	            return false;
			}
		});

		searchEdit.addTextChangedListener(new SearchTextWatcher());
		// Must be created before startSearch, because startSearch and the worker read its items.
		this.listAdapter = new MallListAdapter2(this, TAG, handler, 0);

		listView.setAdapter(listAdapter);

		// 加载初始搜索数据
		if (this.searchKey == null) this.searchKey = "";
        else {
			// The intent's keyword is placed in the edit box, which startSearch and the worker
			// read from. The field itself is then cleared.
			searchEdit.setText(searchKey);
			searchKey = "";
        }
        sortMode = 0;
        startSearch();

		// 价格排序
		priceUpBox = (CheckBox) findViewById(R.id.serve_price_up);
		priceDownBox = (CheckBox) findViewById(R.id.serve_price_down);

		// 购买量排序
		saleUpBox = (CheckBox) findViewById(R.id.serve_sale_up);
		saleDownBox = (CheckBox) findViewById(R.id.serve_sale_down);

		// 热门排序
		pointUpView = (CheckBox) findViewById(R.id.serve_hot_up);
		pointDownView = (CheckBox) findViewById(R.id.serve_hot_down);

		priceTitle = (TextView) findViewById(R.id.serve_price_title);
		saleTitle = (TextView) findViewById(R.id.serve_sale_title);
		hotTitle = (TextView) findViewById(R.id.serve_hot_title);

		// Read only by selectSortOption, which runs on later clicks, so the first search can start
		// before these are set.
		colorSelected = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
		colorNormal = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
	}

}
