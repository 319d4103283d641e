/*
 * Builds the home page's sector tabs: a horizontally scrolling tab bar backed by StateTabAdapter
 * and a paged content area driven by HomeTabController, both fed from the shared GfMenuInfo. The
 * menu is fetched on a SectorListLoader thread, and its completion message (what 0) selects the
 * first shown sector and rebuilds tabs and content. reloadMenu fetches again only when the data
 * version changed; otherwise it just reselects. Popups let the user pick a sector or edit which
 * sectors show and in what order; edits are staged in show_tab/set_top, committed to
 * is_show/show_no on save, and pushed with SectorSyncThread. When a popup closes, a key of ids and
 * orders is compared with a snapshot taken on opening to choose between reselecting and rebuilding
 * tabs and content.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.basetype.StateTabAdapter;
import app.hometabs.HomeTabController;
import app.imageload.ImageRequest2;
import app.menu.SectorListLoader;
import app.menu.SectorSyncThread;
import app.text.FormatUtils;
import app.ui2.DetailRouter;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.SearchAllTypeActivity;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.gfhome.adapter.GfMenuEditItemAdapter;
import cn.pelranor.zsyl.qmdd.gfhome.adapter.GfMenuSetItemAdapter;
import cn.pelranor.zsyl.qmdd.gfhome.adapter.GfMenuShowItemAdapter;
import cn.pelranor.zsyl.qmdd.gfhome.bean.GfMenuInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import java.util.ArrayList;

/**
 * Home page with a scrollable sector tab bar, its content and the menu setting popups.
 */
public class GfMenuTabView extends BaseLayoutHelper {
    /**
     * Stored into AppState.currentPageTag by reloadMenu to mark this page as the current one.
     */
    public final String tag = GfMenuTabView.class.getSimpleName();

    /**
     * Drives the paged content area; its selectType is given the numeric sector id parsed from
     * menuInfo.sector_id.
     */
    public HomeTabController contentAdapter;
    /**
     * Kept only so initViews can pass it to the HomeTabController, so it must be assigned before
     * initViews runs.
     */
    Bundle savedState;


    /**
     * Tab bar adapter; its items, selection and dividerWidth are read by refreshContent and
     * scrollToTab.
     */
    StateTabAdapter pagerView;
    public LinearLayout tabPager;
    private HorizontalScrollView scrollTab;
    MyScrollLayout tabLayout;
    /**
     * Visible width of the tab strip, used to center the selected tab; set once in initViews.
     */
    int tabWidth;
    /**
     * Non-null while a SectorListLoader is running and cleared in onMessage; both load paths check
     * it, so at most one load started here runs at a time.
     */
    Thread loadThread;
    /**
     * Shared menu state: menu_array holds every sector and show_array the shown ones (is_show 0),
     * with sector_id and type_pos tracking the selected tab and set_id a sector picked in a popup.
     */
    public GfMenuInfo menuInfo = new GfMenuInfo();
    /**
     * setPopupWindow holds whichever selection popup is open, since showSetMenu and the gf_tab
     * click both store into it.
     */
    public PopupWindow setPopupWindow,editPopupWindow;

    public View setPopupView,editPopupView;


