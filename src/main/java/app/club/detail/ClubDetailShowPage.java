/*
 * Shows a club's video list as a pull-to-refresh grid with a filter bar above it. Pages load on a
 * ClubVideoLoader thread that works on the shared detail bean, and results are applied in
 * onMessage case 0. Scrolling to the last row, pull-down, retry and filter choices all start a
 * loader. loadThread stays non-null until case 0 clears it, so a second load cannot start while
 * one is running. onVideoStateChanged posts message 3, which removes one item and lowers the total
 * on the handler.
 */
package app.club.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.basetype.FilterOptionAdapter;
import app.club.ClubVideoLoader;
import app.club.detail2.ClubVideoAdapter;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailVideoBean;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClubDetailShowPage extends BaseLayoutHelper {
	/**
	 * Makes refreshIfNeeded start a refresh even when the grid already has items; reload clears
	 * it.
	 */
	public static boolean needRefresh;
	ClubDetailShow detail;
	ClubVideoAdapter adapter;
	MsgGridView gridView;
	/**
	 * Non-null from the start of a load until onMessage case 0 clears it; every load path checks
	 * it first, so loads never overlap.
	 */
	public Thread loadThread;
	final int spanCount = 3;
	FilterOptionAdapter filterBar;
	DropDownPopup filterPopup;
	View filterLayout, gridContainer;
	MyImageView changeIcon;
	/**
	 * Sixteen units scaled by AppState.screenScale, used as the side padding and column gap in
	 * two-column mode.
	 */
	int gridSpacing;
	Context context;
	public ClubDetailShowPage(Activity activity, ClubDetailShow d) {
		super(activity, R.layout.refresh_gridview);
		addHeadView(R.layout.header_linearview_showchange);
		context=activity;
		
		detail = d;

		initViews();
	}
    private  void initViews() {
		filterLayout = findView(R.id.header_linearview_showchange);
		// Stays hidden until the first result brings filter options (see onMessage).
		filterLayout.setVisibility(View.GONE);
		LinearLayout linearLayout = (LinearLayout) findView(R.id.header_linearview);
		linearLayout.setPadding(padding, 0, 0, 0);
		changeIcon = (MyImageView) findView(R.id.iv_change);
		// index picks the tapped title view and other indexes detail.filter. A tap closes any open
		// drop-down and opens that filter's options under the title; choosing a different id
		// stores the new selection, retitles and reloads.
		filterBar = new FilterOptionAdapter(linearLayout, activity, new ItemClickListener() {
			@Override
			public void onItemClick(int index, int other) {
				if (filterPopup != null) filterPopup.dismiss();
				FilterOptionInfo info = detail.filter.get(other);
				TextView titleView = (TextView) filterBar.textViewsById.get(index);

				if (info != null && info.type_array.size() > 0) {
					filterPopup = new DropDownPopup(activity, info.type_array, info.sel_pos, new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
							String id = info.type_array.get(position).id;
							// Picking the option that is already selected only closes the popup,
							// so no reload starts.
							if (!id.equals(info.sel_id)) {
								info.sel_name = info.type_array.get(position).content;
								info.sel_id = id;
								info.sel_pos = position;
								titleView.setText(info.sel_name);
								reload();
							}
							filterPopup.dismiss();
							filterPopup = null;
						}
					}, titleView, padding * 14, padding / 5);
				}
			}
		}, R.style.textsize_39px);
		
		
         //========== 影视 gridView相关->初始化  	=============//
		gridView = (MsgGridView) findView(R.id.refresh_gridview);
		gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
	        	    adapter.onScrollIdle();
	            
	            //判断是否滚到最后一行   
	            if(view.getLastVisiblePosition() == view.getCount() - 1){
	            	// A next page is requested only when the total exceeds one page, fewer items
	            	// than the total are loaded, and no load is running.
	            	if (detail.total > detail.per_page) {
		                if (detail.total > adapter.items.size()) {
		                	if (loadThread == null) {
		                		// Rounds the loaded count up to whole pages and asks for the next
		                		// one; with per_page 10 and 20 items, (20 + 9) / 10 + 1 = 3.
		                		detail.page = (adapter.items.size() + detail.per_page - 1) / detail.per_page + 1;
		                		loadThread = new ClubVideoLoader(detail, handler, 0);
				        		loadThread.start();
		                	}
		                }
	            	}
	            }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onRefresh() {
				// 下拉刷新
				reload();
			}
		});
		// Two-column mode is the starting layout; the iv_change click switches between this and a
		// single column.
		gridView.setNumColumns(2);
		gridSpacing = (int) (16 * AppState.screenScale);
		gridContainer = findView(R.id.refresh_grid_view);
		gridContainer.setPadding(gridSpacing, 0, gridSpacing, 0);
		gridView.setHorizontalSpacing(gridSpacing);
		gridView.setVerticalSpacing(padding);
		adapter = new ClubVideoAdapter(activity, detail.from_gfid);
		gridView.setAdapter(adapter);
		
		// 重试
		retryButton.setOnClickListener(this::onClick);
		changeIcon.setOnClickListener(this::onClick);
		// No load starts here; refreshIfNeeded starts the first one while the adapter is empty.
		setState(0);
		
	}
	private void reload() {
		// A reload is ignored while a load is running. needRefresh is cleared so refreshIfNeeded will
		// not trigger another one.
		if (loadThread != null)return;
		needRefresh=false;
		detail.page = 1;
		loadThread = new ClubVideoLoader(detail, handler, 0);
		loadThread.start();
	}
	
	public void refreshIfNeeded() {
		// Either an empty grid or a set needRefresh flag starts the grid's refresh.
		if (adapter.items.size() == 0 || needRefresh) {
			gridView.startRefresh();
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 0: // 获取影视信息
			if (dialog != null) {dialog.dismiss();dialog = null;}
			// The filter bar is filled only once, from the first result that carries filter
			// options.
			if (filterBar.items.size() == 0 && detail.filter.size() > 0) {filterBar.replaceItems(detail.filter, false);filterLayout.setVisibility(View.VISIBLE);}
			// Success data is applied only when arg1 is 0 and arg2 is 1; page 1 replaces the list,
			// so pull-down and filter changes start fresh, and later pages append.
			if (msg.arg1 == 0 && msg.arg2 == 1) {
				if (detail.page == 1) {
					adapter.setData((ArrayList<ClubDetailVideoBean>)detail.obj);
				} else {
					adapter.addData((ArrayList<ClubDetailVideoBean>)detail.obj);
				}
			}
			gridView.finishLoading(true, detail.total);
			// With nothing to show, arg1 -100 selects state 1, the only state in which the retry
			// button reloads; other failures show state 2 with the message or the no_data text.
			if (adapter.items.size() == 0) {
				gridContainer.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
				if (msg.arg1 == -100) {
					setState(1);
				} else {
					setStateWithText(2, msg.obj == null ? activity.getString(R.string.no_data) : msg.obj.toString());
				}
			} else {
				setState(0);
				gridContainer.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
			}
			// Cleared last so the next scroll, refresh or filter change can start a load.
			loadThread = null;
			break;
		case 3: // 移除影视条目
			// arg1 is the item index found by onVideoStateChanged; the total drops before the
			// footer update so the footer reflects the removal.
			detail.total--;
			gridView.updateFooter(detail.total, false);
			adapter.removeItem(msg.arg1);
			break;
		}
	}
	
	@Override
	public void dismissDialog() {
		super.dismissDialog();
		if (filterPopup != null) {filterPopup.dismiss();filterPopup = null;}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry:
			if (state == 1) {
				reload();
			}
			break;
		case R.id.iv_change:
			// View type 1 is the spaced two-column grid and type 2 a single column with no
			// spacing; each click switches to the other and swaps the icon.
			if (adapter.viewType == 1) {
				gridView.setNumColumns(1);
				gridContainer.setPadding(0, 0, 0, 0);
				gridView.setHorizontalSpacing(0);
				gridView.setVerticalSpacing(0);
				adapter.setViewType(2);
				changeIcon.setImageResource(R.drawable.qiehuanliebiao2_gray_60x60);
			} else {
				gridView.setNumColumns(2);
				gridContainer.setPadding(gridSpacing, 0, gridSpacing, 0);
				gridView.setHorizontalSpacing(gridSpacing);
				gridView.setVerticalSpacing(padding);
				adapter.setViewType(1);
				changeIcon.setImageResource(R.drawable.qiehuanliebiao1_gray_60x60);
			}
			break;
		}
	}
	
	// 影视状态变化
	public void onVideoStateChanged(JSONObject json) {
		int state = JsonBeanUtil.getInt(json, "state");
		// Only state 3 removes an item; the first item whose id equals data_id is removed through
		// the handler, so the adapter changes only in onMessage.
		if (state == 3) {
			String data_id = JsonBeanUtil.getString(json, "data_id");
			int i = 0;
			int count = adapter.items.size();
			for (; i < count; i++) {
				if (data_id.equals(adapter.items.get(i).id)) {
					handler.sendMessage(handler.obtainMessage(3, i, 1));
					break;
				}
			}
		}
	}
}
