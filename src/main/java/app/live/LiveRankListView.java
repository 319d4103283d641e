/*
 * Shows one paged rank list described by a LiveRankInfo, loading pages through LiveRankLoader on a
 * background thread with a wait dialog and result code 0. A non-null loadThread blocks overlapping
 * loads and is cleared when the result arrives. The rankInfo.change flag makes checkLoad reload
 * from page 1 even when items are present.
 */
package app.live;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.adapter.LiveDetailRankListAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRankInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.live.task.LiveRankLoader;

public class LiveRankListView extends RetryBaseLayout{
	MsgListView listView;
	LiveRankInfo rankInfo;
	Thread loadThread;
	LiveDetailRankListAdapter rankAdapter;
	
	public LiveRankListView(Activity activity,LiveRankInfo rankInfo) {
		super(activity, R.layout.refresh_listview_none_divider);
		this.rankInfo = rankInfo;
		listView = (MsgListView)rootView.findViewById(R.id.refresh_listview);
		rankAdapter = new LiveDetailRankListAdapter(activity);
		listView.setAdapter(rankAdapter);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent ev) {
				TouchUtils.handleTouch(this, ev);
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on any scroll-state change at the bottom row while more ranks remain.
				// loadRank's thread guard stops duplicate requests.
				if(view.getLastVisiblePosition()==view.getCount()-1)
				{
					if(rankInfo.count > rankAdapter.items.size())loadRank(false);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			@Override
			public void onRefresh() {
				onRetry();
			}
		});
		setState(0);
	}

	@Override
	public void onMessage(Message msg) {
		AppState.logEvent("live_rank"+rankInfo.type, msg.what + " liveinfo  page=");
		if(msg.what == 0){
			if(msg.arg1 == 0){
				// arg2 1 replaces the list for a first page, and other pages are appended.
				if(msg.arg2 == 1)rankAdapter.setData(rankInfo.datas, true);
				else rankAdapter.addItems(rankInfo.datas, true);
			}
			listView.completeRefresh(true);
			if(rankAdapter.items.size() > 0)setState(0);
			else{
				// -100 shows state 1. Any other failure with nothing loaded clears the adapter and
				// shows the returned text.
				if(msg.arg1 == -100)setState(1);
				else{
					rankAdapter.clear();
					setStateWithText(2, msg.obj.toString());
				}
			}
			if(dialog != null)dialog.dismiss();
			loadThread = null;
		}
	}

	@Override
	public void dismissDialog() {
		super.dismissDialog();
		if(rankAdapter != null)rankAdapter.clearCache();
		// Also drops the list's row views when the dialog is dismissed.
		listView.removeAllViewsInLayout();
	}

	@Override
	public void onRetry() {
		loadRank(true);
	}

	public void loadRank(boolean isFirst) {
		if(loadThread != null)return;
		// A first-page load marks the rank as current again.
		if(isFirst)rankInfo.change = false;
		if(dialog != null)dialog.dismiss();
		dialog = DialogUtil.showWaitDialogWithMessage(activity,"");
		// A later page is one past the pages already loaded, rounded up. With per_page 20 and 40
		// items this gives (40+19)/20+1 = 3.
		rankInfo.page = isFirst ? 1 : (((rankAdapter.items.size() + rankInfo.per_page - 1) / rankInfo.per_page) + 1);
		loadThread = new LiveRankLoader(rankInfo, handler, 0);
		loadThread.start();
	}

	public void checkLoad() {
		if(rankAdapter.items.size() == 0 || rankInfo.change)loadRank(true);
	}
}
