/*
 * Lets the user pick episodes of a video for download. On start, onRetry runs a VideoSeriesLoader
 * that fills seriesInfo and posts message 0; showSeriesData then shows the grid in multi-select
 * mode with a bottom menu. The OK button starts a DownloadAddTask with the adapter's selected
 * items, and that task posts message 1. Both tasks share loadThread, so only one runs at a time.
 * When a download add has succeeded, closing the screen returns the count the task reported as
 * "num".
 */
package cn.pelranor.zsyl.qmdd.video;

import app.video.task.DownloadAddTask;
import app.video.task.VideoSeriesLoader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSeriesInfo;

import app.text.FormatUtils;

import app.video.adapter.VideoSerieListAdapter;

public class VideoSeriesDownLoadActivity extends NetworkTipsBaseActivity {
	public String TAG = VideoSeriesDownLoadActivity.class.getSimpleName();
	
	VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
	
	/**
	 * Holds whichever task is running, loader or download add. Non-null means busy, and each
	 * handler branch resets it.
	 */
	Thread loadThread;
	
	GridView gridView;
	VideoSerieListAdapter seriesAdapter;
	Button moreButton,selectAllButton,deleteButton;
	
	/**
	 * Taken from arg2 of the last successful download-add reply and sent back on close.
	 */
	int downloadedCount = 0;
	 
	private void showSeriesData() {
		// selectAllButton being null means the bottom menu has not been added yet. This check
		// keeps later reloads from adding it twice.
		if (selectAllButton == null) {
			moreButton.setVisibility(View.VISIBLE);
			addBottomView(R.layout.bottom_more_select_menu);
			selectAllButton = (Button)findViewById(R.id.select_all_view);
			deleteButton = (Button)findViewById(R.id.delete_view);
			
			selectAllButton.setText(R.string.video_detail_series_download_all);
			// The delete_view button is relabelled here and, in LoginClick, opens the user's
			// download list instead of deleting.
			deleteButton.setText(R.string.video_detail_series_download_see);
			deleteButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
		}
		
		seriesAdapter.selectedId = seriesInfo.series_id;
		gridView.setColumnWidth(seriesInfo.show_item_w);
		seriesAdapter.setSeries(seriesInfo.datas, true, seriesInfo.serie_type, seriesInfo.show_item_w);
		
		showState(0);
	}
	
	@Override
	protected boolean closeActivity(boolean anima){
		// The result is set only after a successful add. A back press before that leaves the
		// result unset.
		if (returnResult) {
			Intent retIntent = new Intent();
			retIntent.putExtra("num", downloadedCount);
			setResult(RESULT_OK, retIntent);
		}
		
		if (!anima) {
			this.finish();
		}
		return true;
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			closeActivity(false);
			break;
		case R.id.more:
			// Also blocks while the initial series load is still running.
			if (loadThread != null) {
				return ;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = DialogUtil.showWaitDialogWithMessage(this, "");
			// Sends the adapter's current selection. The reply handler clears it whether or not
			// the add succeeded.
			loadThread = new DownloadAddTask(seriesInfo.video_id, seriesInfo.video_title, seriesInfo.video_logo,
					seriesInfo.video_classify, seriesAdapter.selectedItems, handler, 1);
			loadThread.start();
			break;
		case R.id.select_all_view:
			seriesAdapter.selectAll();
			break;
			
		case R.id.delete_view:
			startActivity(new Intent(this, VideoMineDownLoadActivity.class));
			break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 0:
				// Data on hand wins even if arg1 reports an error. A negative arg1 with no data
				// shows state 1, and zero or positive shows the empty message.
				if (seriesInfo.datas.size() > 0) {
					showSeriesData();
				} else if (msg.arg1 < 0) {
					showState(1);
				} else {
					showStateWithTextRes(2, R.string.no_datas);
				}
				// Cleared after handling so onRetry or the OK button can start a new task.
				loadThread = null;
				break;
				
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				// arg1 of 0 means success. The reply's arg2 is stored as the count returned on
				// close.
				if (msg.arg1 == 0) {
					returnResult = true;
					downloadedCount = msg.arg2;
				}
				// The selection is cleared on failure too, so the user must pick again.
				seriesAdapter.selectedItems.clear();
				seriesAdapter.notifyDataSetChanged();
				loadThread = null;
				break;
		}
	}
	
	@Override
	public void onRetry() {
		// Ignores retries while any task is running.
		if (loadThread != null) {
			return ;
		}
		
		loadThread = new VideoSeriesLoader(seriesInfo, handler, 0);
		loadThread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_btn);
		
		setContentLayout(R.layout.normal_gridview);
		setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		
		seriesInfo.video_id = getIntent().getStringExtra("video_id");
		seriesInfo.video_title = getIntent().getStringExtra("video_title");
		seriesInfo.video_logo = getIntent().getStringExtra("video_logo");
		seriesInfo.video_classify = getIntent().getStringExtra("video_type_id");
		// Width defaults to 5 × spacing, as in the series chooser.
		seriesInfo.show_item_w = getIntent().getIntExtra("show_item_w", 5 * spacing);	
		seriesInfo.serie_type = getIntent().getIntExtra("serie_type", 1);
		seriesInfo.series_id = FormatUtils.nullToEmpty(getIntent().getStringExtra("now_series_id"));
		FormatUtils.nullToEmpty(getIntent().getStringExtra("series_data"));
		
		TextView titleView = (TextView)findViewById(androidx.media.R.id.title);
		titleView.setText(R.string.video_detail_series_download_title);
		
		moreButton = (Button)findViewById(R.id.more);
		moreButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		moreButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
		moreButton.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		// These padding values are raw pixels, unlike the spacing-based values used elsewhere.
		moreButton.setPadding(15,10,15,10);
		// Stays hidden until showSeriesData has data to select from.
		moreButton.setVisibility(View.GONE);
		moreButton.setText(R.string.ok_btn);
		
		int d13s10 = 13 * spacing / 10;
		gridView = (GridView)findViewById(R.id.normal_gridview);
		gridView.setColumnWidth(seriesInfo.show_item_w);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setHorizontalSpacing(spacing);
		gridView.setVerticalSpacing(d13s10);
		gridView.setPadding(d13s10, spacing / 2, d13s10, spacing / 2);

		seriesAdapter = new VideoSerieListAdapter(this, true, null);
		seriesAdapter.setListView(gridView);
		gridView.setAdapter(seriesAdapter);
		
		// Shows state 2 with an empty message while the first load runs, then starts it.
		showStateWithMessage(2, "");
		onRetry();
	}

	@Override
	protected void onDestroy() {
		if (seriesAdapter != null) {
			seriesAdapter.clearCache();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid whenever the screen returns to the foreground, for example after the
		// download list opened from the bottom menu.
		if (seriesAdapter != null) {
			seriesAdapter.notifyDataSetChanged();
		}
	}
}
