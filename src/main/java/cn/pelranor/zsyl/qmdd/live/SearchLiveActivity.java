/*
 * Searches live broadcasts by keyword and lists the results in a pull-to-refresh list, fetching
 * further pages as the user scrolls to the end. At most one LiveSearchTask runs at a time:
 * searchTask is set when one starts and cleared in handleCustomMessage when its what-0 reply
 * arrives. A fresh search asked for while a task runs is started in place of showing that reply. A
 * non-empty "key" extra starts a search as soon as the screen opens.
 */
package cn.pelranor.zsyl.qmdd.live;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.live.adapter.LiveItemAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.LiveTabInfo;
import cn.pelranor.zsyl.qmdd.live.task.LiveSearchTask;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

public class SearchLiveActivity extends BaseSearchActivity {
	MsgListView listView;
	LiveItemAdapter adapter;
	Thread searchTask;
	// A search asked for while another runs; it starts when that one ends.
	boolean searchPending;
	LiveTabInfo params = new LiveTabInfo();
	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden only when the window already has a decor view to take a token
		// from.
		View v = this.getWindow().peekDecorView();
		if (v != null) {  
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.refresh_listview_divider_light_line);

		String key = FormatUtils.nullToEmpty(getIntent().getStringExtra("key"));
		((LiveTabInfo) params).id = getIntent().getStringExtra("class_id");

		// list
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		listView.setDivider(this.getResources().getDrawable(R.color.gray_f3f3f3));
		adapter = new LiveItemAdapter(this, false);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新
				SearchLiveActivity.this.onRetry();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否滚到最底部
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// Asks for the next page only when no task is running, the result spans more
					// than one page and fewer items are shown than the total. For example, with
					// total 25, per_page 10 and 20 shown, page goes from 2 to 3.
					if (searchTask == null && params.total > params.per_page && params.total > adapter.items.size()) {
						// 加载
						params.page += 1;
						startSearch(false);
					}
				}
			}

		});

		if (key.length() > 0) {
			searchEdit.setText(key);
			searchText = key;
			params.keyword = key;
			startSearch(true);
		}
	}

	@Override
	public void onRetry() {
		startSearch(true);
	}

	private void startSearch(boolean clear) {
		if (searchTask != null) {
			// Only a clearing request is remembered. A next-page request made while busy is
			// dropped, and a later scroll to the bottom asks again.
			searchPending |= clear;
			return;
		}
		if (dialog != null)
			dialog.dismiss();
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		String streng = searchEdit.getText().toString();
		// A changed keyword restarts paging at page 1, even for a next-page request.
		if (!streng.equals(searchText)) {
			searchText = streng;
			params.page = 1;
		}
		params.keyword = searchText;
		params.page = clear ? 1 : params.page;
		searchTask = new LiveSearchTask(params, handler, 0);
		searchTask.start();
	}

	@Override
	public void onSearchAction() {
		if (searchEdit.getText().length() > 0)
			startSearch(true);
		else
			DateTimeUtils.showToastObject(this, R.string.please_enter_keyword_search);
	}

	@Override
	public void setupSearchViews() {
		searchEdit.setHint(R.string.search_keyword);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView.removeAllViewsInLayout();
		listView = null;
		adapter.release();
		adapter = null;
	}
	public void onIdSelected(String microblogId) {

	}
	@Override
	public void onSearchTextChanged(String searchString) {

	}
	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Cleared before the pending check, so that the pending startSearch is not deferred
			// again.
			searchTask = null;
			if (searchPending) {
				searchPending = false;
				startSearch(true);
				// The finished reply is not shown; the list waits for the restarted search.
				break;
			}

			if (msg.arg1 == 0) {
				// When arg2 is 1, the list is replaced, as for a first page; any other value
				// appends the new page.
				if (msg.arg2 == 1) {
					adapter.setList(params.data);
				} else
					adapter.addList(params.data);
			}
			listView.completeRefresh(true);
			// An empty adapter after the reply shows the no-results state instead of the list.
			if (adapter.items.size() == 0) {
				showStateWithTextRes(2, R.string.search_no_datas);
			} else
				showState(0);
			break;
		case 1:
			DateTimeUtils.showToastObject(SearchLiveActivity.this, (String) msg.obj);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			break;

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1039 is the code LiveItemAdapter uses to open a live detail; an OK result sets
		// returnResult.
		if (requestCode == 1039) {
			if(resultCode == RESULT_OK){
				returnResult = true;
			}
		}
	}
}
