/*
 * Builds a club's secondary tab pages: a horizontal strip of tab titles above a paged
 * MyScrollLayout, with one RealtimeInfoFragment page per tab. onRetry shows a wait dialog and
 * starts a RealtimeInfoLoader. Its message 0 fills the tab adapter from club_detail.data, and
 * setupTabs then builds the pages once. A tab click sets the adapter's selectedIndex, snaps the
 * pager and centres the strip. A swipe loads the newly shown page when it is empty. State changes
 * received as JSON are forwarded to every built page.
 */
package app.club.detail;

import android.app.Activity;
import android.os.Message;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.api.JsonBeanUtil;
import app.realtime.RealtimeInfoFragment;
import app.realtime2.RealtimeInfoLoader;
import app.ui.gallery.RealtimeTabAdapter;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoTabInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import java.util.Iterator;

import org.json.JSONObject;

import java.util.ArrayList;

// 社团主页二级tab界面
public class ClubTabsView extends RetryBaseLayout {
    ClubDetailShow club_detail;
    LinearLayout tab_container;
    MyScrollLayout tab_zoom;
    RealtimeTabAdapter tab_adapter;
    /**
     * Page index last reached by swiping; refreshSelectedTab reloads this page.
     */
    int selected_tab = 0;
    /**
     * Non-null while the tab list is loading; cleared in onMessage.
     */
    Thread load_thread;
    /**
     * Set to -1 and handed to the tab adapter as its starting selection.
     */
    int current_tab;
    AdTimer ad_tab;
    private HorizontalScrollView scroll_tab;
    int screen_width;

    public ClubTabsView(Activity activity, ClubDetailShow club_detail, AdTimer ad_tab) {
        super(activity, R.layout.view_pager);
        addHeadView(R.layout.horizontal_scrollview);
        setRootBackground(R.color.gray_f7f7f9);
        this.club_detail = club_detail;
        this.ad_tab = ad_tab;
        initViews();
    }

    private void scrollToTab(int target) {
        // Adds the widths of the earlier tabs plus a divider for each, then subtracts half the
        // leftover screen width so the target tab is centred, never scrolling below 0. Example:
        // tabs 200 wide, divider 40, screen 1080, target 3: 720 - 440 = 280. Target 1: 240 - 440
        // is negative, so 0.
        int scroll_offset = 0;
        for (int i = 0; i < target; i++) {
            scroll_offset += ((RTInfoTabInfo) tab_adapter.items.get(i)).width + tab_adapter.dividerWidth;
        }
        int tab_width = ((RTInfoTabInfo) tab_adapter.items.get(target)).width;
        scroll_offset = scroll_offset - (screen_width - tab_width) / 2;
        if (scroll_offset < 0) {
            scroll_offset = 0;
        }
        scroll_tab.scrollTo(scroll_offset, 0);
    }

