/*
 * Shows a pull-to-refresh, paged credit history bound to a CreditBean the caller passes in, which
 * may already hold the first page. loadData sets bean.page and starts a CreditListTask that fills
 * the same bean and posts message 0. onMessage then replaces the rows for page 1 or appends them
 * for later pages, updates the list total and picks the display state. Scrolling to the last row
 * loads the next page while total_count is larger than the number of rows shown. A non-null
 * loadThread blocks overlapping loads.
 */
package app.home.menu;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import app.credit.CreditHistoryAdapter;
import app.personal.CreditListTask;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.CreditBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class CreditListView extends RetryBaseLayout
{
	CreditBean bean;
	CreditHistoryAdapter adapter;
	Thread loadThread;
	public MsgListView listView;

	public CreditListView(Activity activity, CreditBean data)
	{
		super(activity, R.layout.refresh_listview_divider_lucid);
		setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		bean = data;
		initList();
	}

	private void initList()
	{
		listView = (MsgListView)findView(R.id.refresh_listview);
		// The divider is a tenth of the inherited padding, which is thinner than the gift list's
		// divider.
		listView.setDividerHeight(padding/10);
		adapter = new CreditHistoryAdapter(activity, bean);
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
				if (view.getLastVisiblePosition() == view.getCount() - 1
					&& bean.total_count > adapter.items.size())
					loadData(false);
			}
		});

		// Preloaded data is shown at once without a network call. An empty bean shows state 2 with
		// a retry option, the none_noitce text and the none_datas image.
		if (bean.datas.size() > 0)
		{
			adapter.setData(bean.datas);
			listView.setTotal(bean.total_count);
			setState(0);
		}
		else
			setStateWithRetry(2, bean.none_noitce, R.drawable.none_datas);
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
			{
				// Page 1 replaces the adapter rows and later pages are appended, so bean.page must
				// still hold the value loadData set when the task finishes.
				if (bean.page == 1)
					adapter.setData(bean.datas);
				else
					adapter.addData(bean.datas);
				// The list gets the server total so it can compare it with the rows it has.
				listView.setTotal(bean.total_count);
			}
			// Rows present win. Otherwise arg1 -100 selects state 1, and any other failure shows
			// msg.obj with a retry option.
			if (adapter.getCount() > 0)
				setState(0);
			else if (msg.arg1 == -100)
				setState(1);
			else
				setStateWithRetry(2, msg.obj.toString(), R.drawable.none_datas);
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
		// Any load already running makes this a no-op until onMessage clears loadThread.
		if (loadThread != null) return;
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
		// With 20 items and per_page 10, (20 + 9) / 10 + 1 = 3, the page after the two already
		// held. A per_page of 0 would throw ArithmeticException.
		bean.page = isReload ? 1 : (bean.datas.size() + bean.per_page - 1) / bean.per_page + 1;
		loadThread = new CreditListTask(bean, handler, 0);
		loadThread.start();
	}

	public void refreshIfNonEmpty()
	{
		// The adapter is re-bound from the bean's current data without starting a load. An empty
		// bean leaves the view unchanged.
		if (bean.datas.size() > 0)
		{
			adapter.setData(bean.datas);
			setState(0);
		}
	}
}
