/*
 * Shows a club's event tabs: a horizontally scrolling tab strip above a paged layout holding one
 * EventTabFragment per tab. onRetry shows a wait dialog and starts EventListLoader2, which fills
 * clubDetail.edata. onMessage hands that data to tabAdapter and builds the pages through initTabs.
 * Tab clicks go through selectTab, which snaps the pager and centres the tab strip. Swiping pages
 * updates currentPosition, and a page loads its data only when it is reached while empty.
 */
package app.club.detail;

import android.app.Activity;
import android.os.Message;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.api.JsonBeanUtil;
import app.event.net.EventListLoader2;
import app.event.adapter.TabAdapter;
import app.event.ui.EventTabFragment;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClubTabFragment extends RetryBaseLayout {
	MyScrollLayout tabLayout;
	
	Thread loadThread;
	ClubDetailShow clubDetail;
	LinearLayout tabPager;
	TabAdapter tabAdapter;
	
	 private HorizontalScrollView scrollTabView;
	int currentPosition = 0;
	AdTimer tabDataListener;
	
	/**
	 * Set to the screen width in initViews, and used by scrollToTab as the visible width of the
	 * tab strip.
	 */
	int selectedTab;	// Tab栏可视宽度，用于居中选中项
	int tabIndex;
	
	public ClubTabFragment(Activity c,ClubDetailShow clubDetail, AdTimer tabDataListener) {
		super(c, R.layout.view_pager);
		addHeadView(R.layout.horizontal_scrollview);
		setRootBackground(R.color.gray_f7f7f9);
		this.clubDetail = clubDetail;
		this.tabDataListener = tabDataListener;
		initViews();
	}
	
	/** 滚动到指定Item */
    private void scrollToTab(int index) {
        // Sums the widths of all earlier tabs, plus one divider after each, then subtracts half
        // the space left around the target tab so that the tab is centred, clamping at 0. For
        // example, two earlier tabs of width 100 with divider 10 give 220; with a visible width of
        // 1080 and a target width of 100, x = 220 - 490, which is clamped to 0.
        int position = 0;

        for (int i = 0; i < index; i++) {
            EventTabInfo searchInfo = (EventTabInfo) tabAdapter.items.get(i);
            position += searchInfo.width + tabAdapter.dividerWidth;
        }

        int x = position - (selectedTab - ((EventTabInfo) tabAdapter.items.get(index)).width) / 2;
        if (x < 0) {
            x = 0;
        }
        scrollTabView.scrollTo(x, 0);
    }
	
	private void initTabs() {
		// Pages are built only when tab items exist and the layout has no pages yet; otherwise
		// state 1 is set.
		if(tabAdapter == null || tabAdapter.items.isEmpty() || tabLayout.getChildCount() > 0) {
			setState(1);
			return;
		}
		tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
			@Override
			public void onSizeChanged(int oldScreen, int newScreen) {
				// newScreen is used as the page index. Staying on the same page does not reload it.
				if(currentPosition == newScreen)
					return;
				currentPosition = newScreen;
				if(((EventTabInfo) tabAdapter.items.get(newScreen)).type_view != null) {
					((EventTabInfo) tabAdapter.items.get(newScreen)).type_view.reloadIfEmpty();
				}
			}
		});
		int position = 0;
		// Each tab receives the club's project list and from_gfid along with its own
		// EventTabFragment. Only the selected tab loads right away.
		for(EventTabInfo info : (ArrayList<EventTabInfo>) tabAdapter.items) {
			info.project_array = clubDetail.project_array;
			EventTabFragment view = new EventTabFragment(activity, info, tabDataListener);
			info.type_view = view;
			info.from_gfid = clubDetail.from_gfid;
			tabLayout.addView(view.getRootView());
			if(position == tabAdapter.selectedPosition) {
				info.type_view.reloadIfEmpty();
			}
			
			position++;
		}
		tabLayout.snapToScreen(tabAdapter.selectedPosition);
		
		setState(0);
	}
	
    public void reloadCurrentTab()
    {
    	// With no tabs and no load running, the tab list itself is fetched; otherwise the current
    	// page reloads if it is empty.
    	if(tabAdapter.items.isEmpty() && loadThread == null) {
			onRetry();
    		return;
    	}
    	
    	if(currentPosition < tabAdapter.items.size() && ((EventTabInfo) tabAdapter.items.get(currentPosition)).type_view != null) {
    		((EventTabInfo) tabAdapter.items.get(currentPosition)).type_view.reloadIfEmpty();
    	}
    }
    
    public void selectTab(int id)
    {
    	// id is mapped to a position through idToPosition, and unknown ids are ignored. Both the
    	// old and the new tab are redrawn before the pager and strip move.
    	if(tabAdapter != null && tabAdapter.idToPosition.get(id) != null) {
    		int oldPosition = tabAdapter.selectedPosition;
    		tabAdapter.selectedPosition = (Integer) tabAdapter.idToPosition.get(id);
    		tabAdapter.refreshItem(oldPosition);
       		tabAdapter.refreshItem(tabAdapter.selectedPosition);
       		tabLayout.snapToScreen(tabAdapter.selectedPosition);
       		scrollToTab(tabAdapter.selectedPosition);
    	}
    } 
    
	ItemClickListener tabChangeListener = new ItemClickListener() {
		@Override
		public void onItemClick(int position, int extra) {
			// The first argument is passed on to selectTab as a tab id.
			selectTab(position);
		}
	};

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 0:	// 数据加载完成
			if(dialog != null) {
				dialog.dismiss();
			}
			// Tab items are replaced only when arg1 is 0; initTabs runs for every result and sets
			// the state.
			if (msg.arg1 == 0) {
				tabAdapter.setItems(clubDetail.edata);
			}
			initTabs();
			loadThread = null;
			break;
		}
	}
	
	@Override
	public void dismissDialog() {
		super.dismissDialog();
		if(tabAdapter != null)
			tabAdapter.clear();
	}

	@Override
	public void onRetry() {
		if(loadThread != null)
			return;

		if(dialog != null)
			dialog.dismiss();
		// Any earlier dialog is dismissed before a new wait dialog is shown for the tab load.
		dialog = DialogUtil.showWaitDialog(activity);
		loadThread = new EventListLoader2(clubDetail, handler, 0);
		loadThread.start();
	}

	public void onDataUpdate(JSONObject param) {
		int stat = JsonBeanUtil.getInt(param, "state");
		// Only state 3 is handled, and it is forwarded to each tab that already has a view.
		if(stat != 3)
			return;
		
		for(EventTabInfo tabInfo : clubDetail.edata) {
			if(tabInfo.type_view == null)
				continue;
			
			tabInfo.type_view.refreshItemState(param);
		}
	}
	
	public void initViews(){
		tabIndex = -1;
		selectedTab = AppState.screenWidth;
		scrollTabView = (HorizontalScrollView) findView(R.id.scroll_tab);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				padding*35/10);
		lp.topMargin = padding / 10;
		scrollTabView.setLayoutParams(lp);
		scrollTabView.setPadding(padding*3/2, 0, 0, 0);
	
		tabPager = (LinearLayout) findView(R.id.tabPager);
        // 创建标题的Adapter
        tabAdapter = new TabAdapter(tabPager, activity, tabChangeListener, tabIndex);
        tabAdapter.setDividerWithMargins(padding * 4, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);

		tabLayout = (MyScrollLayout) findView(R.id.view_pager);
	}
}
