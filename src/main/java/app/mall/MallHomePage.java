/*
 * Builds the mall home screen: an ad banner, a grid of category buttons, a horizontal tab strip
 * and a paged area holding one list per tab. onRetry starts a MallHomeMenuLoader thread that fills
 * the shared mallInfo and posts message 0 back to the handler. onMessage then binds the banner,
 * buttons and tab strip through bindData, and after that creates or reuses the per-tab lists
 * through bindTabs. Tab clicks go through selectType and page swipes through the screen-change
 * listener, and both keep mallInfo.type_pos and mallInfo.id in step with the visible page. The
 * cart count arrives as message 5, and dismissDialog tears down the views and cached lists so the
 * next load rebuilds them.
 */
package app.mall;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeShow;
import cn.pelranor.zsyl.qmdd.util.AdBannerController;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.download.PageNavigator;
import app.ui2.ItemClickListener;
import app.mall.loader.CartCountLoader;
import app.mall.loader.MallHomeMenuLoader;
import home.menu.StateModeAdapter;
import mall.adapter.MenuAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class MallHomePage extends RetryBaseLayout {

    /**
     * The loader thread fills its menus and ads; view_map caches one MallHomeList per tab id, and
     * type_pos plus id track the selected tab.
     */
    MallInfo mallInfo = new MallInfo();
    StateModeAdapter tabManager;
    MallHomeList homeTab;
    /**
     * Non-null while a menu load is pending; it is cleared when message 0 arrives and is checked
     * by onShow and onRetry so that a second load does not start.
     */
    Thread loadThread = null;
    MenuAdapter menuAdapter;
    /**
     * Visibility last chosen by onScroll for the banner and button area: VISIBLE near the top,
     * GONE once scrolled.
     */
    int contentVisibility = View.VISIBLE;
    private LinearLayout mallTabPager;
    private LinearLayout tabPager;

    MyScrollLayout tabLayout;
    AdBannerController adBanner;
    TextView cartNumText;
    /**
     * Visible width of the tab strip, used by scrollToTab to centre the selected tab.
     */
    int tabAreaWidth;
    View adPager, scrollTabView;
    private HorizontalScrollView tabScroll;
    AdTimer actionHandler;
    /**
     * Passed to every MallHomeList created in bindTabs, so their reload and scroll events drive
     * this page.
     */
    HomeCallback homeCallback = new HomeCallback() {

        @Override
        public void onReload() {
            MallHomePage.this.onRetry();
        }

        @Override
        public void onScroll(int firstVisibleItem, int verticalScroll, boolean isRegist) {
            if (!isRegist) {
                // Only a vertical scroll of 0 or 1 keeps the header content shown; 2 or more hides
                // it.
                contentVisibility = verticalScroll < 2 ? View.VISIBLE : View.GONE;
                // With no ads, the tab area stays visible and the ad pager stays hidden whatever
                // the scroll; otherwise both follow contentVisibility.
                scrollTabView.setVisibility(adBanner.eventAdapter.items.isEmpty() ? View.VISIBLE : contentVisibility);
                adPager.setVisibility(adBanner.eventAdapter.items.isEmpty() ? View.GONE : contentVisibility);
            }
        }
    };

    public MallHomePage(Activity activity, AdTimer actionHandler) {
        super(activity, R.layout.mall_home);
        // Must be set before initViews, which hands it to the banner as its timer.
        this.actionHandler = actionHandler;
        initViews();
        AppState.flagV = true;
    }

    public void onShow() {
        // Loads only when no menus are held and no load is running, while the cart count is
        // requested on every show and answers as message 5.
        if (mallInfo.menu_array.isEmpty() && loadThread == null) onRetry();
        CartCountLoader.request(handler, 5);
        resumeAds();
    }

    public void resumeAds() {
        if (adBanner != null) adBanner.startIfReady();
    }

    public void pauseAds() {
        if (adBanner != null) adBanner.stopTimer();
    }

    /**
     * The offset is the width of all earlier tabs plus their dividers, minus half the space left
     * around the selected tab, clamped at 0. With tabs 100 wide, dividers 10 and tabAreaWidth 500,
     * position 3 gives 330 - 200 = 130, while position 0 gives -200, which is clamped to 0.
     */
    private void scrollToTab(int type_pos) {
        int totalWidth = 0;
        for (int i = 0; i < type_pos; i++)
            totalWidth += mallInfo.menu_array.get(i).width + tabManager.dividerWidth;
        int needScrollWidth = mallInfo.menu_array.get(type_pos).width;
        int startPos = totalWidth - (tabAreaWidth - needScrollWidth) / 2;
        startPos = startPos < 0 ? 0 : startPos;
        tabScroll.scrollTo(startPos, 0);
    }

    /**
     * Must run before bindTabs, which returns early unless tabManager already holds items.
     */
    private void bindData() {
        // 活动区绑定
        ArrayList<AdInfo> adv_datas = mallInfo.adv_datas;
        if (adv_datas != null) {
            adBanner.setEventData(adv_datas, 0);
        }
        // Hidden whenever the banner has no items, including when the load returned no ad list.
        adPager.setVisibility(adBanner.eventAdapter.items.isEmpty() ? View.GONE : View.VISIBLE);
        // 主分类绑定
        if (mallInfo.menu_datas.size() > 0) menuAdapter.setItems(mallInfo.menu_datas);
        // 顶部tab绑定
        if (mallInfo.menu_array.size() == 0) return;
        tabPager.removeAllViews();
        // The selection is written before replaceItems rebuilds the tab views from menu_array.
        tabManager.selectedPosition = mallInfo.type_pos;
        tabManager.selectedId = mallInfo.id;
        tabManager.replaceItems(mallInfo.menu_array, false);     // 设置Menu
        scrollToTab(mallInfo.type_pos);
    }

    /**
     * Reuses a cached MallHomeList from view_map by type id or creates and caches a new one, and
     * loads only the selected page right away; other pages load when the user switches to them
     * through the listener below.
     */
    private void bindTabs() {
        if (tabManager == null || tabManager.items.size() == 0) return;
        tabLayout.removeAllViews();
        // Swiping to a page makes it the selected tab and refreshes or loads its cached list; a
        // screen index past the end of menu_array is ignored.
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
                if (mallInfo.menu_array.size() <= newScreen) return;
                mallInfo.type_pos = newScreen;
                MallTypeShow type = mallInfo.menu_array.get(newScreen);
                mallInfo.id = ((SimpleBean) mallInfo.menu_array.get(newScreen)).id;
                MallHomeList list = mallInfo.view_map.get(mallInfo.id);
                if (mallInfo.view_map.get(mallInfo.id) != null) {
                    list.refreshOrLoad();
                }
            }
        });
        int pos = 0;
        for (MallTypeShow type : mallInfo.menu_array) {     // 将TabType转换到View上
            MallHomeList typeinfo = mallInfo.view_map.get(type.id);
            if (typeinfo == null) {
                typeinfo = new MallHomeList(activity, type, homeCallback);
                // The first newly created list whose type is flagged is_home is kept as homeTab.
                if (homeTab == null && type.is_home) homeTab = typeinfo;
                mallInfo.view_map.put(type.id, typeinfo);
            }
            tabLayout.addView(typeinfo.getRootView());
            if (pos == mallInfo.type_pos) {
                typeinfo.refreshOrLoad();
            }
            pos++;
        }
        // Snaps only after all pages are added, so the selected index exists.
        tabLayout.snapToScreen(mallInfo.type_pos);
    }

    // 页面主体
    public void initViews() {
        tabLayout = (MyScrollLayout) findView(R.id.tablayout);
        // Each header button is made visible and routed to onClick; onThrottledClick switches on
        // these same three ids.
        for (int id : new int[]{R.id.mall_type, R.id.mall_cart, R.id.header_search_button}) {
            View view = findView(id);
            view.setOnClickListener(this::onClick);
            view.setVisibility(View.VISIBLE);
        }
        cartNumText = (TextView) findView(R.id.mall_cart_num);
        // The cart badge starts hidden until message 5 reports a positive count.
        cartNumText.setVisibility(View.GONE);

        // 活动广告区
        int adWidth = AppState.screenWidth - (int) (32 * AppState.screenScale * 0.75f);
        // The banner is the screen width minus a margin of 32 * screenScale * 0.75 and keeps a
        // 1080:573 ratio; at width 1080 and scale 3 the margin is 72, giving 1008 by 534.
        int adHeight = adWidth * 573 / 1080;
        adPager = findView(R.id.ad_viewpager);
        adBanner = new AdBannerController(activity, adPager, 0, adWidth, adHeight, 5, 0,
                R.drawable.circular_border_orange_3dp, R.drawable.circular_orange_3dp, null, 0);
        adBanner.setTimer(actionHandler);
        adBanner.setEventScale(6 * AppState.screenScale);

        // 分类按钮区
        scrollTabView = findView(R.id.mall_scroll_tab);
        mallTabPager = (LinearLayout) findView(R.id.mall_tabPager);
        mallTabPager.setMinimumWidth(adWidth);
        menuAdapter = new MenuAdapter(mallTabPager, activity, AppState.screenWidth - (int) (32 * AppState.screenScale * 0.75f));

        // The tab strip takes a wider margin, 92 * screenScale * 0.75, so at width 1080 and scale
        // 3 it is 873 wide.
        tabAreaWidth = AppState.screenWidth - (int) (92 * AppState.screenScale * 0.75f);
        tabScroll = (HorizontalScrollView) findView(R.id.scroll_tab);
        tabPager = (LinearLayout) findView(R.id.tabPager);
        tabManager = new StateModeAdapter(tabPager, activity, new ItemClickListener() {
            @Override public void onItemClick(int pos, int num) {
                selectType(pos);
            }
        }, 0);
        tabManager.selectedFont = Typeface.DEFAULT;
        tabManager.setDividerWithMargins(padding * 2, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabManager.itemHeight4 = padding * 44 / 10;
        tabManager.itemWidth4 = ViewGroup.LayoutParams.WRAP_CONTENT;
        tabManager.setNormalTextSize(R.style.textsize_40px);
        setState(0);
    }

    /**
     * Reselecting the current tab does nothing, and a tab whose id parses to 66 is never selected,
     * which leaves the current tab in place.
     */
    public void selectType(int pos) {
        if (mallInfo.type_pos == pos || mallInfo.menu_array == null || mallInfo.menu_array.size() < pos) return;
        int type_id = FormatUtils.parseInt(((SimpleBean) mallInfo.menu_array.get(pos)).id);
        if (type_id == 66) return;
        mallInfo.type_pos = pos;
        mallInfo.id = ((SimpleBean) mallInfo.menu_array.get(pos)).id;
        tabLayout.snapToScreen(pos);
        scrollToTab(mallInfo.type_pos);
    }

    // 点击可跳转到搜索、购物车、分类3个页面
    @Override
    public void onThrottledClick(View view) {
        int id = view.getId();
        if (id == R.id.header_search_button) {
            PageNavigator.openSearch(activity);
        } else if (id == R.id.mall_cart) {
            PageNavigator.openCart(activity);
        } else if (id == R.id.mall_type) {
            PageNavigator.openMallClassify(activity);
        }
    }

    /**
     * Clears view_map after dismissing each cached list, so the next bindTabs creates fresh lists.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        pauseAds();
        adBanner.pause();

        mallTabPager.removeAllViews();
        tabPager.removeAllViews();
        tabLayout.removeAllViews();
        for (String key : mallInfo.view_map.keySet()) {
            MallHomeList list = mallInfo.view_map.get(key);
            list.dismissDialog();
        }
        mallInfo.view_map.clear();
    }

    // 整个页面加载数据都在这里完成
    @Override
    public void onMessage(Message msg) {
        // Message 0 comes from MallHomeMenuLoader when loading ends, and message 5 comes from
        // CartCountLoader.
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Clearing loadThread lets onShow and onRetry start another load.
                loadThread = null;
                // An empty menu switches to state 1; otherwise the first tab becomes selected and
                // the page is rebound.
                if (mallInfo.menu_array.size() == 0) setState(1);
                else {
                    mallInfo.type_pos = 0;
                    mallInfo.id = ((SimpleBean) mallInfo.menu_array.get(0)).id;
                    bindData();
                    bindTabs();
                }
                break;
            case 5:
                // Only an arg1 of 0 updates the badge; arg2 carries the count, and a count of 0 or
                // less hides it.
                if (msg.arg1 == 0) {
                    mallInfo.cart_num = msg.arg2;
                    cartNumText.setText(mallInfo.cart_num + "");
                    cartNumText.setVisibility(mallInfo.cart_num <= 0 ? View.GONE : View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    // 外部触发重新加载
    @Override
    public void onRetry() {
        // Returns while a load thread exists and is not interrupted, so repeated retries start
        // only one loader.
        if (loadThread != null && !loadThread.isInterrupted()) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The wait dialog stays up until message 0 dismisses it.
        dialog = DialogUtil.showWaitDialog(activity);
        loadThread = new MallHomeMenuLoader(mallInfo, handler, 0);
        loadThread.start();
    }

    /**
     * Reads "state" from the JSON; only state 3 is handled, by passing the message to
     * updateItemState of each cached list that has items.
     */
    public void onStateChanged(JSONObject msg_json) {
        int op_id = JsonBeanUtil.getInt(msg_json, "state");
        switch (op_id) {
            case 3:
                for (String id : mallInfo.view_map.keySet()) {
                    MallListBase list = mallInfo.view_map.get(id);
                    if (list != null && list.adapter != null
                            && list.adapter.items.size() > 0) {
                        list.updateItemState(msg_json);
                    }
                }
                break;
        }
    }

}
