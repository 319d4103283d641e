/*
 * Shows a paged list of coin records, filtered by a date chosen from a drop-down popup. The
 * recordInfo object is shared state: CoinRecordTask runs on its own thread using recordInfo's page
 * and date, and is given the handler and code 0. handleCustomMessage then replaces the adapter's
 * items or appends recordInfo.datas, and clears loadThread so further loads can start. A pull to
 * refresh and a change of date both reset to page 1. Scrolling to the last row increments the page
 * while the total exceeds what is loaded.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import app.live.task.CoinRecordTask;
import app.text.FormatUtils;
import app.ui2.DateMenuPopup;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.live.adapter.CoinRecordAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.LiveCoinRecordInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class CoinRecordActivity extends NetworkTipsBaseActivity {
	MsgListView listView;
	CoinRecordAdapter recordAdapter;
	private Button dateButton;
	DateMenuPopup datePopup; 

	/**
	 * Shared with the load task: page and date act as request parameters, while datas and total
	 * are read back as results.
	 */
	LiveCoinRecordInfo recordInfo=new LiveCoinRecordInfo();
	/**
	 * Non-null while a CoinRecordTask is running; it is cleared in case 0 of handleCustomMessage,
	 * not by the task.
	 */
	private Thread loadThread;
	/**
	 * A vertical popup offset of 3 units scaled by the screen scale.
	 */
	int popupOffset;
	
	private void startLoading(){
		if (loadThread==null) {
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			dialog = DialogUtil.showWaitDialog(this);
			loadThread=new CoinRecordTask(recordInfo, handler, 0);
			loadThread.start();
		}
	}
	
	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.btn_date:
			// Closes any popup that is still open before a new one is built.
			if (datePopup!=null) {
				datePopup.dismissPopup();
			}
			if(recordInfo!=null){
				datePopup=new DateMenuPopup(this,recordInfo.date, new AdapterView.OnItemClickListener(){//选择时间的下拉框
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
						String date=((SimpleBean)datePopup.getItem(pos)).id;
						// Only a different date reloads the list; picking the current date just
						// closes the popup.
						if (!recordInfo.date.equals(date)) {
							recordInfo.date=date;
							// An empty id leaves the button text empty; otherwise the item's name
							// is shown.
							dateButton.setText(date.length()==0?date:((SimpleBean)datePopup.getItem(pos)).name);
							onRetry();
						}
						datePopup.dismissPopup();
						datePopup=null;
					}
				}, dateButton,spacing*10,popupOffset);
			}
			break;
		}
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0://加载记录数据完成
			// Cleared first so that both scroll paging and startLoading can run again.
			loadThread=null;
			if (dialog!=null) {
				dialog.dismiss();
				dialog=null;
			}
			if (msg.arg1==0) {
				if (msg.arg2==1) {
					recordAdapter.setItems(recordInfo.datas, true);
				}
				else{//加载更多
					recordAdapter.addItems(recordInfo.datas, true);
				}
			}
			else if (recordInfo.page>1) {
				// A failed load steps the page back, so page 3 failing returns to 2 and the next
				// scroll asks for 3 again.
				recordInfo.page--;
			}
			if (recordAdapter.items.size()==0) {
				// With no records, the message carried in msg.obj is shown as the empty-state
				// text.
				showStateWithMessage(2, msg.obj.toString());
			}
			else{
				showState(0);
			}
			listView.completeRefresh(msg.arg1==0);
			break;
		}
	}
	
	@Override
	public void onRetry() {
		recordInfo.page=1;
		startLoading();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		addHeadView(R.layout.header_date_menu);
		setContentLayout(R.layout.refresh_listview_divider_dark_line);
		
		TextView titleView=(TextView)findViewById(R.id.title);
		String title=getIntent().getStringExtra("title");
		title=FormatUtils.nullToEmpty(title);
		// Falls back to the coin history string when no title is passed in.
		titleView.setText(title.length()==0?getString(R.string.coin_history):title);
		
		dateButton=(Button)findViewById(R.id.btn_date);
		dateButton.setOnClickListener(this::LoginClick);
		popupOffset=(int)(3*AppState.screenScale);
		
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		recordAdapter=new CoinRecordAdapter(this);
		listView.setAdapter(recordAdapter);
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
				if (loadThread==null) {
					if(view.getLastVisiblePosition() == view.getCount() -1){
						// Pages only when the total is above one page and above the loaded count;
						// for example, a total of 45 with 40 items shown still loads the next
						// page.
						if (recordInfo.total>recordInfo.per_page&&recordInfo.total>recordAdapter.items.size()) {
							recordInfo.page++;
							startLoading();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		onRetry();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the adapter's cache before the activity is torn down.
		if (recordAdapter!=null) recordAdapter.clearCache();
		super.onDestroy();
	}

}
