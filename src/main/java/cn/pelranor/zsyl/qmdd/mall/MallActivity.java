/*
 * Shows the mall home page: a horizontal strip of category tabs above a swipeable pager with one
 * MallHomeList page per category. onCreate lays out the page, initViews wires the tab adapter, and
 * onRetry starts MallHomeMenuLoader on the shared mallInfo; when message 0 arrives,
 * handleCustomMessage selects the first category, fills the tab strip and builds the pages. Tab
 * clicks go through selectType and swipes through the pager's screen listener, and both keep
 * mallInfo.type_pos and mallInfo.id in step with the visible page. The cart and mine buttons use
 * the from_apply title chain and request 1044 so that a page already open below is returned to
 * rather than opened again.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeShow;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import java.util.Iterator;

import app.mall.loader.MallHomeMenuLoader;
import app.mall.MallHomeList;
import home.menu.StateModeAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

/*
 * 商城首页
 */
public class MallActivity extends NetworkTipsBaseActivity {
    /**
     * Identity of this page in navigation: sent as "from", compared with a returned "to", and
     * appended to the from_apply chain handed to child pages.
     */
    String homeTitle; // 首页标题
    private HorizontalScrollView tabScroll; // 菜单滚动器
    private LinearLayout tabPager;//菜单居中容器
    StateModeAdapter tabAdapter; // 菜单适配器
    int tabWidth; // 菜单宽度
    /**
     * State shared with the loader thread and the pager listener: menu_array, the selected
     * type_pos and id, and view_map, which caches one MallHomeList per category id.
     */
    MallInfo mallInfo = new MallInfo();
    MyScrollLayout tabLayout;
    /**
     * Titles of the pages passed through to reach this one; LoginClick searches it with indexOf to
     * find out whether the cart or mine page is already open below.
     */
    String fromApply = ""; // 来自哪个页面

    /**
     * Started in onResume only once the menu has entries; stopped in onPause and onDestroy.
     */
    AdTimer autoRefresher; // 自动刷新计时器

