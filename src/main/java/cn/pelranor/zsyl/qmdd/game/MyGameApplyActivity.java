/*
 * Shows the user's game applications as a paged list filtered by a state tab, and refreshes the
 * countdowns in its rows every second. onRetry loads page 1 through MyGameListThread, which works
 * on the shared applyInfo and posts message 0. handleCustomMessage then either replaces the list
 * and builds the tabs on the first page, or appends later pages. Only one load runs at a time:
 * loadTask is set while it runs and cleared by message 0, and a tab switch that arrives during a
 * load is replayed through reloadPending. Message 1 comes from an AdTimer that starts after the
 * first successful load.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.bean.MyGameApplyInfo;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.game2.GameApplyAdapter;
import app.game3.MyGameListThread;
import app.ui2.ItemClickListener;

import home.menu.StateModeAdapter;

import app.text.FormatUtils;

public class MyGameApplyActivity extends NetworkTipsBaseActivity{
	private ImageView moreButton;
	private MsgListView listView;
	Bitmap bitmap;
	String applyTitle;
	
	private GameApplyAdapter adapter;
	private TextView titleView;
	private StateModeAdapter tabs;
	/**
	 * Request and response holder shared with MyGameListThread: state filter, page, pageSize,
	 * total, datas and state_datas.
	 */
	MyGameApplyInfo applyInfo=new MyGameApplyInfo();
	/**
	 * Non-null while a load is running; retry, pull-to-refresh and paging all check it before
	 * starting another.
	 */
	private MyGameListThread loadTask;
	AdTimer refreshTimer;
	private HorizontalScrollView scrollTab;
	private LinearLayout tabPager;
	String fromApply="";
	private boolean reloadPending;
	
	private void initViews() {
		titleView = (TextView) findViewById(androidx.media.R.id.title);
		String title=FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
		if(title.length()>0){
			titleView.setText(title);			
		} else {
			titleView.setText(R.string.game_mine_title);	
		}		
		
		moreButton = (ImageView) findViewById(R.id.more);
		moreButton.setImageResource(R.drawable.search_btn_gray);
		moreButton.setVisibility(View.GONE);

		scrollTab = (HorizontalScrollView) findViewById(R.id.scroll_tab);
		tabPager = (LinearLayout) findViewById(R.id.tabPager);
		tabPager.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		tabs = new StateModeAdapter(tabPager,this,new ItemClickListener(){

			@Override
			public void onItemClick(int position, int status) {
				// Switching tab changes the state filter and reloads from page 1. While a load is
				// still running, the reload waits until that load ends and its result is dropped.
				applyInfo.state=((SimpleBean) applyInfo.state_datas.get(position)).id;
				if(loadTask!=null){
					reloadPending=true;
				}
				onRetry();
			}
        },0);
        tabs.setDividerWithMargins(1,cn.pelranor.zsyl.qmdd.zxing.R.color.lucid,0,0);
        tabs.itemHeight4=spacing*4;
        tabs.itemWidth4=spacing*31*2/10;
        tabs.setNormalTextSize(R.style.textsize_40px);

		listView = (MsgListView) findViewById(R.id.refresh_listview);
		listView.setDividerHeight((int)(5*AppState.screenScale));
		adapter = new GameApplyAdapter(this, handler);
		listView.setAdapter(adapter);	
		
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh during a load starts nothing; the running load's message 0
				// still calls completeRefresh.
				if(loadTask==null){
					onRetry();
				}
			}
			@Override
			public void onTouch(MotionEvent ev) {
				TouchUtils.handleTouch(this, ev);
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.setFirstItemIndex(view.getFirstVisiblePosition());	
				// Only the last row becoming visible counts as reaching the bottom.
				if(view.getLastVisiblePosition()==view.getCount()-1){
					// 滚动到底了
					if(loadTask==null&&applyInfo.total>adapter.items.size()){
						dialog = DialogUtil.showWaitDialogWithMessage(MyGameApplyActivity.this, "");
						// Next page number from the rows already shown, rounding up: with pageSize
						// 10 and 25 rows, (25+9)/10+1 = 4; with 20 rows it is 3.
						applyInfo.page=(adapter.items.size()+applyInfo.pageSize-1)/applyInfo.pageSize+1;
						loadTask = new MyGameListThread(applyInfo, handler,0);
						loadTask.start();	
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
	}

	@Override
	public void LoginClick(View v) {
		// A rapid second tap is ignored.
		if (isDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.btn_rignt) {
			Intent intent=new Intent();
	        intent.putExtra("order_type", 351);
	        intent.putExtra("order_type_name", getString(R.string.game_title));
			intent.setClass(this, OrderListActivity.class);
			startActivity(intent);			
		}
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
		// Any message other than 0 is a timer tick; only 1 is handled, and it redraws the
		// countdowns.
		if(msg.what!=0){
			switch (msg.what) {
			case 1:
				adapter.refreshCountdowns();
				break;
			}
			return;
		}
		// Clearing loadTask first lets the onRetry below start at once.
		loadTask=null;
		// This result belongs to the old tab state and is dropped; onRetry closes the current wait
		// dialog and opens a new one.
		if(reloadPending){
			reloadPending=false;
			onRetry();
			return;
		}
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		if(msg.arg1 == 0){
        	if(refreshTimer==null){//开启计时器
        		// Created once, on the first successful load, and stopped in onDestroy; it posts
        		// message 1 every 1000 ms.
        		refreshTimer = new AdTimer(handler, 1, 1000L);
        		refreshTimer.start();
        	}
			// arg2 1 marks page 1: the rows are replaced, and the tabs are built from state_datas
			// only if none exist yet; other pages are appended.
			if(msg.arg2==1){
				if(tabs.items.size()==0){
					tabs.replaceItems(applyInfo.state_datas, false);
				}
				adapter.setData(applyInfo.datas);
			} else {
				adapter.addData(applyInfo.datas);
			}
		}
		
		// Runs after failures too, so the pull-to-refresh header always closes.
		listView.completeRefresh(true);
		if(adapter.items.size()==0){
			showState(2);
		}else
			showState(0);
	
		// An empty state list sets state 1, which overrides the state chosen just above.
		if(applyInfo.state_datas.size()==0){
			showState(1);
		}
	}

	@Override
	public void onRetry() {
		if(loadTask!=null){
			return;
		}
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		// Every retry restarts from page 1.
		applyInfo.page=1;
		loadTask = new MyGameListThread(applyInfo, handler,0);
		loadTask.start();	
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		if(resultCode!=RESULT_OK){
			return;
		}
		switch (requestCode) {
		case 1044:
			// Forwards the result and leaves this screen when the "to" extra differs from the
			// apply title text; if they are equal, the screen stays open.
			if(!data.getStringExtra("to").equals(applyTitle)){
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		// These request codes only trigger a reload from page 1.
		case 1021: 
		case 1032:
		case 1033:	
			onRetry();
			break;
		}
	}
    
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addHeadView(R.layout.header_view_right_pic);
		addHeadView(R.layout.horizontal_scrollview_rbtn);
		setContentLayout(R.layout.refresh_listview_divider_lucid);
		applyTitle=getString(R.string.game_apply_title);
		Intent intent=getIntent();
		fromApply=FormatUtils.nullToEmpty(intent.getStringExtra("from_apply"));
        
		initViews();
		
		onRetry();
    }
	
	@Override
	protected void onDestroy() {
		// Releases the bitmap, timer, shared lists, tabs and adapter in that order, and calls
		// super last.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		if(refreshTimer!=null){
			refreshTimer.stop();
		}
		applyInfo.state_datas.clear();
		applyInfo.datas.clear();
		tabs.clear();
		adapter.release();
		super.onDestroy();
	}
}
