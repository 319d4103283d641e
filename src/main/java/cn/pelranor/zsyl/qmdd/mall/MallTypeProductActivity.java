/*
 * Shows one product category's goods in a pull-to-refresh grid, with a tab row and a filter bar
 * above it, and loads the goods page by page on a background TypeSearchLoader thread. A tab, a
 * sort option or a dropdown entry stores its choice in showInfo and calls onRetry, which loads
 * page 1. Scrolling to the last item loads the next page. handleCustomMessage handles message 0:
 * it fills or extends the adapter and picks the state view. loadThread is the shared guard: while
 * it is non-null no new load starts, and it is cleared only in that handler or onDestroy.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mall.adapter.MallListAdapter;
import app.basetype.FilterOptionAdapter;
import app.mall.loader.TypeSearchLoader;
import home.menu.StateModeAdapter;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeShowInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class MallTypeProductActivity extends NetworkTipsBaseActivity {

	MsgGridView gridView;
	
	MallListAdapter adapter;

	MallTypeShowInfo showInfo = new MallTypeShowInfo();
	public Thread loadThread;
	
	StateModeAdapter tabBar;
	
	View gridContainer;
	View showChangeHeader;
	MyImageView switchImage;
	DropDownPopup optionPopup;
	FilterOptionAdapter filterBar;
	int gridPadding; // 当列表为两列显示模式时，设置平均分布时的左右边距
	
	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
			
		case R.id.iv_change: {
			// Layout mode 0 is the two-column grid with gridPadding margins and spacing. Mode 1 is
			// a single column with no padding or spacing. Each tap swaps the mode and the switch
			// icon.
			if(adapter.layoutMode == 0) {
				gridView.setNumColumns(1);
				gridContainer.setPadding(0, 0, 0, 0);
				gridView.setHorizontalSpacing(0);
				gridView.setVerticalSpacing(0);
				adapter.setLayoutMode(1);
				switchImage.setImageResource(R.drawable.qiehuanliebiao2_gray_60x60);
				
			} else {
				gridView.setNumColumns(2);
				gridContainer.setPadding(gridPadding, 0, gridPadding, 0);
				gridView.setHorizontalSpacing(gridPadding);
				gridView.setVerticalSpacing(gridPadding);
				adapter.setLayoutMode(0);
				switchImage.setImageResource(R.drawable.qiehuanliebiao1_gray_60x60);
			}
		}
		break;
		case R.id.more: {
			Intent intent = new Intent(this, MallHomeSearchHistoryActivity.class);
			intent.putExtra("type_code", showInfo.code);
			startActivity(intent);
		}
		break;
		
		case R.id.retry:
			// Retry only acts in state 1, which handleCustomMessage shows for an empty list with
			// arg1 -100.
			if (currentState == 1) onRetry();
			break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0:
		{
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// The filter bar is filled only once, from the first result that carries filters;
			// later results do not replace it. The header hidden in initViews becomes visible only
			// here.
			if (filterBar.items.size() == 0 && showInfo.filter.size() > 0) {
				filterBar.replaceItems(showInfo.filter, false);
				showChangeHeader.setVisibility(View.VISIBLE);
			}
			
			// Rows are applied only when arg1 is 0 and arg2 is 1. Page 1 replaces the list and
			// later pages append. Any other result still ends the refresh and updates the state.
			if (msg.arg1 == 0 && msg.arg2 == 1){
				if(showInfo.page == 1) adapter.setList(showInfo.datas);
				else adapter.addList(showInfo.datas);
			}

			gridView.finishRefresh(true);
			
			// For an empty list, arg1 -100 shows state 1, where retry is allowed. Any other code
			// shows state 2 with msg.obj's text, or no_data when obj is null.
			if(adapter.items.size() == 0) {
				if(msg.arg1 != -100){
					String str = msg.obj == null ? getString(R.string.no_data) : msg.obj.toString();
					showStateWithMessage(2, str);
				} else {
					showState(1);
				}

			} else {
				showState(0);
			}
			// Clearing the guard lets onRetry and paging start the next load.
			loadThread = null;
		}
		break;
		
		}
	}

	@Override
	public void onRetry() {
		// A tab or filter change made while a load is running starts no new query; its selection
		// is kept for the next load.
		if(loadThread != null) return;
		
		// Each retry restarts at page 1, so handleCustomMessage replaces the list rather than
		// appending.
		showInfo.page = 1;
		loadThread = new TypeSearchLoader(showInfo, handler, 0);
		loadThread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addHeadView(R.layout.header_view_right_pic);
		addHeadView(R.layout.horizontal_scrollview);
		addHeadView(R.layout.header_linearview_showchange);

		setContentLayout(R.layout.refresh_gridview);
		setBaseBackground(R.color.gray_f0f0f0);

		showInfo.name = FormatUtils.nullToEmpty(getIntent().getStringExtra("name"));
		showInfo.code = FormatUtils.nullToEmpty(getIntent().getStringExtra("code"));

		TextView title = (TextView)findViewById(androidx.media.R.id.title);
		title.setText(showInfo.name);
		
		ImageView more = (ImageView)findViewById(R.id.more);
		more.setImageResource(R.drawable.search_btn_gray_60x60);
		
		initViews();
	}


	/**
	 * view销毁时停止加载线程并释放弹窗和列表资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(loadThread != null && !loadThread.isInterrupted()){
			loadThread.interrupt();
			loadThread = null;
		}
		if(optionPopup != null) {
			optionPopup.dismiss();
			optionPopup = null;
		}
		if(adapter != null) adapter.clearCache();
	}

	/**
	 * view可见
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// An empty list, as on first display, starts a refresh; otherwise the loaded items are
		// redrawn.
		if(adapter.items.size() == 0) gridView.startRefresh();
		else adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化标签筛选控件和表格
	 */
	protected void initViews() {
		
		HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.scroll_tab);
		LinearLayout tabPager = (LinearLayout) findViewById(R.id.tabPager);
		tabBar = new StateModeAdapter(tabPager, this, new ItemClickListener() {
			@Override
			public void onItemClick(int index, int tag) {
				// The tab index maps straight into type_bean.type_array; tapping the already
				// selected id does nothing.
				String id = showInfo.type_bean.type_array.get(index).id;
				if(!id.equals(showInfo.type_bean.sel_id)) {
					showInfo.type_bean.sel_name = showInfo.type_bean.type_array.get(index).content;
					showInfo.type_bean.sel_id = id;
					showInfo.type_bean.sel_pos = index;
					onRetry();
				}
			}
		}, 0, false);
		tabBar.selectedFont = Typeface.DEFAULT;
		// Sizes scale from spacing: each divider is 2.7 times spacing and each tab 3.7 times
		// spacing high.
		tabBar.setDividerWithMargins(spacing * 27 / 10, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
		tabBar.itemHeight4 = spacing * 37 / 10;
		tabBar.itemWidth4 = LinearLayout.LayoutParams.WRAP_CONTENT;
		tabBar.setNormalTextSize(R.style.textsize_40px);
		
		showChangeHeader = findViewById(R.id.header_linearview_showchange);
		showChangeHeader.setVisibility(View.GONE);
		showChangeHeader.setBackgroundColor(this.getResources().getColor(R.color.gray_f7f7f9));
		LinearLayout llId = (LinearLayout)showChangeHeader.findViewById(R.id.header_linearview);
		llId.setPadding(spacing, 0, 0, 0);
		
		switchImage = (MyImageView)showChangeHeader.findViewById(R.id.iv_change);
		filterBar = new FilterOptionAdapter(llId, this, new ItemClickListener() {
			@Override
			public void onItemClick(int index, final int tag) {
				if(optionPopup != null) optionPopup.dismiss();
				
				// tag indexes showInfo.filter, while index picks the tapped text view. A sort
				// option (is_order 1) reloads at once; other options open a full-screen-width
				// dropdown just below the tapped text, and only if they have choices.
				final FilterOptionInfo option = showInfo.filter.get(tag);
				if (option.is_order == 1) {
					onRetry();
				} else {
					final TextView textView = (TextView)filterBar.textViewsById.get(index);
					if(option.type_array.size() > 0){
						optionPopup = new DropDownPopup(MallTypeProductActivity.this, option.type_array, option.sel_pos, null, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
								String sel_id = option.type_array.get(position).id;
								if(!sel_id.equals(option.sel_id)) {
									option.sel_name = option.type_array.get(position).content;
									option.sel_id = sel_id;
									option.sel_pos = position;
									textView.setText(option.sel_name);
									onRetry();
								}
								// The popup closes on any pick, but only a changed id updates the
								// label and reloads.
								optionPopup.dismiss();
								optionPopup = null;
							}
						}, 0, DateTimeUtils.getViewY(textView) + textView.getHeight(), AppState.screenWidth, spacing / 5);
					}
				}
			}
		});
		filterBar.setMinWidthAndGravity(spacing * 8, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		gridView = (MsgGridView)findViewById(R.id.refresh_gridview);
		gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
			@Override
			public void onRefresh() {
				onRetry();
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Images are refreshed only once scrolling stops.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)  adapter.refreshImages();
				if(view.getLastVisiblePosition() == view.getCount() - 1) {
					// The next page loads only if the total exceeds one page, items are still
					// missing, and no load is running. Example: per_page 20 with 40 items gives
					// (40 + 19) / 20 + 1 = 3.
					if(showInfo.total > showInfo.per_page && showInfo.total > adapter.items.size() && loadThread == null) {
						showInfo.page = (adapter.items.size() + showInfo.per_page - 1) / showInfo.per_page + 1;
						loadThread = new TypeSearchLoader(showInfo, handler, 0);
						loadThread.start();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		gridView.setNumColumns(2);
		// The two-column gap is 14 units scaled by screenScale, and is used for the container
		// padding and both spacings.
		gridPadding = (int) (AppState.screenScale * 14.0F);
		gridContainer = findViewById(R.id.refresh_grid_view);
		gridContainer.setPadding(gridPadding, 0, gridPadding, 0);
		gridView.setHorizontalSpacing(gridPadding);
		gridView.setVerticalSpacing(gridPadding);

		// Each cell gets half of the screen width less 4.2 times spacing; e.g. width 1080 and
		// spacing 30 give (1080 - 126) / 2 = 477.
		int itemWidth = (AppState.screenWidth - spacing * 42 / 10) / 2;
		adapter = new MallListAdapter(this, itemWidth, handler, 0);
		gridView.setAdapter(adapter);

		retryButton.setOnClickListener(this::LoginClick);
		switchImage.setOnClickListener(this::LoginClick);

		// The grid is shown at once; onResume then starts the first load.
		showState(0);
	}
}