    // 为每个tab创建并添加页面
    private void setupTabs() {
        int i = 0;
        // Returns in state 1 when there are no tabs or pages already exist, so pages are never
        // added twice.
        if (tab_adapter == null || tab_adapter.items.size() == 0 || tab_zoom.getChildCount() > 0) {
            setState(1);
            return;
        }
        tab_zoom.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int old_screen, int current_screen) {
                // A page loads only when the index changes.
                if (selected_tab == current_screen) {
                    return;
                }
                selected_tab = current_screen;
                if (((RTInfoTabInfo) tab_adapter.items.get(current_screen)).type_view != null) {
                    ((RTInfoTabInfo) tab_adapter.items.get(current_screen)).type_view.loadIfEmpty();
                }
            }
        });
        // Pages are added in tab order, so a page's index equals its tab's position. Only the
        // selected tab's page loads now; the rest wait until shown.
        for (RTInfoTabInfo item : (ArrayList<RTInfoTabInfo>) tab_adapter.items) {
            item.type_view = new RealtimeInfoFragment(activity, item, ad_tab);
            item.from_gfid = club_detail.from_gfid;
            tab_zoom.addView(item.type_view.getRootView());
            if (i == tab_adapter.selectedIndex) {
                item.type_view.loadIfEmpty();
            }
            i++;
        }
        tab_zoom.snapToScreen(tab_adapter.selectedIndex);
        setState(0);
    }

    public void initViews() {
        current_tab = -1;
        screen_width = AppState.screenWidth;
        scroll_tab = (HorizontalScrollView) findView(R.id.scroll_tab);
        // Strip height is 3.5 times padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 35 / 10);
        params.topMargin = padding / 10;
        scroll_tab.setLayoutParams(params);
        scroll_tab.setPadding(padding * 3 / 2, 0, 0, 0);
        tab_container = (LinearLayout) findView(R.id.tabPager);
        tab_adapter = new RealtimeTabAdapter(tab_container, activity, tabSelectListener, current_tab);
        tab_adapter.setDividerWithMargins(padding * 4, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tab_zoom = (MyScrollLayout) findView(R.id.view_pager);
    }

    public void refreshSelectedTab() {
        // With no tabs and no load running, this starts the tab load. Because the load is
        // asynchronous, the check below then finds no tabs and returns.
        if (tab_adapter.items.size() == 0 && load_thread == null) {
            onRetry();
        }
        if (selected_tab >= tab_adapter.items.size() || ((RTInfoTabInfo) tab_adapter.items.get(selected_tab)).type_view == null) {
            return;
        }
        ((RTInfoTabInfo) tab_adapter.items.get(selected_tab)).type_view.loadIfEmpty();
    }

    public void onTabSelected(int newIndex) {
        // newIndex is an id that idPositions maps to a position; an id with no entry is ignored.
        if (tab_adapter == null || tab_adapter.idPositions.get(newIndex) == null) {
            return;
        }
        int tab_before = tab_adapter.selectedIndex;
        tab_adapter.selectedIndex = ((Integer) tab_adapter.idPositions.get(newIndex)).intValue();
        // Both the old and new tabs are refreshed so the highlight moves.
        tab_adapter.refreshItem(tab_before);
        tab_adapter.refreshItem(tab_adapter.selectedIndex);
        tab_zoom.snapToScreen(tab_adapter.selectedIndex);
        scrollToTab(tab_adapter.selectedIndex);
    }

    ItemClickListener tabSelectListener = new ItemClickListener() {
        @Override
        public void onItemClick(int newIndex, int old) {
            onTabSelected(newIndex);
        }
    };

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Tabs are replaced only when arg1 is 0. setupTabs runs either way, so an empty result
            // ends in state 1.
            if (msg.arg1 == 0) {
                tab_adapter.setItems(club_detail.data);
            }
            setupTabs();
            load_thread = null;
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (tab_adapter != null) {
            // Besides the base dialog, this also calls clear on the tab adapter.
            tab_adapter.clear();
        }
    }

    @Override
    public void onRetry() {
        // Only one tab load runs at a time.
        if (load_thread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showWaitDialog(activity);
        load_thread = new RealtimeInfoLoader(club_detail, handler, 0);
        load_thread.start();
    }

    public void onJsonReceived(JSONObject info) {
        // Only replies whose state is 3 are passed on, to every tab that already has a page.
        if (JsonBeanUtil.getInt(info, "state") == 3 && tab_adapter != null) {
            Iterator<RTInfoTabInfo> i = tab_adapter.items.iterator();
            while (true) {
                if (!i.hasNext()) {
                    return;
                }
                RealtimeInfoFragment next = i.next().type_view;
                if (next != null) {
                    next.onStateChanged(info);
                }
            }
        }
    }

    public void onPageVisible(int index) {
        // Does nothing before any tabs exist.
        if (tab_adapter == null || tab_adapter.items.size() == 0) {
            return;
        }
        RTInfoTabInfo tab_info = (RTInfoTabInfo) tab_adapter.items.get(tab_adapter.selectedIndex);
        // The share count goes only to the selected page, and only while its share popup exists.
        if (tab_info != null && tab_info.type_view != null && tab_info.type_view.adapter.shareDialog != null) {
            tab_info.type_view.adapter.updateShareNum(index);
        }
    }
}
