/*
 * Searches shelved products for a project and shows them in a paged pull-to-refresh list, with
 * sort toggles, an in-stock toggle, category tabs, a keyword box and an attribute filter popup.
 * Every user action first edits the shared query state (searchInfo, sortType, pageNo) and then
 * calls loadData. loadData shows a wait dialog and, when no search is running, starts a thread
 * that runs searchTask. searchTask stores the response in results and hands the handler to the
 * request. Message 0 in handleCustomMessage then dismisses the dialog and either replaces or
 * extends the adapter list. setupViews must run before initIntent, because initIntent uses the tab
 * views and starts the first search.
 */
package cn.pelranor.zsyl.qmdd.personal.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallVIPSearchInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.api.MallOrderRequests;

import java.util.ArrayList;

import app.ui2.ItemClickListener;
import app.ui2.ImageActionMenu;

import app.basetype.BaseTypeFormAdapter;

import app.text.FormatUtils;

public class VipDragonSearchActivity extends NetworkTipsBaseActivity {
	private final String TAG = VipDragonSearchActivity.class.getSimpleName();

	private MsgListView productList;
	private DragonProductListAdapter productAdapter;
	private EditText searchEdit;
	ImageButton clearButton;

	private String projectId;
	private String selectedType;
	private String typeId;

	private CheckBox saleUpBox, saleDownBox, hotUpBox, hotDownBox;
	private TextView filterTitle;
	private RelativeLayout saleView, hotView, filterLayout, priceView;
	private ImageButton projectButton;

	/**
	 * Set by pull-to-refresh so that the next message 0 can finish the list's refresh animation;
	 * it is then cleared.
	 */
	private boolean refreshing;// 手动刷新
	private Thread searchThread;// 获取数据
	/**
	 * Written by the search thread and read on message 0; a null value leaves the list and
	 * totalCount unchanged.
	 */
	private ArrayList results;// 返回的结果
	PopupWindow filterPopup;// 高级筛选
	private View filterView;
	LinearLayout filterList;
	BaseTypeFormAdapter filterPanel;
	private TextView selectedTypeView;

	/**
	 * "-1" means no sort; the sort views cycle it through "2"/"1" (sales), "4"/"3" (heat) and "0"
	 * (filter title).
	 */
	private String sortType = "-1";// 排序方式
	private String keyword = ""; // 关键字
	private int pageNo = 1;// 第几页
	private int pageSize = 10;// 一页载入多少记录
	/**
	 * Comes from msg.arg1 and is compared with the adapter size to decide whether scrolling to the
	 * bottom loads another page.
	 */
	private int totalCount = 0;// 结果条数
	MallVIPSearchInfo searchInfo = new MallVIPSearchInfo();

	private LinearLayout tabContainer;
	private HorizontalScrollView tabScroll;

	private int selectedTabIndex = 0;// 选中的分类标签下标
	private boolean tabToggled = false;

	boolean inStockOnly = false;
	
	/**
	 * Only one search runs at a time: loadData clears this flag when it starts a thread, and
	 * searchTask sets it again after the request returns. A loadData call made meanwhile only
	 * shows the dialog and starts no search.
	 */
	private boolean canSearch = true;

    /**
     * Runs off the UI thread, so it only stores results; all view updates happen in
     * handleCustomMessage.
     */
    Runnable searchTask = new Runnable() {//搜索线程
        @Override
        public void run() {
            // 获取、解析数据
			results = MallOrderRequests.searchShelvesProduct(searchInfo, sortType,
                    pageNo, pageSize, handler);
            canSearch = true;
            searchThread = null;
        }
    };

