/*
 * Shows a pull-to-refresh, paged list of credit gifts. loadData sets the page number on the shared
 * giftInfo and starts a GiftListTask, which fills giftInfo and posts message 0 to the inherited
 * handler. onMessage closes the wait dialog, ends the refresh, binds giftInfo.datas and picks the
 * content, state 1 or message state. Pulling down reloads page 1. Scrolling to the last row asks
 * for the next page while total_count is larger than the number of rows shown. loadThread being
 * non-null keeps a second load from starting.
 */
package app.home.menu;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import app.personal.GiftListTask;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.adapter.CreditGiftAdapter;
import cn.pelranor.zsyl.qmdd.personal.bean.CreditGiftInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class CreditGiftListView extends RetryBaseLayout
{
	CreditGiftInfo giftInfo;
	CreditGiftAdapter adapter;
	Thread loadThread;
	public MsgListView listView;

	public CreditGiftListView(Activity activity)
	{
		super(activity, R.layout.refresh_listview_divider_lucid);
		giftInfo = new CreditGiftInfo();
		setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		initList();
		setState(0);
	}

	private void initList()
	{
		listView = (MsgListView)findView(R.id.refresh_listview);
		// The divider height is the full inherited padding value.
		listView.setDividerHeight(padding);
		adapter = new CreditGiftAdapter(activity);
		listView.setAdapter(adapter);

		listView.setonRefreshListener(new MsgListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				onRetry();
			}

			public void onTouch(MotionEvent ev)
			{
				TouchUtils.handleTouch(this, ev);
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{}

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// The next page is requested only when the last row is visible and the server
				// total is still above the number of rows shown.
				if (view.getLastVisiblePosition() == view.getCount() - 1
					&& giftInfo.total_count > adapter.items.size())
					loadData(false);
			}
		});
	}

	/** 实现了父类的onMessage()方法，当消息抵达的时候被调用 */
	@Override
	public void onMessage(Message msg)
	{
		if (msg.what == 0)
		{
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			loadThread = null;
			listView.completeRefresh(true);
			if (msg.arg1 == 0)
				adapter.setData(giftInfo.datas);
			// Rows present always win. With no rows, arg1 -100 selects state 1, and any other
			// result shows msg.obj as the state 2 text.
			if (adapter.getCount() > 0)
				setState(0);
			else if (msg.arg1 == -100)
				setState(1);
			else
				setStateWithText(2, msg.obj.toString());
		}
	}

	@Override
	public void dismissDialog()
	{
		if (adapter != null) adapter.clearCache();
		super.dismissDialog();
	}

	/** 实现父类的onRetry()方法，重新加载第一页 */
	@Override
	public void onRetry()
	{
		loadData(true);
	}

	/** 加载数据 */
	public void loadData(boolean isReload)
	{
		// Only one load runs at a time, because onMessage resets loadThread. Scroll triggers that
		// arrive during a load are dropped.
		if (loadThread != null) return;
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
		// The next page is the count of full or partial pages already held, plus one. With 25
		// items and per_page 10 that is (25 + 9) / 10 + 1 = 4. A per_page of 0 would throw
		// ArithmeticException.
		giftInfo.page = isReload ? 1 : (giftInfo.datas.size() + giftInfo.per_page - 1) / giftInfo.per_page + 1;
		loadThread = new GiftListTask(giftInfo, handler, 0);
		loadThread.start();
	}

	public void refreshIfEmpty()
	{
		// The first page is loaded only when the adapter holds no rows, so an already filled list
		// is left as it is.
		if (adapter.items.size() == 0)
			onRetry();
	}
}
