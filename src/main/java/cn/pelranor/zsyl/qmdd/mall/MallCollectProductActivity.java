/*
 * Shows the collected-product list with an edit mode for deleting several entries at once.
 * CollectProductLoader reports loads as what 0, and CancelCollectTask reports deletions as what 1.
 * Both run as loadThread, so while either is tracked, onRetry and scroll paging start nothing. The
 * header button switches the adapter's select mode and shows or hides the bottom bar with the
 * select-all box and the delete button. A delete whose reply has a zero arg1 reloads page 1.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.mall.loader.CancelCollectTask;
import app.mall.loader.CollectProductLoader;
import app.text.FormatUtils;
import app.ui2.NoOpCallbacks;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCollectInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import mall.adapter.CollectAdapter2;

public class MallCollectProductActivity extends NetworkTipsBaseActivity {
	MsgListView listView;
	Button editButton;
	Button deleteButton;
	CheckBox selectAllCheckBox;
	View bottomSelectBar;

	CollectAdapter2 adapter;
	/**
	 * Shared with each loader: page goes in, and datas and total are read back.
	 */
	MallCollectInfo info = new MallCollectInfo();
	Thread loadThread;

	@SuppressWarnings("unchecked")
	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.iv_search:
				Intent intent = new Intent(this, MallCollectProductSearchActivity.class);
				startActivity(intent);
				break;
			// Toggles select mode: the label swaps between edit and complete, the bottom bar is
			// visible only while selecting, and the adapter receives the new mode.
			case R.id.more:
				if (!adapter.selectMode) {
					editButton.setText(R.string.complete_btn);
					adapter.selectMode = true;
				} else {
					adapter.selectMode = false;
					editButton.setText(R.string.edit);
				}
				bottomSelectBar.setVisibility(adapter.selectMode ? View.VISIBLE : View.GONE);
				adapter.setSelectMode(adapter.selectMode);
				break;
			case R.id.select_all_checkbox:
				adapter.toggleSelectAll();
				// After the toggle, the checkbox copies the adapter's allSelected instead of
				// keeping its own clicked state.
				selectAllCheckBox.setChecked(adapter.allSelected);
				break;
			case R.id.delete_view:
				if(dialog!=null)
					dialog.dismiss();
				deleteSelected();
				break;
		}
	}


	private void deleteSelected() {
		String ids = adapter.selectedIds;
		// selectedIds comes from the adapter as one string. Null or empty means nothing is
		// selected, so only a toast is shown.
		if (FormatUtils.nullToEmpty(ids).length() == 0) {
			DateTimeUtils.showToastResourceShort(this,R.string.gfmall_collect_no_selected_delete);
		} else {
			dialog= DialogUtil.showTimedWaitDialog(this, "", false);
			// Held in loadThread, so onRetry and scroll paging wait until the what 1 reply clears
			// it.
			loadThread = new CancelCollectTask(ids,handler,1);
			loadThread.start();
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (dialog != null)
				dialog.dismiss();
			loadThread = null;

			if (msg.arg1 == 0){
				if(msg.arg2 == 1)
					adapter.setData(info.datas);
				else
					adapter.addData(info.datas);
			}

			// Passes false only for arg1 -100, the same case that shows state 1.
			listView.completeRefresh(msg.arg1 != -100);
			if (msg.arg1 == -100) {
				showState(1);
			}else if(adapter.items.size() == 0){
				showStateWithMessage(2,msg.obj.toString());
			}else {
				showState(0);
			}
			break;
		case 1:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Cleared before onRetry, so the reload after a zero arg1 is not blocked by the
			// finished delete.
			loadThread = null;
			if (msg.arg1 == 0)
				onRetry();
			break;
		}
	}

	@Override
	public void onRetry() {
		// Returns while either a load or a delete is tracked.
		if (loadThread != null)
			return;
		if (dialog != null)
			dialog.dismiss();
		dialog = DialogUtil.showWaitDialog(this);
		// Select-all is unchecked on every reload, including the reload after a delete.
		selectAllCheckBox.setChecked(false);
		info.page = 1;
		loadThread = new CollectProductLoader(info, handler, 0);
		loadThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1021 && resultCode == RESULT_OK) {
			onRetry();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_img_btn);
		setContentLayout(R.layout.refresh_listview_none_divider);
		addBottomView(R.layout.bottom_all_select);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.title)).setText(FormatUtils.nullToEmpty(title));
		editButton = (Button) findViewById(R.id.more);
		styleButton(editButton, R.color.lucid, R.color.heaser_more, R.style.view_title, R.string.edit);
		editButton.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.iv_search)).setImageResource(R.drawable.search_btn_gray_60x60);
		bottomSelectBar = findViewById(R.id.bottom_all_select);
		// Hidden until edit mode is switched on in LoginClick.
		bottomSelectBar.setVisibility(View.GONE);
		deleteButton = (Button) findViewById(R.id.delete_view);
		deleteButton.setText(R.string.delete_btn);
		deleteButton.setBackgroundColor(getResources().getColor(R.color.red_ff4b3d));
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (info.total > info.per_page && info.total > adapter.items.size() && loadThread == null) {
						// Example: 20 items at 10 per page gives (20 + 9) / 10 + 1 = 3 as the next
						// page.
						info.page = (adapter.items.size() + info.per_page - 1) / info.per_page + 1;
						loadThread = new CollectProductLoader(info, handler, 0);
						loadThread.start();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}

			@Override
			public void onRefresh() {
				onRetry();
			}

		});
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
		selectAllCheckBox.setChecked(false);
		// Only onTextSelected does work here: it re-syncs the select-all box after the adapter
		// changes the selection. The other callbacks pass their arguments on to NoOpCallbacks.
		adapter = new CollectAdapter2(this, new SelectCallback() {

			@Override
			public void onPairSelected(String over, String overid) {
				NoOpCallbacks.notifyTextPair(this, over, overid);
			}

			@Override
			public void onSelected(int position, String what) {
				NoOpCallbacks.notifyIndexText(this, position, what);
			}

			@Override
			public void onIndexSelected(int position) {
				NoOpCallbacks.notifyIndex(this, position);
			}

			@Override
			public void onTextSelected(String selectedIds) {
				selectAllCheckBox.setChecked(adapter.allSelected);
			}
		});
		listView.setAdapter(adapter);
        onRetry();  // 进入界面后自动开始加载数据
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null)
			adapter.clearCache();
	}
}
