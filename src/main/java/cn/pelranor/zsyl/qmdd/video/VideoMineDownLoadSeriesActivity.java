/*
 * Shows the download records for one video id, taken from the "video_id" extra, in a
 * pull-to-refresh list with an edit mode for deleting several records at once. Loads and deletes
 * run on worker threads that receive the activity's handler and a code (0 for load, 1 for delete),
 * and handleCustomMessage handles each result under that code. Message 47 updates one row's
 * progress views from its bundle. A finished download and a successful delete both reload the list
 * through onRetry. The adapter holds the selection state (selectMode, checkedItems), and the edit
 * button, bottom menu and delete label all mirror it.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.video.task.LoadLocalRecordThread;
import app.video.task.VideoDeleteTask;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import app.video.adapter.DownloadVideoAdapter;
import app.ui2.ItemClickListener;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

import java.util.ArrayList;

public class VideoMineDownLoadSeriesActivity extends NetworkTipsBaseActivity {

	private TextView titleView;
	private TextView stopAllView;
	private TextView spaceView;
	private Button editButton;
	RelativeLayout bottomMenu;
	Button deleteButton;
	
	MsgListView listView;
	DownloadVideoAdapter adapter;
	/**
	 * Non-null while a load runs, so startLoad will not start a second one; message 0 sets it back
	 * to null.
	 */
	private Thread loadThread;
	
	String videoId;
	
	private void startLoad(boolean needRefresh){
		if(loadThread == null){
			// Any open dialog is dismissed before the wait dialog replaces it, so the dialog field
			// never loses track of a visible dialog.
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			dialog = DialogUtil.showWaitDialog(this);
			loadThread = new LoadLocalRecordThread(videoId, handler, 0);
			loadThread.start();
		}
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.select_all_view:
				adapter.selectAll();
				deleteButton.setText(getString(R.string.video_mine_delete, adapter.checkedItems.size()));
				break;
			case R.id.delete_view:
				// Joins the checked record ids with commas in the key set's iteration order, e.g.
				// ids 12 and 15 give "12,15". With nothing checked the buffer stays empty and no
				// task starts.
				StringBuffer buffer = new StringBuffer();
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
					// The delete result comes back as message 1, the code passed here.
					VideoDeleteTask task = new VideoDeleteTask(null,buffer.toString(),handler,1);
					task.start();
				}
				break;
			case R.id.more:
				// After toggling, both the button text and the bottom menu follow the adapter's
				// new selectMode.
				adapter.toggleSelectMode();
				editButton.setText(adapter.selectMode ? R.string.cancel_btn : R.string.edit);
				bottomMenu.setVisibility(adapter.selectMode ? View.VISIBLE : View.GONE);
				break;
			case R.id.normal_textview:
				// Reached from the header text view, whose click listener is set in onCreate.
				adapter.startPendingDownloads();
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
				// Cleared first so that a reload started later, such as after a delete, passes the
				// guard in startLoad.
				loadThread = null;
				// With no list in obj, the adapter keeps its previous items, but the state and
				// visibility logic below still runs.
				if(msg.obj != null){
					ArrayList list = (ArrayList) msg.obj;
					adapter.setData(list);
				} 
				listView.completeRefresh(true);
				// An arg1 of -100 shows state 1 whatever the items are; otherwise an empty adapter
				// shows state 2 with the no_data text.
				if(msg.arg1 == -100){
					showState(1);
				} else {
					if(adapter.items.size() == 0) showStateWithTextRes(2, R.string.no_data);
					else showState(0);
				}
				//底部隐藏
				if(adapter.getCount() == 0){
					// Select mode is switched off when the list is empty, so a later non-empty
					// load starts with the bottom menu hidden.
					adapter.selectMode = false;
					editButton.setVisibility(View.GONE);
					bottomMenu.setVisibility(View.GONE);
				} else {
					editButton.setVisibility(View.VISIBLE);
					bottomMenu.setVisibility(adapter.selectMode ? View.VISIBLE : View.GONE);
				}
				break;
			case 1:
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				if(msg.arg1 == 0){
					// Set only on success; a failed delete leaves checkedItems as they were, so
					// the user can try again.
					returnResult = true;
					// 删除成功
					adapter.checkedItems.clear();
					// Rebuilds the label after clearing, so it shows a count of 0.
					deleteButton.setText(getString(R.string.video_mine_delete, adapter.checkedItems.size()));
					// 重新加载
					onRetry();
				}else{
					// Shows the text sent in obj, or the link_outtime2 string when obj is null.
					DateTimeUtils.showToastObject(this, msg.obj != null ? msg.obj.toString() : R.string.link_outtime2);
				}
				break;

			// 下载进度
			case 47:
				returnResult = true;
				DownLoadVideoProgress progress = (DownLoadVideoProgress) msg.obj;
				String curId = msg.getData().getString("url");
				// The update is dropped unless the bar's tag equals the "url" value in the bundle,
				// so a row now bound to another item is left unchanged.
				if(progress == null || progress.progress == null || progress.progress.getTag() == null || !progress.progress.getTag().equals(curId)) break;
				// arg1 is the percentage: below 100 updates the bar, size and speed texts; exactly
				// 100 marks the row finished; any other value changes nothing.
				if(msg.arg1 < 100){
					progress.progress.setVisibility(View.VISIBLE);
					progress.progress.setProgress(msg.arg1);
					String size_text = msg.getData().getString("progress_size");
					progress.video_size.setText(size_text);
					String percent_text = msg.getData().getString("speed");
					progress.percent.setText(percent_text);
					progress.percent.setVisibility(View.VISIBLE);
				} else if(msg.arg1 == 100) {
					progress.state_name.setText(R.string.video_download_state_finish);
					progress.state_img.setImageResource(R.drawable.video_play_btn_orange);
					progress.progress.setVisibility(View.INVISIBLE);
					progress.percent.setText("");
					String size_text = msg.getData().getString("progress_size");
					progress.video_size.setText(size_text);
					String msg_id = msg.getData().getString("msg_id");
					// Stores state 2 for the msg_id record before the reload, so the reload reads
					// the finished state.
					DownloadVideoDb.updateDownloadStateById(2, msg_id);
					onRetry();
				}
				break;
		}
	}

	@Override
	public void onRetry() {
		startLoad(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		addHeadView(R.layout.normal_textview);
		setContentLayout(R.layout.refresh_listview_divider_lucid);
		addBottomView(R.layout.bottom_more_select_menu);
		addBottomView(R.layout.normal_textview);
		setBaseBackground(R.color.white);

		videoId = getIntent().getStringExtra("video_id");
		titleView = findViewById(R.id.title);
		titleView.setText(R.string.video_download_now);
		
		editButton = findViewById(R.id.more);
		styleButton(editButton,R.color.lucid,R.color.heaser_more, R.style.view_title,R.string.edit);
		editButton.setVisibility(View.VISIBLE);

		stopAllView = headLayout.findViewById(R.id.normal_textview);
		// Integer arithmetic: with spacing 20, the margin is 26 and the width below is 146; with
		// screenScale 2.0, the padding is 6.
		int margin = spacing * 13 / 10;
		int padding = (int) (AppState.screenScale * 3);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spacing * 73 / 10,
																ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, 0);
		stopAllView.setLayoutParams(params);
		stopAllView.setPadding(0, padding, 0, padding);
		stopAllView.setGravity(Gravity.CENTER);
		stopAllView.setTextAppearance(this,R.style.gray_content);
		stopAllView.setText(R.string.video_download_all_stop);
		stopAllView.setBackgroundResource(R.drawable.rounded_gray_f0f0f0_4dp);
		stopAllView.setOnClickListener(this::LoginClick);

		// Looked up through bottomLayout, because the header view added from the same layout has
		// the same id.
		spaceView = bottomLayout.findViewById(R.id.normal_textview);
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,spacing*4);
		spaceView.setLayoutParams(params);
		spaceView.setGravity(Gravity.CENTER);
		spaceView.setTextAppearance(this,R.style.gray_content);
		spaceView.setTextColor(getResources().getColor(R.color.gray_909090));
		// Free space under videoCachePath is read once here and is not recalculated after deletes
		// or downloads.
		spaceView.setText(getString(R.string.show_device_space, FormatUtils.formatByteSize(String.valueOf(MediaFileUtils.getAvailableSpace(AppState.videoCachePath)), "")));

		bottomMenu = findViewById(R.id.bottom_more_select_menu);
		bottomMenu.setVisibility(View.GONE);
		deleteButton = findViewById(R.id.delete_view);
		deleteButton.setText(R.string.delete_btn);

		listView = findViewById(R.id.refresh_listview);
		adapter = new DownloadVideoAdapter(this, new ItemClickListener() {
			@Override
			public void onItemClick(int id, int tag) {
				// Each item click refreshes the delete label with the current number of checked
				// items.
				deleteButton.setText(getString(R.string.video_mine_delete, adapter.checkedItems.size()));
			}
		}, handler);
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
				// Calls adapter.refresh only when scrolling stops, not on every scroll event.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) adapter.refresh();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});

		// First load; it shows the wait dialog through startLoad.
		onRetry();
	}

	@Override
	protected void onDestroy() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if(adapter != null){
			// Clears the adapter's cache before the base activity is torn down.
			adapter.clearCache();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
