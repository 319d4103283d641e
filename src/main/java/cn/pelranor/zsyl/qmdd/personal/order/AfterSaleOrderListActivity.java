/*
 * Shows after-sale orders in a pull-to-refresh list that pages through results. loadTask runs each
 * request on a new thread and posts the outcome to handler, and handleCustomMessage then replaces
 * the rows for page 1 or appends later pages. Message 3 records the total count, which decides
 * whether more pages exist. isFirstPage forces the next load to page 1, and isLoading is true only
 * while no load is running. The header's search button opens the search screen with request 1017,
 * and an OK result reloads from page 1.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TextHelper;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.api.MallOrderRequests;
import app.order.MallOrderAfterSaleAdapter;

import java.util.ArrayList;

public class AfterSaleOrderListActivity extends NetworkTipsBaseActivity {
	private final String TAG = AfterSaleOrderListActivity.class.getSimpleName();

	private MsgListView msgListView;
	private MallOrderAfterSaleAdapter adapter;
	Dialog loadingDialog;
	Thread loadThread;
	boolean isLoading = true;
	int totalCount = 0;
	boolean isFirstPage = true;
	boolean isRefreshing = false;

	TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.refresh_listview_none_divider);
		AppState.currentPageTag = TAG;

		AppState.activityStack.add(this);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		adapter.clearCache();

		AppState.activityStack.remove(this);
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentPageTag = TAG;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result with request code 1017, the code the search button uses in LoginClick,
		// triggers a reload from page 1.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1017) {
				returnResult = true;
				onRetry();
			}
		} else {
			return;
		}
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.mall_order_repair);
		ImageView moreBtn = (ImageView) findViewById(R.id.more);
		moreBtn.setImageResource(R.drawable.search_btn_gray);
		moreBtn.setVisibility(View.VISIBLE);

		msgListView = (MsgListView) findViewById(R.id.refresh_listview);
		msgListView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (loadTask == null && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (totalCount > defaultSpacing && totalCount > adapter.items.size()) {
						loadData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onRefresh() {
				// Pull-to-refresh is ignored while isFirstPage is still set, that is, before a
				// requested page-1 load has started running.
				if (isFirstPage)
					return;
				// A page load is still running; let it finish before reloading from page 1.
				if (!isLoading) {
					msgListView.completeRefresh(true);
					return;
				}
				// isRefreshing tells handleCustomMessage to close the refresh header once the
				// result arrives.
				isRefreshing = true;
				onRetry();
			}
		});
		// Sizes scale with the screen: at screenScale 2.0 the divider is 4 px and each side has 10
		// px of padding.
		msgListView.setDividerHeight((int) (2 * AppState.screenScale));
		int margin = (int) (5 * AppState.screenScale);
		msgListView.setPadding(margin, 0, margin, 0);

		adapter = new MallOrderAfterSaleAdapter(this, TAG);
		msgListView.setAdapter(adapter);
		msgListView.setOnScrollListener(scrollListener);

		onRetry();
	}

	@Override
	public void onRetry() {
		// Resetting isFirstPage makes loadTask request page 1, and that result replaces the
		// adapter data instead of being appended.
		isFirstPage = true;
		loadData();
	}

	public void loadData() {
		// Dismisses any earlier wait dialog so only one is showing; handleCustomMessage closes the
		// new one.
		if (loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);

		// Setting false stops the scroll listener from starting a second load until loadTask sets
		// it back to true.
		isLoading = false;
		loadThread = new Thread(loadTask);
		loadThread.start();
	}

	public Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			try {
				// The next page follows the rows already shown, with a partial page rounded up: if
				// defaultSpacing is 20, 40 rows give (40 + 19) / 20 + 1 = 3.
				int page = (adapter.items.size() + defaultSpacing - 1) / defaultSpacing + 1;
				if (isFirstPage) {
					isFirstPage = false;
					page = 1;
				}

				// Requests with no keyword. handleCustomMessage case 3 stores arg1 as totalCount,
				// the bound that the scroll listener pages against.
				ArrayList list = MallOrderRequests.getReturnList("", page, defaultSpacing, handler, 3);

				// A list becomes message 0 with arg1 set to 1 and arg2 set to the page number. A
				// null result is reported as message 2 only for page 1.
				if (list != null)
					handler.sendMessage(handler.obtainMessage(0, 1, page, list));
				else if (page == 1)
					handler.sendMessage(handler.obtainMessage(2, page, 1));

				isLoading = true;
				loadThread = null;
			} catch (Exception e) { // 所有未知异常
				e.printStackTrace();
			}
		}
	};

	@Override
	public void handleCustomMessage(Message msg) {
		AppState.logEvent(TAG, msg.what + " order_list  page=" + TAG);
		switch (msg.what) {

		case 0:
			if (loadingDialog != null)
				loadingDialog.dismiss();

			if (msg.obj != null) {
				// arg1 1 with arg2 1 means page 1, which replaces the rows; any other page is
				// appended.
				if (msg.arg1 == 1 && msg.arg2 == 1) {// 第一页
					adapter.setData((ArrayList) msg.obj);
				} else {
					adapter.addData((ArrayList) msg.obj);
				}
			}
			// Closes the pull-to-refresh header only if this load came from onRefresh.
			if (isRefreshing) {
				isRefreshing = false;
				msgListView.completeRefresh(true);
			}

			// An empty list shows state 2 with a message built from two string resources, one of
			// them the screen title text.
			if (adapter.items.size() > 0)
				showState(0);
			else
				showStateWithMessage(
						2, TextHelper.getString2(R.string.mall_order_none, R.string.mall_order_repair)
				);

			break;
		// Message 2 means page 1 returned nothing: rows already shown stay visible, otherwise
		// state 1 is shown.
		case 2:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (isRefreshing) {
				isRefreshing = false;
				msgListView.completeRefresh(true);
			}
			if (adapter.items.size() > 0)
				showState(0);
			else
				showState(1);
			break;
		case 3:
			// Total order count, which the scroll listener uses to decide whether more pages
			// remain.
			totalCount = msg.arg1;
			break;

		}
	};

	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.more:
			startActivityForResult(
					new Intent(this, AfterSaleOrderSearchActivity.class), 1017);
			break;
		}
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page when no load is running, fewer rows than totalCount are shown,
			// and the last row is visible. For example, with totalCount 45 and 40 rows, reaching
			// the bottom fetches page 3. Unlike loadData, this path shows no wait dialog.
			if (isLoading && totalCount > adapter.items.size() && view.getLastVisiblePosition() == view.getCount() - 1) {
				isLoading = false;

				loadThread = new Thread(loadTask);
				loadThread.start();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

}
