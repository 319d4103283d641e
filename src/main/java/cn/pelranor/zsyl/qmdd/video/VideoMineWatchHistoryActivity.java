/*
 * Lists the watch history a page at a time, with pull-to-refresh, loading more rows when the last
 * row comes into view, and an edit mode for deleting several entries at once. A single
 * VideoWatchInfo is shared with the fetch thread: the activity sets its page and reads back datas
 * and total. Each page returns as message 0. Deletes send the comma-joined checked ids to a worker
 * and report back as message 1, and a successful delete reloads from page 1 through onRetry.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.video.task.DeleteWatchHistoryThread;
import app.video.task.FetchWatchHistoryThread;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWatchInfo;

import app.video.adapter.VideoSearchAdapter;
import app.ui2.ItemClickListener;
import app.text.FormatUtils;

public class VideoMineWatchHistoryActivity extends NetworkTipsBaseActivity {

	private Button editButton;
	RelativeLayout bottomMenu;
	Button deleteButton;
	
	MsgListView listView;
	VideoSearchAdapter adapter;
	
	/**
	 * Non-null while a fetch runs, so scrolling or refreshing cannot start another one until
	 * message 0 clears it.
	 */
	private Thread loadThread;
	
	VideoWatchInfo watchInfo = new VideoWatchInfo();
	/**
	 * Set to false once the bottom of the list shows there is nothing more to fetch; onRetry sets
	 * it back to true.
	 */
	boolean hasMore = true;
	
	private void startLoad(boolean needRefresh){
		if(loadThread == null){
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			// Only a refresh resets the page to 1; a load-more leaves watchInfo.page as it is for
			// the fetch thread.
			if(needRefresh) watchInfo.page = 1;
			dialog = DialogUtil.showWaitDialog(this);
			loadThread = new FetchWatchHistoryThread(watchInfo, handler, 0);
			loadThread.start();
		}
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.select_all_view:
				adapter.selectAll();
				deleteButton.setText(getString(R.string.video_mine_delete, adapter.checkedItems.size()));
				break;
			case R.id.delete_view:
				StringBuffer buffer = new StringBuffer();
				// Comma-joins the checked ids, e.g. 7 and 9 give "7,9"; with none checked, no
				// delete thread starts.
				for (String recordId : adapter.checkedItems.keySet()){
					if(buffer.length() > 0) buffer.append(",");
					buffer.append(recordId);
				}
				if(buffer.length() > 0){
					if(dialog != null){
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogUtil.showWaitDialogWithMessage(this,"");
					DeleteWatchHistoryThread task = new DeleteWatchHistoryThread(buffer.toString(),handler, 1);
					task.start();
				}
				break;
			case R.id.more:
				adapter.toggleSelectMode();
				editButton.setText(adapter.selectMode ? R.string.cancel_btn : R.string.edit);
				bottomMenu.setVisibility(adapter.selectMode ? View.VISIBLE : View.GONE);
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				loadThread = null;
				if(msg.obj != null){
					// An arg2 of 1 replaces the list and any other value appends to it; the rows
					// come from watchInfo.datas, and obj is only checked for null.
					if(msg.arg2 == 1){
						adapter.setData(watchInfo.datas);
					} else {
						adapter.addData(watchInfo.datas);
					}
				}
				listView.completeRefresh(true);
				if(msg.arg1 == -100){
					showState(1);
				} else {
					if(adapter.items.size() == 0) showStateWithTextRes(2, R.string.no_data);
					else showState(0);
				}
				break;
			case 1:
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				// On success the selection is cleared and the list reloads from page 1; on failure
				// the selection is kept.
				if(msg.arg1 == 0){
					// 删除成功
					adapter.checkedItems.clear();
					deleteButton.setText(getString(R.string.video_mine_delete, adapter.checkedItems.size()));
					// 重新加载
					onRetry();
				}else{
					DateTimeUtils.showToastObject(this, msg.obj != null ? msg.obj.toString() : R.string.link_outtime2);
				}
				break;
		}
	}

	@Override
	public void onRetry() {
		// Reset before loading, so scrolling to the end can fetch more pages after a refresh.
		hasMore = true;
		startLoad(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.refresh_listview_divider_lucid);
		addBottomView(R.layout.bottom_more_select_menu);
		setBaseBackground(R.color.white);

		String title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
		((TextView)findViewById(R.id.title)).setText(title);
		
		editButton = findViewById(R.id.more);
		styleButton(editButton,R.color.lucid,R.color.heaser_more, R.style.view_title,R.string.edit);
		editButton.setVisibility(View.VISIBLE);

		bottomMenu = findViewById(R.id.bottom_more_select_menu);
		bottomMenu.setVisibility(View.GONE);
		deleteButton = findViewById(R.id.delete_view);
		deleteButton.setText(R.string.delete_btn);

		listView = findViewById(R.id.refresh_listview);
		// With spacing 20, the divider is 12 pixels high (integer division).
		listView.setDividerHeight(spacing * 6 / 10);
		adapter = new VideoSearchAdapter(this, new ItemClickListener() {
			@Override
			public void onItemClick(int id, int tag) {
				deleteButton.setText(getString(R.string.video_mine_delete, adapter.checkedItems.size()));
			}
		});
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onRefresh() {
				onRetry();
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) adapter.refresh();
				// Once hasMore is false, further scrolls only refresh the adapter.
				if(!hasMore) return;
				// Runs only when the last row is visible. For example, with total 45 and pageSize
				// 20, 20 loaded rows trigger a fetch and 45 rows set hasMore to false. A total of
				// 15 or less than pageSize never fetches more.
				if(view.getLastVisiblePosition() == (view.getCount() - 1)){
					int total = watchInfo.total;
					if((total > watchInfo.pageSize) && (total > adapter.items.size())){
						startLoad(false);
					} else {
						hasMore = false;
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});

		onRetry();
	}

	@Override
	protected void onDestroy() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if(adapter != null){
			adapter.clearCache();
		}
		super.onDestroy();
	}

}