	/**
	 * 获取意图中的数据
	 */
	private void initIntent() {
		Intent intent = getIntent();
		projectId = intent.getStringExtra("project_id");
		typeId = FormatUtils.nullToEmpty(intent.getStringExtra("type_id"));
		searchInfo.setProject_id(FormatUtils.parseInt(projectId));
		searchInfo.setType_id(typeId);
		// in_stock starts at 1, which matches inStockOnly being false and the orange project
		// button set in setupViews; the price view toggles all three together.
		searchInfo.setIn_stock(1);
		tabScroll.setBackgroundColor(getResources().getColor(
				cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		tabContainer.setBackgroundColor(getResources().getColor(
				cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		loadData();
	}

	/**
	 * 添加分类标签
	 */
	private void fillTypeTabs() {
		// Rebuilds the tab row from searchInfo's type_datas on each call, removing old tabs first,
		// so repeated page-1 results do not duplicate tabs.
		if (searchInfo != null) {
			tabContainer.removeAllViews();
			int length = searchInfo.getType_datas().size();
			for (int i = 0; i < length; i++) {
				final int index = i;
				final TextView tabView = new TextView(this);

				ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so the spacing is not scaled by screen density.
				lp.setMargins(10, 15, 10, 15);
				tabView.setLayoutParams(lp);

				tabView.setBackgroundResource(R.drawable.clud_shoping_r5_c13_s1);
				tabView.setTextColor(getResources().getColor(
						cn.pelranor.zsyl.qmdd.zxing.R.color.black));
				tabView.setGravity(Gravity.CENTER);
				tabView.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.gray_content);
				tabView.setText((CharSequence) searchInfo.getType_datas().get(i));
				tabView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any tab click restarts paging at page 1. The previous tab goes back to
						// the plain style and this tab gets the highlighted one. Clicking the tab
						// that is already selected alternates, through tabToggled, between
						// highlighting it and un-highlighting it with selectedType cleared to "".
						pageNo = 1;
						if (selectedTypeView == null) {
							selectedTypeView = tabView;
							selectedTabIndex = index;
						}
						if (selectedTypeView != null) {
							selectedTypeView
									.setBackgroundResource(R.drawable.clud_shoping_r5_c13_s1);
							selectedTypeView.setTextColor(getResources()
									.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
							tabView.setBackgroundResource(R.drawable.clud_shoping_r6_c7_s1);
							tabView.setTextColor(getResources().getColor(
									cn.pelranor.zsyl.qmdd.zxing.R.color.white));
							if (searchInfo != null
									&& searchInfo.getType_datas().size() > 0) {
								selectedType = (String) searchInfo.getType_datas().get(
										selectedTabIndex);
							}
							loadData();
						}
						if (tabView == selectedTypeView) {
							if (!tabToggled) {
								tabView.setBackgroundResource(R.drawable.clud_shoping_r6_c7_s1);
								tabView.setTextColor(getResources().getColor(
										cn.pelranor.zsyl.qmdd.zxing.R.color.white));
								if (searchInfo != null
										&& searchInfo.getType_datas().size() > 0) {
									selectedType = (String) searchInfo.getType_datas()
											.get(selectedTabIndex);
								}
								loadData();
							} else {
								selectedTypeView
										.setBackgroundResource(R.drawable.clud_shoping_r5_c13_s1);
								selectedTypeView.setTextColor(getResources()
										.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
								selectedType = "";
								loadData();
							}
							tabToggled = !tabToggled;
						}
						selectedTypeView = tabView;
						selectedTabIndex = index;
					}
				});
				tabContainer.addView(tabView);
			}
		} else {
			tabContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 控件初始化
	 */
	private void setupViews() {
		tabScroll = (HorizontalScrollView) findViewById(R.id.scroll_tab);
		tabContainer = (LinearLayout) findViewById(R.id.tabPager);
		productList = (MsgListView) findViewById(R.id.search_list);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		clearButton = (ImageButton) findViewById(R.id.search_clear);
		clearButton.setVisibility(View.GONE);

        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, this accepts either the Send or Search IME
                // action, or any non-null event whose key is Enter.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    String net_w = searchEdit.getText().toString().trim();
                    // A blank or whitespace-only keyword returns false, so the editor handles the
                    // action itself and no search starts.
                    if (net_w.equals("")) {
                        return false;
                    }
                    searchInfo.setKey(net_w);
                    pageNo = 1;
                    loadData();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SearchTextWatcher());

		projectButton = (ImageButton) findViewById(R.id.dragon_showproject);
		projectButton
				.setBackgroundResource(R.drawable.selected_square_orange_40x40);

		saleUpBox = (CheckBox) findViewById(R.id.serve_sale_up);
		saleDownBox = (CheckBox) findViewById(R.id.serve_sale_down);
		hotUpBox = (CheckBox) findViewById(R.id.serve_hot_up);
		hotDownBox = (CheckBox) findViewById(R.id.serve_hot_down);
		filterTitle = (TextView) findViewById(R.id.serve_filter_title);
		saleView = (RelativeLayout) findViewById(R.id.serve_sale_view);
		hotView = (RelativeLayout) findViewById(R.id.serve_hot_view);
		filterLayout = (RelativeLayout) findViewById(R.id.serve_filter_view);
		priceView = (RelativeLayout) findViewById(R.id.serve_price_view);

		// 隐藏gridview
		((MsgGridView) findViewById(R.id.search_grid))
				.setVisibility(View.GONE);
		productAdapter = new DragonProductListAdapter(this);

		productList.setAdapter(productAdapter);
		// Pull-to-refresh and paging both go through loadData; only pageNo and the refreshing flag
		// tell the two apart.
		productList.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent ev) {
				// 触摸事件要告诉View
				TouchUtils.handleTouch(this, ev);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部且还有数据时加载下一页
				if (view.getLastVisiblePosition() == view.getCount() - 1 // 倒数第1个可见
						&& canSearch && totalCount > productAdapter.items.size()) {
					pageNo++;
					loadData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onRefresh() {
				// 刷新数据
				refreshing = true;
				pageNo = 1;
				loadData();
			}
		});

		filterView = View.inflate(this, R.layout.mall_filter_view, null);
		filterList = (LinearLayout) filterView.findViewById(R.id.filter_list);
		// Picking an option only marks it in the panel; no search runs until the confirm button
		// (bt_screen_ok) is pressed.
		filterPanel = new BaseTypeFormAdapter(filterList, this,
				new ItemClickListener() {

					@Override
					public void onItemClick(int arg0, int arg1) {
						filterPanel.selectOption(arg0, arg1);
					}
				});
	}

	/**
	 * 重置筛选条件
	 */
	private void applyFilterAttrs() {
		// Resets each attribute row i from its bean id. Ids -1 and -4 select option 0, while id -2
		// and any non-negative id pass option -1. Any other negative id leaves the row untouched.
		int length = searchInfo.getMall_attr().size();
		for (int i = 0; i < length; i++) {
			int id = ((BaseTypeInforBean) searchInfo.getMall_attr().get(i)).getId();
			if (id < 0) {
				switch (id) {
				case -1:
					filterPanel.selectOption(0, i);
					break;
				case -2:
					filterPanel.selectOption(-1, i);
					break;
				case -4:
					filterPanel.selectOption(0, i);
					break;
				default:
					break;
				}
			} else {
				filterPanel.selectOption(-1, i);
			}
		}
	}

	/**
	 * 查询数据
	 */
	private void loadData() {
		// The dialog is created once and shown again on later calls; message 0 dismisses it and
		// sets it to null, so the next search creates a new one.
		if (this.dialog == null) {
			this.dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		} else {
			this.dialog.show();
		}
        if(canSearch){
            canSearch = false;
            searchThread = new Thread(searchTask);
            searchThread.start();
        }
	}

	/**
	 * 重置状态
	 */
	private void resetFilterChecks() {
		// Called before each sort toggle so that only the group just clicked can appear active.
		saleUpBox.setChecked(false);
		saleDownBox.setChecked(false);
		hotUpBox.setChecked(false);
		hotDownBox.setChecked(false);
		filterTitle.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
	}

	/**
	 * 显示筛选框
	 */
	private void showFilterPopup() {
		// The popup is built once and reused. Its width is four fifths of the screen, and it opens
		// at x = screenWidth / 5, so its right edge meets the screen edge. For example, at 1080 px
		// it is 864 px wide and starts at 216.
		if (filterPopup == null) {
			filterPopup = new PopupWindow(filterView, AppState.screenWidth
					- AppState.screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
			filterPopup.setFocusable(true);
			filterPopup.setOutsideTouchable(false);
		}
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// The window is dimmed to 0.7 while the popup is open; the dismiss listener restores alpha
		// 1 and clears the panel, which replaceItems refills from mall_attr on the next show.
		wl.alpha = 0.7f;

		getWindow().setAttributes(wl);

		filterPopup.showAtLocation(filterView, Gravity.NO_GRAVITY,
				AppState.screenWidth / 5, DateTimeUtils.getViewY(headLayout));

		filterPanel.replaceItems(searchInfo.getMall_attr(), false);

		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				filterPanel.clear();
				WindowManager.LayoutParams wl = getWindow().getAttributes();
				wl.alpha = 1f;
				getWindow().setAttributes(wl);
			}
		});
	}

