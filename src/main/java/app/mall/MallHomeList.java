/*
 * Home-page variant of the mall product grid: when typeShow.is_home is false each overridden
 * method defers to the base class, otherwise it uses its own loader, spacing and message handling.
 * A pull-to-refresh or retry runs loadFirstPage, which starts a MallHomeListLoader on page 1, and
 * scrolling to the last row requests the next page. The loader reports back through the handler
 * with message 0, which fills the adapter and sets the state. loadTask doubles as a busy flag, so
 * only one loader runs at a time.
 */
package app.mall;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeShow;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;

import app.mall.loader.MallHomeListLoader;

import mall.adapter.MallListAdapter;

public class MallHomeList extends MallListBase {
	View		gridPanel;

	public MallHomeList(Activity activity, MallTypeShow data, HomeCallback listener) {
		super(activity, data, listener);
		// The base constructor has already stored data before calling initGridView, so the
		// override can read typeShow.is_home.
		typeShow = data;
	}

	public void reloadData() {
		onRefreshStart();
	}

	public void onRefreshStart() {
	}

	public void onListShown() {
	}

	@Override
	public void onMessage(Message msg) {
		if (!typeShow.is_home) {
			super.onMessage(msg);
			return;
		}
		switch (msg.what) {
			case 0:
				// Items are applied only when arg1 is 0; arg2 of 1 replaces the list and any other
				// value appends, whereas the base class checks the page number instead.
				if (msg.arg1 == 0) {
					if (msg.arg2 == 1)
						adapter.setItems(typeShow.datas);
					else
						adapter.addItems(typeShow.datas);
				}
				gridView.finishLoading(true, typeShow.total);
				if (adapter.items.isEmpty()) {
					setState(1);
				} else
					setState(0);
				// Clearing loadTask re-enables loadFirstPage and scroll paging.
				loadTask = null;
				break;
			case 3:
				typeShow.total--;
				gridView.updateFooter(typeShow.total, false);
				adapter.removeItem(msg.arg1);
				break;
		}
	}

	@Override
	public void dismissDialog() {
		super.dismissDialog();
		reloadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.retry:
				if (state == 1)
					loadFirstPage();
				break;
		}
	}

	@Override
	protected void initGridView() {
		if (!typeShow.is_home) {
			super.initGridView();
			return;
		}
		gridView = (MsgGridView) findView(R.id.refresh_gridview);
		gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
			public void onRefresh() {
				// 加载上啦数据及刷新
				onRefreshStart();
				listener.onReload();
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
					// Next page from the items already shown, rounding up: 25 items with per_page
					// 10 gives (25+9)/10+1 = 4.
					typeShow.page = (adapter.items.size() + typeShow.per_page - 1) / typeShow.per_page + 1;
					loadTask = new MallHomeListLoader(typeShow, handler, 0);
					loadTask.start();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (listener != null)
					listener.onScroll(view.getTop(), firstVisibleItem, true);
			}

		});
		gridView.setNumColumns(2);
		int gap = (int) (AppState.screenScale * 14);
		gridPanel = findView(R.id.refresh_grid_view);
		gridView.setHorizontalSpacing(gap);
		gridView.setVerticalSpacing(gap);
		// Subtracts three gaps from the screen width and halves it for two columns, e.g. width
		// 1080 and gap 28 gives (1080-84)/2 = 498.
		int itemWidth = (AppState.screenWidth - gap * 3) / 2;
		adapter = new MallListAdapter(activity, itemWidth, handler, 0, gap, gap);
		gridView.setAdapter(adapter);
		retryButton.setOnClickListener(this::onClick);
	}

	@Override
	public void loadFirstPage() {
		if (!typeShow.is_home) {
			super.loadFirstPage();
			return;
		}
		// A load already running just ends the pull-to-refresh spinner instead of starting a
		// second loader.
		if (loadTask != null) {
			gridView.finishRefresh(false);
			return;
		}
		typeShow.page = 1;
		loadTask = new MallHomeListLoader(typeShow, handler, 0);
		loadTask.start();
	}

	@Override
	public void refreshOrLoad() {
		if (!typeShow.is_home) {
			super.refreshOrLoad();
			return;
		}
		if (adapter.items.size() == 0) {
			loadFirstPage();
		} else {
			adapter.notifyDataSetChanged();
			onListShown();
		}
	}
}
