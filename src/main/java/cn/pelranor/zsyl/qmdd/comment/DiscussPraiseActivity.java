/*
 * Lists, page by page, the users who praised one discussion, named by the discuss_id extra, and
 * lets the user follow or unfollow them. loadPraises starts a PraiseListThread that answers with
 * message code 0. The adapter sends code 3 with a row and an action; that runs checkRunnable on a
 * background thread, which posts 4 on success, reloading from page 1, or 5 on failure.
 * praiseTotal, read from a first-page result, stops further paging once the list holds that many
 * rows.
 */
package cn.pelranor.zsyl.qmdd.comment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettleHomeBean;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.PersonalApi;
import app.text.FormatUtils;
import comment.adapter.FansDarenAdapter;
import app.comment.task.PraiseListThread;

import java.util.ArrayList;

public class DiscussPraiseActivity extends NetworkTipsBaseActivity {
	private final String TAG = DiscussPraiseActivity.class.getSimpleName();
	private int actionType;
	Dialog progressDialog;
	String discussId;
	int praiseTotal=0;
	public Thread workThread;
	private MsgListView listView;
	FansDarenAdapter adapter;
	TextView titleView;
	int perPage =10;
	private boolean loadingPraises;
	
	/**
	 * 加载点赞者列表
	 */
	private void loadPraises(boolean isFirst) {
		// Any open dialog is closed before a new one is shown, so dialogs do not stack.
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		int page = 1;
		if (!isFirst) {
			int size = adapter.items.size();
			// Next page after the rows loaded, rounding a partial page up: 15 rows with perPage 10
			// gives 1 + 24 / 10 = 3.
			page = 1 + (size + perPage - 1) / perPage;
		}
		progressDialog = DialogUtil.showTimedWaitDialog(this, "", false);
		// Stays true until code 0 arrives, so scrolling does not start a second load.
		loadingPraises = true;
		workThread = new PraiseListThread(handler, 0, discussId,page, perPage);
		workThread.start();
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			listView.completeRefresh(true);
			loadingPraises = false;
			// A first-page result (arg1 0, arg2 1) replaces the list and reads the "total" bundle
			// int for the title; any other result appends.
			if (msg.obj != null) {
				if (msg.arg1 == 0 && msg.arg2 == 1) {//刷新状态
					praiseTotal = msg.getData().getInt("total", 0);
					titleView.setText(getString(R.string.comment_praise_total, DateTimeUtils.formatCount(praiseTotal)));
					adapter.setList((ArrayList)msg.obj);
				} else {
					adapter.addList((ArrayList) msg.obj);
				}
			}
			// The no-data state shows whenever the list is still empty after a result.
			if(adapter.items.size()==0){
				showStateWithTextRes(2, R.string.no_data);
			} else {
				showState(0);
			}
			break;
    	case 3:
    		// arg1 is the row and arg2 the action; the failure toasts below treat 1 as follow and
    		// 2 as unfollow.
    		progressDialog = DialogUtil.showWaitDialogWithMessage(this, "");
    		clickedPos = msg.arg1;
    		actionType = msg.arg2;
    		adapter.items.get(clickedPos);
    		workThread = new Thread(checkRunnable);
    		workThread.start();
    		break;
		case 4:
			onRetry();
			break;
		case 5:
			// Failure text is chosen by actionType; other values show no toast.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if(actionType == 1) {
				DateTimeUtils.showErrorToast(this, "关注失败");
			}else if(actionType == 2) {
				DateTimeUtils.showErrorToast(this, "取消关注失败");
			}
			break;
		}
		
	}
	
	@Override
	public void onRetry() {
		loadPraises(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request 1021 reloads the list from page 1.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1021:
				onRetry();
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.refresh_listview_divider_dark_line);
		Intent intent = getIntent();
		// A missing extra becomes an empty id.
		discussId = FormatUtils.nullToEmpty(intent.getStringExtra("discuss_id"));
		initViews();
	}

	@Override
	protected void onDestroy() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		if (adapter != null) {
			adapter.clearCache();
		}
		super.onDestroy();
	}

	public void initViews() {
		titleView = findViewById(androidx.media.R.id.title);
		titleView.setText("");
        listView = (MsgListView) findViewById(R.id.refresh_listview);
		adapter = new FansDarenAdapter(this, handler);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
        	
        	@Override
        	public void onTouch(MotionEvent ev) {
        		TouchUtils.handleTouch(this, ev);
        	}
        	
        	@Override
			public void onRefresh() {
        		onRetry();
			}
        	
        	@Override
        	public void onScrollStateChanged(AbsListView view, int scrollState) {
        		if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
        			// Loads more only when no load is running and the total exceeds the rows held.
        			if(!loadingPraises && praiseTotal > adapter.items.size()) {
						loadPraises(false);
					}
        		}
        	}

        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        		
        	}
        });
        onRetry();
	}
	
	private int clickedPos;
	/**
	 * Runs off the main thread and reads clickedPos and actionType as set by code 3; the row must
	 * be a SettleHomeBean, and its gfid is sent as text.
	 */
	Runnable checkRunnable = new Runnable() {
		
		@Override
		public void run() {
	        
			SettleHomeBean dynamic = (SettleHomeBean) adapter.items.get(clickedPos);
			if (PersonalApi.setConcern(String.valueOf(dynamic.getGfid()), actionType)) {
				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(5);
			}
			// Clears workThread after the result message is posted.
			workThread = null;
		}
	};
}