	private void initViews() {
		Button filter = (Button) findViewById(R.id.btn_seetype);
		filter.setText(R.string.filter_btn);

		// Views must be bound first: initIntent colours tabScroll and tabContainer and starts the
		// first search.
		setupViews();
		initIntent();
	}

	@Override
	public void LoginClick(View v) {
		InputMethodManager iman;
		switch (v.getId()) {
		case R.id.back:// 关闭
			// 销毁当前Activity
			VipDragonSearchActivity.this.finish();
			break;
		case R.id.btn_seetype:// 筛选
			showFilterPopup();
			break;
		case R.id.search_clear:// 清除搜索框
			searchEdit.setText("");
			break;
        case R.id.search_ewm:// 扫描二维码
            ImageActionMenu.openCaptureScanner(this, 0 , 0);
            break;
		case R.id.serve_sale_view:// 销量
            resetFilterChecks();

			// Sales sort cycles through three states: any other sort, then "2" (down box checked),
			// then "1" (up box checked), then "-1" (neither).
			if (!sortType.equals("2") && !sortType.equals("1")) {
				saleDownBox.setChecked(true);
				saleUpBox.setChecked(false);
				sortType = "2";
			} else if (sortType.equals("2")) {
				saleDownBox.setChecked(false);
				saleUpBox.setChecked(true);
				sortType = "1";
			} else if (sortType.equals("1")) {
				saleDownBox.setChecked(false);
				saleUpBox.setChecked(false);
				sortType = "-1";
			}
			pageNo = 1;
			// 网上查询
			loadData();
			break;
		case R.id.serve_hot_view:// 热度
			resetFilterChecks();

			// Heat sort cycles the same way: any other sort, then "4", then "3", then "-1". The
			// "-1" step clears the sales boxes, while resetFilterChecks has already cleared the
			// heat boxes.
			if (!sortType.equals("4") && !sortType.equals("3")) {
				hotDownBox.setChecked(true);
				hotUpBox.setChecked(false);
				sortType = "4";
			} else if (sortType.equals("4")) {
				hotDownBox.setChecked(false);
				hotUpBox.setChecked(true);
				sortType = "3";
			} else if (sortType.equals("3")) {
				saleDownBox.setChecked(false);
				saleUpBox.setChecked(false);
				sortType = "-1";
			}
			// 网上查询
			pageNo = 1;
			loadData();
			break;
		case R.id.serve_filter_view:
			resetFilterChecks();

			// The filter title toggles between sort "0" (title coloured menu_pressed) and "-1";
			// resetFilterChecks restores black on the way out.
			if (!sortType.equals("0")) {
				filterTitle.setTextColor(getResources().getColor(
						cn.pelranor.zsyl.qmdd.zxing.R.color.menu_pressed));
				sortType = "0";
			} else if (sortType.equals("0")) {
				sortType = "-1";
			}
			pageNo = 1;
			// 网上查询
			loadData();
			break;
		case R.id.serve_price_view:
			// inStockOnly true sends in_stock 0 and shows the gray button; false sends 1 and shows
			// the orange one.
			if (inStockOnly) {
				inStockOnly = false;
				searchInfo.setIn_stock(1);
				projectButton
						.setBackgroundResource(R.drawable.selected_square_orange_40x40);
			} else {
				inStockOnly = true;
				projectButton
						.setBackgroundResource(R.drawable.selected_square_gray_40x40);
				searchInfo.setIn_stock(0);
			}
			pageNo = 1;
			// 网上查询
			loadData();
			break;
		case R.id.bt_screen_reset:
			// Only resets the panel's selections; the search runs when bt_screen_ok is pressed.
			applyFilterAttrs();
			break;
		case R.id.bt_screen_ok:
			pageNo = 1;
			loadData();
			Button btn_seetype = (Button) findViewById(R.id.btn_seetype);
			// The keyboard is hidden using the filter button's window token after the page-1
			// search starts.
			iman = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			iman.hideSoftInputFromWindow(btn_seetype.getWindowToken(), 0);

			break;
		default:
			break;
		}

	}

