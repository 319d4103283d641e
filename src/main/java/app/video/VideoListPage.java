/*
 * Shows a paged two-column grid of videos under a header ad banner and, when the data allows, year
 * and area filter tabs. One GfVideoBean is shared as both the request (page, filters) and the
 * response (data, ads, totals). loadVideos starts a VideoListThread, and onMessage case 0 takes
 * its result, then replaces the list on a first page or appends otherwise. Only one load runs at a
 * time: a non-null loadThread blocks new loads until case 0 or dismissDialog clears it.
 * dismissDialog stops the thread and dialog and drops queued messages.
 */
package app.video;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.basetype.TextTagAdapter;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.video.adapter.VideoListAdapter;
import app.video.task.VideoListThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;

import org.json.JSONObject;

public class VideoListPage extends RetryBaseLayout {
	GfVideoBean video;
	TextView yearTitleView, areaTitleView;
	LinearLayout yearTabLayout, areaTabLayout;
	VideoListAdapter adapter;
	TextTagAdapter yearTabPager, areaTabPager;
	LiveBannerController adBanner;
	Dialog progressDialog;
	MsgGridView gridView;
	View adView;
	Thread loadThread;
	final int spanCount = 3;
	SelectCallback clipsFilter;

	public VideoListPage(Activity act , GfVideoBean video, AdTimer adTimer, SelectCallback clipsFilter) {
		super(act, R.layout.refresh_gridview);
		this.video = video;
		this.clipsFilter = clipsFilter;

		setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

		initList(adTimer);
	}

	/**
	 * 更新頂部過濾器
	 */
	private void bindFilters() {

		// 过滤是否需要显示
		boolean bShowFilter = false;
		if(video.is_recomment == 0) {
			// 非推荐的时候才显示，其它的都不显示
			if(video.year_datas.size() > 0) {
				bShowFilter = true;
			}
		}

		if(bShowFilter) {

			// 只有在需要显示顶部过滤的时候才进行初始化
			if(yearTitleView == null) {
				// 创建头部过滤视图 
				addHeadView(R.layout.video_filter_topview);
				findView(R.id.video_filter_topview).setBackgroundColor(Color.WHITE);
				yearTitleView = (TextView)findView(R.id.video_filter_year_title);
				areaTitleView = (TextView)findView(R.id.video_filter_area_title);

				// 年份
				yearTabLayout = (LinearLayout)findView(R.id.video_filter_year_tabPager);
				// Tapping a year writes its id and name into the shared bean and then reloads from
				// page 1, so the next request carries the chosen filter.
				yearTabPager = new TextTagAdapter(yearTabLayout, activity, new ItemClickListener() {
					@Override
					public void onItemClick(int position, int pager_index) {
						SimpleBean item = (SimpleBean)yearTabPager.items.get(pager_index);
						video.year_id = item.id;
						video.year = item.name;
						onRetry();
					}
				});
				yearTabPager.setDividerWithMargins(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, padding, padding);
				// Tag height is 4.4 times the padding, for example padding 30 gives 132.
				yearTabPager.setStyleWithBackground(padding, padding * 44 / 10, R.style.textsize_39px, R.style.textsize_45px_bold,
						R.color.black_1a1a1a, R.color.red_FE5100, 0, 0);

				// 地区
				areaTabLayout = (LinearLayout)findView(R.id.video_filter_area_tabPager);

				areaTabPager = new TextTagAdapter(areaTabLayout, activity, new ItemClickListener() {
					@Override
					public void onItemClick(int position, int pager_index) {
						SimpleBean item = (SimpleBean)areaTabPager.items.get(pager_index);
						video.area_id = item.id;
						video.area = item.name;
						onRetry();
					}
				});
				areaTabPager.setDividerWithMargins(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, padding, padding);
				areaTabPager.setStyleWithBackground(padding, padding * 44 / 10, R.style.textsize_39px, R.style.textsize_45px_bold,
						R.color.black_1a1a1a, R.color.red_FE5100, 0, 0);
			}

			yearTitleView.setText(video.year_title);
			areaTitleView.setText(video.area_title);

			// Tabs are built only once, but their items are replaced on every call so they follow
			// the latest response.
			yearTabPager.replaceItems(video.year_datas, false);
			areaTabPager.replaceItems(video.area_datas, false);
		}
	}

