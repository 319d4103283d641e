/*
 * Shows a club's newest-news list with an advert banner in the list header. HomeNewestLoader
 * threads fill newestData, and onMessage applies the items and, on page 1, the adverts.
 * refreshMode stores the AppState.dataVersion that was current at the last reload, and
 * reloadIfNeeded compares it with the current value to decide whether to reload. The banner is
 * driven by the AdTimer passed in; pauseAd stops it, and dismissDialog destroys it.
 */
package app.club.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import app.api.JsonBeanUtil;
import app.club.detail2.NewestNewsAdapter;
import app.club.HomeNewestLoader;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeNewestBean;
import cn.pelranor.zsyl.qmdd.util.AdBannerController;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import org.json.JSONObject;

public class ClubNewestListFragment extends RetryBaseLayout {
	MsgListView listView;
	/**
	 * Static, shared by all instances; reloadIfNeeded reloads while it is set, and onRetry clears
	 * it.
	 */
	public static boolean needRefresh;

	AdBannerController adBannerView;
	View headerView;
	HomeNewestBean newestData = new HomeNewestBean();
	public Thread loadThread;

	final int pageSize = 3;

	NewestNewsAdapter adapter;

	Context context;
	
	/**
	 * Holds the AppState.dataVersion seen at construction or at the last reload from
	 * reloadIfNeeded.
	 */
	int refreshMode;
	
	public ClubNewestListFragment(Activity c, String clubId, int from_gfId, AdTimer tabDataListener) {
		super(c, R.layout.refresh_listview_none_divider);
		setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

		context = c;
		refreshMode = AppState.dataVersion;
		newestData.club_id = clubId;
		initView(tabDataListener, from_gfId);
	}

	private void initView(AdTimer tabDataListener, int from_gfId) {
		listView = (MsgListView) findView(R.id.refresh_listview);
		adapter = new NewestNewsAdapter(activity, from_gfId);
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reaching the last row with more items on the server than per_page and than are
				// loaded, and with no load running, fetches the next page. For example, 12 loaded
				// with per_page 10 gives (12 + 9)/10 + 1 = 3.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& newestData.getTotal() > newestData.getPer_page()
						&& newestData.getTotal() > adapter.items.size()
						&& loadThread == null) {
					// 达到底部时加载下一页数据
					newestData.setPage((adapter.items.size() + newestData.getPer_page() - 1)
							/ newestData.getPer_page() + 1);
					loadThread = new HomeNewestLoader(newestData, handler, 0, false);
					loadThread.start();
				}
			}
		});
		((LinearLayout)findView(R.id.list_header_view)).addView(inflater.inflate(R.layout.ad_raius_viewpager, null));
		
		// The banner keeps a 1020:573 aspect ratio after subtracting side padding; for example, a
		// width of 1020 gives a height of 573, with integer division truncating other widths.
		int adWidth = AppState.screenWidth - padding*2;
		int adHeight = adWidth*573/1020;
		headerView = findView(R.id.ad_viewpager);
		headerView.setPadding(padding, padding, padding, padding);
		headerView.setVisibility(View.GONE);
		adBannerView = new AdBannerController(activity, headerView, 0,
				adWidth, adHeight, 5, 5,
				0, 0, handler, 2);
		adBannerView.setTimer(tabDataListener);
		setState(0);
	}
	
	public void reloadIfNeeded() {
		// Reloads when nothing is loaded yet, when the global data version has changed, or when
		// needRefresh is set. The banner is started afterwards in every case.
		if(adapter.items.size() == 0 
				|| refreshMode != AppState.dataVersion 
				|| needRefresh) 
		{
			refreshMode = AppState.dataVersion;
			onRetry();
		}
		if(adBannerView != null)
			adBannerView.startIfReady();
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 0:	// 数据加载完成
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			
			listView.completeRefreshWithTotal(true, newestData.total);
			// Cleared before the result is applied; here no later step depends on that order.
			loadThread = null;
			if (msg.arg1 == 0) {
				if (msg.arg2 == 1) {
					// Only a first page updates the advert banner, and the banner is hidden when
					// there are no adverts.
					if (newestData.getPage() == 1) {
						headerView.setVisibility(newestData.adver.size() <= 0 
								? View.GONE : View.VISIBLE);
						adBannerView.setVideoData(newestData.adver, true, 0);
						adapter.setData(newestData.getDatas());
					}
					else
						adapter.addData(newestData.getDatas());
				}
			}

			if (adapter.items.size() == 0) {
				// An empty list shows state 1 for -100; otherwise it shows state 2 with a retry
				// action, the message or no-data text, and the no-data image.
				if (msg.arg1 == -100)
					setState(1);
				else
					setStateWithRetry(2,
							msg.obj == null ? activity.getString(R.string.no_data) : msg.obj
									.toString(), 
							R.drawable.no_data);
			} else
				setState(0);
			break;
		case 3:	// 删除条目
			newestData.total--;
			listView.updateFooter(newestData.total, false);
			adapter.removeItem(msg.arg1);
			break;
		}
	}
	
	@Override
	public void dismissDialog() {
		super.dismissDialog();
		// Clears the adapter's cache and tears down the banner, each guarded by a null check.
		if(adapter != null)
			adapter.clearCache();
		if(adBannerView != null)
			adBannerView.destroy();
	}

	@Override
	public void onRetry() {
		if(loadThread != null)
			return;

		needRefresh = false;
		newestData.setPage(1);
		// 列表是否为空
		boolean isShow = adapter.items.size()==0;
		loadThread = new HomeNewestLoader(newestData, handler, 0, isShow);
		loadThread.start();
	}

	public void onItemDeleted(JSONObject param) {
		int stat = JsonBeanUtil.getInt(param, "state");
		if(stat != 3)
			return;

		// An item matches only if its sector equals type and its news_id equals either data_id or
		// data_code; the first match is removed by posting message 3 with its index.
		int sector_id = JsonBeanUtil.getInt(param, "type");
		String id = JsonBeanUtil.getString(param, "data_id");
		String code = JsonBeanUtil.getString(param, "data_code");
		int count = adapter.items.size();
		for(int i = 0; i < count; i++) {
			HomeNewestBean.HomeNewestitemBean bean = (HomeNewestBean.HomeNewestitemBean) adapter.items.get(i);
			if(bean.getSector_id() == sector_id && (id.equals(bean.news_id) || code.equals(bean.news_id))) {
				handler.sendMessage(handler.obtainMessage(3, i, 1));
				break;
			}
		}
	}
	
	public void pauseAd() {
		if(adBannerView != null)
			adBannerView.stopTimer();
	}
}
