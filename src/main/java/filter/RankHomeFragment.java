/*
 * Builds the rank home screen: a row of type tabs above a horizontally paged layout that holds one
 * RankListPage per rank type. onRetry starts at most one RankFetchThread, which fills the shared
 * rankInfo and posts message 0 to the handler. onMessage then rebuilds the tabs and pages, or
 * shows state 1 when no types came back. Tab clicks and page swipes both write rankInfo.sel_pos,
 * the index every "selected" method uses, and a page loads its data only once it becomes the
 * selected screen.
 */
package filter;

import android.app.Activity;
import android.os.Message;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.rank.bean.GfRankInfo;
import cn.pelranor.zsyl.qmdd.rank.bean.RankTypeInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import app.basetype.MenuAdapter;
import app.rank.RankFetchThread;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class RankHomeFragment extends RetryBaseLayout {
	
	GfRankInfo rankInfo = new GfRankInfo();
	MenuAdapter tabBar;
	MyScrollLayout tabLayout;
	Thread loadThread;
	private boolean screenListenerAdded;

	public RankHomeFragment(Activity activity, AdTimer adTimer) {
		super(activity, R.layout.view_pager);
		addHeadView(R.layout.rank_home_head);
		baseLayoutView.setBackgroundResource(R.drawable.gradient_red_c61608_down);
		LinearLayout tabRank = (LinearLayout) findView(R.id.rank_tab);
		tabBar = new MenuAdapter(tabRank, activity, new ItemClickListener() {
			@Override
			public void onItemClick(int view_id, int pos) {
                selectTab(pos);
			}
		});
		// Tab width is a third of the screen minus padding on both sides, so three tabs fill the
		// row; e.g. width 1080 and padding 30 give (1080 - 60) / 3 = 340 px, and height 53 * 30 /
		// 10 = 159 px, with the multiplication first so the integer division keeps precision.
		tabBar.setStyle((AppState.screenWidth - padding * 2) / 3, 53 * padding / 10, R.style.textsize_45px, R.style.textsize_45px, cn.pelranor.zsyl.qmdd.zxing.R.color.white, cn.pelranor.zsyl.qmdd.zxing.R.color.black, cn.pelranor.zsyl.R.drawable.lucid, R.drawable.rounded_white_10dp_lt_rt, padding * 8 / 10);
		tabLayout = (MyScrollLayout) findView(R.id.view_pager);
	}

	private void refreshTypeTabs() {
		if(rankInfo.type == null || rankInfo.type.size() == 0) return;
		// The stored selection is set before the items are replaced, so the bar draws it from the
		// start.
		tabBar.selectedPos = rankInfo.sel_pos;
		tabBar.replaceItems(rankInfo.type, false);
		buildTypeTabs();
	}

	private void buildTypeTabs() {
		if(tabBar == null || tabBar.items.size() == 0) return;
		tabLayout.removeAllViews();
		// buildTypeTabs runs after every successful fetch, so the flag keeps the pager from
		// collecting one screen-change listener per rebuild.
		if(!screenListenerAdded) {
		screenListenerAdded = true;
		tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
			@Override
			public void onSizeChanged(int oldScreen, int newScreen) {
				// newScreen is used as the page index. An index past the end of the type list is ignored.
				if(rankInfo.type.size() <= newScreen) return;
				rankInfo.sel_pos = newScreen;
				RankListPage rankListPage = rankInfo.type.get(newScreen).view;
				if(rankListPage != null) rankListPage.loadIfEmpty();
			}
		});
		}
		int pos = 0;
		for(RankTypeInfo info : rankInfo.type) {
			// A page is created only when its type has none, so an existing page keeps its list
			// across rebuilds.
			if(info.view == null) info.view = new RankListPage(activity, info);
			tabLayout.addView(info.view.getRootView());
			if(pos == rankInfo.sel_pos) {
				info.view.loadIfEmpty();
			}
			pos++;
		}
		// Places the pager on the stored selection once all pages are added.
		tabLayout.setToScreen(rankInfo.sel_pos);
	}

	public void pauseSelected() {
		if(rankInfo.type != null && rankInfo.sel_pos < rankInfo.type.size()) rankInfo.type.get(rankInfo.sel_pos).view.pause();
	}

	public void notifySelectedCount(int tagCount) {
		// With no types loaded yet, a count notice starts the type fetch instead of reaching a
		// page.
		if(rankInfo.type == null || rankInfo.type.size() == 0) onRetry();
		else rankInfo.type.get(rankInfo.sel_pos).view.onNewItemsCount(tagCount);
	}

	public void loadSelectedIfEmpty() {
		if(rankInfo.type == null || rankInfo.type.size() == 0) onRetry();
		else rankInfo.type.get(rankInfo.sel_pos).view.loadIfEmpty();
	}

	@Override
	public void onMessage(Message msg) {
		if(msg.what == 0) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if(rankInfo.type.size() > 0) {
				refreshTypeTabs();
				setState(0);
			} else setState(1);
			// Clearing the thread reference lets the next onRetry start a new fetch.
			loadThread = null;
		}
	}

    @Override
    public void dismissDialog() {
    	pauseSelected();
        super.dismissDialog();
        if(tabBar != null) tabBar.clear();
        if(rankInfo.type != null)
        	for(RankTypeInfo type : rankInfo.type) type.view.dismissDialog();
        this.tabLayout.removeAllViews();
    }
    

    @Override
    public void onRetry() {
        // A fetch already in flight makes this a no-op, so repeated retries never run two fetches
        // at once.
        if(loadThread == null) {
        	loadThread = new RankFetchThread(rankInfo, handler, 0);
        	loadThread.start();
        }
    }

	public void selectTab(int pos) {
		if(rankInfo.sel_pos == pos) return;
		if(rankInfo.type == null || rankInfo.type.size() < pos) return;
		// Only the position is stored here; the screen-change listener registered in buildTypeTabs
		// loads the page once the pager settles on it.
		rankInfo.sel_pos = pos;
		tabLayout.snapToScreen(pos);
	}

}
