/*
 * Loads the event categories, shows them as a scrollable tab strip and builds one EventTabFragment
 * page per category in a paged layout. onRetry starts EventListLoader2, whose what 0 reply fills
 * the TabAdapter from eventInfo.data before bindTabs creates the pages. Tapping a tab goes through
 * pageListener to selectTab, which snaps the pager and centres the strip. Swiping pages updates
 * currentTab and the selected type on eventInfo. loadThread allows one loader at a time.
 */
package app.event.ui;

import app.api.JsonBeanUtil;
import app.download.PageNavigator;
import app.event.adapter.TabAdapter;
import app.event.net.EventListLoader2;
import app.ui2.ItemClickListener;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.event.bean.GfEventInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventTabView extends RetryBaseLayout {
    public String TAG = EventTabView.class.getSimpleName();
    TabAdapter tabPager;
    Thread loadThread; //加载线程
    GfEventInfo eventInfo = new GfEventInfo();
    View tabSetButton;
    LinearLayout tabContainer;
    int currentTab = 0, selectedIndex, screenWidth;

    private HorizontalScrollView tabScroll;

    /**
     * The offset is the widths plus dividers of all earlier tabs, minus half the space left around
     * this tab. With widths 100, divider 10 and screen 1080, index 2 gives 220 - 490, clamped to
     * 0, and index 10 gives 1100 - 490 = 610.
     */
    private void scrollToTab(int index) {
        //计算目标位置：当前 tab 左边的所有 tab 宽度总和 - 间距调整
        int totalWidth = 0;
        for (int i = 0; i < index; i++) {
            totalWidth += ((EventTabInfo) tabPager.items.get(i)).width + tabPager.dividerWidth;
        }
        //用当前 tab 自身宽度使 tab 居中
        int thisWidth = ((EventTabInfo) tabPager.items.get(index)).width;
        int scrollX = totalWidth - (screenWidth - thisWidth) / 2;

        //防止越界
        if (scrollX < 0) scrollX = 0;
        tabScroll.scrollTo(scrollX, 0);
    }

    MyScrollLayout tabLayout;
    /**
     * The first argument is used as a type id, not a position; selectTab maps it through
     * idToPosition.
     */
    ItemClickListener pageListener = new ItemClickListener() {
        @Override
        public void onItemClick(int what, int position) {
            selectTab(what);
        }
    };

    public EventTabView(Activity activity, AdTimer timer) {
        super(activity, R.layout.view_pager);
        addHeadView(R.layout.horizontal_scrollview_filter);
        setRootBackground(R.color.gray_f7f7f9);
        // Set before initViews so every page built later in bindTabs gets this timer.
        query = timer;
        initViews();
    }

    private void bindTabs() {
        // Nothing is built when there are no tabs or pages already exist, so a repeated reply adds
        // no duplicate pages. Both cases end in state 1.
        if (tabPager == null || tabPager.items.size() == 0 || tabLayout.getChildCount() > 0) {
            setState(1);
            return;
        }
        tabSetButton.setVisibility(View.VISIBLE);
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
                // newScreen carries the page index; an unchanged page is ignored, so page 0 at start
                // triggers nothing.
                if (currentTab == newScreen) return;
                currentTab = newScreen; //当前页
                eventInfo.type_id = ((EventTabInfo) tabPager.items.get(newScreen)).id;
                eventInfo.type_name = ((EventTabInfo) tabPager.items.get(newScreen)).name;
                if (((EventTabInfo) tabPager.items.get(newScreen)).type_view != null)
                    ((EventTabInfo) tabPager.items.get(newScreen)).type_view.reloadIfEmpty();
            }
        });
        // Pages are added in tab order, so page index equals tab position. Only the selected tab's
        // page loads now; the others load when first shown.
        int i = 0;
        for (EventTabInfo tab : (ArrayList<EventTabInfo>) tabPager.items) {
            tab.type_view = new EventTabFragment(activity, tab, query);
            tabLayout.addView(tab.type_view.getRootView());
            if (i == tabPager.selectedPosition)
                tab.type_view.reloadIfEmpty();
            i++;
        }
        tabLayout.snapToScreen(tabPager.selectedPosition);
        setState(0);
    }

    public void onPageHidden() {
    }

    /**
     * Retries when the tab list is empty and no load runs, then lets the current page load if its
     * list is empty. The bound check covers an empty tab list.
     */
    public void onPageShown() {
        if (tabPager.items.isEmpty() && loadThread == null)
            onRetry();
        if (currentTab < tabPager.items.size() && ((EventTabInfo) tabPager.items.get(currentTab)).type_view != null)
            ((EventTabInfo) tabPager.items.get(currentTab)).type_view.reloadIfEmpty();
    }

    public void selectTab(int typeId) {
        // Unknown ids are ignored. Both the old and new positions are redrawn so the highlight
        // moves.
        if (tabPager != null && tabPager.idToPosition.get(typeId) != null) {
            int lastSel = tabPager.selectedPosition;
            tabPager.selectedPosition = (Integer) tabPager.idToPosition.get(typeId);
            tabPager.refreshItem(lastSel);
            tabPager.refreshItem(tabPager.selectedPosition);
            tabLayout.snapToScreen(tabPager.selectedPosition);
            scrollToTab(tabPager.selectedPosition);
        }
    }

    @Override
    public void onMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) dialog.dismiss();
                // Items are replaced only on success. bindTabs runs either way, so a failure with
                // no tabs ends in state 1.
                if (msg.arg1 == 0) {
                    tabPager.setItems(eventInfo.data);
                }
                bindTabs();
                loadThread = null;
                break;
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // With the items cleared, onPageShown's empty check passes again the next time.
        if (tabPager != null) {
            tabPager.clear();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_set:
                PageNavigator.openActivityFilter(activity);
                break;
        }
    }

    @Override
    public void onRetry() {
        // Ignored while a load runs; onMessage clears loadThread once the reply is handled.
        if (loadThread != null) return;
        if (dialog != null) dialog.dismiss();
        dialog = DialogUtil.showWaitDialog(activity);
        loadThread = new EventListLoader2(eventInfo, handler, 0);
        loadThread.start();
    }

    public void onEventStateChanged(JSONObject info) {
        // Only state 3 is handled. The first page whose list holds an item with data_id gets
        // message 3 with that item's index and arg2 1, and the search stops there.
        switch (JsonBeanUtil.getInt(info, "state")) {
            case 3:
                String data_id = JsonBeanUtil.getString(info, "data_id");
                for (EventTabInfo tab : eventInfo.data) {
                    if (tab.type_view == null) continue;
                    for (int i = 0, sn = tab.type_view.adapter.items.size(); i < sn; i++)
                        if (data_id.equals(tab.type_view.adapter.items.get(i).id)) {
                            if (tab.type_view != null)
                                tab.type_view.handler.sendMessage(tab.type_view.handler.obtainMessage(3, i, 1));
                            return;
                        }
                }
        }
    }

    AdTimer query;

    public void initViews() {
        // -1 is passed to TabAdapter as the starting selection.
        selectedIndex = -1;
        screenWidth = AppState.screenWidth;

        tabScroll = (HorizontalScrollView) findView(R.id.scroll_tab);
        tabSetButton = findView(R.id.tab_set);
        // The settings button stays hidden until bindTabs has pages to show.
        tabSetButton.setVisibility(View.GONE);
        tabSetButton.setOnClickListener(this::onClick);

        // The strip is 3.5 times padding high, for example 70 for a padding of 20. Its dividers
        // are half that height, and the top margin is a tenth of padding.
        int scrollHeight = padding * 35 / 10;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollHeight);
        params.topMargin = padding / 10;
        tabScroll.setLayoutParams(params);
        tabScroll.setPadding(padding * 3 / 2, 0, 0, 0);
        tabScroll.setBackgroundColor(Color.WHITE);

        tabContainer = (LinearLayout) findView(R.id.tabPager);
        tabPager = new TabAdapter(tabContainer, this.activity, pageListener, selectedIndex);
        tabPager.setDividerWithMargins(scrollHeight / 2, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, padding);

        tabLayout = (MyScrollLayout) findView(R.id.view_pager);
    }
}