	/**
	 * 初始化列表
	 * @param adTimer 广告定时器 
	 */
	private void initList(AdTimer adTimer) {

		// 創建GridView
		gridView = (MsgGridView) findView(R.id.refresh_gridview);
		gridView.setonRefreshListener(new MsgGridView.RefreshListener() {

			@Override
			public void onRefresh() {
				loadVideos(true);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.refresh();
				}
				// The next page is requested only when the last cell is visible and the server
				// total exceeds both one page and the loaded count, for example total 25, per_page
				// 10 and 20 loaded.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (video.total > video.per_page && video.total > adapter.items.size()) { // 沒有數據完時加載
						loadVideos(false);						
					}
				}
			} 
		});

		// 創建頭部廣告
		LinearLayout headView = (LinearLayout)gridView.headerView.findViewById(R.id.list_header_view);
		// The ad banner sits in the grid header, so it scrolls away with the list.
		headView.addView(adView = inflater.inflate(R.layout.ad_viewpager, null));

		// 初始化广告视图
		int adWidth = AppState.screenWidth;
		// Banner keeps a 1080:573 ratio to the screen width, for example 1080 wide gives 573 high.
		int adHeight = adWidth * 573 / 1080;
		// Stays hidden until ad data arrives and has at least one item.
		adView.setVisibility(View.GONE);
		adBanner = new LiveBannerController(activity, adView, 0, adWidth, adHeight, 5, 5, 0, 0, handler, 2);
		adBanner.setTimer(adTimer);

		// 初始化GridView的列表显示
		int horizontalSpace = 12 * padding / 10;
		// Two columns share the width minus one gap and side padding: with width 1080 and padding
		// 30, the gap is 36, the cell is 492 wide and 276 high.
		int itemWidth = (adWidth - horizontalSpace - padding * 2) / 2;
		int itemHeight = itemWidth * 275 / 489;
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(horizontalSpace);
		gridView.setVerticalSpacing(padding);

		adapter = new VideoListAdapter(activity, itemWidth, itemHeight, padding);
		// 短片列表时设置点击回调
		if (video.is_clips == 1) {
			adapter.setClickListener(clipsFilter);
		}

		gridView.setAdapter(adapter);

		// 處理數據
		if (video.data.size() > 0) {
			adBanner.setEventData(video.adver, 0); // 廣告
			adView.setVisibility(adBanner.eventAdapter.items.size() > 0 ? View.VISIBLE : View.GONE);
			bindFilters();
			adapter.setItems(video.data);
			setState(0); //正常顯示內容
		} else 
			setStateWithText(2, ""); //顯示沒有數據
	}

	public void loadVideos(boolean refresh) {
		// Guards against overlapping loads; the field is cleared in onMessage case 0 or in
		// dismissDialog.
		if(loadThread != null) return;

		// Closes any earlier wait dialog so that only one is on screen.
		if(progressDialog != null) progressDialog.dismiss();
		progressDialog = DialogUtil.showWaitDialog(activity);

		if (refresh) {
			video.page = 1;
		} else {
			// The next page follows from the loaded count, rounded up to whole pages: 20 items at
			// 10 per page gives page 3, and 25 items gives page 4.
			video.page = (adapter.items.size() + video.per_page -1)/video.per_page + 1;
		}

		loadThread = new VideoListThread(video, handler, 0);
		loadThread.start();
	}

	/**
	 * 停止廣告
	 */
	public void stopAds() {
		if (adBanner != null)
			adBanner.stopTimer();
	}

	@Override
	public void onMessage(Message msg) {
		switch(msg.what) {
		// Posted by removeVideo with arg1 as the item index, so the removal and the total update
		// run together on the handler.
		case 3: {
			// 删除视频
			video.total--;
			gridView.updateFooter(video.total, false);
			adapter.removeItem(msg.arg1);
			break;
		}
		case 0: {
			if(progressDialog != null) progressDialog.dismiss();
			loadThread = null;
			// arg1 0 marks success; arg2 1 means first page, which replaces the list, and anything
			// else appends.
			if (msg.arg1 == 0) {
				if (msg.arg2 == 1) {
					adBanner.setEventData(video.adver, 0); // 廣告
					adView.setVisibility(adBanner.eventAdapter.items.size() > 0 ? View.VISIBLE : View.GONE);
					bindFilters();
					adapter.setItems(video.data);
				} else {
					adapter.addItems(video.data); //添加數據
				}
			}
			// Called even on failure, so the loading indicator always ends.
			gridView.finishLoading(true, video.total);
			// Content wins if either ads or videos exist; otherwise -100 shows the network error
			// state, and any other code shows the message text as the empty state.
			if (adBanner.eventAdapter.items.size() > 0 || adapter.items.size() > 0)
				setState(0); //顯示內容
			else if (msg.arg1 == -100) {
				setState(1); //顯示網絡錯誤
			} else 
				setStateWithText(2, msg.obj.toString());
			break;
		}}
	}

	@Override
	public void dismissDialog() {
		// Clearing the field lets a later loadVideos start again.
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
			loadThread = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (adapter != null)
			adapter.clearCache();
		gridView.removeAllViewsInLayout();
		// Drops messages already queued, such as a pending load result, so they are not handled
		// after teardown.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRetry() {
		loadVideos(true);
	}

	/**
	 * 删除视频
	 */
	public void removeVideo(JSONObject data) {
		int state = JsonBeanUtil.getInt(data, "state");
		// Only state 3 triggers a removal; other notifications are ignored.
		if(state != 3) return;
		String id = JsonBeanUtil.getString(data, "data_id");
		int count = adapter.items.size();
		for(int i = 0; i < count; i++) {
			VideoBean item = (VideoBean)adapter.items.get(i);
			if(id.equals(item.id)) {
				// Only the first matching item is removed, and it is removed through the handler,
				// not inline.
				handler.sendMessage(handler.obtainMessage(3, i, 1));
				break;
			}
		}
	}

	public void onShow() {

		// Loads page 1 only when nothing is shown yet and no load is running.
		if (adapter.items.size() == 0 && loadThread == null) {
			onRetry(); //加載第一頁數據
		}
		if (adBanner != null) {
			adBanner.startIfReady();
		}
	}
}
