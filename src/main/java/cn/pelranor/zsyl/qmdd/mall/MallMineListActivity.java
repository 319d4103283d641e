/*
 * Shows the user's mall orders in a paged list, with tabs that filter by order state and per-row
 * order actions. onCreate builds the header, tab strip, list and bottom bar, and initViews wires
 * them up; onRetry then calls loadPage(true), which starts a MallMineListTask on the shared info
 * object. Its reply, message 0 on the handler, replaces the rows for the first page and appends
 * them for later pages. Row actions arrive as message 5 and start a MallOrderControlTask, whose
 * reply is message 3; a success reloads from page 1. loadThread lets only one list load run at a
 * time, and dialog holds whichever wait or confirm dialog is showing.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.TextTagAdapter;
import app.mall.loader.MallMineListTask;
import app.mall.loader.MallOrderControlTask;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallMineBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallMineInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import mall.adapter.MallMineAdapter;

/**
 * 电商~我
 */
public class MallMineListActivity extends NetworkTipsBaseActivity {
	private MsgListView listView;
	private LinearLayout tabPager;
	private HorizontalScrollView scrollTab;
	TextTagAdapter tabHelper;
	String title;
	private MallMineAdapter adapter;
	/**
	 * Non-null while a list load is running; loadPage drops new requests until case 0 clears it.
	 */
	private Thread loadThread;
	/**
	 * Chain of page titles used to get here; LoginClick checks it to return to an earlier page
	 * instead of opening a new one.
	 */
	String applyFrom = "";
	/**
	 * Shared request and response state: loadPage sets page, a tab click sets state, and the
	 * task's results are read from datas, state_list and total_count.
	 */
	MallMineInfo info = new MallMineInfo();
	AdTimer refreshTimer; // 订单自动刷新

	private int darkOrangeColor;
	private int whiteColor;
	private int blackColor;
	private int lucidColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		addHeadView(R.layout.horizontal_scrollview);
		setContentLayout(R.layout.refresh_listview_divider_lucid);
		addBottomView(R.layout.mall_bottom);
		// Shows the mall entry in the bottom bar, then highlights this page's entry in orange and
		// the mall entry in dark grey.
		findViewById(R.id.mall_view).setVisibility(View.VISIBLE);
		findViewById(R.id.mall_apply_title).setVisibility(View.VISIBLE);

		title = getString(R.string.mall_mine);
		((ImageView)findViewById(R.id.mall_btn)).setImageResource(R.drawable.gfsc_black_60x60);
		((TextView)findViewById(R.id.mall_title)).setTextColor(getResources().getColor(R.color.black_535353));
		((ImageView)findViewById(R.id.mall_apply_btn)).setImageResource(R.drawable.wode_orange_60x60);
		((TextView)findViewById(R.id.mall_apply_title)).setTextColor(getResources().getColor(R.color.orange_ff7e00));

