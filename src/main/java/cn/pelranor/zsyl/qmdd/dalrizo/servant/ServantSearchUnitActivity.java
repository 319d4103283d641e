/*
 * Searches for service units and pages the results into a pull-to-refresh list. Searching with a
 * non-blank key, picking a different type or project in the bottom popup, and pulling to refresh
 * all go through onRetry, which resets searchInfo to page 1 and starts a ServantSearchThread that
 * reports back with message 0. Scrolling to the last row starts the same thread for the next page.
 * handleCustomMessage takes that message, clears loadThread and the wait dialog, replaces or
 * appends rows, and chooses the empty or content state.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapter2.OptionSelectAdapter;
import app.dalrizo.network.ServantSearchThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.adapter.ServantSearchUnitAdapter;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantSearchUnitInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

/**
 *	搜索服务单位
 */
public class ServantSearchUnitActivity extends NetworkTipsBaseActivity{
	
	/**
	 * Holds the current key, type, project, page, server message and total, and is handed to every
	 * ServantSearchThread, so the thread always sees the latest filters.
	 */
	ServantSearchUnitInfo	searchInfo = new ServantSearchUnitInfo();		//搜索项目
	ServantSearchUnitAdapter	adapter;		//单位搜索列表的适配器
	
	private TextView	titleText;		//标题
	private MsgListView	listView;		//消息列表
	private EditText	searchEdit;		//搜索文本框
	
	/**
	 * The next page number is the loaded row count divided by this, plus one.
	 */
	int pageSize = 10;			//每页的数据量
	/**
	 * Copied from searchInfo.total after each successful response and checked before scroll
	 * paging.
	 */
	int totalCount = 0;			//总数量
	
	/**
	 * Set while a search thread runs and cleared when its message arrives; while it is set,
	 * onRetry and scroll paging start nothing.
	 */
	Thread loadThread;		//获取数据的线程
	/**
	 * Set by pull-to-refresh so the refresh header is finished when the response comes, whether it
	 * succeeded or not.
	 */
	boolean	refreshing = false;	//刷新状态
	
	LinearLayout typeSelectionLayout;
	TextView projectText;
	TextView typeText;
	
	/**
	 * Shared by the type and project pickers; a showing popup is dismissed before the next one is
	 * built.
	 */
	PopupWindow popupWindow;
	OptionSelectAdapter typeListAdapter;
	OptionSelectAdapter projectListAdapter;
	
