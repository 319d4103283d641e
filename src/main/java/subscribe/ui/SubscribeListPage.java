/*
 * Shows one subscription sector's items in a pull-to-refresh list and keeps that list in step with
 * subscription changes. Loads run on a SectorInfoLoader thread held in loadThread, and message 0
 * fills the adapter and clears that field again. Pull-down reloads from page 1, and scrolling to
 * the bottom requests the next page. Unsubscribe requests run as SectorSubscribeTask threads.
 * External subscription events come in through onResult and onStateUpdate and become message 3,
 * which drops the item and reloads. onResume registers the listeners that onPause removes, using
 * the same sector test, so the registrations stay paired.
 */
package subscribe.ui;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DatasInfo;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeBean;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.api.JsonBeanUtil;

import app.download.JsonCallback;
import app.download.UniMpBridge;

import app.subscribe.task.SectorInfoLoader;
import app.subscribe.task.SectorSubscribeTask;

import m3.TabListAdapter;

import org.json.JSONObject;

public class SubscribeListPage extends BaseLayoutHelper implements JsonCallback {
	SubscribeBean bean;
	MsgListView listView;
	TabListAdapter newsAdapter;

	public SubscribeListPage(Activity activity, SubscribeBean bean) {
		super(activity, R.layout.refresh_listview_none_divider);
		setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		this.bean = bean;
		initViews();
	}

	final int pageSize = 3;

