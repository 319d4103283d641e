/*
 * Shows the user's own event sign-ups as a paged, pull-to-refresh list, with a row of state filter
 * tabs above it. onRetry starts a MyEventListLoader for page 1, which fills the shared eventInfo.
 * It is given the handler and code 0, and case 0 of handleCustomMessage uses the result to replace
 * or append list rows and to fill the tabs. Scrolling to the last row loads the next page while
 * eventInfo.total exceeds the loaded rows. loadTask is non-null only while a load runs, which
 * keeps loads from overlapping, and a one-second AdTimer drives case 1 so the adapter refreshes
 * its payment countdowns.
 */
package cn.pelranor.zsyl.qmdd.event;

import app.event.adapter.ApplyListAdapter;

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

import app.event.net.MyEventListLoader;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.bean.MyEventInfo;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import home.menu.StateModeAdapter;

import app.ui2.ItemClickListener;

public class EventMineActivity extends NetworkTipsBaseActivity {
	private TextView titleView;
	private ImageView moreImage;
	private HorizontalScrollView scrollTab;
	private LinearLayout tabPager;
	private MsgListView listView;
	
	public StateModeAdapter tabHelper;
	public ApplyListAdapter adapter;
	public MyEventInfo eventInfo=new MyEventInfo();
	public MyEventListLoader loadTask;

	private void initViews()
	{
		titleView=(TextView)findViewById(R.id.title);
		titleView.setText(R.string.myevent_title);
		moreImage=(ImageView)findViewById(R.id.more);
		moreImage.setImageResource(R.drawable.search_btn_gray);
		moreImage.setVisibility(View.GONE);
		scrollTab=(HorizontalScrollView) findViewById(R.id.scroll_tab);
		tabPager=(LinearLayout)findViewById(R.id.tabPager);
		tabPager.setBackgroundColor(getResources().getColor(R.color.lucid));
        tabHelper=new StateModeAdapter(tabPager, this, new ItemClickListener() 
		{
			@Override
			public void onItemClick(int type, int id) {
				// The clicked tab index picks an entry from state_datas, and its id becomes the
				// filter for a fresh page-1 reload.
				eventInfo.state=((SimpleBean) eventInfo.state_datas.get(id)).id;
				onRetry();
			}
		}, 0);
        tabHelper.setDividerWithMargins(1, R.color.lucid,0,0);
		tabHelper.itemHeight4=spacing*4;
		tabHelper.itemWidth4=spacing*6;
		tabHelper.setNormalTextSize(R.style.textsize_42px);
        listView=(MsgListView)findViewById(R.id.refresh_listview);
		listView.setDividerHeight(spacing/2);
		adapter=new ApplyListAdapter(this,handler);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
		        TouchUtils.handleTouch(this, event);
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				listView.setFirstItemIndex(view.getFirstVisiblePosition());
				if(view.getLastVisiblePosition() == view.getCount()-1){
					// Loads more only when no load is running and the server total is larger than
					// what the adapter already holds.
					if(loadTask==null&&eventInfo.total>adapter.items.size())
					{
						dialog=DialogUtil.showWaitDialogWithMessage(EventMineActivity.this, "");
						// Rounds the loaded count up to whole pages, then asks for the next one:
						// with 25 items and pageSize 10, (25+9)/10 = 3, so page 4 is requested.
						eventInfo.page=((adapter.items.size()+eventInfo.pageSize-1)/eventInfo.pageSize)+1;
						loadTask=new MyEventListLoader(eventInfo, handler,0);
						loadTask.start();					
					}
				}
			}
			
			@Override
			public void onRefresh() {
				onRetry();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		addHeadView(R.layout.horizontal_scrollview_rbtn);
		setContentLayout(R.layout.refresh_listview_divider_lucid);
		initViews();
		onRetry();
		// Case 1 of handleCustomMessage answers these ticks by refreshing the adapter's pay
		// countdowns.
		timer=new AdTimer(handler, 1, 1000);
		timer.start();
	}
	@Override
	public void LoginClick(View v)
	{
		if(isDoubleClick())return;
        switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.btn_rignt:
		{
			Intent intent=new Intent();
			intent.putExtra("order_type", 354);
			intent.putExtra("order_type_name", getString(R.string.event_title));
			intent.setClass(this, OrderListActivity.class);
			startActivity(intent);
		}
			break;
		}
	}
	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 1:
			adapter.refreshPayTimes();
			break;
		case 0:
			if(dialog!=null)
			{
				dialog.dismiss();
				dialog=null;
			}
			if(msg.arg1==0)
			{
				// On arg1 0, arg2 1 replaces the rows and any other arg2 appends them; tabs are
				// filled only while still empty, so reloads keep the existing tabs.
				if(msg.arg2==1)
				{
					if(tabHelper.items.size()==0)tabHelper.replaceItems(eventInfo.state_datas, false);
					adapter.setItems(eventInfo.datas);
				}
				else adapter.addItems(eventInfo.datas);//加入
			}
			listView.completeRefresh(true);
			// Cleared whatever the outcome, so onRetry and scroll paging can start again.
			loadTask=null;
			// State 2 when the list is empty, else 0, and an empty tab list overrides both with
			// state 1.
			if(adapter.items.size()==0)showState(2);else showState(0);
			if(eventInfo.state_datas.size()==0)showState(1);
			break;
		}
	}
	@Override
	public void onRetry() {
		// Ignored while a load runs, so tab clicks or pull-to-refresh during loading do nothing.
		if(loadTask!=null)return;
		if(dialog!=null)
		{
			dialog.dismiss();
			dialog=null;
		}
		dialog=DialogUtil.showWaitDialogWithMessage(this, "");
		// Always restarts from page 1, and case 0 then replaces the list only when the loader
		// reports arg2 as 1.
		eventInfo.page=1;
		loadTask=new MyEventListLoader(eventInfo, handler,0);
		loadTask.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode==RESULT_OK)
		{
			// These request codes reload the list; 1044 passes its result on to this activity's
			// caller and closes it.
			if(requestCode==1021||requestCode==1032||requestCode==1033)
			{
				onRetry();
			}
			else if(requestCode==1044)
			{
				this.setResult(RESULT_OK, data);
				this.finish();
			}
		}
	}
	Bitmap bitmap;
	AdTimer timer;
	@Override
	protected void onDestroy() {
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();//释放Bitmap
			bitmap=null;
		}
		// The timer is stopped before the data and adapter are released, so no later tick reaches
		// a released adapter.
		if(timer!=null)timer.stop();
		eventInfo.state_datas.clear();
		eventInfo.datas.clear();
		tabHelper.clear();
		adapter.release();
		super.onDestroy();
	}
}
