/*
 * Shows a paged, pull-to-refresh list of clubs that the type, level and state filter buttons
 * narrow down. loadData starts a ClubListThread that shares listInfo and the handler, and
 * handleCustomMessage handles its message 0 on the UI thread. That handler replaces or appends
 * adapter items and picks the empty, error or content state. A non-null loadThread marks a load in
 * progress and blocks overlapping loads. The static currentInstance lets freshView() reach a live
 * instance, whose onFinish posts message 4 and causes a full reload.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import app.adapter2.ClubSettledAdapter;
import app.base.StreamCallback;
import app.download.JsonCallback;
import app.download.PageNavigator;
import app.dalrizo.network.ClubListThread;
import app.ui2.NoOpCallbacks;
import app.ui2.SelectCallback;
import popup.FilterPopupHelper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ClubSListInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class DalriZoClubActivity extends NetworkTipsBaseActivity {
	/**
	 * 静态类传递消息
	 */
	public static StreamCallback currentInstance = null;

	/**
	 * Does nothing when no instance is live; onDestroy clears currentInstance.
	 */
	public static void freshView() {
        if (null != currentInstance) currentInstance.onFinish();
	}

	MsgListView listView;
	ClubSettledAdapter adapter;
	private ClubSListInfo listInfo = new ClubSListInfo();

	Button typeFilterButton, levelFilterButton, stateFilterButton;
	Thread loadThread;
	FilterPopupHelper filterPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_btn36);
		addHeadView(R.layout.club_settled_filter_view);
		setContentLayout(R.layout.refresh_listview_divider_lucid);
		setBaseBackground(R.color.gray_f7f7f9);
		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		String tname = getIntent().getStringExtra("title");
		if (tname == null)
			tname = "";
		title.setText(getString(R.string.settled_in_title, tname));

		currentInstance = this;

		initViews();
		onRetry();
	}
	private void initViews() {
		typeFilterButton = (Button) findViewById(R.id.type_filter);

		levelFilterButton = (Button) findViewById(R.id.level_filter);

		stateFilterButton = (Button) findViewById(R.id.state_filter);

		listView = (MsgListView) findViewById(R.id.refresh_listview);
		adapter = new ClubSettledAdapter(this);
		listView.setAdapter(adapter);

		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent e) {
				TouchUtils.handleTouch(this, e);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (loadThread != null)
					return;
				// The next page is fetched only when the last row is visible and the server total
				// exceeds the loaded item count.
				if (view.getLastVisiblePosition() == (view.getCount() - 1) && listInfo.total > adapter.items.size())
					loadData(false);
			}

			@Override
			public void onRefresh() {
				onRetry();
			}
		});
	}

	private void loadData(boolean reload) {
		// Ignores the call while a load is running; message 0 resets loadThread.
		if (loadThread != null) {
			return;
		}
		if (reload) {
			listInfo.page = 1;
		} else {
			// Derives the next page from the items already loaded, so per_page must be positive.
			// Example: with per_page 20 and 40 items, (40 + 19) / 20 + 1 = 3.
			listInfo.page = (adapter.items.size() + listInfo.per_page - 1) / listInfo.per_page + 1;
		}
		// A wait dialog left from an earlier load is closed before a new one is shown.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		// The 0 passed here matches the case in handleCustomMessage that processes the load reply.
		loadThread = new ClubListThread(listInfo, handler, 0);
		loadThread.start();
	}

	/**
	 * 显示筛选弹出框并处理选择事件
	 *
	 * @param anchor 锚点View
	 * @param index  过滤器索引 (0=类型, 1=级别, 2=状态)
	 */
	private void showFilterPopup(View anchor, int index) {
		// 关闭已存在的弹出框
		if (filterPopup != null) {
			filterPopup.dismissPopups();
			filterPopup = null;
		}

		// 检查索引有效性
		if (index >= listInfo.filter.size())
			return;

		// 确保 anchor 是 TextView
		if (!(anchor instanceof TextView))
			return;

		// Only a text selection triggers a reload; the other callbacks are passed on to
		// NoOpCallbacks.
		filterPopup = new FilterPopupHelper(this, (TextView) anchor, listInfo.filter.get(index), new SelectCallback() {
			@Override
			public void onIndexSelected(int position) {
				NoOpCallbacks.notifyIndex(this, position);
			}

			@Override
			public void onPairSelected(String fieldKey, String value) {
				NoOpCallbacks.notifyTextPair(this, fieldKey, value);
			}

			@Override
			public void onTextSelected(String text) {
				// 重新加载数据
				onRetry();
			}

			@Override
			public void onSelected(int position, String text) {
				NoOpCallbacks.notifyIndexText(this, position, text);
			}
		});
	}

	@Override
	public void onRetry() {
		loadData(true);
	}

	@Override
	public void handleCustomMessage(Message msg) {
		Log.e("sc " + listInfo.datas.size(), msg.toString());
		switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				loadThread = null;
				// An arg1 of 0 applies the loaded data. An arg2 of 1 replaces the list, as on a
				// first page, and any other value appends.
				if (msg.arg1 == 0) {
					if (msg.arg2 == 1)
						adapter.setItems(listInfo.datas);
					else
						adapter.addItems(listInfo.datas);
				}

				// The refresh indicator is ended whatever the outcome.
				listView.completeRefresh(true);
				if (adapter.items.size() > 0) {
					listView.setTotal(listInfo.total);
					showState(0);
				} else {
					// For an empty list, -100 selects state 1, and any other code shows state 2
					// with msg.obj's text, so msg.obj must be non-null then.
					if (msg.arg1 == -100)
						showState(1);
					else
						showStateWithMessage(2, msg.obj.toString());
				}
				break;
			// Posted by onFinish, so a reload asked for through freshView always runs on the
			// handler's thread.
			case 4:
				onRetry();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		// Only an OK result for request code 1018 or 1021 sets returnResult and reloads from page
		// 1.
		if (requestCode == 1018 || requestCode == 1021) {
			returnResult = true;
			onRetry();
		}
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			// The filter buttons map to indexes 0, 1 and 2 of listInfo.filter.
			case R.id.type_filter:
				showFilterPopup(v, 0);
				break;
			case R.id.level_filter:
				showFilterPopup(v, 1);
				break;
			case R.id.state_filter:
				showFilterPopup(v, 2);
				break;
			case R.id.more:
				PageNavigator.openClubSettleApply(this, null);
				break;
		}
	}

	@Override
	public void onDestroy() {
		if (adapter != null)
			adapter.clearCache();
		if (filterPopup != null) {
			filterPopup.dismissPopups();
			filterPopup = null;
		}
		// The static reference is dropped so that freshView stops reaching this destroyed
		// instance.
		currentInstance = null;
		super.onDestroy();
	}

	JsonCallback pendingTask = null;

	@Override
	public void onFinish() {
		Log.e(className, "RefreshView");
		// Goes through the handler rather than calling onRetry directly, so a caller on another
		// thread does not start the load itself.
		if (handler != null)
			handler.sendEmptyMessage(4);
	}
}
