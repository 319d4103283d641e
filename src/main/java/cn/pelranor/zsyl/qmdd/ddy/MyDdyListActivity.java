/*
 * Shows the user's orders under a row of state tabs, loading pages on a background thread and
 * handling row actions through the shared handler. A tab tap sets listInfo.state and reloads from
 * page 1, pull-down reloads, and reaching the last row loads the next page while total_count
 * exceeds the rows held. The loadThread field is a single slot: each load or control task starts
 * only when it is null, and the handler clears it on messages 0 and 3. A timer made with message
 * code 2 lets the adapter update its countdowns and request a reload.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ddy.adapter.MyDdyListAdapter;
import app.basetype.TextTagAdapter;
import app.ddy.task.DdyControlTask;
import app.ddy.task.DdyListLoader2;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class MyDdyListActivity extends NetworkTipsBaseActivity {
	/**
	 * Request and result holder shared with DdyListLoader2: state and page are set here before
	 * each load, and datas, state_list and total_count are read back when message 0 arrives.
	 */
	MyDdyInfo listInfo = new MyDdyInfo();
	private MyDdyListAdapter adapter;
	private MsgListView listView;
	private Thread loadThread;
	private HorizontalScrollView tabScroll;
	private LinearLayout tabPager;
	TextTagAdapter tabController;
	private int darkOrangeColor, whiteColor, blackColor, lucidColor;
	AdTimer refreshTimer;

	/* 初始化 */
	private void initViews() {
		((TextView) findViewById(androidx.media.R.id.title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.more).setVisibility(View.GONE);

		// 初始化颜色
		darkOrangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
		whiteColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		lucidColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		tabScroll = findViewById(R.id.scroll_tab);
		tabScroll.setBackgroundColor(whiteColor);
		tabPager = findViewById(R.id.tabPager);
		tabPager.setBackgroundColor(whiteColor);
		tabController = new TextTagAdapter(tabPager, this, new ItemClickListener() {
			@Override
			public void onItemClick(int groupIndex, int position) {
				// position indexes state_list, the same list the tabs were built from in message
				// 0, so the tapped tab maps to its SimpleBean id.
				listInfo.state = ((SimpleBean) listInfo.state_list.get(position)).id;
				onRetry();
			}
		});

		listView = findViewById(R.id.refresh_listview);
		listView.setDividerHeight(spacing / 3);
		// 设置listView
		adapter = new MyDdyListAdapter(this, handler, 5);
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.setFirstItemIndex(view.getFirstVisiblePosition());
				// 判断是否滚到最后一行
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// More pages exist only while the server's total exceeds the rows held; e.g.
					// total_count 25 with 20 rows loads the next page, while 20 of 20 does
					// nothing.
					if (listInfo.total_count > adapter.items.size()) {
						loadData(false);
					}
				}
			}
		});
		refreshTimer = new AdTimer(handler, 2, 1000L);
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// A true return from the adapter reloads the list from page 1.
			if (adapter.refreshCountdowns()) { // 刷新倒计时
				onRetry();
			}
			break;
		case 3:
			// 关闭弹出框
			if (dialog != null) {
				dialog.dismiss();
			}
			// 加载回调
			loadThread = null;
			// A control task reply: a non-null obj is message text shown whatever arg1 is, arg1 0
			// also sets returnResult and reloads, and a null obj is shown as a timeout.
			if (msg.obj != null) {
				if (msg.arg1 == 0) {
					returnResult = true;
					onRetry(); // 刷新数据
				}
				DateTimeUtils.showErrorToast(this, (String) msg.obj);
			} else {
				DateTimeUtils.showToastResource(this, R.string.link_outtime2);
			}
			break;
		case 5:
			MyDdyInfo.ItemBean item = (MyDdyInfo.ItemBean) adapter.items.get(msg.arg2);
			// 关闭弹出框
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.arg1 == 0) {
				// Checked in this order: cancel (unless the button reads delete), then refund, then
				// cancel refund, otherwise delete. The first that applies wins.
				if (item.can_cancel() && !item.can_del()) { // 可取消
					dialog = DialogUtil.showResDialog(this, R.string.order_pay_cancel_notify, 0, R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() { // 确定按钮
								@Override
								public void onClick(View v) {
									// A confirm tap while a task is still running is ignored and
									// the dialog stays open.
									if (loadThread != null) {
										return;
									}
									dialog.dismiss();
									dialog = DialogUtil.showWaitDialogWithMessage(MyDdyListActivity.this, "");
									// The reply arrives as message 3, which dismisses the wait
									// dialog and clears loadThread.
									loadThread = new DdyControlTask(1, item.order_num, "", handler, 3);
									loadThread.start();
								}
							}, new View.OnClickListener() { // 取消按钮
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				} else if (item.can_refund()) { // 可申请退款
					Intent intent = new Intent(this, MyDdyApplyRefundActivity.class);
					intent.putExtra("order_num", item.order_num);
					// Request code 1021 is matched in onActivityResult, which reloads the list
					// only if the refund screen returns RESULT_OK.
					startActivityForResult(intent, 1021);
				} else if (item.can_refund_cancel()) { // 可取消退款
					dialog = DialogUtil.showResDialog(this, R.string.order_refund_cancel_notify, 0, R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() { // 确定按钮
								@Override
								public void onClick(View v) {
									if (loadThread != null) {
										return;
									}
									dialog.dismiss();
									dialog = DialogUtil.showWaitDialogWithMessage(MyDdyListActivity.this, "");
									// Cancelling a refund addresses the refund order number
									// r_order_num, not order_num.
									loadThread = new DdyControlTask(2, item.r_order_num, "", handler, 3);
									loadThread.start();
								}
							}, new View.OnClickListener() { // 取消按钮
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				} else { // 默认删除
					if (loadThread != null) {
						return;
					}
					// Deletion starts at once, with no confirmation and no wait dialog; its reply
					// still comes back as message 3.
					loadThread = new DdyControlTask(5, item.order_num, "", handler, 3);
					loadThread.start();
				}
			}
			break;
		case 0:
			if (dialog != null) { // 终止弹出框
				dialog.dismiss();
				dialog = null;
			}
			showState(3);
			if (msg.arg1 == 0) { // 加载成功
				if (listInfo.page == 1) { // 刷新数据
					refreshTimer.start(); // 开始定时
					// Tabs are filled only while empty, so later loads never rebuild them even if
					// state_list changes.
					if (tabController.items.size() == 0) {
						tabController.replaceItems(listInfo.state_list, false);
					}
					adapter.setData(listInfo.datas);
					listView.completeRefresh(true);
				} else { // 加载更多
					adapter.addItems(listInfo.datas, true);
				}
			}
			// Rows already shown keep the list visible even if this load failed; with no rows,
			// arg1 -100 shows the empty state and any other code shows msg.obj as the error text.
			if (adapter.items.size() > 0) { // 有数据
				showState(0);
			} else if (msg.arg1 == -100) { // 无数据
				showState(1);
			} else { // 无数据
				showStateWithMessage(2, msg.obj.toString());
			}
			// 任务结束
			loadThread = null;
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
		// All four request codes lead to the same reload, and only when the child activity
		// returned RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1017:
				onRetry();
				break;
			case 1021:
				onRetry();
				break;
			case 1032:
				onRetry();
				break;
			case 1033:
				onRetry();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addHeadView(R.layout.header_view_right_pic);
		addHeadView(R.layout.horizontal_scrollview);
		setContentLayout(R.layout.refresh_listview_divider_lucid);
		// The initial filter is set before initViews and the first load, so the first request
		// already uses it.
		listInfo.state = FormatUtils.nullToEmpty(getIntent().getStringExtra("state")); // 默认查询条件
		initViews();
		onRetry();
	}

	@Override
	protected void onDestroy() {
		if (refreshTimer != null) {
			refreshTimer.stop();
		}
		adapter.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (refreshTimer != null) {
			refreshTimer.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (refreshTimer != null) {
			refreshTimer.start();
		}
		super.onResume();
	}

	public void loadData(boolean refresh) {
		if (loadThread != null) {
			// With a request already running, the refresh gesture is completed and no second
			// request starts.
			listView.completeRefresh(true);
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Next page is one past the pages already covered by the adapter's rows. Example: pageSize 10 and 25
		// items gives 1 + 34 / 10 = 4.
		listInfo.page = refresh ? 1 : 1 + (adapter.items.size() + listInfo.pageSize - 1) / listInfo.pageSize;
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		// The loader fills listInfo and posts message 0, where rows are applied and loadThread
		// cleared.
		loadThread = new DdyListLoader2(listInfo, handler, 0);
		loadThread.start();
	}
}
