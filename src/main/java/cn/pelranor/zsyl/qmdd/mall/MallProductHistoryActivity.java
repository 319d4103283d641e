/*
 * Lists the user's product browsing history with pull-to-refresh, paging on scroll, an edit mode
 * for deleting several items, and a clear-all action. Loading, deleting and clearing run on worker
 * threads that report back through handler. loadThread is non-null while a task runs, which blocks
 * a second load or delete, and it is reset when the result message arrives. Message 0 carries load
 * results into the adapter. Message 1 ends a delete or clear and, on arg1 0, reloads from page 1.
 * info is shared by the loader and the adapter and holds the paging counters and the select-all
 * flag.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductHistoryInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.mall.loader.ClearProductTask;
import app.mall.loader.DeleteHistoryTask;
import app.mall.loader.ProductHistoryLoader;
import app.text.FormatUtils;
import app.ui2.NoOpCallbacks;
import app.ui2.SelectCallback;

import mall.adapter.HistoryDateAdapter;

// 浏览历史
public class MallProductHistoryActivity extends NetworkTipsBaseActivity {
	MsgListView listView;
	HistoryDateAdapter adapter;
	View bottomBar;
	MallProductHistoryInfo info = new MallProductHistoryInfo();
	/**
	 * The single in-flight worker; the load and delete entry points check it before starting a
	 * task.
	 */
	Thread loadThread;
	TextView selectedCountView;// 选中几件。
	CheckBox selectAllCheckBox;
	/**
	 * Guards the select-all branch against running again while it is updating the checkbox and the
	 * adapter.
	 */
	boolean selectingAll = false;// selectAll
	Button editButton;
	Button deleteButton;
	TextView titleView;
	String title;


	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (dialog != null) {
				dialog.dismiss();
			}
			// arg1 0 means the load succeeded. arg2 1 replaces the list (first page), and any
			// other arg2 appends a further page.
			if (msg.arg1 == 0) {
				if (msg.arg2 == 1) {
					adapter.setData(info.datas);
				} else {
					adapter.addData(info.datas);
				}
			}
			listView.completeRefresh(true);
			// With items present, the edit button appears and the normal content state is shown.
			if (adapter.items.size() > 0) {
				editButton.setVisibility(View.VISIBLE);
				adapter.isAllSelected();
				showState(0);
			} else {
				// arg1 -100 selects state 1. Any other empty result leaves edit mode, resets
				// selection, and shows msg.obj's text in state 2, so msg.obj must be non-null
				// here.
				if (msg.arg1 == -100) {
					showState(1);
				} else {
					if (adapter.editMode) {
						adapter.editMode = false;
						editButton.setText(R.string.edit);
						info.selAll = false;
						selectAllCheckBox.setChecked(false);
						bottomBar.setVisibility(View.GONE);
						adapter.setEditMode(adapter.editMode);
					}
					editButton.setVisibility(View.GONE);
					showStateWithMessage(2, msg.obj.toString());
				}
			}
			// Clearing the guard lets scroll paging, retry or delete start a new task.
			loadThread = null;
			break;
		case 1:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// The guard is cleared before onRetry, because onRetry returns at once while
			// loadThread is set.
			loadThread = null;
			if (msg.arg1 == 0) {
				onRetry();
			}
			break;
		}
	}

	@Override
	public void onRetry() {
		// A call while a task is running is ignored. Otherwise select-all is unchecked and loading
		// restarts at page 1.
		if (loadThread != null)
			return;
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.showWaitDialog(this);
		selectAllCheckBox.setChecked(false);
		info.page = 1;
		loadThread = new ProductHistoryLoader(info, handler, 0);
		loadThread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_btn);
		setContentLayout(R.layout.refresh_listview_none_divider);
		addBottomView(R.layout.mall_history_bottom_all_select);

		titleView = (TextView) findViewById(androidx.media.R.id.title);
		title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
		titleView.setText(title);
		editButton = (Button) findViewById(R.id.more);
		styleButton(editButton, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid,
				cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more,
				cn.pelranor.zsyl.qmdd.zxing.R.style.view_title, R.string.edit);
		// Hidden until a load returns at least one item.
		editButton.setVisibility(View.GONE);
		bottomBar = findViewById(R.id.bottom_all_select);
		bottomBar.setVisibility(View.GONE);
		deleteButton = (Button) findViewById(R.id.delete_view);
		deleteButton.setText(R.string.delete_btn);
		deleteButton.setBackgroundColor(getResources().getColor(
				R.color.red_ff4b3d));
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		selectedCountView = (TextView) findViewById(R.id.sel_goods);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
		selectAllCheckBox.setChecked(false);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {// 处理滚动到底

					@Override
					public void onTouch(MotionEvent event) {
						TouchUtils.handleTouch(this, event);
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// 最后一个item可见且还有未加载的数据时，加载下一页
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							Log.e(className, info.total + " per_page="
									+ info.per_page + " t=" + info.now_total);
							// The next page loads only if results span more than one page, some
							// are not loaded yet, and no task is running.
							if (info.total > info.per_page
									&& info.total > info.now_total
									&& loadThread == null) {
								// The next page is ceil(now_total / per_page) + 1. For example,
								// with per_page 10 and now_total 20, (20 + 9) / 10 + 1 = 3.
								info.page = (info.now_total + info.per_page - 1)
										/ info.per_page + 1;
								loadThread = new ProductHistoryLoader(info,
										handler, 0);
								loadThread.start();
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}

					@Override
					public void onRefresh() {
						onRetry();
					}
				});
		adapter = new HistoryDateAdapter(this, info, selectedCountView,
				new SelectCallback() {

					@Override
					public void onSelected(int pos, String text) {
						NoOpCallbacks.notifyIndexText(this, pos, text);
					}

					@Override
					public void onTextSelected(String text) {
						// Called by the adapter when the selection changes; it keeps the
						// select-all checkbox in step with the adapter's state.
						selectAllCheckBox.setChecked(adapter.isAllSelected());
					}

					@Override
					public void onIndexSelected(int pos) {
						NoOpCallbacks.notifyIndex(this, pos);
					}

					@Override
					public void onPairSelected(String code, String text) {
						NoOpCallbacks.notifyTextPair(this, code, text);
					}

				});
		listView.setAdapter(adapter);
		onRetry();
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回键
			finish();
			break;
		case R.id.more:// 编辑
			// Entering edit mode shows the bottom bar. Leaving it also clears info.selAll and
			// unchecks select-all.
			if (!adapter.editMode) {
				editButton.setText(R.string.complete_btn);
				adapter.editMode = true;
			} else {
				adapter.editMode = false;
				editButton.setText(R.string.edit);
				info.selAll = false;
				selectAllCheckBox.setChecked(false);
			}
			bottomBar.setVisibility(!adapter.editMode ? View.GONE
					: View.VISIBLE);
			adapter.setEditMode(adapter.editMode);
			break;
		case R.id.select_all_checkbox:// 全选
			if (selectingAll)
				break;
			selectingAll = true;
			// Select-all flips info.selAll, then applies it to the adapter and the checkbox.
			info.selAll = !info.selAll;
			adapter.selectAll(info.selAll);
			selectAllCheckBox.setChecked(info.selAll);
			selectingAll = false;
			break;
		case R.id.delete_view:// 删除
			if (dialog != null) {
				dialog.dismiss();
			}
			deleteSelected();
			break;
		case R.id.btn_del_all:// 清空浏览历史
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = DialogUtil.showConfirmResDialog(this,
					R.string.mall_history_del_all_notify,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = DialogUtil.showTimedWaitDialog(
									MallProductHistoryActivity.this, "", false);
							// Clear-all reports as message 1, so a success reloads the list
							// through onRetry.
							loadThread = new ClearProductTask(handler, 1);
							loadThread.start();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			break;
		}
	}

	// 删除选中的记录
	private void deleteSelected() {
		// Does nothing while another task runs. An empty or null id string shows a toast instead
		// of deleting.
		if (loadThread != null)
			return;
		String ids = adapter.getSelectedIds();
		if (FormatUtils.nullToEmpty(ids).length() == 0) {
			DateTimeUtils
					.showToastResourceShort(
							this,
							R.string.gfmall_collect_no_selected_delete);
			return;
		}
		dialog = DialogUtil.showTimedWaitDialog(this, "", false);
		// The delete reports as message 1, just as clear-all does.
		loadThread = new DeleteHistoryTask(ids, handler,1);
		loadThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// The adapter cache is cleared only if the adapter was created.
			adapter.clearCache();
		}
	}

}
