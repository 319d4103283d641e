/*
 * Hosts the subscription sectors as a row of text tabs above a swipeable MyScrollLayout, with one
 * SubscribeListPage per shown sector. SubscribeListLoader fills the shared SubscribeInfo, and
 * message 0 then selects the first sector and builds tabs and pages. Inside info, type_pos and
 * sector_id hold the current selection, and both tab clicks and swipes update them; view_map
 * caches pages by sector id. The settings popup edits which entries of menu_array are shown. When
 * it closes, show_array is rebuilt and saved by SubscribeSaveTask, and the tabs are rebuilt if the
 * id list changed. reloadSectors fetches everything again when there is no menu data or
 * AppState.appId has changed.
 */
package subscribe.ui;

import app.ui2.ItemClickListener;
import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.subscribe.adapter.SubscribeMenuSetItemAdapter;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeBean;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.api.JsonBeanUtil;

import app.basetype.TextTagAdapter;

import app.subscribe.task.SubscribeListLoader;
import app.subscribe.task.SubscribeSaveTask;

import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubscribeTabPage extends RetryBaseLayout {
	public final String TAG = SubscribeTabPage.class.getSimpleName();
	SubscribeInfo info = new SubscribeInfo();
	/**
	 * reloadSectors compares this with AppState.appId to detect an app switch.
	 */
	int loadedAppId = 0;
	Thread loadThread;
	private HorizontalScrollView tabScrollView; //the horizontal scroll outmost tab view
	private LinearLayout tabPager; //the first level tab 's container
	private View tabSetView;
	Activity hostActivity;

	public SubscribeTabPage(Activity activity) {
		super(activity, R.layout.tab_subscribe);
		this.setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		hostActivity = activity;
		loadedAppId = AppState.appId;  //记录上次加载数据的appid,这样就知道是不是切换了app
		initViews();
	}

	private void initViews() {
		tabLayout = (MyScrollLayout) findView(R.id.tablayout);
		tabSetView = findView(R.id.horizontal_scrollview_set);
		tabSetView.setBackgroundColor(activity.getResources().getColor(R.color.gray_f7f7f9));
		// The strip gets the screen width less 54 scaled units (16+45+8-15); for a width of 1080
		// and a scale of 3, that is 1080-162 = 918.
		tabAreaWidth = AppState.screenWidth - (int) (AppState.screenScale * (16 + 45 + 8 - 15));
		tabScrollView = (HorizontalScrollView) tabSetView.findViewById(R.id.scroll_tab);
		tabPager = (LinearLayout) tabSetView.findViewById(R.id.tabPager);
		View btn = tabSetView.findViewById(R.id.tab_set);
		btn.setOnClickListener(this::onClick);
		tabPager.setBackgroundColor(hostActivity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		// A tab tap only moves the selection through selectTab; it does not reload the page.
		tabHelper = new TextTagAdapter(tabPager, activity, new ItemClickListener() {
			@Override
			public void onItemClick(int pos, int mode) {
				selectTab(pos);  //切换分类页

			}
		});
		tabHelper.setDividerWithMargins(2 * padding, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
		//显示不同状态的字体和颜色
		tabHelper.setStyleWithBackground(-1, 44 * padding / 10, R.style.textsize_39px, R.style.textsize_45px_bold, R.color.gray_767676, R.color.red_FE5100, 0, 0);
	}

	TextTagAdapter tabHelper;
	MyScrollLayout tabLayout;
	int tabAreaWidth; //标签区域的宽度

	//calculate sum width label,and scroll to center position
	private void scrollToTab(int pos) {
		// x is the left edge of tab pos: the widths of all earlier tabs plus one divider each.
		// With tabs 100 wide, a divider of 10 and pos 3, w is 330.
		int w = 0;
		for (int i = 0; i < pos; ++i) {
			w += info.show_array.get(i).width;
			w += tabHelper.dividerWidth;
		}

		// Half the leftover strip width is subtracted to centre the tab: with a strip of 400, x =
		// 330-(400-100)/2 = 180. The first tabs come out negative and are clamped to 0.
		int x = w - (tabAreaWidth - info.show_array.get(pos).width) / 2;  //根据width调整偏移 使得选中的tab位于正中间
		if (x < 0) x = 0;
		tabScrollView.scrollTo(x, 0);  //偏移到正中
	}

	private void refreshTabs() {
		// An empty list leaves the old tabs in place.
		if (info.show_array.size() == 0) return;
		tabPager.removeAllViews(); //clear 刷新的时候 先把tab的元素都清空掉
		tabHelper.selectedPosition = info.type_pos;
		tabHelper.replaceItems(info.show_array, false);
		scrollToTab(info.type_pos);
	}

	private void buildTabs() {
		// Depends on tabHelper already holding the tabs, so refreshTabs must run first; both
		// callers do that.
		if (tabHelper == null || tabHelper.items.size() == 0) return;
		tabLayout.removeAllViews();
		// A swipe to another screen makes it the selection and resumes its cached page, which
		// starts a load only if the page is still empty.
		tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
			@Override
			public void onSizeChanged(int oldScreen, int newScreen) {
				// Screens beyond the shown sectors are ignored.
				if (info.show_array.size() <= newScreen) return;
				info.type_pos = newScreen;
				info.sector_id = info.show_array.get(newScreen).id;
				SubscribeListPage newPage = info.view_map.get(info.sector_id);
				if (info.view_map.get(info.sector_id) != null) {
					newPage.onResume();
				}
			}
		});

		int i = 0;
		for (SubscribeBean bean : info.show_array) {
			SubscribeListPage page = info.view_map.get(bean.id);
			// Pages cached in view_map are reused; only sectors without one get a new page.
			if (page == null) {
				page = new SubscribeListPage(hostActivity, bean);
				info.view_map.put(bean.id, page);
			}
			tabLayout.addView(page.getRootView()); //显示订阅信息的view
			// Only the selected page is resumed now; the others load when they are swiped to.
			if (i == info.type_pos) {//将更新的布局和当前展示位置同步
				page.onResume();
			}
			i++;
		}
		tabLayout.snapToScreen(info.type_pos);
	}

	public void selectTab(int position) {
		// Tapping the current tab does nothing.
		if (info.type_pos == position)  //点击当前的分类标签 返回
			return;
		if (info.show_array == null || info.show_array.size() < position) return;
		// The sector with id 66 can never be selected by tapping.
		if (FormatUtils.parseInt(info.show_array.get(position).id) == 66) {
			return;
		}
		info.old_type_pos = info.type_pos;
		info.type_pos = position;
		info.sector_id = info.show_array.get(position).id;  //将当前的id也记录下来
		tabLayout.snapToScreen(info.type_pos);
		scrollToTab(info.type_pos);
	}

	public void clearViews() {
		tabPager.removeAllViews();
		tabLayout.removeAllViews();
		for (String key : info.view_map.keySet()) {
			SubscribeListPage page = info.view_map.get(key);
			// Pausing each page unregisters its listeners before the cache is emptied, so
			// buildTabs later creates fresh pages.
			page.onPause();
		}
		info.view_map.clear();
	}

	public void refreshCurrentPage() {
		// Does nothing until a page exists for the current sector.
		SubscribeListPage oldPage = info.view_map.get(info.sector_id);
		if (info.view_map.get(info.sector_id) != null) {
			oldPage.loadData();
		}
	}

	//重新加载栏目 或者恢复当前Tab页
	public void reloadSectors() {
		AppState.currentPageTag = TAG;
		// A full reload happens when there are no menu entries yet or the app id differs from the
		// one last loaded. A loader still running is interrupted first, so it does not replace the
		// new one.
		if (info.menu_array.size() == 0 || loadedAppId != AppState.appId) {//没有数据||当前app数据改变  重新加载
			if (loadThread != null) {  //存在异步加载就打断
				loadThread.interrupt();
			}
			// The new app id is recorded before loading so that the next call takes the cheaper
			// resume path.
			loadedAppId = AppState.appId;  //appid记录为当前的appid  并删除原先所有的视图
			clearViews();
			loadThread = new SubscribeListLoader(info, handler, 0);
			loadThread.start();  //开始加载栏目数组
		} else {
			if (info.menu_array.size() == 0) {
				onRetry();
			} else {
				// When the data is still valid, only the current page is resumed, which fetches
				// again only if it is empty.
				SubscribeListPage oldPage = info.view_map.get(info.sector_id);
				if (info.view_map.get(info.sector_id) != null) {
					oldPage.onResume();
				}
			}
		}
	}

	@Override
	public void onMessage(Message msg) {
		Log.e("sub_ ", msg.what + " msg= " + msg.arg1);
		if (msg.what == 0) {//栏目数组加载完成
			// Clearing the guard lets onRetry start another load.
			loadThread = null;
			// With no shown sectors, the tabs and pages stay empty.
			if (info.show_array.size() == 0) return;  //订阅的数组为空直接返回
			// Every load completion resets the selection to the first sector.
			info.type_pos = 0;//对应到订阅的列表
			info.sector_id = info.show_array.get(0).id;
			refreshTabs();
			buildTabs();
		}
	}

	private String joinIds(ArrayList list) {//将id拼接成字符串
		// Each id gets a leading comma, so ids 1 and 8 give ",1,8". The result is only compared,
		// before and after editing, to detect changes in membership or order.
		StringBuffer buf = new StringBuffer();
		for (Object o : list) {
			SimpleBean bean = (SubscribeBean) o;
			buf.append(",");
			buf.append(bean.id);
		}
		return buf.toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_set) {//设置订阅的popupwindow 如果订阅的数组不存在就直接返回
			// Without menu data there is nothing to edit, so no popup opens.
			if (info.menu_array.size() == 0) return;
			if (m_Popwindow != null) {
				m_Popwindow.dismiss();
				m_Popwindow = null;
			}
			// A snapshot of the shown ids taken before editing, for comparison when the popup
			// closes.
			final String oldIds = joinIds(info.show_array);
			//这里显示自定义的popupWindow 根据自定义的Y偏移距离getViewY获取到偏移量
			m_Popwindow = ChannelFactory.showSubscribeMenu(activity, info.setting_content, DateTimeUtils.getViewY(tabScrollView) + tabScrollView.getHeight());

			View view = m_Popwindow.getContentView();//获取布局
			RecyclerView list = view.findViewById(R.id.tab_list);
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
			//设置为纵向布局
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			//设置布局管理器
			list.setLayoutManager(layoutManager);
			// The adapter is created once and reused, so edits to the menu_array items carry over
			// between openings.
			if (menuAdapter == null)//创建adapter
				menuAdapter = new SubscribeMenuSetItemAdapter(activity, info.menu_array);
			list.setAdapter(menuAdapter);

			m_Popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {//pop消失时
					// show_array is rebuilt in adapter order from the entries with is_show 0, and
					// the new position of the previously selected sector is remembered.
					info.show_array.clear();
					int pos = 0;
					String newId = null;
					for (SubscribeBean bean : (List<SubscribeBean>) menuAdapter.items) {
						if (bean.is_show == 0) {//显示的数组添加改变的订阅
							info.show_array.add(bean);
							if (info.sector_id.equals(bean.id)) {
								pos = info.show_array.size() - 1;
								newId = bean.id;
							}
						}
					}
					// The edited selection is saved whether or not anything changed.
					SubscribeSaveTask task = new SubscribeSaveTask(info);
					task.start();
					//id的size不一致 或者对应的id不匹配
					if (info.show_array.size() == 0 || oldIds.equals(joinIds(info.show_array))) { //编辑 栏目设置 无增加或删除 刷新当前页
						// No change, or an empty result, only resumes the current page through
						// reloadSectors, since menu data is present and the app id is unchanged.
						reloadSectors();
					} else {//刷新tab栏和视图
						info.type_pos = pos;
						// If the old sector was hidden, pos stays 0 and the first tab is selected.
						// For example, with A, B and C shown and B current, hiding A moves B to
						// position 0.
						info.sector_id = newId == null ? info.show_array.get(pos).id : newId;
						refreshTabs();
						buildTabs();
						menuAdapter.notifyAllRemoved();
					}
				}
			});
		}
	}
	//自定义的PopupWindow
	public PopupWindow m_Popwindow;
	//订阅的item的适配器
	SubscribeMenuSetItemAdapter menuAdapter;


	@Override
	public void onRetry() {//订阅的分栏目数组为空，网络加载
		// Loads only when there is no menu data and no load is already running.
		if (info.menu_array.size() == 0) {
			if (loadThread != null) return;
			loadThread = new SubscribeListLoader(info, handler, 0);
			loadThread.start();  //开始加载栏目数组
		}
	}
	public void onSubscribeUpdate(JSONObject json) {//订阅状态改变之后 回调给对应的列表页
		// Only events whose state is 3 are passed on, and type "11" is ignored.
		if(JsonBeanUtil.getInt(json, "state" ) != 3) return;
		String typeId = JsonBeanUtil.getString(json, "type" );
		if(typeId.equals("11")) return;
		for(SubscribeBean bean : info.show_array){
			if(bean.id.equals(typeId)){
				// A sector whose page has not been built yet receives nothing.
				SubscribeListPage page = info.view_map.get(bean.id);
				if (page != null)
					page.onStateUpdate(json);
				break;
			}
		}
	}
}
