/*
 * Shows a pull-to-refresh list of sign entries for a service order and reloads it on demand.
 * initViews wires the adapter and refresh listener, then calls onRetry, which goes to loadList.
 * loadList starts a DdySignListLoader thread with the shared signInfo and the handler, and
 * handleCustomMessage copies signInfo.datas into the adapter and picks the empty or filled state.
 * loadThread lets only one load run at a time. Reloads are also triggered by pushed text in onText
 * and by certain activity results.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdySignInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.api.JsonBeanUtil;

import app.ui2.ItemClickListener;

import app.base.StreamCallback;

import org.json.JSONObject;

import app.ddy.adapter.SignListAdapter;

import app.ddy.task.DdySignListLoader;

public class DdySignListActivity extends NetworkTipsBaseActivity {

	/**
	 * Set to the running activity in onCreate and reset to null in onDestroy, so a non-null value
	 * refers to a page that has not yet been destroyed.
	 */
	public static StreamCallback instance = null;
	private MsgListView listView;
	private SignListAdapter adapter;
	private TextView titleView;
	/**
	 * Non-null while a load is running: loadList starts nothing new, and handleCustomMessage
	 * clears it when the what-0 result arrives.
	 */
	private Thread loadThread;    //线程
	String signedServiceCode;

	/**
	 * The same object is handed to DdySignListLoader, and handleCustomMessage later reads its
	 * datas field.
	 */
	DdySignInfo signInfo = new DdySignInfo();
	Bitmap bitmap = null;

	// 初始化控件
	private void initViews() {
		titleView = (TextView) findViewById(androidx.media.R.id.title);
		titleView.setText(getString(R.string.service_order_sign_title));

		listView = (MsgListView) findViewById(R.id.refresh_listview);

		// Row taps reach onItemAction with the row position; the id argument is not used.
		adapter = new SignListAdapter(this, new ItemClickListener() {
			@Override
			public void onItemClick(int id, int position) {
				onItemAction(position);
			}
		});
		// 设置增加view以及adapter
		listView.setAdapter(adapter);
		// Pull-to-refresh goes through onRetry, the same path as the first load, so the loadThread
		// guard applies to it too.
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
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		onRetry();
	}

	private void onItemAction(int position) {
	}

	@Override
	public void LoginClick(View v) {

		if (isDoubleClick()) {
			return;
		}
		if (v.getId() == R.id.back) {
			closeActivity(false);
		}
	}

	@Override
	public void handleCustomMessage(Message mesg) {
		// Only what 0 is handled, the code passed to DdySignListLoader in loadList.
		if (mesg.what == 0) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			showState(3);
			// When arg1 is 0 the loaded rows are copied in. Any other arg1 keeps the previous
			// rows, and their count then chooses between state 2 and state 0 below.
			if (mesg.arg1 == 0) {
				adapter.setData(signInfo.datas);
			}
			listView.completeRefresh(true);
			// 判断列表是否已经没有数据了
			if (adapter.items.size() == 0) {
				showState(2);
			} else {
				showState(0);
			}
			// Clearing the guard last lets the next refresh start a new loader.
			loadThread = null;
		}
	}

	@Override
	public void onRetry() {
		loadList(true);
	}

	@Override
	public void onText(String txt) {
		// 检查返回是否为这个页面发出的消息
		JSONObject jsonObj = JsonBeanUtil.parseJsonObject(txt);
		// Pushes whose r_gfid differs from AppState.userId return before returnResult is set, so
		// messages for another user change nothing.
		int guide = JsonBeanUtil.getInt(jsonObj, "r_gfid");
		if (AppState.userId != guide) {
			return;
		}
		returnResult = true;

		JSONObject dataObj = JsonBeanUtil.getJsonObject(jsonObj, "data");
		String serviceCode = JsonBeanUtil.getString(dataObj, "service_code");
		// signedServiceCode keeps the code last reloaded for, so a repeated message for the same
		// code does not reload again. The push comes on the message thread, so the reload is
		// posted through the handler.
		if (!serviceCode.equals(signedServiceCode)) {
			signedServiceCode = serviceCode;
			handler.post(this::onRetry);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request codes 1021, 1032 and 1033 returning RESULT_OK mark a result and reload; any
		// other result is ignored.
		if (resultCode == RESULT_OK
				&& (requestCode == 1021 || requestCode == 1032 || requestCode == 1033)) {
			returnResult = true;
			onRetry();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 添加头
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.refresh_listview_divider_lucid);

		instance = this;
		// 初始化
		initViews();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		adapter.clearCache();
		// 回收bitmap
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		super.onDestroy();
	}

	public void loadList(boolean reload) {

		// A load is already running, so this only ends the pull-to-refresh state and leaves the
		// list update to the running loader's message.
		if (loadThread != null) {
			listView.completeRefresh(true);
			return;
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		// The earlier dialog is dismissed first so only one wait dialog shows; handleCustomMessage
		// dismisses this one when the result arrives.
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		loadThread = new DdySignListLoader(this.signInfo, this.handler, 0);
		loadThread.start();
	}

}
