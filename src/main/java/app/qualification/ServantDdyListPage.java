/*
 * Lists servant items in pages under three filter buttons, loading them through
 * ServantDdyListThread. requestData sets ddyInfo's page and starts the thread. onMessage clears
 * loadThread, closes the wait dialog, replaces or appends rows and picks the page state. The
 * failure state comes from the reply's arg1, while retryIfEmpty checks ddyInfo.total.
 */
package app.qualification;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.adapter.ServantDdyAdapter;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantDdyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.form.task.ServantDdyListThread;
import app.ui2.SelectCallback;
import popup.FilterPopupHelper;

public class ServantDdyListPage extends RetryBaseLayout {

	ServantDdyAdapter adapter;
	ServantDdyInfo ddyInfo = new ServantDdyInfo();
	private MsgListView listView;
	/**
	 * Set while a ServantDdyListThread runs and cleared in onMessage. requestData returns at once
	 * while it is non-null.
	 */
	private Thread loadThread;
	FilterPopupHelper filterPopup;
    Button typeFilterButton;
	Button stateFilterButton;
	Button projectFilterButton;

	public ServantDdyListPage(Activity context) {
		super(context, R.layout.refresh_listview_divider_lucid);

		addHeadView(R.layout.servant_settled_filter_view);
		setRootBackground(R.color.gray_f7f7f9);

		projectFilterButton = (Button) findView(R.id.project_filter);
		typeFilterButton = (Button) findView(R.id.type_filter);
		stateFilterButton = (Button) findView(R.id.state_filter);
		projectFilterButton.setOnClickListener(this::onClick);
		typeFilterButton.setOnClickListener(this::onClick);
		stateFilterButton.setOnClickListener(this::onClick);

		listView = (MsgListView) findView(R.id.refresh_listview);
		listView.setDividerHeight((int) (3 * AppState.screenScale));
		listView.setVerticalScrollBarEnabled(false);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRetry();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int listCount = adapter.items.size();
				// The next page loads only when no load runs, more rows exist than are held, and
				// the last row is showing.
				if (loadThread == null && ddyInfo.total > listCount && view.getLastVisiblePosition() == view.getCount() - 1)
					requestData(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setAdapter(adapter = new ServantDdyAdapter(context));
	}

	private void showFilterPopup(View v, int filterIndex) {
		if (filterPopup != null) {
			filterPopup.dismissPopups();
			filterPopup = null;
		}
		// Indexes 0, 1 and 2 are the project, type and state buttons. An index past the filter
		// list only closes the old popup.
		if (filterIndex >= ddyInfo.filter.size())
			return;
		if (v instanceof TextView) {
			filterPopup = new FilterPopupHelper(activity, (TextView) v, ddyInfo.filter.get(filterIndex), new SelectCallback() {
				@Override
				public void onTextSelected(String item) {
					onRetry();
				}
			});
		}
	}

	private void requestData(boolean isRefresh) {
		if (loadThread != null)
			return;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
		// With per_page 15 and 30 rows held, (30 + 14) / 15 = 2, so page 3 is fetched. A refresh
		// resets to page 1.
		ddyInfo.page = isRefresh?1:1+(adapter.items.size()+ddyInfo.per_page-1)/ddyInfo.per_page;
		loadThread = new ServantDdyListThread(ddyInfo, handler, 0);
		loadThread.start();
	}

	public void retryIfEmpty() {
		// Reloads only when total is -1. An empty or loaded list is left as it is.
		if (ddyInfo.total==-1)
			onRetry();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.project_filter:
				showFilterPopup(view, 0);
				break;
			case R.id.type_filter:
				showFilterPopup(view, 1);
				break;
			case R.id.state_filter:
				showFilterPopup(view, 2);
				break;

		}
	}

	@Override
	public void onRetry() {
		requestData(true);
	}

	@Override
	public void onMessage(Message msg) {
		if (msg.what == 0) {
			loadThread = null;
			listView.completeRefresh(true);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (msg.arg1 == 0) {
				// arg1 of 0 means rows came back. Page 1 replaces the rows and other pages append
				// to them.
				if (ddyInfo.page == 1)
					adapter.setData(ddyInfo.array);
				else
					adapter.addData(ddyInfo.array);
				listView.setTotal(ddyInfo.total);

			}
			// arg1 of -100 gives state 1 whatever total holds. Otherwise total 0 shows state 2
			// with the reply's text, and any other total shows state 0.
			if (msg.arg1 == -100)
				setState(1);
			else if (ddyInfo.total == 0)
				setStateWithText(2, msg.obj.toString());
			else
				setState(0);
		}
	}

}
