/*
 * Shows a paged list of followed entries, with an edit mode for selecting entries and cancelling
 * them together. loadRunnable works out the page to load on a background thread and calls
 * AttentionListLoader with the handler and code 5. handleCustomMessage then either replaces the
 * adapter's items or appends to them. A cancel passes the comma-joined selected ids to
 * CancelAttentionTask with code 1, and its result always starts a reload from page 1. The
 * loadThread field ensures only one load runs at a time, and the refreshing flag forces the next
 * load back to page 1.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.AttentionListLoader;
import app.live.task.CancelAttentionTask;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.live.adapter.AttentionListAdapter;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

public class AttentionListActivity extends NetworkTipsBaseActivity {
	MsgListView listView;
	AttentionListAdapter adapter;
	RelativeLayout bottomMenu;
	Button deleteButton;
	private TextView titleView,moreView;
	/**
	 * Also used to work out the next page from the number of items already loaded.
	 */
	private int pageSize=10;//每页显示的条数
	/**
	 * Non-null while a load is running, so startLoading does nothing then; it is cleared only
	 * inside loadRunnable's try block.
	 */
	private Thread loadThread;
	/**
	 * Requests a load of page 1; loadRunnable resets it once used, and onRefresh ignores pull
	 * gestures while it is set.
	 */
	boolean refreshing=false;
	/**
	 * Set to false once the list end is reached with nothing left to load; onRetry turns it back
	 * on.
	 */
	boolean hasMore=true;
	/**
	 * Total returned by the loader, compared with the loaded item count to decide whether to page
	 * further.
	 */
	private int totalCount=0;//总条数
	
	/**
	 * Replaces any open dialog with a wait dialog and starts a new load thread only when none is
	 * running.
	 */
	private void startLoading(){
		if (loadThread==null) {
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			dialog = DialogUtil.showWaitDialog(this);
			loadThread=new Thread(loadRunnable);
			loadThread.start();
		}
	}
	
	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more://切换编辑显示状态
			adapter.toggleEditMode();
			moreView.setText(adapter.editMode?R.string.complete_btn:R.string.edit);
			bottomMenu.setVisibility(adapter.editMode?View.VISIBLE:View.GONE);
			break;
		case R.id.select_all_view://全选
			adapter.selectAll();
			break;
		case R.id.delete_view://取消关注
			// Joins the selected ids with commas in keySet order, so ids 3 and 7 give "3,7"; with
			// no selection no task is started.
			StringBuffer buffer=new StringBuffer();
			for (String id : adapter.selectedIds.keySet()) {
				if (buffer.length()>0) {
					buffer.append(",");
				}
				buffer.append(id);
			}
			if (buffer.length()>0) {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = DialogUtil.showWaitDialogWithMessage(this, "");
				// Code 1 sends the task's result to case 1 of handleCustomMessage.
				CancelAttentionTask task=new CancelAttentionTask(buffer.toString(),handler,1);
				task.start();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The selection is cleared only on success, but the list reloads from page 1 either
			// way.
			if (msg.arg1==0) {//取消关注成功
				adapter.selectedIds.clear();
			}
			refreshing=true;
			startLoading();
			break;
		case 5://加载列表数据完成
			if (dialog!=null) {
				dialog.dismiss();
				dialog=null;
			}
			if (msg.obj!=null) {
				// arg2 of 1 replaces the current items; any other value appends a further page.
				if (msg.arg2==1) {
					adapter.setItems((ArrayList)msg.obj);
				}
				else{
					adapter.addItems((ArrayList)msg.obj);
				}
			}
			moreView.setVisibility(adapter.items.size()>0?View.VISIBLE:View.GONE);
			if (adapter.items.size()==0) {
				showStateWithTextRes(2, R.string.no_data);
			}
			else{
				showState(0);
			}
			// The refresh indicator is told whether the load succeeded, taken from arg1 being 0.
			listView.completeRefresh(msg.arg1==0);
			break;
		}
	}
	
	@Override
	public void onRetry() {
		refreshing=true;
		hasMore = true;
		startLoading();
	}
	
	 public Runnable loadRunnable = new Runnable() {
		 @Override
		 public void run() {
			try {
				// Integer division gives the next page: with 20 items loaded and pageSize 10, this
				// is 20/10+1 = 3.
				int page=adapter.items.size()/pageSize+1;
				// A pending refresh overrides the derived page and is consumed here, so later
				// scroll loads page normally.
				if (refreshing) {
					page=1;
					refreshing=false;
				}
				totalCount=AttentionListLoader.loadAttentionList(page,pageSize,handler,5);
				// Cleared after the loader returns so that the next startLoading call can begin a
				// new thread.
				loadThread=null;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	 };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.refresh_listview_divider_dark_line);
		addBottomView(R.layout.bottom_more_select_menu);
		
		titleView=(TextView)findViewById(R.id.title);
		String title=getIntent().getStringExtra("title");
		title=FormatUtils.nullToEmpty(title);
		titleView.setText(title);
		
		moreView=(TextView)findViewById(R.id.more);
		moreView.setBackgroundColor(getResources().getColor(R.color.lucid));
		moreView.setTextColor(getResources().getColor(R.color.heaser_more));
		moreView.setTextAppearance(this, R.style.view_title);
		moreView.setPadding(15, 10, 15, 10);
		moreView.setVisibility(View.VISIBLE);
		moreView.setText(R.string.edit);
		
		bottomMenu=(RelativeLayout)findViewById(R.id.bottom_more_select_menu);
		bottomMenu.setVisibility(View.GONE);
		
		deleteButton=(Button)findViewById(R.id.delete_view);
		deleteButton.setText(R.string.cancel_attention);
		
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		adapter=new AttentionListAdapter(this);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}
			
			@Override
			public void onRefresh() {
				if(refreshing)return;
				onRetry();
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is refreshed only once scrolling stops.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)adapter.refresh();
				if(hasMore){
					 if(view.getLastVisiblePosition() == view.getCount() -1){
						 // When the last row is visible, loads more only if the total exceeds both
						 // defaultSpacing and the loaded count; otherwise paging stops until
						 // onRetry.
						 if(totalCount>defaultSpacing&&totalCount>adapter.items.size())startLoading();
						 else hasMore=false;
					 }
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// The first load goes through onRetry, so it starts at page 1 with paging enabled.
		onRetry();
	}
	
	@Override
	protected void onDestroy() {
		if (adapter!=null) adapter.clearCache();
		super.onDestroy();
	}

}
