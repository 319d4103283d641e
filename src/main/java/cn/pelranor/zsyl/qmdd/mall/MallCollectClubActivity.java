/*
 * Shows the collected-club list, filled page by page by CollectClubLoader threads that report back
 * through the inherited handler. Messages with what 0 carry load results, which replace or extend
 * the adapter's items. Messages with what 1 carry the reply of a CancelCollectTask started by
 * tapping an item, and a zero arg1 there reloads from page 1. The shared info object and
 * loadThread tie refresh, retries and scroll paging together.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.mall.loader.CancelCollectTask;
import app.mall.loader.CollectClubLoader;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCollectClubInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import mall.adapter.CollectAdapter;

public class MallCollectClubActivity extends NetworkTipsBaseActivity {
	MsgListView listView;
	CollectAdapter adapter;
	/**
	 * Reused by every load: page is set before each loader starts, and datas and total are read
	 * back when its message arrives.
	 */
	MallCollectClubInfo info = new MallCollectClubInfo();
	/**
	 * Set while a load runs and cleared only by a what 0 message. Scroll paging needs it null,
	 * while onRetry only checks that the thread is still alive.
	 */
	Thread loadThread;

	@SuppressWarnings("unchecked")
	@Override
	public void LoginClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			closeActivity(false);
		} else if (id == R.id.more) {
			Intent intent = new Intent(this,MallCollectClubSearchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		// Every message first dismisses the wait dialog. The what 0 branch also nulls it, so the
		// next onRetry builds a new one.
		if (dialog != null)
			dialog.dismiss();
		switch (msg.what) {
			case 0:
				loadThread = null;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// Items change only when arg1 is 0: arg2 1 replaces them and any other value
				// appends. Other arg1 values leave the current items in place.
				if (msg.arg1 == 0) {
					if(msg.arg2 == 1)
						adapter.setData(info.datas);
					else
						adapter.addData(info.datas);
				}
				// arg1 -100 selects state 1. Otherwise an empty adapter shows state 2 with msg.obj
				// as its text, and a non-empty one shows state 0.
				if (msg.arg1 == -100) {
					showState(1);
				} else if (adapter.items.size() == 0) {
					showStateWithMessage(2, msg.obj.toString());
				} else {
					showState(0);
				}
				listView.completeRefresh(true);
				break;
			case 1:
				if (dialog != null)
					dialog.dismiss();
				// A zero arg1 fetches page 1 again after the cancel; the toast with msg.obj
				// appears either way.
				if (msg.arg1 == 0)
					onRetry();
				DateTimeUtils.showToastText(this, msg.obj.toString());
				break;
		}
	}

	@Override
	public void onRetry() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Every retry restarts from page 1, so arg2 1 is expected to replace the list.
		// While a load is still running it finishes first and ends the refresh itself.
		if (loadThread != null && loadThread.isAlive())
			return;
		dialog = DialogUtil.showTimedWaitDialog(this, "", false);
		info.page = 1;
		loadThread = new CollectClubLoader(info, handler, 0);
		loadThread.start();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1021 with RESULT_OK reloads; any other code or result is ignored.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 1021:
				onRetry();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.refresh_listview_none_divider);
		((ImageView) findViewById(R.id.more)).setImageResource(R.drawable.search_btn_gray_60x60);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.title)).setText(FormatUtils.nullToEmpty(title));
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// A further page is fetched only when the total spans more than one page,
					// fewer items than total are shown, and no load is tracked.
					if (info.total > info.per_page && info.total > adapter.items.size() && loadThread == null) {
						// Rounds the shown count up to whole pages and adds one: 20 items at 10
						// per page gives (20 + 9) / 10 + 1 = 3.
						info.page = (adapter.items.size() + info.per_page - 1) / info.per_page + 1;
						loadThread = new CollectClubLoader(info, handler, 0);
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
		adapter = new CollectAdapter(this, new ItemClickListener() {
			@Override
			public void onItemClick(int section, int itemPosition) {
				if(dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
				dialog = DialogUtil.showWaitDialog(MallCollectClubActivity.this);
				// The id of the tapped row's bean is cancelled, and the reply comes back as what
				// 1. section is not used.
				Thread cancelThread=new CancelCollectTask(((MallCollectClubInfo.MallCollectClubBean) adapter.items.get(itemPosition)).id,handler,1);
				cancelThread.start();
			}
		});
		listView.setAdapter(adapter);
		// Runs after the adapter is attached because the what 0 branch writes into it.
		onRetry();
	}

	@Override
	protected void onDestroy() {
		if (adapter != null)
			adapter.clearCache();
		super.onDestroy();
	}
}
