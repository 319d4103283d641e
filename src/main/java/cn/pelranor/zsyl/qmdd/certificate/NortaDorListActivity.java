/*
 * Shows a pull-to-refresh list filled page by page by a NortaDorTask thread, which reports back
 * through the handler as message what 0. The loadThread field is the guard that allows one load at
 * a time: loadList sets it and handleCustomMessage clears it. The task, the adapter and the scroll
 * check all share one PagingParams object for filters, the page number, results and offset.
 * onCreate must call initView before onRetry, because loading and result handling use listView and
 * adapter.
 */
package cn.pelranor.zsyl.qmdd.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import paging.PagingParams;
import task.NortaDorTask;
import app.text.FormatUtils;
import app.certificate.ui.NortaDorAdapter;

public class NortaDorListActivity extends NetworkTipsBaseActivity {

	MsgListView listView;
	NortaDorAdapter adapter;
	PagingParams searchParams = new PagingParams();
	
	Thread loadThread;
	/**
	 * If a load is already running, a refresh request only ends the pull animation and a load-more
	 * request is dropped.
	 */
	private void loadList(boolean isRefresh){
		if(loadThread != null){
			if(isRefresh){
				listView.completeRefresh(true);
			}
			return;
		}
		
		// Any earlier wait dialog is dismissed before a new one is shown, so only one stays on
		// screen.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		// when loading more, request the page after the items already shown
		searchParams.page = isRefresh ? 1 : (adapter.items.size() + searchParams.pageSize - 1) / searchParams.pageSize + 1;
		loadThread = new NortaDorTask(searchParams, handler, 0);
		loadThread.start();
	}
	
	@Override
	public void handleCustomMessage(Message msg){
		// Only messages with what 0 are handled. The pull animation and the dialog are ended
		// whatever the outcome.
		if(msg.what == 0){
			if(dialog != null) dialog.dismiss();
			listView.completeRefresh(true);
			// When arg1 is 0, the task's items are applied: arg2 1 replaces the adapter contents
			// and any other arg2 appends them. A nonzero arg1 only refreshes the current items.
			if(msg.arg1 == 0){
				if(msg.arg2 == 1){
					adapter.setData(searchParams.items);
				}else{
					adapter.addData(searchParams.items);
				}
			}else{
				adapter.refresh();
			}
			
			// An empty list shows state 2 with the message text when obj is a String, and state 1
			// otherwise.
			if(adapter.items.size() == 0){
				Object obj = msg.obj;
				if(obj != null && obj instanceof String){
					showStateWithMessage(2, obj.toString());
				}else{
					showState(1);
				}
			}else{
				showState(0);
			}
			// Clearing the guard last lets the next refresh or scroll start a new load.
			loadThread = null;
		}
	}
	
	@Override
	public void onRetry() {
		loadList(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		timeoutPadded = true;
		setContentLayout(R.layout.refresh_listview_none_divider);
		initView();
		onRetry();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is cleared only if initView already created the adapter.
		if (adapter != null) adapter.clearCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView() {
		Intent intent = getIntent();
		// The intent extras name, id_card and type become the keyword, sortOrder and category
		// filters that the task receives through searchParams.
		searchParams.keyword = FormatUtils.nullToEmpty(intent.getStringExtra("name"));
		searchParams.sortOrder = FormatUtils.nullToEmpty(intent.getStringExtra("id_card"));
		searchParams.category = FormatUtils.nullToEmpty(intent.getStringExtra("type"));
		((TextView)findViewById(androidx.media.R.id.title)).setText(FormatUtils.nullToEmpty(intent
				.getStringExtra("title")));

		listView = (MsgListView)findViewById(R.id.refresh_listview);
		listView.setBackgroundColor(getResources().getColor(
				R.color.gray_f7f7f9));
		
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}
			@Override
			public void onRefresh() {
				loadList(true);
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when the last row is visible, no load is running, and
				// searchParams.offset is greater than the number of items shown.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& loadThread == null
						&& searchParams.offset > adapter.items.size()) {
					loadList(false);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});

		// The adapter gets the same searchParams instance that the task fills.
		adapter = new NortaDorAdapter(this, searchParams);
		listView.setAdapter(adapter);
		showState(0);
	}
}