		initViews();
		onRetry();
	}

	private void initViews() {
		((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.order_btn);
		View moreBtn = findViewById(R.id.more);
		// The header's extra button is not used on this page.
		moreBtn.setVisibility(View.GONE);
		darkOrangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
		whiteColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		lucidColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);

		scrollTab = (HorizontalScrollView) findViewById(R.id.scroll_tab);
		scrollTab.setBackgroundColor(whiteColor);
		tabPager = (LinearLayout) findViewById(R.id.tabPager);
		tabPager.setBackgroundColor(whiteColor);
		tabHelper = new TextTagAdapter(tabPager, this, new ItemClickListener() {
			@Override public void onItemClick(int parentPos, int position) {
				// Tabs are filled from info.state_list in case 0, so a tab position maps straight
				// to its state id; switching tabs reloads from page 1.
				info.state = ((SimpleBean) info.state_list.get(position)).id;
				onRetry();
			}
		});
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		// Gap between order rows is a third of the base spacing.
		listView.setDividerHeight(spacing/3);
		// The adapter gets the handler and code 5, which handleCustomMessage reads as a row
		// action.
		adapter = new MallMineAdapter(this, handler, 5);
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
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.setFirstItemIndex(view.getFirstVisiblePosition());
				// Loads the next page only when the last row is visible and the server reports
				// more orders than are loaded; for example, total 25 with 20 loaded fetches page 3
				// at page size 10.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (info.total_count > adapter.items.size()) loadPage(false);//判断是否滚动到底部
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
								 final int totalItemCount) {
			}
		});
		// Ticks arrive as message 2, and case 2 refreshes the adapter's countdowns.
		refreshTimer = new AdTimer(handler, 2, 1000L);
	}

	@Override
	public void LoginClick(View view) {
		// Quick repeat taps are ignored.
		if (this.isDoubleClick()) {
			return;
		}
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.shopping_trolley_view:
				String shopping_trolley = getString(R.string.shopping_trolley);
				// If the cart page is already earlier in the title chain, this page returns
				// RESULT_OK with "to" naming it instead of stacking another cart page.
				if (applyFrom.indexOf(shopping_trolley) != -1) {
					Intent intent = new Intent();
					intent.putExtra("to", shopping_trolley);
					intent.putExtra("from", title);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent gfscCartIntent = new Intent(this, MallCartActivity.class);//gfsc购物车
					// Appends this page's title so the opened page can make the same check.
					gfscCartIntent.putExtra("from_apply", applyFrom+title);
					gfscCartIntent.putExtra("from", title);
					startActivityForResult(gfscCartIntent, 1044);
				}
				break;
			case R.id.mall_view://电商首页
				String mall_home = getString(R.string.mall_home);
				if (applyFrom.indexOf(mall_home) != -1) {
					Intent intent = new Intent();
					intent.putExtra("to", mall_home);
					intent.putExtra("from", title);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent gfscIntent = new Intent(this, MallActivity.class);
					gfscIntent.putExtra("from_apply", applyFrom+title);
					gfscIntent.putExtra("from", title);
					startActivityForResult(gfscIntent, 1044);
				}
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 0:// 我的订单 加载
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				showState(3);
				// Ends the pull-to-refresh animation whatever the outcome.
				listView.completeRefresh(true);
				// arg1 0 means success; arg2 1 marks a first page, which starts the refresh timer,
				// fills the tabs only if they are still empty, and replaces the rows, while other
				// pages are appended.
				if (msg.arg1 == 0) {
					if (msg.arg2 == 1) {
						refreshTimer.start();
						if (tabHelper.items.size() == 0) {
							tabHelper.replaceItems(info.state_list, false);
						}
						adapter.setItems(info.datas, true);
					} else {
						adapter.addItems(info.datas, true);
					}
				}
				// Code -100 shows state 1; otherwise an empty list shows state 2 with msg.obj as
				// its text.
				if (msg.arg1 == -100) {
					showState(1);
				} else if (adapter.items.size() == 0) {
					showStateWithMessage(2, msg.obj.toString());
				} else {
					showState(0);
				}
				// Clears the guard so the next loadPage can run.
				loadThread = null;
				break;
			case 2://我的订单 refresh order
				adapter.refreshCountdowns();
				break;
			case 3:// 取消订单、删除订单、取消退款
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (msg.arg1 == 0) {
					// On success, sets the inherited returnResult flag and reloads from page 1 so
					// the list shows the changed order.
					returnResult = true;
					onRetry();
				} else if (msg.obj != null) {
					// Shows the error text the task sent, or a fixed timeout message if it sent
					// none.
					DateTimeUtils.showErrorToast(this, (String)msg.obj);
				} else {
					DateTimeUtils.showToastResource(this, R.string.link_outtime2);
				}
				break;
			case 5:// 取消订单、删除订单、取消退款
				// arg2 is the row index in adapter.items and arg1 selects the action. Each
				// action runs only if the bean's matching can_/is_ check passes.
				MallMineBean mallMineBean = (MallMineBean) adapter.items.get(msg.arg2);
				if (dialog != null) {
					dialog.dismiss();
				}
				switch (msg.arg1) {
					case 1://取消订单
						if (!mallMineBean.can_cancel()) {
							break;
						}
						// Cancelling asks for confirmation first; confirming swaps in a wait
						// dialog and starts action 1 for this order.
						dialog = DialogUtil.showResDialog(this, R.string.order_pay_cancel_notify,
								R.string.order_pay_cancel_notify_content, R.string.ok_btn, R.string.cancel_btn,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										dialog = DialogUtil.showWaitDialogWithMessage(MallMineListActivity.this, "");
										new MallOrderControlTask(1, mallMineBean.order_num, mallMineBean.id, handler,3).start();
									}
								}, new View.OnClickListener() {//还停留在等待付款页面
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						break;
					case 2: // 取消退款
						if (!mallMineBean.can_refund_cancel()) {
							break;
						}
						dialog = DialogUtil.showWaitDialogWithMessage(this, "");
						new MallOrderControlTask(2, mallMineBean.r_order_num, mallMineBean.id, handler, 3).start();
						break;
					case 3://退款删除订单
						if (!mallMineBean.can_del()) {
							break;
						}
						dialog = DialogUtil.showWaitDialogWithMessage(this, "");
						MallOrderControlTask mallOrderControlTask;
						// Orders in state 6 are deleted by their refund order number r_order_num,
						// and all others by order_num.
						if (mallMineBean.order_state == 6) {
							mallOrderControlTask = new MallOrderControlTask(3, mallMineBean.r_order_num, mallMineBean.id, handler,3);
						} else {
							mallOrderControlTask = new MallOrderControlTask(3, mallMineBean.order_num, mallMineBean.id, handler,3);
						}
						mallOrderControlTask.start();
						break;
					case 4:// 收货
						if (!mallMineBean.is_get()) {
							break;
						}
						dialog = DialogUtil.showWaitDialogWithMessage(MallMineListActivity.this, "");
						new MallOrderControlTask(4, mallMineBean.order_num, mallMineBean.id, handler, 3).start();
						break;
				}
				break;
		}
	}

	@Override
	public void onRetry() {
		loadPage(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only request codes 1017 and 1021 trigger a reload; results for 1044 from the cart or
			// mall page do not.
			if (requestCode == 1017 || requestCode == 1021)
				onRetry();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops countdown ticks before teardown and releases the adapter's cached data.
		if (refreshTimer != null) {
			refreshTimer.stop();
		}
		adapter.clearCache();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Ticks pause while the page is hidden and resume in onResume.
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

	public void loadPage(boolean isFirst) {
		// While a load is running the request is dropped, so a tab switch made then changes
		// info.state without reloading.
		if (loadThread != null) {
			listView.completeRefresh(true);
			return;
		}
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		// Page number for the next request. A first load always asks for page 1. Otherwise it is
		// ceil(adapter.items.size() / pageSize) + 1, so pageSize must not be 0. Example: pageSize 10
		// with 20 entries gives (10+20-1)/10+1 = 3; with 0 entries, (10-1)/10+1 = 1.
		info.page = isFirst ? 1 : (info.pageSize + adapter.items.size() - 1) / info.pageSize + 1;  // 新的页数从第几页开始
		// The task gets code 0, so its result lands in case 0, which dismisses this dialog.
		this.dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		loadThread = new MallMineListTask(info, handler, 0);
		loadThread.start();
	}
}