    private void initViews(AdTimer adTimer) {
        retryButton.setOnClickListener(this::onClick);
        findView(R.id.gf_search).setOnClickListener(this::onClick);
        findView(R.id.gf_tab).setOnClickListener(this::onClick);
        tabLayout = (MyScrollLayout) findView(R.id.gf_tablayout);
        contentAdapter = new HomeTabController(tabLayout, activity, savedState, adTimer);
        // The strip width is the screen width minus a margin scaled from 94; screenScale 2 and
        // screenWidth 1080 give hScroll 188 and tabWidth 892.
        int hScroll = (int) (AppState.screenScale * 94);
        tabWidth = AppState.screenWidth - hScroll;
        scrollTab = (HorizontalScrollView) findView(R.id.gf_scroll_tab);
        tabPager = (LinearLayout) findView(R.id.gf_tabPager);
        // Tab clicks go to onTabSelected, which uses the listener's type argument as the tab
        // index.
        pagerView = new StateTabAdapter(tabPager, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                onTabSelected(type);
            }
        });
        pagerView.setDividerWithMargins(padding, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        // Multiplying before dividing keeps integer precision: padding 3 gives 168 / 10 = 16, not
        // 3 * 5 = 15.
        int hOffset = padding, vOffset = padding * 56 / 10;
        pagerView.setStyle(hOffset, vOffset, R.style.textsize_51px, R.style.textsize_60px_bold, R.color.gray_989DAA, R.color.orange_ff7e00, 0, 0);
    }

    public GfMenuTabView(Bundle savedInstanceState, Activity activity, AdTimer adTimer) {
        super(activity, R.layout.tab_home);
        this.savedState = savedInstanceState;
        // Records the data version the menu was built for; reloadMenu refetches only when
        // AppState.dataVersion differs from it.
        loadMode = AppState.dataVersion;
        // Views must exist before the first load, because the load's completion message rebuilds
        // the tab bar and content.
        initViews(adTimer);
        loadMenuIfEmpty();
    }

    /**
     * Field initializers run before the constructor body, so the constructor's assignment of
     * AppState.dataVersion replaces this 0.
     */
    int loadMode = 0;
    /**
     * Index and id of the tab to select after the shown list is rebuilt; written by the rebuild
     * loops in showSetMenu's dismiss handler and the save click, read by the gf_tab popup's
     * dismiss handler.
     */
    int selectedIndex = 0;
    String selectedId = null;

    /**
     * Image loader for the profile popup's icons, created on first use and reused by later popups.
     */
    ImageRequest2 tabMenuPopup;
    GfMenuSetItemAdapter setItemAdapter;

    /**
     * Opens the setting popup that lists every sector, and does nothing while the menu is
     * unloaded. Any open popup is closed and content paused first; the shown-key snapshot lets the
     * dismiss handler tell whether the shown list changed.
     */
    private void showSetMenu() {
        if (menuInfo.menu_array.size() == 0) return;
        if (setPopupWindow != null) {
            setPopupWindow.dismiss();
            setPopupWindow = null;
        }
        stopContentAdapter();
        String oldValues = buildMenuKey(menuInfo.show_array);
        setPopupWindow = ChannelFactory.showTabMenu(activity, menuInfo.setting_name, menuInfo.setting_noitfy);
        setPopupView = setPopupWindow.getContentView();
        RecyclerView lv = setPopupView.findViewById(R.id.tab_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        lv.setLayoutManager(layoutManager);
        // The adapter is built once over menu_array and reused, so its click listener is
        // registered only once.
        if (setItemAdapter == null) {
            setItemAdapter = new GfMenuSetItemAdapter(activity, menuInfo.menu_array, 1);
            setItemAdapter.setClickListener(new SelectCallback() {

                @Override
                public void onIndexSelected(int position) {
                    GfMenuBean bean = (GfMenuBean) setItemAdapter.items.get(position);
                    // Only sectors with show_tab 0 can be picked; picking records set_id and
                    // closes the popup so the dismiss handler selects that sector.
                    if (bean.show_tab == 0) {
                        menuInfo.set_id = bean.id;
                        setPopupWindow.dismiss();
                    }
                }
            });
        }
        // Each opening starts out of edit mode; the button below toggles editing and swaps its
        // label between manage and complete.
        setItemAdapter.setEditable(false);
        lv.setAdapter(setItemAdapter);

        Button setButton = setPopupWindow.getContentView().findViewById(R.id.tab_edit);
        setButton.setText(R.string.manage_btn);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setButton.setText(setItemAdapter.editable ? R.string.manage_btn : R.string.complete_btn);
                setItemAdapter.setEditable(!setItemAdapter.editable);
            }
        });
        setPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setPopupView = editPopupView = null;
                //整理show_array，看是否需要更新
                selectedIndex = 0;
                selectedId = null;
                menuInfo.show_array.clear();
                // Rebuilds show_array in menu_array order from sectors with is_show 0 and
                // remembers the position of set_id, or of sector_id when nothing was picked; shown
                // ids A, B, C with set_id B give selectedIndex 1.
                for (GfMenuBean bean : menuInfo.menu_array) {
                    if (bean.is_show == 0) {
                        menuInfo.show_array.add(bean);
                        if ((menuInfo.set_id != null && menuInfo.set_id.equals(bean.id)) || (menuInfo.set_id == null && menuInfo.sector_id.equals(bean.id))) {
                            selectedIndex = menuInfo.show_array.size() - 1;
                            selectedId = bean.id;
                        }
                    }
                }
                (new SectorSyncThread(menuInfo)).start();
                // Same ids in the same order means the tab bar can stay: either reload (which only
                // reselects when the data version is unchanged) or jump to the picked sector and
                // clear set_id.
                if (oldValues.equals(buildMenuKey(menuInfo.show_array))) {
                    if (menuInfo.set_id == null)
                        reloadMenu();
                    else {
                        pagerView.selectById(menuInfo.set_id);
                        menuInfo.set_id = null;
                    }
                    return;
                }
                menuInfo.set_id = null;
                menuInfo.type_pos = selectedIndex;
                // The old sector_id survives only when nothing matched and nothing is shown;
                // otherwise the match, or the first shown sector, becomes the selection.
                if (selectedId != null || !menuInfo.show_array.isEmpty())
                    menuInfo.sector_id = (selectedId == null ? menuInfo.show_array.get(selectedIndex).id : selectedId);
                refreshTabs();
                refreshContent();
                setItemAdapter.clear();

            }
        });
    }

    /**
     * 点击选择内容
     */
    public void onTabSelected(int position) {
        // A click on the selected tab is ignored; otherwise the previous index is kept, sector_id
        // moves to the clicked sector, and content switches, the pager snaps and the tab is
        // centered.
        if (menuInfo.type_pos != position && menuInfo.show_array != null && menuInfo.show_array.size() >= position) {
            menuInfo.old_type_pos = menuInfo.type_pos;
            menuInfo.type_pos = position;
            menuInfo.sector_id = menuInfo.show_array.get(position).id;
            contentAdapter.selectType(FormatUtils.parseInt(menuInfo.sector_id));
            tabLayout.snapToScreen(menuInfo.type_pos);
            scrollToTab(menuInfo.type_pos);
        }
    }

    /**
     * Centers the tab in the strip: the offset sums the widths of the earlier tabs plus one
     * divider each, minus half the free space, clamped at 0. With widths 100, 120, 80, divider 10
     * and tabWidth 300, position 2 gives 240 - (300 - 80) / 2 = 130, while position 0 gives -100,
     * clamped to 0.
     */
    private void scrollToTab(int position) {
        int offset = 0;
        int offsetCenter;
        for (int i = 0; i < position; i++) {
            offset += menuInfo.show_array.get(i).width + pagerView.dividerWidth;
        }
        int currentWidth = menuInfo.show_array.get(position).width;
        offsetCenter = (tabWidth - currentWidth) / 2;
        int offsetX = offset - offsetCenter < 0 ? 0 : offset - offsetCenter;
        int offsetY = 0;
        scrollTab.scrollTo(offsetX, offsetY);
    }

    /**
     * 清除标题，重新设置标题，滚动到适当的位置
     */
    private void refreshTabs() {
        // With nothing shown, the old tab bar is left in place.
        if (menuInfo.show_array.size() == 0) return;
        tabPager.removeAllViews();
        // The selection is set on the adapter before its items are replaced.
        pagerView.selectedIndex = menuInfo.type_pos;
        pagerView.selectedId = menuInfo.sector_id;
        pagerView.replaceItems(menuInfo.show_array, false);
        scrollToTab(menuInfo.type_pos);

    }

    /**
     * 刷新内容
     */
    private void refreshContent() {
        // Skips while the tab bar has no items, so it is called after refreshTabs.
        if (pagerView == null || pagerView.items.size() == 0) return;
        contentAdapter.setMenus(menuInfo.show_array);
        tabLayout.snapToScreen(menuInfo.type_pos);
    }

    /**
     * Builds an order-sensitive key of id and show_no pairs; ids 3 and 7 with show_no 1 and 2 give
     * ",3-1,7-2". Comparing keys from before and after a popup detects changed visibility or
     * order.
     */
    private String buildMenuKey(ArrayList<GfMenuBean> array) {
        StringBuffer b = new StringBuffer();
        for (GfMenuBean bean : array) {
            b.append(",");
            b.append(bean.id);
            b.append("-");
            b.append(bean.show_no);
        }
        return b.toString();
    }

    GfMenuShowItemAdapter showItemAdapter;

    /**
     * Clears the controller and both view containers; used before a fresh load and on dismissal.
     */
    public void releaseViews() {
        if (contentAdapter != null) contentAdapter.reset();
        tabPager.removeAllViews();
        tabLayout.removeAllViews();
    }

    /**
     * Pauses content while a popup covers it.
     */
    public void stopContentAdapter() {
        if (contentAdapter != null)
            contentAdapter.onPause();
    }

    /**
     * Starts a load only when no sectors exist and none is in flight; called at construction and
     * by the retry button.
     */
    public void loadMenuIfEmpty() {
        if (menuInfo.menu_array.isEmpty()) {
            if (loadThread != null) return;
            loadThread = new SectorListLoader(menuInfo, handler, 0);
            loadThread.start();
        }
    }

    /**
     * Reselects the current sector's content without touching the tabs; does nothing before a
     * sector is chosen.
     */
    public void refreshSector() {
        if (menuInfo.sector_id != null)
            contentAdapter.selectType(FormatUtils.parseInt(menuInfo.sector_id));
    }

    /**
     * 刷新当前选中的内容，数据版本变化或菜单为空时重新加载菜单
     */
    public void reloadMenu() {
        AppState.currentPageTag = tag;
        // With a loaded menu and an unchanged data version only the selection is refreshed: a
        // pending DetailRouter.lastUrl is used once as a tab id and then cleared, otherwise the
        // current sector's content is reselected.
        if (menuInfo.menu_array.size() != 0 && loadMode == AppState.dataVersion) {
            if (DetailRouter.lastUrl != null) {
                pagerView.selectById(DetailRouter.lastUrl);
                DetailRouter.lastUrl = null;
            } else if (menuInfo.sector_id != null)
                contentAdapter.selectType(FormatUtils.parseInt(menuInfo.sector_id));
            return;
        }
        // Returns without updating loadMode, so if the version changed, a call after the running
        // load finishes sees the mismatch and loads again.
        if (loadThread != null) return;
        loadMode = AppState.dataVersion;
        // Old tabs and content are cleared first, so the page stays empty until the completion
        // message rebuilds it.
        releaseViews();
        loadThread = new SectorListLoader(menuInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void onMessage(Message msg) {
        //改标题
        if (msg.what == 0) {
            // What 0 is the code passed to each SectorListLoader here; clearing loadThread allows
            // the next load. A new menu opens on the first shown sector, and an empty shown list
            // leaves the views released.
            loadThread = null;
            if (menuInfo.show_array.size() == 0) return;
            menuInfo.type_pos = 0;
            menuInfo.sector_id = menuInfo.show_array.get(0).id;
            refreshTabs();
            refreshContent();
            contentAdapter.selectType(FormatUtils.parseInt(menuInfo.sector_id));
        }
    }

    /**
     * On dismissal the menu state is sent with SectorSyncThread, then the views and all controller
     * content are released.
     */
    @Override
    public void dismissDialog() {

        (new SectorSyncThread(menuInfo)).start();
        super.dismissDialog();
        releaseViews();
        if (contentAdapter != null) contentAdapter.releaseAll();
    }

    GfMenuEditItemAdapter editItemAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                // Retry only loads while the menu is still empty.
                loadMenuIfEmpty();
                break;
            case R.id.gf_search:
                // A rapid repeat click, as reported by isRapidClick, is dropped.
                if (isRapidClick(v)) return;
                Intent listClubIntent = new Intent(activity, SearchAllTypeActivity.class);
                listClubIntent.putExtra("club_id", "-1");
                listClubIntent.putExtra("project_id", 0);
                listClubIntent.putExtra("project_name", "");
                activity.startActivity(listClubIntent);
                break;
            case R.id.gf_tab:
                // Opens the shown-sector popup with the same guards and snapshot as showSetMenu,
                // but it lists show_array and offers iv_set to open the editor.
                if (menuInfo.menu_array.size() == 0) return;
                if (setPopupWindow != null) {
                    setPopupWindow.dismiss();
                    setPopupWindow = null;
                }
                stopContentAdapter();
                String oldValues = buildMenuKey(menuInfo.show_array);
                // Built once over show_array; the save click refreshes it with
                // notifyDataSetChanged after show_array is rebuilt.
                if (showItemAdapter == null) {
                    showItemAdapter = new GfMenuShowItemAdapter(activity, menuInfo.show_array);
                    showItemAdapter.setClickListener(new SelectCallback() {

                        @Override
                        public void onIndexSelected(int position) {
                            GfMenuBean bean = (GfMenuBean) showItemAdapter.items.get(position);
                            if (bean.show_tab == 0) {
                                menuInfo.set_id = bean.id;
                                setPopupWindow.dismiss();
                            }
                        }
                    });
                }
                if (tabMenuPopup == null) {
                    // Icons are square, three paddings on a side.
                    int iconSize = padding * 3;
                    tabMenuPopup = new ImageRequest2(AppState.icCachePath, "", iconSize, iconSize).setCacheKeys(showItemAdapter.cachedItems);
                }
                setPopupWindow = PopupMenus.showProfileMenu(activity, tabMenuPopup);
                setPopupView = setPopupWindow.getContentView();
                RecyclerView lv = setPopupView.findViewById(R.id.tab_list);
                ImageView iv_set = setPopupView.findViewById(R.id.iv_set);
                // iv_set routes back into onClick to open the edit popup over this one.
                iv_set.setOnClickListener(this::onClick);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                lv.setLayoutManager(layoutManager);
                lv.setAdapter(showItemAdapter);
                setPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setPopupView = editPopupView = null;
                        // Unlike showSetMenu, this handler does not rebuild show_array; a changed
                        // key means the save click already rebuilt it and set selectedIndex and
                        // selectedId.
                        if (oldValues.equals(buildMenuKey(menuInfo.show_array))) {
                            if (menuInfo.set_id == null)
                                reloadMenu();
                            else {
                                pagerView.selectById(menuInfo.set_id);
                                menuInfo.set_id = null;
                            }
                            return;
                        }
                        menuInfo.set_id = null;
                        menuInfo.type_pos = selectedIndex;
                        menuInfo.sector_id = (selectedId == null ? menuInfo.show_array.get(selectedIndex).id : selectedId);
                        refreshTabs();
                        refreshContent();
                        showItemAdapter.clear();
                    }
                });
                break;
            case R.id.iv_set:
                // The edit popup lists every sector; edits go into show_tab and set_top until
                // saved.
                if (editPopupWindow != null) {
                    editPopupWindow.dismiss();
                    editPopupWindow = null;
                }
                editPopupWindow = PopupMenus.showEditMenu(activity, menuInfo);
                editPopupView = editPopupWindow.getContentView();
                if (editItemAdapter == null)
                    editItemAdapter = new GfMenuEditItemAdapter(activity, menuInfo.menu_array, menuInfo.start_pos);
                editPopupView.findViewById(R.id.v_gfmenu_save).setOnClickListener(this::onClick);
                editPopupView.findViewById(R.id.gfmenu_save).setOnClickListener(this::onClick);
                RecyclerView elv = editPopupView.findViewById(R.id.tab_edit_list);
                LinearLayoutManager layoutManager2 = new LinearLayoutManager(activity);
                layoutManager2.setOrientation(RecyclerView.VERTICAL);
                elv.setLayoutManager(layoutManager2);
                elv.setAdapter(editItemAdapter);
                editPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        editItemAdapter.clear();
                        // closed without saving: drop the unsaved edits
                        if (editPopupView != null) {
                            for (GfMenuBean bean : menuInfo.menu_array) {
                                bean.show_tab = bean.is_show;
                                bean.set_top = bean.show_no;
                            }
                        }
                        editPopupView = null;
                        editPopupWindow = null;
                    }
                });
                break;
            case R.id.gfmenu_save:
                // Commits the staged edits: a sector whose visibility or order changed gets
                // set_fail 1, staged values become the committed ones, and show_array and the
                // selection are rebuilt as in showSetMenu.
                selectedIndex = 0;
                selectedId = null;
                menuInfo.show_array.clear();
                for (GfMenuBean bean : menuInfo.menu_array) {
                    if (bean.is_show != bean.show_tab || bean.show_no != bean.set_top)
                        bean.set_fail = 1;
                    bean.is_show = bean.show_tab;
                    bean.show_no = bean.set_top;
                    if (bean.show_tab == 0) {
                        menuInfo.show_array.add(bean);
                        if ((menuInfo.set_id != null && menuInfo.set_id.equals(bean.id)) || (menuInfo.set_id == null && menuInfo.sector_id.equals(bean.id))) {
                            selectedIndex = menuInfo.show_array.size() - 1;
                            selectedId = bean.id;
                        }
                    }
                }
                (new SectorSyncThread(menuInfo)).start();
                // Refreshes the profile popup's list after show_array was rebuilt.
                showItemAdapter.notifyDataSetChanged();
                // Nulling editPopupView before dismissing tells the dismiss listener not to revert
                // the edits just committed.
                editPopupView = null;
                editPopupWindow.dismiss();
                break;
            case R.id.gf_tab2:
                // gf_tab2 opens the full setting popup.
                showSetMenu();
                break;
        }
    }
}
