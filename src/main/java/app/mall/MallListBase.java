/*
 * Base for a two-column mall product grid with a filter bar header, built on BaseLayoutHelper and
 * the refresh_gridview layout. The constructor calls initGridView, which wires pull-to-refresh,
 * scroll paging and the filter bar; each of these ends in loadFirstPage or a next-page
 * TypeShowLoader, which fills the shared typeShow and posts message 0 to the handler. onMessage
 * then fills the filter bar once, updates the adapter and picks a state, while message 3 removes
 * one item. loadTask is the single in-flight loader and must be cleared on message 0 before
 * another load can start.
 */
package app.mall;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeShow;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;

import app.api.JsonBeanUtil;
import app.basetype.FilterOptionAdapter;
import app.mall.loader.TypeShowLoader;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;

import mall.adapter.MallListAdapter;

import popup.FilterPopupHelper;
import popup.TypeListPopup2;

import org.json.JSONObject;

public abstract class MallListBase extends BaseLayoutHelper {
	public Thread				loadTask;
	HomeCallback				listener;
	int							gridSpacing;
	FilterPopupHelper			filterPopup;
	TypeListPopup2				filterTip;
	MallListAdapter				adapter;
	FilterOptionAdapter			filterBar;
	MallTypeShow				typeShow;
	MsgGridView					gridView;
	LinearLayout				filterHeader;
	View						gridContainer;
	/**
	 * Used only as a factor in the item width formula, not as the grid's column count, which is
	 * set to 2.
	 */
	final int					columnCount	= 3;

	public MallListBase(Activity activity, MallTypeShow typeShow, HomeCallback listener) {
		super(activity, R.layout.refresh_gridview);
		this.typeShow = typeShow;
		this.listener = listener;
		// initGridView runs inside this constructor, so a subclass override executes before the
		// subclass constructor body.
		initGridView();
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// 仅一次拉出来的
				if (filterBar.items.size() == 0 && typeShow.filter.size() > 0) {
					int size = typeShow.filter.size();
					// Splits the screen width minus the gaps between options evenly: 4 options,
					// width 1080 and padding 20 give (1080-60)/4 = 255.
					filterBar.setMinWidthAndGravity((AppState.screenWidth - (size - 1) * padding) / size, Gravity.CENTER);
					filterBar.replaceItems(typeShow.filter, false);
					filterHeader.setVisibility(View.VISIBLE);
				}
				if (msg.arg1 == 0 && msg.arg2 == 1) {
					if (typeShow.page == 1)
						adapter.setItems(typeShow.datas);
					else
						adapter.addItems(typeShow.datas);
				}
				gridView.finishLoading(true, typeShow.total);
				if (adapter.items.size() == 0) {
					// arg1 of -100 selects state 1, the only state in which onClick's retry
					// reloads; other failures show state 2 with msg.obj's text or the no_data
					// string.
					if(msg.arg1 == -100)
						setState(1);
					else
						setStateWithText(2, msg.obj == null ? activity.getString(R.string.no_data) : msg.obj.toString());
				} else
					setState(0);
				loadTask = null;
				break;
			case 3:
				// Message 3 carries the adapter index in arg1, as sent by updateItemState.
				typeShow.total--;
				gridView.updateFooter(typeShow.total, false);
				adapter.removeItem(msg.arg1);
				break;
		}
	}

	@Override
	public void dismissDialog() {
		super.dismissDialog();
		if (filterTip != null) {
			filterTip.dismiss();
			filterTip = null;
		}
		if (filterPopup != null) {
			filterPopup.dismissPopups();
			filterPopup = null;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.retry:
				if (state == 1)
					loadFirstPage();
				break;
		}
	}

	public void updateItemState(JSONObject json) {
		// Only state 3 is handled: the first item whose code matches data_code, or, when data_code
		// is empty, whose set_id matches data_id, is removed by posting message 3.
		switch (JsonBeanUtil.getInt(json, "state")) {
			case 3:
				String code = JsonBeanUtil.getString(json, "data_code");
				String id = JsonBeanUtil.getString(json, "data_id");
				int size = adapter.items.size();
				for (int i = 0; i < size; i++) {
					MallBean item = (MallBean) adapter.items.get(i);
					if (code.equals(item.code) || code.isEmpty() && id.equals(item.set_id)) {
						handler.sendMessage(handler.obtainMessage(3, i, 1));
						break;
					}
				}
		}
	}

	protected void initGridView() {
		addHeadView(R.layout.header_linearview);
		filterHeader = (LinearLayout) findView(R.id.header_linearview);
		filterHeader.setVisibility(View.GONE);
		filterBar = new FilterOptionAdapter(filterHeader, activity, new ItemClickListener() {
			@Override
			public void onItemClick(final int fromIndex, int index) {
				if (filterTip != null)
					filterTip.dismiss();
				final FilterOptionInfo option = typeShow.filter.get(index);
				// Order options reload at once; other options open a FilterPopupHelper anchored at
				// the tapped text view and reload after a choice.
				if (option.is_order == 1)
					loadFirstPage();
				else {
					TextView mTextView = (TextView) filterBar.textViewsById.get(fromIndex);
					filterPopup = new FilterPopupHelper(activity, mTextView, option, new SelectCallback() {
						@Override
						public void onTextSelected(String selectedText) {
							loadFirstPage();
						}
					});
				}
			}
		});
		filterBar.setDivider(padding, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		filterBar.mode = 1;
		gridSpacing = (int) (AppState.screenScale * 14);
		gridView = (MsgGridView) findView(R.id.refresh_gridview);
		gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
			public void onRefresh() {
				loadFirstPage();
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.refreshImages();
					if (listener != null)
						listener.onScroll(view.getTop(), gridView.getFirstVisiblePosition(), false);
				}
				// 判断是否滚动到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1 && loadTask == null && typeShow.total > typeShow.per_page
						&& typeShow.total > adapter.items.size()) {
					// Same rounded-up next page as the home list: 20 items with per_page 10 gives
					// 2+1 = 3.
					typeShow.page = (adapter.items.size() + typeShow.per_page - 1) / typeShow.per_page + 1;
					loadTask = new TypeShowLoader(typeShow, handler, 0);
					loadTask.start();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (listener != null)
					listener.onScroll(view.getTop(), firstVisibleItem, true);
			}

		});
		gridView.setNumColumns(2);
		gridContainer = findView(R.id.refresh_grid_view);
		gridContainer.setPadding(gridSpacing, 0, gridSpacing, padding);
		gridView.setHorizontalSpacing(gridSpacing);
		gridView.setVerticalSpacing(padding);
		// E.g. width 1080 and padding 20 gives (1080 - 20*3*14/10)/2 = (1080-84)/2 = 498.
		int itemWidth = (AppState.screenWidth - padding * columnCount * 14 / 10) / 2;
		adapter = new MallListAdapter(activity, itemWidth, handler, 0);
		gridView.setAdapter(adapter);
		retryButton.setOnClickListener(this::onClick);
		setState(0);
	}

	public void loadFirstPage() {
		// Ignored while a load is running; loadTask is cleared when message 0 arrives.
		if (loadTask != null)
			return;
		typeShow.page = 1;
		loadTask = new TypeShowLoader(typeShow, handler, 0);
		loadTask.start();
	}

	public void refreshOrLoad() {
		// An empty list triggers a fresh load; otherwise the views are only redrawn from the
		// existing items.
		if (adapter.items.size() == 0)
			loadFirstPage();
		else
			adapter.notifyDataSetChanged();
	}
}
