/*
 * Shows a paged club list with type, project and area filter popups. Pages load on a
 * ClubListLoader thread that fills the shared clubList bean, and onMessage applies the results.
 * Pull-down, filter choices and subscribeSector go through onRetry, which restarts at page 1, and
 * scrolling to the last row requests the next page; a non-null loadThread blocks a second load.
 * Subscribe requests, their results, sector subscription events for sector "9" and club removals
 * all arrive as handler messages, so every adapter change happens in onMessage.
 */
package app.club.detail;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.club.ClubListLoader;
import app.club.detail2.ClubListAdapter;
import app.download.JsonCallback;
import app.subscribe.task.ClubSubscribeTask;
import app.subscribe.task.SectorSubscribeTask;
import app.task2.ProjectLoader;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubList;
import cn.pelranor.zsyl.qmdd.common.bean.ProjectFilterBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import org.json.JSONObject;

import popup.AreaProvincePopup;
import popup.FilterPopup;
import popup.TypeListPopup2;

/**
 * 俱乐部列表页
 * 
 */
public class ClubListPage extends RetryBaseLayout {
	private final String logTag = ClubListPage.class.getSimpleName();
	private MsgListView listView;
	private ClubListAdapter listAdapter;
	
	ClubList clubList = new ClubList();
	/**
	 * Same values as the case labels 3 and 4 handled in onMessage.
	 */
	final int msgRemoveItem = 3;
	final int msgSubscribeChanged = 4;
	TextView typeTitle, projectTitle, areaTitle; // 筛选条件
	TypeListPopup2 typePopup; // 分类筛选窗口
	FilterPopup projectPopup; // 专业筛选窗口
	AreaProvincePopup areaPopup; // 地区省份筛选窗口
	Thread loadThread; // 拉取俱乐部列表线程
	/**
	 * Passed unchanged to each filter popup.
	 */
	int dialogFlag; // 弹窗标识
	View filterContainer;

	public ClubListPage(Activity activity, AdTimer adTimer) {
		super(activity, R.layout.refresh_listview_gray_f7f7f9_1dp);
		
		addHeadView(R.layout.tab_club_filter);
		setRootBackground(R.color.gray_f0f0f0);
		
		// 筛选条件标题
		filterContainer = findView(R.id.tab_club_filter);
		// Stays hidden until the first page arrives; onMessage shows it on page 1.
		filterContainer.setVisibility(View.GONE);
		typeTitle = (TextView) findView(R.id.club_filter_type_title);
		projectTitle = (TextView) findView(R.id.club_filter_project_title);
		areaTitle = (TextView) findView(R.id.club_filter_area_title);
		typeTitle.setOnClickListener(this::onClick);
		projectTitle.setOnClickListener(this::onClick);
		areaTitle.setOnClickListener(this::onClick);
		// Set once, before any load, on the bean that every loader request uses.
		clubList.get_type = 1;
		
		//	俱乐部列表控件	
		listView = (MsgListView) findView(R.id.refresh_listview);
		listView.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否滚到最后一行
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// The next page is requested only when the total exceeds one page and fewer
					// items than the total are loaded.
					if (clubList.total > clubList.per_page && clubList.total > listAdapter.items.size()) {
						if (loadThread == null) {
							// Rounds the loaded count up to whole pages and adds one; with
							// per_page 10 and 10 items, (10 + 9) / 10 + 1 = 2.
							clubList.setPage((listAdapter.items.size() + clubList.per_page - 1) / clubList.per_page + 1);
							loadThread = new ClubListLoader(clubList, handler, 0);
							loadThread.start();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onRefresh() {
				//	刷新
				onRetry();
			}
		});

		// 加载适配器
		listAdapter = new ClubListAdapter(activity, this.handler, 1);
		listView.setAdapter(listAdapter);
	}
	
