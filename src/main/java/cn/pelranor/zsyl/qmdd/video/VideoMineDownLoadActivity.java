/*
 * Lists downloaded videos with pull-to-refresh, paging on scroll and a multi-select delete mode.
 * requestList starts a LoadDownloadsThread that fills the shared downloadInfo and reports as
 * message 0, which replaces or appends rows, then updates the empty state and edit controls. The
 * header button toggles edit mode and the bottom bar. Delete joins the selected ids and runs
 * VideoDeleteTask, reporting as message 1; on success the selection is cleared and the list
 * reloads from the start. loadThread guards requests so only one list load runs at a time.
 */
package cn.pelranor.zsyl.qmdd.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.video.adapter.VideoDownloadAdapter;
import app.video.task.LoadDownloadsThread;
import app.video.task.VideoDeleteTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.video.bean.VideoDownLoadInfo;

import java.util.Set;

/**
 * 视频下载
 */
public class VideoMineDownLoadActivity extends NetworkTipsBaseActivity {

	private Button editButton;

	VideoDownloadAdapter selectAdapter;
	MsgListView listView;
	RelativeLayout bottomMenuLayout;
	Button deleteButton;
	/**
	 * Non-null while a list request is running; cleared when message 0 arrives.
	 */
	private Thread loadThread;

	/**
	 * Set false once the scroll check finds no further rows; onRetry sets it back.
	 */
	boolean hasMore = true;
	/**
	 * Shared with the loader thread: page goes in, and datas, total and pageSize are read back
	 * from it.
	 */
	VideoDownLoadInfo downloadInfo = new VideoDownLoadInfo();

	private void requestList(boolean refresh) {
		// A request made while one is running is dropped, a refresh included.
		if (this.loadThread != null)
			return;

		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		// page holds a row offset, not a page number: with 20 rows loaded, the next request uses
		// 20.
		if (refresh)
			this.downloadInfo.page = 0;
		else
			this.downloadInfo.page = selectAdapter.items.size();
		this.dialog = DialogUtil.showWaitDialog(this);
		this.loadThread = new LoadDownloadsThread(this.downloadInfo, this.handler, 0);
		this.loadThread.start();
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.more:
				this.selectAdapter.toggleEditMode();
				this.editButton.setText(this.selectAdapter.editMode ? R.string.cancel_btn : R.string.edit);
				this.bottomMenuLayout.setVisibility(this.selectAdapter.editMode ? View.VISIBLE : View.GONE);
				break;
			case R.id.select_all_view:
				selectAdapter.selectAll();
				this.deleteButton.setText(getString(R.string.video_mine_delete, selectAdapter.selectedIds.size()));
				break;
			case R.id.delete_view:
				StringBuffer ids = new StringBuffer();
				// Selected ids are joined with commas, for example 3 and 7 become "3,7", in the
				// map's iteration order.
				for (String id: (Set<String>) selectAdapter.selectedIds.keySet()) {
					if (ids.length() > 0)
						ids.append(",");
					ids.append(id);
				}

				// With nothing selected no delete request is sent.
				if (ids.length() > 0) {
					if (this.dialog != null) {
						this.dialog.dismiss();
						this.dialog = null;
					}
					this.dialog = DialogUtil.showWaitDialogWithMessage(this, "");
					new VideoDeleteTask(ids.toString(), null, this.handler, 1).start();
				}
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				loadThread = null;

				// An arg2 of 0 replaces the rows; any other value appends them.
				if(msg.arg2 == 0)
					selectAdapter.setData(downloadInfo.datas);
				else
					selectAdapter.addData(downloadInfo.datas);
				// Ends the pull-to-refresh state of the list.
				listView.completeRefresh(true);

				if (selectAdapter.items.size() == 0) {
					showStateWithTextRes(2, R.string.no_data);
				} else {
					this.showState(0);
				}

				// An empty list leaves edit mode and hides the edit button and bottom bar.
				if (selectAdapter.getCount() == 0) {
					selectAdapter.editMode = false;
					editButton.setVisibility(View.GONE);
					bottomMenuLayout.setVisibility(View.GONE);
				} else {
					editButton.setVisibility(View.VISIBLE);
					bottomMenuLayout.setVisibility(selectAdapter.editMode?View.VISIBLE:View.GONE);
				}
				break;
			case 1://删除
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// An arg1 of 0 means the delete succeeded; otherwise the message text, or a
				// fallback string when there is none, is shown.
				if (msg.arg1 == 0) {
					returnResult = true;
					selectAdapter.selectedIds.clear();
					// The delete count is reset to 0 to match the cleared selection.
					deleteButton.setText(getString(R.string.video_mine_delete, 0));
					onRetry();
				} else {
					DateTimeUtils.showToastObject(this, msg.obj != null ? msg.obj.toString() : R.string.link_outtime2);
				}
				break;
		}
	}

	@Override
	public void onRetry() {
		// Resetting hasMore lets paging resume after a refresh.
		hasMore = true;
		this.requestList(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1040 reloads the list.
		if (requestCode == 1040 && resultCode == Activity.RESULT_OK) {
			this.returnResult = true;
			onRetry();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addHeadView(R.layout.header_view_gzh);
		this.setContentLayout(R.layout.refresh_listview_divider_lucid);
		this.addBottomView(R.layout.bottom_more_select_menu);
		this.setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		// 设置标题
		TextView headerView = (TextView) this.findViewById(androidx.media.R.id.title);
		// A missing or empty extra falls back to the default title.
		String title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
		if(title.length()>0)
			headerView.setText(title);
		else
			headerView.setText(R.string.video_mine_download);

		editButton = (Button) this.findViewById(R.id.more);
		this.styleButton(this.editButton, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title, R.string.edit);
		editButton.setVisibility(View.VISIBLE);
		bottomMenuLayout = (RelativeLayout) findViewById(R.id.bottom_more_select_menu);
		bottomMenuLayout.setVisibility(View.GONE);
		deleteButton = (Button) this.findViewById(R.id.delete_view);
		deleteButton.setText(R.string.delete_btn);

		this.listView = (MsgListView) this.findViewById(R.id.refresh_listview);
		selectAdapter = new VideoDownloadAdapter(this, new ItemClickListener() {
			@Override
			public void onItemClick(int position, int id) {
				deleteButton.setText(getString(R.string.video_mine_delete, selectAdapter.selectedIds.size()));
			}
		});
		this.listView.setAdapter(selectAdapter);
		this.listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			public void onRefresh() {
				onRetry();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A state of 0 is AbsListView's idle state, so the adapter refreshes once
				// scrolling stops.
				if (scrollState == 0)
					selectAdapter.refresh();

				// At the last row, paging continues only while total exceeds both pageSize and the
				// rows loaded: total 45, pageSize 20 and 40 rows requests more, while 45 rows, or
				// a total of 15, sets hasMore false.
				if (hasMore && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!(downloadInfo.total > downloadInfo.pageSize
							&& downloadInfo.total > selectAdapter.items.size())) {
						hasMore = false;
					} else
						requestList(false);
				}
			}
		});
		// The first load goes through onRetry so hasMore starts true.
		this.onRetry();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The wait dialog is dismissed before the window goes away.
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		if (this.selectAdapter != null)
			this.selectAdapter.clearCache();
		super.onDestroy();
	}
}
