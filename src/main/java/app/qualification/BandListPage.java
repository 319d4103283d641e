/*
 * Shows a paged, filterable list of band records with pull-to-refresh and opens a detail screen
 * for a picked row. Every load goes through requestData, which sets bandInfo's page and starts one
 * MineBandListThread. onMessage then takes the reply, clears loadThread, closes the wait dialog,
 * replaces or appends rows and sets the page state. bandInfo serves the thread as both request and
 * result.
 */
package app.qualification;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineBandInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantBandClubStateDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.adapter2.BandClubStateAdapter;
import app.form.task.MineBandListThread;
import app.ui2.SelectCallback;
import popup.FilterPopupHelper;

public class BandListPage extends RetryBaseLayout {

	BandClubStateAdapter adapter;
	MineBandInfo bandInfo = new MineBandInfo();
	private MsgListView listView;
	/**
	 * Non-null only while a load runs. It stops refresh, scrolling and filter changes from
	 * starting a second load until onMessage clears it.
	 */
	private Thread loadThread;
	FilterPopupHelper filterPopup;
    Button typeFilterButton;
	Button stateFilterButton;
	Button projectFilterButton;
	public BandListPage(Activity context) {
		super(context, R.layout.refresh_listview_divider_lucid);

		addHeadView(R.layout.servant_band_filter_view);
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
				// Fetches the next page only when no load runs, the total exceeds the rows held
				// and the last row is visible. A total of -1 or 0 never passes this check.
				if (loadThread == null && bandInfo.total > listCount && view.getLastVisiblePosition() == view.getCount() - 1)
					requestData(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setAdapter(adapter = new BandClubStateAdapter(context, new SelectCallback() {
			@Override
			public void onTextSelected(String item) {
				Intent intent = new Intent(context, ServantBandClubStateDetailActivity.class);
				intent.putExtra("apply_id", item);
				// The picked row's value goes out as the "apply_id" extra under request code 2.
				context.startActivityForResult(intent, 2);
			}
		}));
	}

	private void showFilterPopup(View v, int filterIndex) {
		if (filterPopup != null) {
			filterPopup.dismissPopups();
			filterPopup = null;
		}
		// When bandInfo has fewer filter groups than the tapped index, the tap only closes the old
		// popup.
		if (filterIndex >= bandInfo.filter.size())
			return;
		if (v instanceof TextView) {
			filterPopup = new FilterPopupHelper(activity, (TextView) v, bandInfo.filter.get(filterIndex), new SelectCallback() {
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
		// The next page follows the loaded rows, rounded up. For example, per_page 10 and 20 rows
		// give (20 + 9) / 10 = 2, so page 3 is requested. A refresh always asks for page 1.
		bandInfo.page = isRefresh?1:1+(adapter.items.size()+bandInfo.per_page-1)/bandInfo.per_page;
		// onMessage acts only on what == 0, the value passed here.
		loadThread = new MineBandListThread(bandInfo, handler, 0);
		loadThread.start();
	}

	/**
	 * The tabbed screen's timer tick: rows are bound again, so an auto-unbind time that has passed
	 * is hidden.
	 */
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	public void retryIfEmpty() {
		// Reloads only when a reply left total at -1, the case onMessage shows as state 1.
		if (bandInfo.total==-1)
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
			// arg1 of 0 marks success. Page 1 replaces the rows and later pages append to them.
			if (msg.arg1 == 0) {
				if (bandInfo.page == 1)
					adapter.setData(bandInfo.array);
				else
					adapter.addData(bandInfo.array);
				listView.setTotal(bandInfo.total);

			}
			// This also runs on failed replies. A total of -1 shows state 1, a total of 0 shows
			// state 2 with the reply text, and any other total shows state 0.
			if (bandInfo.total==-1){
				if (dialog!=null)
					dialog.dismiss();
				setState(1);
			}else if (bandInfo.total == 0)
				setStateWithText(2, msg.obj.toString());
			else
				setState(0);
		}
	}

}
