/*
 * Searches the collected-club list by keyword, storing the keyword in the shared info object and
 * reusing CollectClubLoader and CollectAdapter. A search action starts a page-1 load. If a load is
 * still tracked, pendingSearch defers the search until that load's result arrives, and
 * handleCustomMessage then reruns onRetry. onCreate here starts no load, so the list fills only
 * after a non-empty search.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import app.mall.loader.CollectClubLoader;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCollectClubInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import mall.adapter.CollectAdapter;

/**
 * 社团搜索界面
 */
public class MallCollectClubSearchActivity extends BaseSearchActivity {
	MsgListView listView;
	CollectAdapter adapter;
	MallCollectClubInfo info = new MallCollectClubInfo();
	Thread loadThread;
	/**
	 * Set when a search comes in while loadThread is non-null, since onRetry would refuse to start
	 * then. The next what 0 message consumes it.
	 */
	boolean pendingSearch;

	@Override
	public void onSearchTextChanged(String text) {
	}

	@Override
	public void onSearchAction() {
		String text = searchEdit.getText().toString();
		// Repeating the current keyword starts nothing.
		if (text.equals(info.keyword))
			return;
		info.keyword = text;
		pendingSearch = loadThread != null;
		onRetry();
	}

	@Override
	public void setupSearchViews() {
	}

	@Override
	public void handleCustomMessage(Message msg) {
		if (dialog != null)
			dialog.dismiss();
		// Only what 0 is handled; no cancel task is started from this screen.
		switch (msg.what) {
			case 0:
				loadThread = null;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (msg.arg1 == 0) {
					if(msg.arg2 == 1)
						adapter.setData(info.datas);
					else
						adapter.addData(info.datas);
				}
				if (msg.arg1 == -100) {
					showState(1);
				} else if (adapter.items.size() == 0) {
					showStateWithMessage(2, msg.obj.toString());
				} else {
					showState(0);
				}
				listView.completeRefresh(true);
				// loadThread was cleared above, so this deferred onRetry can start. For example,
				// searching "a" and then "ab" while "a" loads applies the "a" result and then
				// loads "ab".
				if (pendingSearch) {
					pendingSearch = false;
					onRetry();
				}
				break;
		}
	}

	@Override
	public void onRetry() {
		// Refuses while a load is tracked or the keyword is empty, so pull-to-refresh before any
		// search starts no load.
		if (loadThread != null || info.keyword.length() == 0)
			return;
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(MallCollectClubSearchActivity.this);
		info.page = 1;
		loadThread = new CollectClubLoader(info, handler, 0);
		loadThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 1021:
				onRetry();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		searchLayoutRes = R.layout.header_search_bg_white;
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.refresh_listview_none_divider);
		setBaseBackground(R.color.gray_f0f0f0);
		typeButton.setText(R.string.search);

		listView = (MsgListView) findViewById(R.id.refresh_listview);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (info.total > info.per_page && info.total > adapter.items.size() && loadThread == null) {
						// The next page is the shown items rounded up to whole pages, plus one: 30
						// items at 10 per page gives page 4.
						info.page = (adapter.items.size() + info.per_page - 1) / info.per_page + 1;
						loadThread = new CollectClubLoader(info, handler, 0);
						loadThread.start();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
			}

			@Override
			public void onRefresh() {
				onRetry();
			}

		});
		adapter = new CollectAdapter(this, null);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		if (adapter != null)
			adapter.clearCache();
		super.onDestroy();
	}

}
