/*
 * Searches videos by keyword and lists the results with paging. onSearchAction and the list's
 * pull-to-refresh call requestData, which runs a VideoSearchTask on its own thread. The task fills
 * the shared searchInfo and posts message 0 to the handler, where handleCustomMessage merges
 * searchInfo.datas into the adapter and picks the view state. Scrolling to the last row asks for
 * the next page while the server total is larger than the number of items already loaded.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.video.task.VideoSearchTask;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.video.adapter.VideoSearchItemAdapter;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSearchInfo;

public class VideoSearchActivity extends BaseSearchActivity {
	public String TAG = VideoSearchActivity.class.getSimpleName();

	/**
	 * Non-null while a search is in flight. requestData uses it to refuse overlapping requests,
	 * and handleCustomMessage clears it when the reply arrives.
	 */
	Thread searchThread;

	MsgListView listView;
	VideoSearchInfo searchInfo = new VideoSearchInfo();
	VideoSearchItemAdapter searchAdapter;


	@Override
	public void setupSearchViews() {

	}

	@Override
	public void onSearchTextChanged(String text) {

	}

	@Override
	public void onSearchAction() {
		String keyword = searchEdit.getText().toString();
		// Blank input, or the keyword already being shown, triggers no new request.
		if (keyword.trim().length() == 0 || keyword.equals(searchInfo.keyword)) {
			return ;
		}
		searchInfo.keyword = keyword;
		requestData(true);
	}

	public void requestData(boolean clear) {
		if (searchThread != null) {
			// Later calls are dropped, not queued, while a request is running.
			return ;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.showWaitDialog(this);

		// start over, or fetch the page after the items already loaded
		if (clear) {
			searchInfo.page = 1;
		} else {
			// Example with pageSize 10 and 20 items loaded: (20 + 9) / 10 = 2, plus 1 gives page
			// 3.
			searchInfo.page = (searchAdapter.items.size() + searchInfo.pageSize - 1) / searchInfo.pageSize + 1;
		}

		// The task reports back through handler with what 0, which handleCustomMessage handles.
		searchThread = new VideoSearchTask(searchInfo, handler, 0);
		searchThread.start();
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 0:
				searchThread = null;
				if (dialog != null) {
					dialog.dismiss();
				}

				listView.completeRefresh(true);

				// arg1 of 0 means the data is usable. An arg2 of 1 replaces the list, and any
				// other value appends to it.
				if (msg.arg1 == 0) {
					if (msg.arg2 == 1) {
						searchAdapter.setItems(searchInfo.datas);
					} else {
						searchAdapter.appendData(searchInfo.datas);
					}
				}

				// -100 selects state 1. Otherwise the list stays visible whenever items exist, so
				// a failed page after earlier results still shows them.
				if (msg.arg1 == -100) {
					showState(1);
				} else if (searchAdapter.items.size() > 0) {
					showState(0);
				} else {
					showStateWithTextRes(2, R.string.search_no_datas);
				}
			break;
		}
	}

	@Override
	public void onRetry() {
		requestData(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.refresh_listview_none_divider);
		setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

		searchInfo.video_type = getIntent().getIntExtra("video_type", 0);

		listView = (MsgListView)findViewById(R.id.refresh_listview);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onRefresh() {
				requestData(true);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Lets the adapter refresh its rows only once scrolling has stopped.
					searchAdapter.refresh();
				}
				// load the next page once the last item is visible
				if (view.getLastVisiblePosition() == view.getCount() -1) {
					// Example: total 8 with pageSize 10 never pages. Total 25 with 20 items loaded
					// requests the next page.
					if (searchInfo.total > searchInfo.pageSize  && searchInfo.total>searchAdapter.items.size()) {
						requestData(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		// Integer maths gives 70% of spacing, e.g. 10 becomes 7.
		listView.setDividerHeight(spacing * 7 / 10);

		searchAdapter = new VideoSearchItemAdapter(this);

		listView.setAdapter(searchAdapter);
	}

	@Override
	protected void onDestroy() {
		// Interrupts a search still running so it stops when the screen is closed.
		if (searchThread != null && !searchThread.isInterrupted()) {
			searchThread.interrupt();
		}

		if (searchAdapter != null) {
			searchAdapter.clearCache();
		}

		super.onDestroy();
	}
}
