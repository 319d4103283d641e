/*
 * Shows a paged list of training entries under an ad banner, with three dropdown filters (project,
 * state, type). Loads run through TrainListTask, which posts its result to the shared handler as
 * message 0. The shared TrainInfo carries both the request (page, filters) and the response
 * (items, ads, options, total). onCreate builds the views in initTrainViews and then calls onRetry
 * for the first load from page 1. Filter picks, pull-to-refresh and onNewIntent also reload from
 * page 1, while reaching the list bottom fetches the next page. loadTask works as the busy flag:
 * loadData refuses to start while it is set, and handleCustomMessage clears it.
 */
package cn.pelranor.zsyl.qmdd.train;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.text.FormatUtils;
import app.train.task.TrainListTask;
import app.ui2.DropDownPopup;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.train.adapter.TrainAdapter;
import cn.pelranor.zsyl.qmdd.train.bean.TrainInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class TrainActivity extends NetworkTipsBaseActivity {
	/**
	 * Written into AppState.currentPageTag on create and on resume, so this page is marked current
	 * whenever it is in front.
	 */
	private final String tag = TrainActivity.class.getSimpleName();

	/**
	 * Non-null only while a list request is running; cleared when message 0 is handled or when
	 * onNewIntent interrupts the task.
	 */
	TrainListTask loadTask;
	MsgListView listView;
	TrainAdapter adapter;
	/**
	 * The same object is handed to TrainListTask, so its filter ids and page go out with the
	 * request and its datas, adver, total_count and option lists are read back after message 0.
	 */
	TrainInfo trainInfo = new TrainInfo(); // 过滤信息
	/**
	 * Set when a next-page load starts at the bottom and reset once the list leaves the bottom, so
	 * each trip to the bottom starts at most one load.
	 */
	private boolean isLoadingMore = false;
	/**
	 * fromApply collects the titles of screens already in the chain; every forward navigation
	 * passes fromApply + from to the next screen.
	 */
	String from, fromApply = "";
	View sortFilterView, floatingSortFilterView; // 排序和过滤选项视图
	Button projectButton, stateButton, typeButton;
	Button floatingProjectButton, floatingStateButton, floatingTypeButton; // 从上滑下来的悬停视图
	int darkOrangeColor, blackColor;
	LiveBannerController adBanner;
	View adViewPager;
	int adHeight;
	int popupWidth; // 三个选择框的弹窗宽度
	DropDownPopup popupFilter; // 选择框弹窗
	boolean isFloatingShown = false; // 悬停条是否已经显示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 页头页脚
		addHeadView(R.layout.header_view_right_pic);
		timeoutPadded = true;
		setContentLayout(R.layout.refresh_listview_none_divider);
		addBottomView(R.layout.train_bottom);
		findViewById(R.id.curriculum_view_btn).setVisibility(View.VISIBLE);

		AppState.currentPageTag = tag;
		from = getString(R.string.train_list_title);

		// The same value 3 is sent as the "type" extra to the search screen.
		trainInfo.type = 3;
		initTrainViews();
		// 加载数据
		onRetry();
	}

	@Override
	protected boolean closeActivity(boolean force) {
		boolean r = super.closeActivity(force);
		if (fromApply.length() > 0) {
			// 从父页面过来的
		}
		return r;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (adapter != null)
			adapter.clearCache();
		if (popupFilter != null) {
			popupFilter.dismiss();
		}
		if (adBanner != null) {
			adBanner.destroy();
		}
		// Empties the project option list held by the shared TrainInfo.
		trainInfo.project.clear();
	}

	/**
	 * 加载活动列表
	 */
	private void loadData(boolean reset) {
		// While a request is in flight, a reset call only ends the refresh animation and no second
		// request is queued.
		if (loadTask != null) {
			if (reset)
				listView.completeRefresh(true);
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		// Ceiling division plus one gives the next page: with 25 items and pageSize 10, (25 + 9) /
		// 10 + 1 = 4; with 20 items, 29 / 10 + 1 = 3.
		trainInfo.page = reset ? 1 : (adapter.items.size() + trainInfo.pageSize - 1) / trainInfo.pageSize + 1;
		// The 0 becomes msg.what of the result, which handleCustomMessage handles in case 0.
		loadTask = new TrainListTask(trainInfo, handler, 0);
		loadTask.start();
	}

	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.more:
			Intent intent = new Intent(this, TrainListSearchActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.train_notice:
			String labelnotice = getString(R.string.notice_title);
			// If the chain already passed through the notice screen, this returns its title as
			// "to" and finishes so the stack unwinds back to it, instead of opening a second copy.
			if (fromApply.indexOf(labelnotice) != -1) {
				intent = new Intent();
				intent.putExtra("to", labelnotice);
				intent.putExtra("from", from);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent = new Intent(this, TrainNoticeActivity.class);
				intent.putExtra("from_apply", fromApply + from);
				intent.putExtra("from", from);
				// Request code 1044 is handled in onActivityResult, which keeps unwinding until
				// the screen named by "to" is reached.
				startActivityForResult(intent, 1044);
			}
			break;
		case R.id.curriculum_view_btn:
			String labelcurriculum = getString(R.string.train_xl_list_title);
			if (fromApply.indexOf(labelcurriculum) != -1) {
				intent = new Intent();
				intent.putExtra("to", labelcurriculum);
				intent.putExtra("from", from);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent = new Intent(this, TrainXLActivity.class);
				intent.putExtra("from_apply", fromApply + from);
				intent.putExtra("from", from);
				startActivityForResult(intent, 1044);
			}
			break;
		case R.id.myapply_view_btn:
			String labelmyapply = getString(R.string.train_apply_title);
			if (fromApply.indexOf(labelmyapply) != -1) {
				intent = new Intent();
				intent.putExtra("to", labelmyapply);
				intent.putExtra("from", from);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent = new Intent();
				intent.setClass(this, MyTrainApplyActivity.class);
				intent.putExtra("from_apply", fromApply + from);
				intent.putExtra("from", from);
				startActivityForResult(intent, 1044);
			}
			break;
		case R.id.project_filter_title:
			if (popupFilter != null)
				popupFilter.dismiss();
			// With no options loaded there is nothing to pick, so no popup is shown.
			if (trainInfo == null || trainInfo.project.size() <= 0)
				return;
			popupFilter = new DropDownPopup(TrainActivity.this, trainInfo.project, trainInfo.project_pos,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Picking the value already selected only closes the popup and skips
							// the reload.
							if (trainInfo.project_id.equals(trainInfo.project.get(position).id)) {
								// 点击的是当前值
								popupFilter.dismiss();
								popupFilter = null;
								return;
							}
							// 缓存选择项
							trainInfo.project_id = trainInfo.project.get(position).id;
							trainInfo.project_pos = position;
							trainInfo.project_title = trainInfo.project.get(position).name;
							projectButton.setText(trainInfo.project_title);
							// Both the in-list bar and the floating bar get the label so they stay
							// in sync.
							floatingProjectButton.setText(trainInfo.project_title);

							// 修改了筛选项，重新加载活动列表
							onRetry();
							popupFilter.dismiss();
							popupFilter = null;
						}
					}, view, 10 * spacing, popupWidth);
			break;
		case R.id.state_filter_title:
			if (popupFilter != null)
				popupFilter.dismiss();
			if (trainInfo == null || trainInfo.state_array.size() <= 0)
				return;
			popupFilter = new DropDownPopup(TrainActivity.this, trainInfo.state_array, trainInfo.state_pos,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (trainInfo.state_id.equals(trainInfo.state_array.get(position).id)) {
								// 点击的是当前值
								popupFilter.dismiss();
								popupFilter = null;
								return;
							}
							// 缓存选择项
							trainInfo.state_id = trainInfo.state_array.get(position).id;
							trainInfo.state_pos = position;
							trainInfo.state_name = trainInfo.state_array.get(position).content;
							// A state id that parses to zero or less gets an empty label.
							trainInfo.state_name = FormatUtils.parseInt(trainInfo.state_id) <= 0 ? "" : trainInfo.state_name;
							stateButton.setText(trainInfo.state_name);
							floatingStateButton.setText(trainInfo.state_name);

							// 修改了筛选项，重新加载活动列表
							onRetry();
							popupFilter.dismiss();
							popupFilter = null;
						}
					}, view, 10 * spacing, popupWidth);
			break;
		case R.id.type_filter_title:
			if (popupFilter != null)
				popupFilter.dismiss();
			if (trainInfo == null || trainInfo.type_array.size() <= 0)
				return;
			popupFilter = new DropDownPopup(TrainActivity.this, trainInfo.type_array, trainInfo.type_pos,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (trainInfo.type_id.equals(trainInfo.type_array.get(position).id)) {
								// 点击的是当前值
								popupFilter.dismiss();
								popupFilter = null;
								return;
							}
							// 缓存选择项
							trainInfo.type_id = trainInfo.type_array.get(position).id;
							trainInfo.type_pos = position;
							trainInfo.type_name = trainInfo.type_array.get(position).content;
							// Same rule as the state filter: a type id of zero or less shows no
							// label.
							trainInfo.type_name = FormatUtils.parseInt(trainInfo.type_id) <= 0 ? "" : trainInfo.type_name;
							typeButton.setText(trainInfo.type_name);
							floatingTypeButton.setText(trainInfo.type_name);

							// 修改了筛选项，重新加载活动列表
							onRetry();
							popupFilter.dismiss();
							popupFilter = null;
						}
					}, view, 10 * spacing, popupWidth);
			break;
		}
	}

	// 回调事件
	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		// arg1 0 means success; arg2 1 marks a page-1 result, which replaces the list, and any
		// other value appends a page.
		case 0: // 列表网络请求结束
			if (dialog != null)
				dialog.dismiss();
			listView.completeRefresh(true);

			// 正常的结果
			if (msg.arg1 == 0) {
				// 是否下拉刷新，清空数据
				if (msg.arg2 == 1) {
					adapter.setItems(trainInfo.datas, true);
					// 显示广告区域
					if (trainInfo.adver.size() == 0)
						adViewPager.setVisibility(View.GONE);
					else
						adViewPager.setVisibility(View.VISIBLE);
					// 更新筛选项悬停点位置
					initialState = (trainInfo.adver.size() == 0 ? 0 : adHeight) + sortFilterView.getHeight();
					// 滚动广告栏
					adBanner.setEventData(trainInfo.adver, 0);
					// 初始化选择框
					stateButton.setText(trainInfo.state_name);
					floatingStateButton.setText(trainInfo.state_name);
					typeButton.setText(trainInfo.type_name);
					floatingTypeButton.setText(trainInfo.type_name);
					// 滚到前面
					listView.setSelection(0);
				} else {
					adapter.addItems(trainInfo.datas, true);
				}
			} else {
				adapter.clear();
			}
			// 设置状态
			if (adapter.items.size() == 0) {
				// With an empty list, a String in obj is shown as a message in state 2; otherwise
				// state 1 is shown.
				if (msg.obj == null || !(msg.obj instanceof String)) {
					showState(1);
				} else {
					showStateWithMessage(2, msg.obj.toString());
				}
			} else
				showState(0);
			// Clearing the task only here, after the result is applied, lets the next loadData or
			// bottom-scroll load proceed.
			loadTask = null;
			break;
		case 1:
			adapter.clear();
			if (dialog != null)
				dialog.dismiss();
			showState(0);
			break;
		case 2:
			// 刷新视图
			adapter.refreshEnterEndTimes();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRetry() {
		loadData(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 1044) {
			if (data == null)
				return;
			// A result naming another screen is passed up to this screen's own caller; a result
			// naming this screen stops here.
			if (!data.getStringExtra("to").equals(from)) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentPageTag = tag;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 从哪里过来，保存记录
		fromApply = FormatUtils.nullToEmpty(intent.getStringExtra("from_apply"));
		adapter.clear();
		if (loadTask != null) {
			loadTask.interrupt();
			loadTask = null;
		}
		loadData(true);
	}

	public void initTrainViews() {
		fromApply = FormatUtils.nullToEmpty(getIntent().getStringExtra("from_apply"));
		ImageView mImageView = (ImageView) findViewById(R.id.more);
		mImageView.setImageResource(R.drawable.search_btn_gray_60x60);
		// Popup width scales with the screen factor held in AppState.
		popupWidth = (int) (3 * AppState.screenScale);

		// 列表视图
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onRefresh() {
				loadData(true);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 显示固定的筛选动条
				int oy = DateTimeUtils.getViewY(sortFilterView);
				int oy2 = DateTimeUtils.getViewY(floatingSortFilterView);
				if (oy < oy2 && !isFloatingShown) {
					isFloatingShown = true;
					floatingSortFilterView.setVisibility(View.VISIBLE);
				} else if (oy >= oy2 && isFloatingShown) {
					isFloatingShown = false;
					floatingSortFilterView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//判断是否滚动到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (loadTask == null && !isLoadingMore) {
						//判断是否还有更多数据
						if (trainInfo.total_count > adapter.items.size()) {
							isLoadingMore = true;
							// 加载更多
							loadData(false);
						}
					}
				} else {
					isLoadingMore = false;
				}
			}
		});
		// 悬停视图初始化
		floatingSortFilterView = inflater.inflate(R.layout.train_sort_filter_view, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, R.id.head_layout);
		baseLayout.addView(floatingSortFilterView, lp);
		floatingSortFilterView.setVisibility(View.GONE);
		floatingProjectButton = floatingSortFilterView.findViewById(R.id.project_filter_title);
		floatingStateButton = floatingSortFilterView.findViewById(R.id.state_filter_title);
		floatingTypeButton = floatingSortFilterView.findViewById(R.id.type_filter_title);

		// 绑定数据
		adapter = new TrainAdapter(this);
		listView.setAdapter(adapter);

		// 广告区域
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.list_header_view);
		// 1、广告图片
		View adView = inflater.inflate(R.layout.ad_viewpager, null);
		headerLayout.addView(adView);
		// 2、排序和过滤按钮
		View headerFilterView = inflater.inflate(R.layout.train_sort_filter_view, null);
		headerLayout.addView(headerFilterView);

		// 广告条初始化，1080x510 的图片
		adHeight = AppState.screenWidth * 510 / 1080;
		adViewPager = findViewById(R.id.ad_viewpager);
		// Stays hidden until a page-1 result brings at least one ad.
		adViewPager.setVisibility(View.GONE);
		adBanner = new LiveBannerController(this, adViewPager, 0, AppState.screenWidth, adHeight, 5, 5, 0, 0, handler, 2);

		// 初始化过滤选择类型
		sortFilterView = findViewById(R.id.train_sort_filter_view);
		projectButton = findViewById(R.id.project_filter_title);
		stateButton = findViewById(R.id.state_filter_title);
		typeButton = findViewById(R.id.type_filter_title);
		// 颜色
		darkOrangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
		blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		// 初始状态
		showState(0);
	}
}