	@Override
	public void onMessage(Message msg) {
		// Logs every message's what, arg1 and arg2 before it is handled.
		AppState.logEvent(logTag, msg.what + " info  page=" + msg.arg1 + "," + msg.arg2);
		switch (msg.what) {
		case 0: // 获取俱乐部列表
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			
			// arg1 0 means success. Page 1 sets the type title from type_pos, shows the filter bar
			// and replaces the data; later pages append.
			if (msg.arg1 == 0) {
				if (clubList.page == 1) {
					typeTitle.setText(clubList.type_array.get(clubList.type_pos).name);
					filterContainer.setVisibility(View.VISIBLE);
					listAdapter.setData(clubList.array, true);
				} else {
					listAdapter.addItems(clubList.array, true);
				}
			}
			listView.completeRefreshWithTotal(true, clubList.total);
			
			// With no items, a missing message selects state 1; a message is shown as state 2
			// text.
			if (listAdapter.items.size() == 0) {
				if (msg.obj == null) {
					setState(1);
				} else {
					setStateWithText(2, msg.obj.toString());
				}
			} else {
				setState(0);
			}
			// Cleared so the next scroll, refresh or filter change can start a load.
			loadThread = null;
			break;
		case 31: {//关注后
			if (dialog != null) {
				dialog.dismiss();
			}
			
			// arg1 carries is_subscribe, arg2 the result, and the club id comes in the message
			// data; the adapter is updated only when that id is present.
			int is_subscribe = msg.arg1;
			int result = msg.arg2;
			if (msg.obj != null && msg.getData() != null && msg.getData()
					.getString("club_id")!=null){
				listAdapter.updateSubscribe(result,is_subscribe,msg.getData().getString("club_id"));
			}
			DateTimeUtils.showToastText(activity, msg.obj.toString());
		}
			break;
		case 32: //关注失败
			if (dialog != null) {
				dialog.dismiss();
			}
			DateTimeUtils.showToastText(activity, msg.obj.toString());
			break;
		case 1: {//开始订阅关注
			if (msg.obj == null) {
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			int position = msg.arg1;
			String club_id = msg.obj.toString();
			//根据状态计算异步请求的参数值
			boolean subscribe = msg.arg2 != 1;
			int state = subscribe ? 1 : 0;
			// The wait dialog stays up until message 31 or 32 dismisses it.
			dialog = DialogUtil.showTimedWaitDialog(activity,"",false);
			new ClubSubscribeTask(club_id, state, handler,false,position).start();
		}
			break;
		case 4://异步通知关注
			Object obj = msg.obj;
			// Message 4 comes from sectorListener with is_subscribe in arg1 and the club id as
			// obj; -1 is passed as the result.
			if (obj != null && obj instanceof String){
				listAdapter.updateSubscribe(-1, msg.arg1, obj.toString());
			}
			break;
		case 3://移除俱乐部条目
			// The total drops before the footer update so the footer shows the new count.
			clubList.total--;
			listView.updateFooter(clubList.total, false);
			listAdapter.removeItem(msg.arg1);
			break;
		}
	}

	@Override
	public void dismissDialog() {
		super.dismissDialog();
		if (typePopup != null) {
			typePopup.dismiss();
			typePopup = null;
		}
		if (projectPopup != null) {
			projectPopup.dismiss();
			projectPopup = null;
		}
		if (areaPopup != null) {
			areaPopup.dismissPopup();
			areaPopup = null;
		}
		
		// Besides closing popups, teardown stops a running load, clears the list's child views and
		// the adapter cache, and unregisters the sector listener; subscribeSector registers it
		// again.
		if (loadThread != null && !loadThread.isInterrupted()) {loadThread.interrupt();loadThread = null;}
		listView.removeAllViewsInLayout();
		if (listAdapter != null) listAdapter.clearCache();
		SectorSubscribeTask.removeListener("9", sectorListener);
	}

	// 点击事件复写
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.club_filter_type_title: // 分类标题
			if (typePopup != null) {
				typePopup.dismiss();
			}
			// Each popup opens at the full screen width, just below the tapped title.
			if (clubList == null || clubList.type_array.size() <= 0) {
				return;
			}
			int width = AppState.screenWidth;
			int top = DateTimeUtils.getViewY(v) + v.getHeight();
			typePopup = new TypeListPopup2(activity, clubList.type_array, clubList.type_pos, clubList.type_id, new ItemClickListener() {
				@Override
				public void onItemClick(int index, int other) {
					typeTitle.setText(clubList.type_array.get(index).name);
					clubList.type_id = clubList.type_array.get(index).id;
					clubList.type_pos = index;
					onRetry();

					typePopup.dismiss();
					typePopup = null;
				}
			}, 0, top, width, dialogFlag);
			break;
		case R.id.club_filter_project_title: // 专业标题
			if (projectPopup != null) {
				projectPopup.dismiss();
			}
			// Project options are read from ProjectLoader each time this popup opens and copied
			// onto clubList before the size check.
			ProjectFilterBean filter = ProjectLoader.getFilter();
			clubList.project_array = filter.project_array;
			clubList.letters = filter.letters;
			if (clubList == null || clubList.project_array.size() <= 0) {
				return;
			}
			width = AppState.screenWidth;
			top = DateTimeUtils.getViewY(v) + v.getHeight();
			projectPopup = new FilterPopup(activity, clubList.project_array, clubList.letters, clubList.project_pos, new ItemClickListener() {
				@Override
				public void onItemClick(int index, int other) {
					// Choosing the current project only closes the popup, so no reload starts.
					if (clubList.project_id != null && clubList.project_id.equals(clubList.project_array.get(index).id)) { // 相同的专业不用跳转
						projectPopup.dismiss();
						projectPopup = null;
						return;
					}
					projectTitle.setText(clubList.project_array.get(index).name);
					clubList.project_id = clubList.project_array.get(index).id;
					clubList.project_pos = index;
					onRetry();

					projectPopup.dismiss();
					projectPopup = null;

				}
			}, 0, top, width, dialogFlag);
			break;
		case R.id.club_filter_area_title: // 地区标题
			if (areaPopup != null) {
				areaPopup.dismissPopup();
			}
			if (clubList == null || clubList.area_array.size() <= 0) {
				return;
			}
			width = AppState.screenWidth;
			top = DateTimeUtils.getViewY(v) + v.getHeight();
			areaPopup = new AreaProvincePopup(activity, clubList.area_array, clubList.area_letters, clubList.area_pos, new ItemClickListener() {
				@Override
				public void onItemClick(int index, int other) {
					// Choosing the current area only closes the popup, so no reload starts.
					if (clubList.area_id != null && clubList.area_id.equals(clubList.area_array.get(index).id)) { // 相同的区域不用跳转
						areaPopup.dismissPopup();
						areaPopup = null;
						return;
					}
					clubList.area_name = clubList.area_array.get(index).name;
					clubList.area_id = clubList.area_array.get(index).id;
					clubList.area_pos = index;
					areaTitle.setText(clubList.area_name);
					onRetry();
					areaPopup.dismissPopup();
					areaPopup = null;

				}
			}, 0, top, width, dialogFlag);
			break;
		}

	}

	@Override
	public void onRetry() {
		// While a load runs, a new request only ends the pull-down indicator; filter fields
		// already changed on clubList are used by the next load.
		if (loadThread != null) {
			listView.completeRefresh(false);
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(activity); // 初始化加载弹窗
		// Page 1 makes onMessage replace the list rather than append.
		clubList.setPage(1);
		loadThread = new ClubListLoader(clubList, handler, 0);
		loadThread.start();
	}

	// 俱乐部状态变化
	public void onClubStateChanged(JSONObject json) {
		int state = JsonBeanUtil.getInt(json, "state");
		// Only state 3 removes a club; the first item whose club_id matches is removed through the
		// handler.
		if (state == 3) {
			String data_id = JsonBeanUtil.getString(json, "data_id");
			int i = 0;
			int count = listAdapter.items.size();
			for (; i < count; i++) {
				if (data_id.equals(listAdapter.items.get(i).club_id)) {
					handler.sendMessage(handler.obtainMessage(3, i, 1));
					break;
				}
			}
		}
	}
	
	/**订阅板块模块*/
	JsonCallback sectorListener;
	public void subscribeSector(){
		// Loads only when the list is empty and no load is running. The listener is created once
		// and reused, so dismissDialog removes the same instance it registered.
		if (listAdapter.items.isEmpty() && loadThread == null)onRetry();
		if (sectorListener == null) sectorListener = new JsonCallback() {
			@Override
			public void onResult(JSONObject json) {
				String sectorId = JsonBeanUtil.getString(json,"sector_id");
				// Only sector "9" events are forwarded, as message 4 with is_subscribe in arg1 and
				// the target id as obj.
				if ( sectorId.equals("9")){
					//更新列表数据状态
					int state = JsonBeanUtil.getInt(json,"is_subscribe");
					String targetId = JsonBeanUtil.getString(json,"id");
					handler.sendMessage(handler.obtainMessage(4,
							state, 0, targetId));
				}
			}
		};
		SectorSubscribeTask.addListener("9",sectorListener);
	}
}