	//菜单按钮通用代码
	@Override
	public void LoginClick(View v){
		int	id = v.getId();
		if( id == R.id.back ){
			closeActivity( false );
		}else if( id == R.id.search_btn ){
			// The key is stored before the blank check, so a whitespace-only key stays in
			// searchInfo but only shows a toast.
			searchInfo.key = searchEdit.getText().toString();
			if( searchInfo.key.trim().length() == 0 ){
				DateTimeUtils.showToastResource(this,R.string.search_clubname_notify);
			}else
				onRetry();
		}else if( id == R.id.type_btn ){
			if( popupWindow != null && popupWindow.isShowing() ) popupWindow.dismiss();
			popupWindow = ChannelFactory.showBottomOptionList(this,"");
			ListView view = (ListView)popupWindow.getContentView().findViewById( R.id.listview );
			if( typeListAdapter == null ) typeListAdapter = new OptionSelectAdapter(this,null);
			view.setAdapter( typeListAdapter );
			typeListAdapter.setList( searchInfo.type_list,false);
			popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No selection, or the type already in use, just closes the popup; a new type
					// is stored, shown and searched from page 1. If a load is running, onRetry
					// returns at once and only the stored filter changes.
					BaseTypeBean project = typeListAdapter.selectedItem;
					if( project == null ) popupWindow.dismiss();
					else{
						if( searchInfo.type_id == project.getId() )
							popupWindow.dismiss();
						else{
							searchInfo.type_id = project.getId();
							searchInfo.type_name = project.getTitle();
							typeText.setText(searchInfo.type_name);
							onRetry();
							popupWindow.dismiss();
						}
					}
				}
			});
			popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}else if( id == R.id.project_btn ){
			if( popupWindow != null && popupWindow.isShowing() ) popupWindow.dismiss();
			popupWindow = ChannelFactory.showBottomOptionList(this,"");
			ListView view = (ListView)popupWindow.getContentView().findViewById( R.id.listview );
			if( projectListAdapter == null ) projectListAdapter = new OptionSelectAdapter(this,null);
			view.setAdapter( projectListAdapter );
			projectListAdapter.setList( searchInfo.project_list,false);
			popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( projectListAdapter.selectedItem == null ) popupWindow.dismiss();
					else{
						BaseTypeBean project = projectListAdapter.selectedItem;
						if( searchInfo.project_id == project.getId() )
							popupWindow.dismiss();
						else{
							searchInfo.project_id = project.getId();
							searchInfo.project_name = project.getTitle();
							projectText.setText(searchInfo.project_name);
							onRetry();
							popupWindow.dismiss();
						}
					}
				}
			});
			popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
	}
	
	//处理自定义消息
	@Override
	public void handleCustomMessage(Message msg){
		// 0 is the what code that every ServantSearchThread here is started with.
		if(msg.what==0){
			loadThread = null;
			if(dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
			// Only arg1 of 0 with a non-null list counts as success; otherwise rows and total stay
			// as they were, but the dialog, header and state are still settled.
			if(msg.arg1==0 && msg.obj!=null) {
				typeSelectionLayout.setVisibility(View.VISIBLE);
				typeText.setText(searchInfo.type_name);
				projectText.setText(searchInfo.project_name);
				totalCount = searchInfo.total;
				// An arg2 of 1 replaces all rows; any other value appends them.
				if( msg.arg2 == 1 ) adapter.setData((ArrayList<?>)msg.obj);
				else adapter.addData((ArrayList<?>)msg.obj);
			}
			if(refreshing) {
				refreshing = false;
				listView.completeRefresh(true);
			}
			// With no rows, state 2 shows the server's msg, or the no_data string when msg is
			// null.
			if(adapter.items.size()==0){
				String msgText = searchInfo.msg;
				if( msgText == null )
					msgText =  getString(R.string.no_data);
				showStateWithMessage(2,msgText);
			}else{
				showState(0);
			}
		}
	}
	
	//重试按钮按下时调用
	@Override
	public void onRetry(){
		// Ignored while a load runs; otherwise any earlier wait dialog is dismissed before a new
		// one is shown.
		if(loadThread!=null) return;
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		searchInfo.page = 1;
		loadThread = new ServantSearchThread( searchInfo,handler,0 );
		loadThread.start();
	}
	
	//生成界面时监听
	@Override
	protected void onCreate( Bundle bundle ){
		super.onCreate(bundle);
		
		// Headers stack above the list in this order: title bar, search box, then the type and
		// project bar.
		addHeadView( R.layout.header_view_gzh );
		addHeadView(R.layout.activity_search_unit);
		addHeadView(R.layout.dalrizo_type_selection);
		setContentLayout(R.layout.refresh_listview_divider_lucid);
		
		(titleText = (TextView) findViewById(R.id.title)).setText(R.string.club_member_join_search_club);
		Button moreBtn = (Button) findViewById(R.id.more);
		styleButton(moreBtn, R.color.lucid, R.color.black,R.style.gray_content,R.string.band_describe);
		moreBtn.setVisibility(View.VISIBLE);

		searchEdit = (EditText) findViewById( R.id.search_edit );
		typeSelectionLayout = (LinearLayout)findViewById( R.id.dalrizo_type_selection );
		typeSelectionLayout.setBackgroundColor( getResources().getColor(R.color.white) );
		typeSelectionLayout.setVisibility( View.GONE );
		projectText = (TextView)findViewById( R.id.project_btn );
		typeText = (TextView)findViewById(R.id.type_btn);
		
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		adapter = new ServantSearchUnitAdapter(this);
		listView.setAdapter(adapter);

		listView.setonRefreshListener( new MsgListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if( refreshing ) return;
				refreshing = true;
				onRetry();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if( loadThread != null ) return;
				// Pages only when the last row is visible, the total exceeds one page and rows are
				// still missing. Example: a total of 35 with 20 rows loaded asks for page 20/10+1
				// = 3; a total of 8 never pages.
				if (view.getLastVisiblePosition() == (view.getCount()-1) && totalCount>pageSize && totalCount>adapter.items.size()) {
					searchInfo.page = (adapter.items.size()/pageSize)+1;
					if(dialog!=null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogUtil.showWaitDialog(ServantSearchUnitActivity.this);
					loadThread = new ServantSearchThread( searchInfo,handler,0 );
					loadThread.start();
				}
			}

			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this,event);
			}
		});
	}
	
	//界面消毁时监听
	@Override
	protected void onDestroy(){
		if( adapter != null ) adapter.clearCache();
		super.onDestroy();
	}
}
