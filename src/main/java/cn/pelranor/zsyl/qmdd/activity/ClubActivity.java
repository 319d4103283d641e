/*
 * Shows a vertically paged feed of mixed items whose data lives in the static latestInfo, so a new
 * instance reuses what an earlier one loaded. Page loads run on HomeLatestLoader threads. Buy
 * checks, detail reloads and collect requests also run on background tasks, and all of these
 * report back through handler messages that onMessage dispatches by msg.what. The pageThread,
 * subscribeThread and payThread fields block duplicate requests until their result message clears
 * them. stopListening and startListening must be called in pairs around visibility: the first
 * registers the tick listener with dataHub and resumes playback, and the second suspends the
 * adapter and unregisters. Push payloads reach the feed through applyStateUpdate and
 * applyLiveUpdate, which patch matching items in place.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import cn.pelranor.zsyl.qmdd.adapter.HomeLatestAdapter;
import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;
import cn.pelranor.zsyl.qmdd.bean.HomeLatestInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveWatermark;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.dateutil.DateUtil;
import app.api.JsonBeanUtil;
import app.live.task.LiveBuyChecker;
import app.live.task.LiveDetailLoader;
import app.mall.ProductDetailController;
import app.task2.NewsClickTask;
import app.task.CollectSubscribeThread;
import app.task.HomeLatestLoader;
import app.text.TextHelper;
import app.ui2.SharePopup;
import app.video.task.BuyCheckTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClubActivity extends RetryBaseLayout {
	public final String tag = ClubActivity.class.getSimpleName();
	SwipeRefreshLayout swipeRefreshLayout;
	ViewPager2 viewPager;
	HomeLatestAdapter adapter;
	public Thread pageThread,subscribeThread,payThread;
	/**
	 * Shared by every instance: the constructor renders latestInfo.datas directly when it is
	 * non-empty and loads page 1 only when it is empty.
	 */
	public static HomeLatestInfo latestInfo=new HomeLatestInfo();
	/**
	 * Ticks from dataHub are turned into what=4 messages so the player refresh runs on the
	 * handler. The listener is attached only between stopListening and startListening.
	 */
	AdTimer.TickListener refreshListener=new AdTimer.TickListener() {
		@Override
		public void onTick() {
			handler.sendEmptyMessage(4);
		}
	};
	public ProductDetailController gfidListener;
	AdTimer dataHub;
	public InputMethodManager inputMethodManager;
	public ClubActivity(Activity activity, AdTimer dataHub, int keyType) {
		super(activity, R.layout.gf_latest_viewpager);
		this.dataHub = dataHub;
		initViews();
		inputMethodManager=(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the pager's window token, so initViews must run first or viewPager is still null.
		inputMethodManager.hideSoftInputFromWindow(viewPager.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if(!latestInfo.datas.isEmpty()) {
			adapter.setPositionHint(keyType);
			adapter.replaceItems(latestInfo.datas, false);
		}else {
			loadPage(1);
		}
	}
	/**
	 * Returns null when the pager has no child views yet or the adapter is missing, so callers
	 * must null-check.
	 */
	private HomeLatestAdapter.LatestViewHolder getCurrentHolder() {
		HomeLatestAdapter.LatestViewHolder mViewHolder = null;
		if(viewPager!=null && viewPager.getChildCount() > 0) {
			int currentItem = viewPager.getCurrentItem();
			if(adapter!=null) {
				mViewHolder = adapter.getHolder(currentItem);
			}
		}
		return mViewHolder;
	}
	/**
	 * Bounds-checks the current index against adapter.items and returns null for an empty list or
	 * a stale index.
	 */
	private HomeLatestBean getCurrentBean() {
		HomeLatestBean bean=null;
		int currentItem = viewPager.getCurrentItem();
		if(adapter!=null && currentItem>=0 && adapter.items.size() > currentItem) {
			bean = adapter.items.get(currentItem);
		}
		return bean;
	}
	private void initViews() {
		swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
		viewPager = (ViewPager2) findView(R.id.vpager);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(1);
			}});
		adapter = new HomeLatestAdapter(activity, dataHub, this);

		viewPager.setAdapter(adapter);
		boolean can = viewPager.canScrollVertically(1);
		// ViewPager2 keeps its pages in an internal RecyclerView as child 0, and the cast depends
		// on that.
		final RecyclerView rec = (RecyclerView) viewPager.getChildAt(0);
		rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// canScrollVertically(1) is false once the last page is reached. Repeated scroll
				// events there call loadPage(3) many times, but the pageThread guard drops all but
				// the first.
				boolean can = recyclerView.canScrollVertically(1);
				if(!can) {//滚动到了底部。
					loadPage(3);
				}
			}
		});
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				int dataSize = adapter.items.size();
				Log.e("lr_onPageSelected "+adapter.suspended, position+" -> "+dataSize);
				// Selection can fire before any data has arrived, or after the list shrank, so
				// out-of-range positions are ignored.
				if(dataSize == 0 || position >= dataSize) {
					return;
				}
				adapter.selectedPosition = position;
				refreshCurrentHolder(true, true);
				// Landing on the first item records its id as show_max_id, the newest id shown.
				if (position == 0) {
					latestInfo.show_max_id= adapter.items.get(0).id;
					return;
				}
				// Prefetches near the end. With 10 items, reaching position 8 loads the next page
				// if show_min_id is still 0 or the last item's id is below it.
				if (position >= dataSize-2) {
					int data_id = adapter.items.get(dataSize-1).id;
					if(latestInfo.show_min_id==0 || data_id < latestInfo.show_min_id) {
						loadPage(3);
					}
				}
			}
		});
	}

	public void refreshItem(int index) {
		if (adapter!=null) {
			adapter.updateDownloadNum(index);
		}
	}
	public void notifyItemChanged(int id) {
		SharePopup sharePopup = adapter.sharePopup;
		if(sharePopup!=null && sharePopup.isShowing()) {
			adapter.addSharedNum(id);
		}
	}
	/**
	 * True only for a live item, data_type_id "5", whose data_id equals the given id.
	 */
	public boolean isCurrentDataId(String id) {
		HomeLatestBean bean = getCurrentBean();
		if(bean!=null && bean.data_type_id.equals("5") && bean.data_id.equals(id)) {
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Type "6" items run BuyCheckTask and type "5" items run LiveBuyChecker. Both report to
	 * what=2, where the result is applied only if the same item is still current.
	 */
	public void startCurrentItemTask() {
		int currentItem = viewPager.getCurrentItem();
		if(adapter!=null && currentItem<adapter.items.size()) {
			HomeLatestBean bean = adapter.items.get(currentItem);
			if (bean.data_type_id.equals("6")) {
				new BuyCheckTask(bean, handler, 2).start();
			}
			if (bean.data_type_id.equals("5")) {
				new LiveBuyChecker(bean, handler, 2).start();
			}
		}
	}
	public void updateItem(String key, String value, int position, int flag) {
		if (adapter!=null) {
			adapter.setPendingPlay(key, value, position, flag);
		}
	}
	/**
	 * A non-null pageThread means a load is in flight, so the call is dropped. The guard is
	 * released only in onMessage case 0 when arg2 is greater than 0.
	 */
	private void loadPage(final int pageType) {
		//1：初始化，刷新   2：底部刷新  3：向上翻页
		if(pageThread!=null) {
			return;
		}
		latestInfo.page = pageType;
		if(pageType == 3) {//上拉滚动到底部，向上翻页
			// With an empty list there is no cursor, so paging is skipped, although
			// latestInfo.page has already been set to 3.
			if(adapter.items.size()<=0) {
				return;
			}
			// The last item's id becomes the cursor: the loader reads latestInfo.show_min_id to
			// fetch entries after it.
			latestInfo.show_min_id = adapter.items.get(adapter.items.size()-1).id;
		}
		pageThread = new HomeLatestLoader(latestInfo, handler, 0);
		pageThread.start();
	}
	@Override
	public void onRetry() {
		loadPage(1);
	}

	@Override
	public void onMessage(Message msg) {
		switch(msg.what){
			case 0://刷新全部数据
				if(dialog!=null) {
					dialog.dismiss();
					dialog = null;
				}
				// arg1 of 0 marks success. arg2 picks how results are merged: 0 or 1 replace the
				// whole list (from msg.obj if it is a list, else from latestInfo.datas), 2 inserts
				// at the head, and 3 appends.
				if(msg.arg1 == 0) {
					if (msg.arg2 == 1 || msg.arg2 == 0) {
						if(msg.obj!=null && msg.obj instanceof ArrayList) {
							adapter.replaceItems((ArrayList<HomeLatestBean>) msg.obj, false);
						}else {
							adapter.replaceItems(latestInfo.datas, false);
						}
						if (msg.arg2 == 1) {
							// A full refresh resets the paging cursor so the next onPageSelected
							// prefetch is not blocked by an old minimum id.
							latestInfo.show_min_id = 0;
						}
					} else if (latestInfo.datas.size()>0) {
						if (msg.arg2 == 2) {
							adapter.insertItems(latestInfo.datas, true, 0);
						} else if(msg.arg2==3){
							adapter.append(latestInfo.datas);
						}
					}
				}
				if(swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// State 1 shows the empty view and state 0 the content. This runs even when the
				// load failed.
				if(adapter.items.size() == 0) {
					setState(1);
				}else {
					setState(0);
				}
				// The pageThread guard is released only when arg2 is greater than 0.
				if(msg.arg2>0) {
					pageThread = null;
				}
				break;
			case 1://点赞或订阅
				if(msg.arg2 == 0) {
					adapter.updateSubscribe(msg.getData());
				}
				subscribeThread = null;
				break;
			case 2://观看前检查付费与否
				if(dialog!=null) {
					dialog.dismiss();
					dialog = null;
				}
				// The price check may finish after the user has swiped away. Matching both type
				// and id against the current item keeps pay=0 from unlocking a different item.
				if(msg.arg1 == 0 && msg.obj!=null && msg.obj instanceof HomeLatestBean) {
					HomeLatestBean bean = (HomeLatestBean) msg.obj;
					int currentItem = viewPager.getCurrentItem();
					HomeLatestBean currentBean=null;
					if(adapter!=null && adapter.items.size() > currentItem) {
						currentBean = adapter.items.get(currentItem);
					}
					if(currentBean!=null && currentBean.data_type_id.equals(bean.data_type_id) && currentBean.data_id.equals(bean.data_id)) {
						currentBean.data_json.pay = 0;
						refreshCurrentHolder(false, false);
					}
				}
				break;
			case 3://刷新直播间头部
				if(msg.arg1 == 0) {
					// The holder passed back by LiveDetailLoader is refreshed only if it is still
					// the visible one.
					if (msg.obj!=null && msg.obj instanceof HomeLatestAdapter.LatestViewHolder && adapter!=null && msg.obj.equals(getCurrentHolder())) {
						((HomeLatestAdapter.LatestViewHolder)msg.obj).refreshPlayer();
					}
				}
				break;
			case 4://后台,切回播放事件
				if (adapter!=null) {
					// suspended is set by startListening. On return, the holders it recycled are
					// recycled again before the visible player is refreshed.
					if (adapter.suspended) {
						adapter.recycleActiveHolders();
					}
					HomeLatestAdapter.LatestViewHolder currentHolder = getCurrentHolder();
					if(currentHolder!=null) {
						currentHolder.refreshPlayer();
					}
				}
				break;
			case 5:
				adapter.removeItem(msg.arg1);
				break;
			case 6://付款后查看付费与否
				if(msg.arg1 == 0) {
					adapter.updateLike(msg.getData());
				}
				payThread = null;
				break;
			case 7://刷新当前视频详情
				if(dialog!=null) {
					dialog.dismiss();
					dialog = null;
				}
				if(msg.arg1 == 0) {
					adapter.refreshSelected();
				}
				break;
			case 29:
				// Only arg1 == 1 starts a collect or subscribe request. subscribeThread blocks a
				// second request until case 1 clears it.
				if(msg.arg1 == 1) {//收藏或取消
					HomeLatestBean bean=getCurrentBean();
					if(subscribeThread!=null) {
						break;
					}
					int currentItem = viewPager.getCurrentItem();
					subscribeThread = new CollectSubscribeThread(bean.data_type_id, bean.data_id, bean.is_subscribe, 0, msg.arg1, handler, currentItem);
					subscribeThread.start();
				}
				break;
		}
	}
	@Override
	public void dismissDialog() {
		startListening();
		if (adapter!=null) {
			adapter.releaseAll();
		}
		refreshListener = null;
		super.dismissDialog();
	}
	/**
	 * Resumes the feed: it clears suspended and reloads page 1 when the list is empty or the user
	 * id has changed since the last load. It then refreshes the current holder and re-registers
	 * the tick listener.
	 */
	public void stopListening() {
		adapter.suspended = false;
		if (adapter.items.isEmpty() || latestInfo.now_gfid != AppState.userId) {
			latestInfo.now_gfid = AppState.userId;
			loadPage(1);
		}
		if (!adapter.items.isEmpty()) {
			adapter.setPositionHint(viewPager.getHeight());
			setState(0);
		}
		refreshCurrentHolder(false, true);
		dataHub.addListener(refreshListener);
	}
	public void startListening() {
		if (adapter!=null) {
			adapter.suspended = true;
			adapter.recycleActiveHolders();
		}
		//删除侦听器
		dataHub.removeListener(refreshListener);
	}

	/**
	 * When clear is true, the item's close flag is reset before NewsClickTask fetches details.
	 * That task replies with what=7, which calls refreshSelected. showHolder is called even when
	 * no holder is found.
	 */
	private void refreshCurrentHolder(boolean refresh, boolean clear) {
		if (adapter == null) {
			return;
		}
		HomeLatestAdapter.LatestViewHolder currentHolder = getCurrentHolder();
		if (currentHolder != null) {
			HomeLatestBean t = currentHolder.item;
			if(t!=null) {
				if (clear) {
					t.close = false;
				}
				new NewsClickTask(refresh, currentHolder.item, handler, 7).start();
			}
		}
		adapter.showHolder(currentHolder);
	}

	private static final String PAY_TYPE_KEY = "s_g";
	private static final String STATE_TYPE_KEY = "type";
	/**
	 * Patches only the first item whose type matches and whose key matches. Types "11" and "7"
	 * match on data_code, and all other types match on data_id. State 3 posts what=5 with the
	 * index so removal happens on the handler.
	 */
	public void applyStateUpdate(JSONObject obj) {
		int stateType = JsonBeanUtil.getInt(obj, "state");
		String dataType = JsonBeanUtil.getString(obj, "type");
		String dataId = JsonBeanUtil.getString(obj, "data_id");
		String dataCode = JsonBeanUtil.getString(obj,"data_code" );
		int size = adapter.items.size();
		for (int i = 0; i < size; i++) {
			HomeLatestBean ddd = adapter.items.get(i);
			if(ddd.data_type_id.equals(dataType)) {
				boolean matched = (dataType.equals("11") || dataType.equals("7")) ? dataCode.equals(ddd.data_code) : dataId.equals(ddd.data_id);
				if(matched) {
					//状态为3时更新该条目
					if (stateType == 3) {
						handler.sendMessage(handler.obtainMessage(5, i, 1));
					}
					break;
				}
			}
		}
	}
	/**
	 * Handles a live-room push for the type "5" item whose data_id equals r_gfid. It acts only
	 * when the s_g value is 21 or the type is 35 or 36.
	 */
	public void applyLiveUpdate(String strr) {
		JSONObject obj = JsonBeanUtil.parseJsonObject(strr);
		int stateType = JsonBeanUtil.getInt(obj, PAY_TYPE_KEY);
		String dataId = JsonBeanUtil.getString(obj, "r_gfid");
		int type = JsonBeanUtil.getInt(obj, STATE_TYPE_KEY);
		int op_id = -1;
		HomeLatestBean bean = null;
		int dataSize = adapter.items.size();
		for (int i = 0; i < dataSize; i++) {
			HomeLatestBean mBean = adapter.items.get(i);
			if(mBean.data_type_id.equals("5") && dataId.equals(mBean.data_id)) {
				bean = mBean;
				op_id = i;
				break;
			}
		}
		if (bean!=null && (stateType==21 || type==35 || type==36)) {
			// Type 35 stamps live_end with the current time. The header is reloaded (what=3) only
			// when that text changed and the item is the current page.
			if(type==35) {
				String old_time = bean.data_json.live_end;
				bean.data_json.live_end = DateUtil.formatNow(activity);
				if(!old_time.equals(bean.data_json.live_end)) {
					if(op_id == viewPager.getCurrentItem()) {
						//刷新直播间头部
						HomeLatestAdapter.LatestViewHolder holder = getCurrentHolder();
						if (holder != null) {
							new LiveDetailLoader(holder, handler, 3).start();
						}
					}
				}
				return;
			}
			boolean refresh = false;
			boolean changeWatermark = false;
			// The payload is decrypted with AppState.msgKey. If TextHelper's decode returns its
			// input unchanged and that input is not JSON, it is decoded again with Android's
			// Base64 after turning spaces into '+', a Base64 character. Failures or an empty
			// result fall back to the raw string.
			String dataStr = JsonBeanUtil.decryptField(obj, "data", AppState.msgKey, false);
			String decode_str = TextHelper.decodeBase64(dataStr);
			if (dataStr.equals(decode_str) && JsonBeanUtil.parseJsonObject(decode_str)==null) {
				dataStr = dataStr.replace(" ", "+");
				try {
					decode_str = new String(Base64.decode(dataStr, Base64.DEFAULT));
					if (decode_str.length() <= 0) {
						decode_str = dataStr;
					}
				} catch (IllegalArgumentException e) {
					if (decode_str.length() <= 0) {
						decode_str = dataStr;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (decode_str.length() <= 0) {
						decode_str = dataStr;
					}
				}catch (Throwable e) {
					throw e;
				}
			}
			// The result is decoded once more before parsing, and an unparsable payload ends the
			// update with the bean unchanged.
			JSONObject json = JsonBeanUtil.parseJsonObject(TextHelper.decodeBase64(decode_str));
			if(json == null) {
				return;
			}
			if(type==36) {//直播显示线路管理事件
				int old_line = bean.data_json.line_show;
				// Absent fields come back as -1 and leave the current value in place, so a partial
				// payload only overwrites what it carries.
				int tt = JsonBeanUtil.getIntOrDefault(json, "line_show", -1);
				if(tt!=-1) {
					bean.data_json.line_show = tt;
				}
				int i_temp = JsonBeanUtil.getIntOrDefault(json, "open_comments", -1);
				if(i_temp!=-1) {
					bean.data_json.open_comments = i_temp;
				}
				i_temp = JsonBeanUtil.getIntOrDefault(json, "is_rtmp", -1);
				if(i_temp!=-1) {
					bean.data_json.is_rtmp = i_temp;
				}
				i_temp = JsonBeanUtil.getIntOrDefault(json, "is_online", -1);
				if(i_temp!=-1) {
					bean.data_json.is_online = i_temp;
				}
				// other_live_url takes precedence over hls_url. A non-empty URL replaces the
				// stream source and marks the player for refresh.
				String tempStr = JsonBeanUtil.getString(json, "other_live_url");
				if(tempStr.length()<=0) {
					tempStr = JsonBeanUtil.getString(json, "hls_url");
				}
				if(tempStr.length()>0) {
					refresh = true;
					bean.data_json.live_source_hls_h = tempStr;
				}
				if(!json.isNull("watermark")) {
					changeWatermark = true;
					if(bean.data_json.watermark==null) {
						bean.data_json.watermark = new LiveWatermark();
					}
					// w_pic is cleared before the new fields are copied in, so a watermark without
					// a picture drops the old image.
					bean.data_json.watermark.w_pic = "";
					JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(json, "watermark"), bean.data_json.watermark);
				}
				// Any non-null programs_change value triggers a full detail reload through
				// LiveDetailLoader. Other changes only refresh the player.
				boolean programsUnchanged = json.isNull("programs_change");
				if(changeWatermark || !programsUnchanged || refresh || old_line!=bean.data_json.line_show){
					// Only the visible item is redrawn here. For other items, only their bean
					// fields are updated.
					if(op_id == viewPager.getCurrentItem()) {
						//刷新直播间头部
						HomeLatestAdapter.LatestViewHolder holder = getCurrentHolder();
						if (holder != null) {
							if(!programsUnchanged) {
								new LiveDetailLoader(holder, handler, 3).start();
							}else {
								holder.refreshPlayer();
							}
							if(changeWatermark) {
								holder.updateWatermark();
							}
						}
					}
				}
			}
		}
	}
}