    @Override
    protected boolean closeActivity(boolean force) {
        boolean b = super.closeActivity(force);
        fromApply.length();
        return b;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Before the first menu load finishes the timer is not started; after that it resumes on
        // each return to the page.
        if (mallInfo.menu_array.size() > 0) {
            if (autoRefresher != null) {
                autoRefresher.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (autoRefresher != null) {
            autoRefresher.stop();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Only the from_apply chain is taken from the new intent; it goes through nullToEmpty
        // before LoginClick runs indexOf on it.
        fromApply = FormatUtils.nullToEmpty(intent.getStringExtra("from_apply"));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1044 is the request code LoginClick uses for the cart and mine pages.
            if (requestCode == 1044) {
                if (data != null) {
                    // A child asked to go to a page other than this one, so the same data is
                    // passed up to this page's caller and this page closes, unwinding the stack
                    // until the page whose title equals "to" is reached.
                    if (!data.getStringExtra("to").equals(homeTitle)) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * 初始化视图-页面 页面分为标题区域 菜单区域 内容区域
     */
    public void initViews() {
        fromApply = FormatUtils.nullToEmpty(getIntent().getStringExtra("from_apply"));
        tabLayout = (MyScrollLayout) findViewById(R.id.tablayout);
        // Per-tab step used when scrolling the strip; for example, with screenScale 2 it is 120
        // pixels.
        tabWidth =  (int) (60*AppState.screenScale);
        tabScroll = (HorizontalScrollView) findViewById(R.id.scroll_tab);
        tabPager = (LinearLayout) findViewById(R.id.tabPager);
        // The first callback argument is used as the tab index.
        tabAdapter = new StateModeAdapter(tabPager, this, new ItemClickListener() {// 带状态的菜单模式适配器
            @Override
            public void onItemClick(int v, int p) {
                selectType(v);
            }
        }, 0, false);
        tabAdapter.selectedFont = Typeface.DEFAULT;//设置字体
        // Divider margin and item height scale with the base class's spacing; for example, spacing
        // 10 gives a margin of 27 and an item height of 40.
        tabAdapter.setDividerWithMargins(27*spacing/10, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabAdapter.itemHeight4 = 4 * spacing;
        tabAdapter.itemWidth4 = LinearLayout.LayoutParams.WRAP_CONTENT;
        tabAdapter.setNormalTextSize(R.style.textsize_40px);//设置默认文字大小
        showState(0);
    }

    /*
     * 点击tab
     * 容错判断的菜单和类型是否匹配
     */
    public void selectType(int pos) {
        // Tapping the already selected tab does nothing.
        if (mallInfo.type_pos == pos)
            return;
        if (mallInfo.menu_array == null || mallInfo.menu_array.size() < pos)
            return;
        // A tab whose id parses to 66 never becomes selected, so the pager and strip stay as they
        // are.
        if(FormatUtils.parseInt(mallInfo.menu_array.get(pos).id) == 66){
            return;
        }
        // The new index and id are stored before the pager snaps, so the rest of the page reads
        // the new selection.
        mallInfo.type_pos = pos;
        mallInfo.id = mallInfo.menu_array.get(pos).id;
        tabLayout.snapToScreen(pos);
        // Scroll rule: indexes 0 to 2 scroll to 0, index 3 to one tabWidth, and higher indexes to
        // tabWidth*(pos-2), or tabWidth*(pos-3) for the last tab; for example, with 8 tabs and
        // tabWidth 120, pos 5 gives 360 and pos 7 gives 480.
        if (pos - 3 >= 0) {// 调整菜单文字
            if (mallInfo.type_pos - 3 > 0)
                tabScroll.scrollTo(tabWidth * (mallInfo.type_pos - (mallInfo.type_pos == (mallInfo.menu_array.size() - 1) ? 3 : 2)), 0);
            else
                tabScroll.scrollTo(tabWidth, 0);
        }else
            tabScroll.scrollTo(0, 0);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Message 0 is the code given to MallHomeMenuLoader in onRetry, so it marks the end of a
        // menu load.
        if (msg.what == 0) {
            if (this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }
            // An empty menu shows state 1 and builds no tabs or pages.
            if(mallInfo.menu_array.size() == 0){
                showState(1);
            }else{
                // Each completed load resets the selection to the first category.
                mallInfo.type_pos = 0;
                mallInfo.id = mallInfo.menu_array.get(0).id;
                // refreshMenu must run first: buildTabs returns early while tabAdapter.items is
                // empty.
                refreshMenu();
                buildTabs();
            }
        }
    }
    /**
     * 刷新菜单
     */
    private void refreshMenu() {
        // With no menu entries the strip keeps its old tabs.
        if (mallInfo.menu_array.size() == 0)
            return;
        // Old tab views are removed first so that replaceItems does not add a second set next to
        // them.
        tabPager.removeAllViews();
        // The adapter is given the selected index and id together with the new items, so the
        // selected tab is marked.
        tabAdapter.selectedPosition = mallInfo.type_pos;
        tabAdapter.selectedId = mallInfo.id;
        tabAdapter.replaceItems(mallInfo.menu_array, false);
        // Same scroll rule as selectType, except that the last-tab test uses the adapter's item
        // count.
        if (mallInfo.type_pos - 3 >= 0) {
            if (mallInfo.type_pos - 3 > 0)
                tabScroll.scrollTo(tabWidth * (mallInfo.type_pos - (mallInfo.type_pos == (tabAdapter.items.size() - 1) ? 3 : 2)), 0);
            else
                tabScroll.scrollTo(tabWidth, 0);
        }else
            tabScroll.scrollTo(0, 0);
    }

    /**
     * Builds one pager page per menu entry, in menu order, so pager index, tab index and menu
     * index all match. Pages are reused from view_map by category id, so a reload keeps the
     * existing lists.
     */
    private void buildTabs() {
        if (tabAdapter == null || tabAdapter.items.size() == 0)
            return;
        tabLayout.removeAllViews();
        // On a swipe the listener records the new page as the selection and refreshes its list; an
        // index past the end of the menu is ignored.
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
                if (mallInfo.menu_array.size() <= newScreen)
                    return;
                mallInfo.type_pos = newScreen;
                mallInfo.id = ((SimpleBean) mallInfo.menu_array.get(newScreen)).id;
                MallHomeList list = mallInfo.view_map.get(mallInfo.id);
                if (mallInfo.view_map.get(mallInfo.id) != null) {
                    list.refreshOrLoad();
                }
            }
        });
        int index = 0;
        for (Iterator<MallTypeShow> iterator = mallInfo.menu_array.iterator(); iterator.hasNext(); ) {
            MallTypeShow type = iterator.next();
            MallHomeList homeList = mallInfo.view_map.get(type.id);
            if (homeList == null) {
                homeList = new MallHomeList(this, type, null);
                mallInfo.view_map.put(type.id, homeList);
            }
            tabLayout.addView(homeList.getView());
            // Only the selected page loads now; the other pages load when the listener reaches
            // them.
            if (index == mallInfo.type_pos)
                homeList.refreshOrLoad();
            index++;
        }
        tabLayout.snapToScreen(mallInfo.type_pos);
    }

    @Override
    public void LoginClick(View v) {
        // A second tap that isDoubleClick reports is ignored.
        if (this.isDoubleClick()) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.shopping_trolley_view:// 购物车
                String car = getString(R.string.shopping_trolley);
                // The cart page is already in the chain below, so this page closes with to set to
                // the cart title, and each page in between passes the result up until the cart
                // page is reached.
                if (fromApply.indexOf(car) != -1) {// 从此模块过来
                    intent = new Intent();
                    intent.putExtra("to", car);
                    intent.putExtra("from", homeTitle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    intent = new Intent(MallActivity.this, MallCartActivity.class);
                    // This page's title is added to the chain so that the cart page can detect
                    // that home is open below it.
                    intent.putExtra("from_apply", fromApply + homeTitle);
                    intent.putExtra("from", homeTitle);
                    startActivityForResult(intent, 1044);
                }
                break;
            case R.id.myapply_view_btn:// 我的
                String mine = getString(R.string.mall_mine);
                if (fromApply.indexOf(mine) != -1) {// 从此模块过来
                    intent = new Intent();
                    intent.putExtra("to", mine);
                    intent.putExtra("from", homeTitle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    intent = new Intent(MallActivity.this, MallMineListActivity.class);
                    intent.putExtra("from_apply", fromApply + homeTitle);
                    intent.putExtra("from", homeTitle);
                    startActivityForResult(intent, 1044);
                }
                break;
            case R.id.btn_search:// 搜索
                // Search and category pages are started without a request code, so their results
                // are not handled here.
                intent = new Intent(MallActivity.this, MallHomeSearchHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.type_btn:// 分类
                intent = new Intent(MallActivity.this, MallTypeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化视图-页面 页面分为标题区域 菜单区域 内容区域
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.timeoutPadded = true;
        // The header, content and bottom layouts must be in place before initViews looks up
        // views.
        addHeadView(R.layout.header_search_back_button);
        // Header, content and bottom layouts must be added before initViews looks up their views.
        setContentLayout(R.layout.mall_home);
        addBottomView(R.layout.mall_bottom);
        findViewById(R.id.myapply_view_btn).setVisibility(View.VISIBLE);
        homeTitle = getString(R.string.mall_home); // 首页
        // Created here but only started in onResume once the menu has loaded.
        autoRefresher = new AdTimer(null, 0, 1000L);
        initViews();
        // Runs after initViews because the load result fills tabAdapter and tabLayout.
        onRetry();
    }

    /**
     * Replaces any open dialog with a wait dialog and starts a new menu loader; loadThread holds
     * only the latest loader.
     */
    @Override
    public void onRetry() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        this.dialog = DialogUtil.showWaitDialog(this);
        this.loadThread = new MallHomeMenuLoader(mallInfo, handler, 0);
        this.loadThread.start();
    }

    Thread loadThread;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabPager.removeAllViews();
        tabLayout.removeAllViews();
        // Each cached page's dialog is dismissed before the cache is cleared.
        for (Iterator<String> iterator = mallInfo.view_map.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            MallHomeList list = mallInfo.view_map.get(key);
            list.dismissDialog();
        }
        mallInfo.view_map.clear();
        if (autoRefresher != null) {
            autoRefresher.stop();
        }
    }
}
