/*
 * Shows a horizontal tab strip with a search button above a paged content area. Both are filled
 * from the same menu list, read synchronously with menu code "59" at construction. When the pager
 * has no menus, reloadTabs starts a background MenuLoader, and its what=0 message reads the list
 * again and pushes it to both the strip and the pager. The selected tab is stored twice: a static
 * selectedTabId shared across instances and a per-instance currentTabId. syncTab brings this view
 * back in line when they differ.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.activity.SearchAllTypeActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import home.menu.MenuTabManager;
import app.basetype.StateTabAdapter;
import app.task.MenuLoader;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class HomeSearchTabView extends BaseLayoutHelper {
    private MyScrollLayout tabLayout;
    MenuTabManager pagerAdapter;
    StateTabAdapter tabAdapter;
    ArrayList menuList;
    public Thread listThread;
    public boolean showTabs=true;
    /**
     * Static so a selection made in one instance is seen by others. Both this field and
     * currentTabId start at 161.
     */
    public static int selectedTabId=161;//已选中tab
    int currentTabId = 161;//选中tab
    public final String tag = HomeSearchTabView.class.getSimpleName();
    Context context;

    String menuCode = "59";
    public HomeSearchTabView(Activity context, AdTimer dataHub) {
        super(context, R.layout.view_pager);
        addHeadView(R.layout.horizontal_scrollview_home_search);
        setRootBackground(R.color.white);
        this.context = context;
        initTabs(dataHub);
        retryButton.setOnClickListener(this::onClick);
        findView(R.id.search_btn).setOnClickListener(this::onClick);
    }
    /**
     * Looks the tab up by its id as a string and selects it in the strip.
     */
    private void selectTab(int tabId) {
        int position = this.tabAdapter.indexOf(String.valueOf(tabId));
        this.tabAdapter.select(position);
    }
    private void initTabs(AdTimer dataHub){
        HorizontalScrollView scrollView = (HorizontalScrollView)findView(R.id.scroll_tab);
        LinearLayout container = (LinearLayout)findView(R.id.tabPager);
        container.setBackgroundColor(context.getResources().getColor(R.color.white));
        tabAdapter = new StateTabAdapter(container, context, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int color_index){
                // color_index indexes menuList and the pager screen. Both tab ids are set together
                // so a later syncTab sees no difference.
                pagerAdapter.addMissingMenus();
                currentTabId = FormatUtils.parseInt(((HomeMenuBean)menuList.get(color_index)).id);
                selectedTabId = currentTabId;
                tabLayout.setToScreen(color_index);
                pagerAdapter.selectType(currentTabId);
            }
        });
        tabAdapter.setDividerWithMargins(this.padding*17/10, R.color.lucid, 0, 0);
        tabAdapter.setStyle(this.padding,this.padding*4,R.style.textsize_54px,R.style.textsize_72px_bold, R.color.black_626262, R.color.orange_ff9227, 0, 0);

        tabLayout = (MyScrollLayout) findView(R.id.view_pager);
        pagerAdapter = new MenuTabManager(tabLayout, this.activity, null, dataHub);
        // The same synchronous read is repeated in onMessage once the background loader finishes.
        menuList = MenuLoader.loadMenus(0, menuCode, false, null, 0);
        tabAdapter.replaceItems(menuList, false);
        pagerAdapter.refreshMenus(menuList);

    }
    public void reloadTabs() {
        // Starts a loader only when the pager has no menus and none is already running. listThread
        // is cleared when its what=0 message arrives.
        if (pagerAdapter.menuItems.size() == 0 && listThread == null) {
            listThread = new MenuLoader(menuCode, handler, 0, true);
            listThread.start();
        }
        // Tab 163 additionally retries its service tab, if one exists.
        if (currentTabId==163) {
            if(pagerAdapter.serviceTab!=null) {
                pagerAdapter.serviceTab.retry();
            }
        }
        syncTab();
    }
    @Override
    public void onThrottledClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.retry:
                reloadTabs();
                break;
            case R.id.search_btn:
                intent = new Intent(activity, SearchAllTypeActivity.class);
                intent.putExtra("club_id", "-1");
                intent.putExtra("project_id", 0);
                intent.putExtra("project_name", "");
                activity.startActivity(intent);
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // what=0 is the MenuLoader completion started by reloadTabs.
        if (msg.what == 0) {
            menuList = MenuLoader.loadMenus(0, menuCode, false, null, 0);
            tabAdapter.replaceItems(menuList, false);
            pagerAdapter.refreshMenus(menuList);
            listThread = null;
        }
    }
    public void clearTabs() {
        pagerAdapter.resume();
    }

    //同步选中的tab
    public void syncTab() {
        // Reselects the tab only when another instance has changed the shared selection. Tab 162
        // refreshes the promo tab's current page, and any other tab is re-selected in the pager.
        if(HomeSearchTabView.selectedTabId != this.currentTabId) {
            selectTab(HomeSearchTabView.selectedTabId);
        }
        if(this.currentTabId == 162 && pagerAdapter.promoTab!=null) {
            pagerAdapter.promoTab.refreshCurrentPage();
        }else {
            pagerAdapter.selectType(this.currentTabId);
        }
    }
}
