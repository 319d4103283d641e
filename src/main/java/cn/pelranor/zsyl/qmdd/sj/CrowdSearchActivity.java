/*
 * Searches crowds by keyword and shows the results in a pull-to-refresh list that loads more pages
 * when scrolled to the bottom. Each search runs on a CrowdSearchThread that reports back through
 * handler message 0. handleCustomMessage fills the adapter and clears searchTask, which acts as
 * the lock so only one search runs at a time. The mine flag and an optional starting keyword come
 * from the launching intent.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.sj.adapter.CrowdSearchAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.crowd.sync.CrowdSearchThread;
import app.text.FormatUtils;

import java.util.ArrayList;

public class CrowdSearchActivity extends BaseSearchActivity{
    private final String TAG = CrowdSearchActivity.class.getSimpleName();
    public CrowdSearchAdapter adapter;
    private MsgListView listView;
    /**
     * page is 1-based; total is the result count reported by the last response and bounds further
     * page loads.
     */
    int page = 1, total = 0, pageSize = 20;
	Thread searchTask;
	String searchKey;
	/**
	 * Marks a pull-to-refresh search, which skips both the wait dialog and the same-keyword check
	 * in onRetry; handleCustomMessage resets it.
	 */
	boolean refreshing = false;
	boolean mine = false;

	@Override
	public void onSearchTextChanged(String text) {
	}

	@Override
	public void onSearchAction() {
		String searchWorld = searchEdit.getText().toString();
		// Blank or whitespace-only input shows a toast instead of searching, and while searchTask
		// is set a different toast reports that a search is in progress.
		if (searchWorld != null && searchWorld.trim().length() > 0) {
			if (searchTask == null) {
				onRetry();
			} else {
				DateTimeUtils.showErrorToast(this, getString(R.string.searching));
			}
		} else {
			DateTimeUtils.showErrorToast(this, getString(R.string.please_input_search_content));
		}
	}

	@Override
	public void setupSearchViews() {
		searchEdit.setHint(R.string.search_crowd);
	}

	@Override
	public void handleCustomMessage(Message msg) {
		AppState.logEvent(TAG, TAG + " mag-> " + msg.what);

		switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				// arg1 of 0 with a list in obj is a success: arg2 of 1 replaces the list as a new
				// first page, and any other arg2 appends. A failed response with arg2 of 1 empties
				// the list.
				if (msg.arg1 == 0 && msg.obj != null) {
					total = bundle != null ? bundle.getInt("total") : 0;
					if (msg.arg2 == 1) {
						adapter.setList((ArrayList) msg.obj);
					} else {
						adapter.addList((ArrayList) msg.obj);
					}
				} else {
					if (msg.arg2 == 1)
						adapter.clear();
				}
				if(refreshing)
					refreshing = false;
				listView.completeRefresh(true);
				if (dialog != null) dialog.dismiss();

				// With no items, the empty state shows the response's msg when it is non-empty,
				// and otherwise the generic failure text.
				if (adapter.items.size() == 0) {
					showStateWithMessage(2, bundle != null&& FormatUtils.nullToEmpty(bundle.getString("msg")).length() > 0
									? bundle.getString("msg") : getString(R.string.search_group_failure)
					);
				} else {
					showStateWithMessage(0, "");
				}
				// Clearing the task unlocks both onRetry and scroll paging.
				searchTask = null;
				break;
			default:
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		adapter.release();
	}

	@Override
	public void onRetry() {
		// 如果上个搜索正在进行，静默中断
		if (searchTask != null) {
			return;
		}
		// 避免重复提交
		String searchWorld = searchEdit.getText().toString();
		// Re-submitting the same trimmed keyword is ignored unless this is a pull-to-refresh.
		if (!refreshing && searchKey != null && searchKey.equals(searchWorld.trim())) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if(!refreshing)
			dialog = DialogUtil.showWaitDialog(this);

		searchKey = searchWorld.trim();
		// A new search always restarts at page 1, so its result replaces the list.
		page = 1;
		searchTask = new CrowdSearchThread(mine, searchKey, page, pageSize, handler, 0);
		searchTask.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		searchLayoutRes = R.layout.header_search_gray_btn;
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.refresh_listview_divider_dark_line);

		mine = getIntent().getBooleanExtra("mine", false);

		/**
		 * 如果有搜寻词，设定初始值
		 */
		final String searchWord = FormatUtils.nullToEmpty(getIntent().getStringExtra("search"));
		searchEdit.setText(searchWord);

		typeButton.setPadding(0, 0, 0, 0);

		listView = (MsgListView) findViewById(R.id.refresh_listview);

		adapter = new CrowdSearchAdapter(this);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onRefresh() {
				refreshing = true;
				onRetry();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否滚动到底部
				if (searchTask == null && total > adapter.items.size() && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					//获取要加载的页数
					page = (adapter.items.size() + pageSize -1)/pageSize + 1;

					searchTask = new CrowdSearchThread(mine, searchKey, page, pageSize, handler, 0);
					searchTask.start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});

		// Starts in state 2 with no message until a search returns.
		showStateWithMessage(2, "");

		/**
		 * 如果有搜寻词，直接开始搜索
		 */
		if (!searchWord.equals(""))
			onRetry();
	}
}