	/**
	 * Only shows or hides the clear button as the text changes. Typing never starts a search; only
	 * the editor action does.
	 */
	public class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the box, for example with the search_clear button, hides the clear button
			// again and resets the hint.
			if (s.toString().trim().equals("")) {
				searchEdit.setHint(R.string.mall_search_hit);
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		// Message 0 arrives after a search; it closes the wait dialog and ends any pull-to-refresh
		// before updating the list.
		case 0:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (refreshing) {// 刷新
				productList.completeRefresh(true);
				refreshing = false;
			}
			// 第一个页面刷新分类菜单
			if (searchInfo.getPage() == 1) {// 刷新下类别
				fillTypeTabs();
			}

			// A null result keeps the previous totalCount, so the paging check still uses the last
			// known total.
			if (results != null) {
				totalCount = msg.arg1;
			}
			// 列表数据更新
			if (results != null && (results.size() > 0 || pageNo == 1)) {
				// Page 1 replaces the adapter list, even with no rows, and later pages append to
				// it. An empty later page or a null result leaves the list unchanged.
				if (pageNo == 1) {
					productAdapter.setList(results);
				} else {
					productAdapter.items.addAll(results);
				}

				productAdapter.notifyDataSetChanged();
			}
			// State 2 with the no_datas text appears when the adapter is empty after the update;
			// otherwise state 0 is shown.
			if (productAdapter.items.size() == 0) {
				showStateWithTextRes(2, R.string.no_datas);
			} else {
				showState(0);
			}
			break;
		case 1:// 刷新下属类别
			fillTypeTabs();
			break;
		case 2:// 重新加载
			// Message 2 re-runs the current query unchanged.
			loadData();
			break;
		}
	}

	@Override
	public void onRetry() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_search);
		// search_ewm is looked up right after header_search is added and before the sort, tab and
		// content layouts are attached.
		findViewById(R.id.search_ewm).setVisibility(View.VISIBLE);
		addHeadView(R.layout.vip_dragon_sort_filter_view);
		addHeadView(R.layout.horizontal_scrollview);
		setContentLayout(R.layout.mall_search);

		// The page tag is recorded before initViews starts the first search.
		AppState.currentPageTag = TAG;
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