	private void initViews() {
		listView = (MsgListView) findView(R.id.refresh_listview);
		newsAdapter = new TabListAdapter(activity, bean.id, handler);
		listView.setAdapter(newsAdapter);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onRefresh() {//下拉刷新
				loadData();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {//滑动到底的时候 加载下一页
					// Paging only happens for sectors with more than 20 items in total, only while
					// fewer items are shown than the total, and never while another load is
					// running.
					if (bean.total_datas > 20  && bean.total_datas > newsAdapter.items.size() && loadThread == null) {//总数大于20条并且未加载完
						// Pages are taken to hold 20 items, so 40 loaded items give (40+19)/20+1 =
						// 3, and a partial 45 gives 64/20+1 = 4. Because page is not 1, message 0
						// appends this result instead of replacing the list.
						bean.page = (newsAdapter.items.size() + 19) / 20 + 1;//获取到当前的页码
						loadThread = new SectorInfoLoader(bean, handler, 0);
						loadThread.start();
					}
				}
			}
			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}
		});

		retryButton.setOnClickListener(this::onClick);
		setState(0);
	}

	/**
	 * While this is non-null, loadData and the scroll-to-bottom pager start nothing; case 0 of
	 * onMessage sets it back to null.
	 */
	public Thread loadThread;

	public void onResume() {
		// A page that already has items is not fetched again on resume; only an empty page with no
		// load running starts one.
		if (newsAdapter.items.size() == 0 && loadThread == null) loadData();
		SectorSubscribeTask.addListener(bean.id, this);
		// Only sectors "8", "11" and "1" also listen on UniMpBridge.
		if(bean.id.equals("8") || bean.id.equals("11") || bean.id.equals("1"))
			UniMpBridge.addListener(this);
	}
	//订阅状态变化的回调
	@Override
	public void onResult(JSONObject json) {
		String sector_id = JsonBeanUtil.getString(json, "sector_id" );
		String data_id = JsonBeanUtil.getString(json, "id" );
		int is_subscribe = JsonBeanUtil.getInt(json, "is_subscribe" );
		// Events for other sectors are ignored.
		if(!bean.id.equals(sector_id)) return;

		int sz = newsAdapter.items.size();
		for(int i = 0; i < sz;i++ ) {
			DatasInfo news = (DatasInfo) newsAdapter.items.get(i);
			if(data_id.equals(news.news_id)) {
				// An unsubscribe removes that row (arg1 = i) and reloads. After the break, the
				// refresh below is still sent, and loadData drops it while the first reload's
				// thread is running.
				if(is_subscribe == 0)  {
					handler.sendMessage(handler.obtainMessage(3, i, 1));
					break;
				}
				// If the item already has the reported state, nothing is refreshed; a changed
				// state or an id not in the list falls through to a plain reload.
				if(news.subscribe == is_subscribe ) return;
				break;
			}
		}
		handler.sendMessage(handler.obtainMessage(3, -1, 1)); //刷新当前页
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			case 13: {
				if(msg.obj instanceof DatasInfo) {
					DatasInfo info = (DatasInfo)msg.obj;
					// Unsubscribes without confirmation; arg1 is the row position, and the handler
					// and code 8 passed here are what case 8 below handles.
					SectorSubscribeTask task = new SectorSubscribeTask(bean.id, info.news_id, msg.arg1, 1, handler, 8);
					task.start();
				}
				break;
			}
			case 14: {
				if(msg.obj instanceof DatasInfo) {
					DatasInfo info = (DatasInfo)msg.obj;
					final int position = msg.arg1;
					dialog = DialogUtil.showResDialogWithExtra(activity, R.string.detail_down_notify, 0, R.string.cancel_btn,R.string.delete_btn, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The confirm button swaps the question dialog for a wait dialog,
							// which case 8 dismisses.
							dialog.dismiss();
							dialog = null;
							dialog = DialogUtil.showWaitDialog(activity);
							SectorSubscribeTask task = new SectorSubscribeTask(bean.id, info.news_id, position, 1, handler, 8);
							task.start();
						}
					}, cn.pelranor.zsyl.qmdd.zxing.R.color.black);
				}
				break;
			}
			case 8: { //订阅结果
				if (dialog != null) dialog.dismiss();
				if (msg.arg1 == 0) {//成功
					if (msg.arg2 == 1) {
						BaseBundle bd = msg.getData();
						int pos = bd.getInt("pos");
						String id = bd.getString("id");
						// The row is removed in place only if it is still at pos with the same id
						// and is not the last one; otherwise the whole page reloads. This covers a
						// list that shifted meanwhile, and lets case 0 show the empty state.
						if (newsAdapter.items.size() <= 1 || pos >= newsAdapter.items.size() || !id.equals(((DatasInfo) newsAdapter.items.get(pos)).news_id))
							loadData(); //刷新页面
						else
							newsAdapter.removeItem(pos); //删除元素
					}
				}
				// The toast is shown on failure too, whenever the task supplied a text.
				if (msg.obj != null) DateTimeUtils.showToastText(activity, (String) msg.obj); //结果提示
				break;
			}
			case 0://信息加载完成
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (msg.arg1 == 0 && msg.arg2 == 1) {
					// Page 1 replaces the adapter contents; later pages are appended.
					if (bean.page == 1) {
						//首页
						newsAdapter.setItems(bean.infor_array);
					} else {
						//非首页  加载更多页面的订阅数组
						newsAdapter.addItems(bean.infor_array);
					}
				}
				listView.completeRefresh(true); //结束刷新
				if (newsAdapter.items.size() == 0) {
					// arg1 -100 gives the retry state 1, which onClick requires. Any other empty
					// result shows the supplied text or the default no-data text.
					if (msg.arg1 == -100){ //显示重试状态
						setState(1);
					}else{
						setStateWithRetry(2, msg.obj != null && msg.obj instanceof String ? (String) msg.obj : activity.getString(R.string.no_data), R.drawable.no_data);
					}
				} else {
					setState(0);
				}
				// Clearing the guard re-enables loadData and paging.
				loadThread = null;
				break;
			case 3: //flush item
				// arg1 -1 means reload only, with no row removed.
				if (msg.arg1 >= 0)
					newsAdapter.removeItem(msg.arg1);
				loadData();
				break;
			case 4:
				DateTimeUtils.showToastText(activity, (String) msg.obj);
				break;
			case 31:
				loadData();
				if (dialog != null) dialog.dismiss();
				DateTimeUtils.showToastText(activity, msg.obj.toString());
				break;
			case 32:
				if (dialog != null) dialog.dismiss();
				if(msg.obj != null ) {
					DateTimeUtils.showToastText(activity, msg.obj.toString());
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.retry) {
			// Retry only acts in state 1, the state set when a load returned -100.
			if (state == 1) onResume();
		}
	}

	public void onStateUpdate(JSONObject json) {
		// Only events whose state is 3 are handled. Sector "7" matches rows by data_code, the
		// others by data_id; a match removes that row and reloads through message 3.
		if (JsonBeanUtil.getInt(json, "state") != 3) return;
		String id = JsonBeanUtil.getString(json, bean.id.equals("7") ? "data_code": "data_id");
		int sz = newsAdapter.items.size();
		for (int i = 0; i < sz; i++) {
			DatasInfo info = (DatasInfo) newsAdapter.items.get(i);
			if (id.equals(info.news_id)) {
				handler.sendMessage(handler.obtainMessage(3, i, 1));
				break;
			}
		}
	}

	public void onPause() {
		// Also frees the adapter's cache each time the page is hidden.
		if (newsAdapter != null) newsAdapter.clearCache();
		SectorSubscribeTask.removeListener(bean.id, this);
		if(bean.id.equals("8") || bean.id.equals("11") || bean.id.equals("1"))
			UniMpBridge.removeListener(this);
	}

	public void loadData() {
		// Calls made while a load is running are dropped, not queued.
		if (loadThread != null) return;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(activity);
		// Starting from page 1 makes case 0 replace the list rather than append to it.
		bean.page = 1;
		loadThread = new SectorInfoLoader(bean, handler, 0);
		loadThread.start();
	}
}
