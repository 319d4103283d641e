/*
 * Builds and runs the personal home tab: a pull-to-refresh page showing the user's name, account,
 * icon and security phone, a grid of counter menus and a list of menu groups. Pull-to-refresh and
 * refreshOnShow start a MenuLoader and a PersonHomeLoader thread, whose results come back as
 * handler messages to onMessage, which fills the grid and the list and then calls
 * updateMenuCounts. updateMenuCounts copies counts from the shared homeInfo.bean into the menu
 * items and refreshes an adapter only when something changed. It also arms an AdTimer from the
 * bean's effective_time, whose message starts an OrderTotalTask that recounts. The menuThread and
 * homeInfoThread fields mark loads in flight and are cleared when the matching message arrives, so
 * a load is not started twice.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.home.menu.HomeMenuAdapter;
import app.home.menu.PersonMenuHolder;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.bean.PersonHomeBean;
import cn.pelranor.zsyl.qmdd.common.bean.PersonHomeInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.fwpt.FwptScrollView;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafePhoneActivity;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafePhoneShowActivity;
import cn.pelranor.zsyl.qmdd.personal.PersonalMenuNumAdapter;
import cn.pelranor.zsyl.qmdd.pull.lib.PullToRefreshBase;
import cn.pelranor.zsyl.qmdd.pull.lib.PullToRefreshScrollView;
import cn.pelranor.zsyl.qmdd.sj.MyInformationActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import app.task.MenuLoader;
import app.task.PersonHomeLoader;
import app.task.RealNameLoader;
import app.ui2.HomeMenuNavigator;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import order.task.OrderTotalTask;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalHomeView
        extends BaseLayoutHelper {
    /**
     * The user id the page last showed, compared with AppState.userId in refreshOnShow; starting
     * at 0 means a first call with userId 0 skips the account-change branch.
     */
    int lastAccountState = 0;
    TextView nameView;
    TextView accountView;
    MyImageView iconView;
    TextView phoneView;
    Button realNameButton;

    private SGridView gridMenu;
    private PersonalMenuNumAdapter menuAdapter;

    LinearLayout menuListLayout;
    PersonMenuHolder menuManager;

    /**
     * Shared between loaders and views: bean receives the counts from PersonHomeLoader and menu
     * holds the groups built in onMessage.
     */
    PersonHomeInfo homeInfo = new PersonHomeInfo();

    FwptScrollView scrollView;
    PullToRefreshScrollView refreshLayout;
    View personalView;

    /**
     * The pull state is -1 when idle, 1 while pulling and 2 once released past the threshold. While
     * a pull is shown (not -1) the scroll listener keeps the page at its top; onReset makes it idle.
     */
    int pullState = -1;
    /**
     * Group ids requested from MenuLoader; the result for 63 fills the grid, and 51, 89 and 73
     * become list groups in this order.
     */
    final String menuIds = "63,51,89,73";

    /**
     * Non-null while the matching loader runs; onMessage sets each back to null when its reply
     * arrives, which lets the next request start a new one.
     */
    Thread menuThread, homeInfoThread;
    AdTimer countdownTimer;

    /**
     * The event_review value that menu 73's items were last built for; updateMenuCounts rebuilds
     * that group only when the bean's value differs.
     */
    int lastEventReview = 0;
    /**
     * Unfiltered copy of group 73's items, so that item 197 can be put back after being filtered
     * out.
     */
    ArrayList reviewMenuBeans = new ArrayList();

    /**
     * 是否刚进入
     */
    public static boolean firstLoad = true;
    public static boolean refreshPending = false;

    /**
     * Stacks the inflated tab_personal layout inside the refresh layout's scroll view, wires the
     * clicks and sets up the grid, the menu list and the icon loader.
     */
    public PersonalHomeView(Activity pAct, String id) {
        super(pAct, R.layout.scrollview_refresh);
        setRootBackground(R.color.white);
        refreshLayout = (PullToRefreshScrollView) findView(R.id.scrollview_refresh);
        refreshLayout.setBackgroundColor(pAct.getResources().getColor(R.color.orange_ff9936));
        refreshLayout.setPullTextColor(pAct.getResources().getColor(R.color.white));
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullToRefresh() {
                pullState = 1;
            }

            @Override
            public void onReleaseToRefresh() {
                pullState = 2;
            }

            @Override
            public void onRefresh() {
                // The state is set back to idle before loading, so that the page scrolls again.
                pullState = -1;
                requestMenus();
            }

            @Override
            public void onReset() {
                // A refresh done or a pull let go short of it: idle again, so the page scrolls.
                pullState = -1;
            }
        });
        scrollView = refreshLayout.getRefreshableView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // While a pull is shown (pullState is not -1), any downward scroll is reset to
                    // the top; otherwise the page scrolls by a finger. The listener is registered
                    // only on API 23 and up, because View.setOnScrollChangeListener needs that level.
                    if (pullState != -1 && scrollY > 0) {
                        scrollView.scrollTo(0, 0);
                    }
                }
            });
        }
        // The page content is inflated separately and added as the only child of the refreshable
        // scroll view.
        personalView = LayoutInflater.from(pAct).inflate(R.layout.tab_personal, null);
        scrollView.addView(personalView);
        // Keeps the content at least a screen tall minus five paddings, so a short page still
        // fills the view; setPersonalViewHeight can replace this value.
        personalView.setMinimumHeight(AppState.screenHeight - padding * 5);

        iconView = (MyImageView) findView(R.id.my_icon);
        nameView = (TextView) findView(R.id.my_gfname);
        accountView = (TextView) findView(R.id.my_weltetec);
        phoneView = (TextView) findView(R.id.band_phone);
        realNameButton = (Button) findView(R.id.real_name);
        // The labels start with an empty argument; refreshOnShow and updateSecurityInfo fill in
        // the real values.
        accountView.setText(pAct.getString(R.string.main_login_weltetec, ""));
        nameView.setText(pAct.getString(R.string.main_login_gfname, ""));
        phoneView.setText(pAct.getString(R.string.main_login_phone, ""));
        iconView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        realNameButton.setOnClickListener(this);
        findView(R.id.my_account_view).setOnClickListener(this::onClick);

        menuAdapter = new PersonalMenuNumAdapter(pAct);
        gridMenu = (SGridView) findView(R.id.grid_menu);
        gridMenu.setAdapter(menuAdapter);


        menuListLayout = (LinearLayout) findView(R.id.menu_list);
        menuManager = new PersonMenuHolder(menuListLayout, pAct);

        // The icon is 70 units scaled by AppState.screenScale, e.g. a scale of 2.0 gives 140 by
        // 140 pixels.
        int iconSize = (int) (AppState.screenScale * 70.0f);
        ImageRequest2 request = new ImageRequest2(AppState.icCachePath, "", iconSize, iconSize)
                .setCacheKeys(menuAdapter.cacheKeys);
        // The loader is kept on the view so refreshOnShow and updateNameAndIcon can load a new
        // name and URL into it without building it again.
        iconView.imageLoader = new ImageRequest(pAct, request).into(iconView);
    }

    public void setPersonalViewHeight(int personalViewHeight) {
        personalView.setMinimumHeight(personalViewHeight);
    }

    /**
     * Shows the masked security phone when one is set, and the "none" string otherwise; the
     * real-name button shows real_pass_name, or nothing when no real-name info is loaded.
     */
    public void updateSecurityInfo() {
        if (AppState.realNameInfo != null &&
                FormatUtils.nullToEmpty(AppState.realNameInfo.security_phone).length() > 0) {
            phoneView.setText(activity.getString(R.string.main_login_phone,
                    TextHelper.maskText(AppState.realNameInfo.security_phone)));
        } else {
            phoneView.setText(activity.getString(R.string.main_login_phone,
                    activity.getString(R.string.none)));
        }
        realNameButton.setText(AppState.realNameInfo == null ? "" : AppState.realNameInfo.real_pass_name);
    }

    @Override
    public void onThrottledClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.band_phone:
                // An account with a saved security phone opens the show screen, and one without
                // opens the screen to set one.
                if (AppState.realNameInfo != null &&
                        FormatUtils.nullToEmpty(AppState.realNameInfo.security_phone).length() > 0) {
                    intent = new Intent(activity, AccountSafePhoneShowActivity.class);
                } else {
                    intent = new Intent(activity, AccountSafePhoneActivity.class);
                }
                intent.putExtra("phone",
                        AppState.realNameInfo == null || AppState.realNameInfo.security_phone == null ? "" :
                                AppState.realNameInfo.security_phone);
                // Both extras depend on security_phone: when it is null, phone_code is sent empty
                // even if a country code is set.
                intent.putExtra("phone_code",
                        AppState.realNameInfo == null || AppState.realNameInfo.security_phone == null ? "" :
                                AppState.realNameInfo.security_phone_country_code);
                activity.startActivityForResult(intent, 1043);
                break;
            case R.id.real_name:
                HomeMenuNavigator.openHelpPage(activity);
                break;
            case R.id.my_icon:
            case R.id.my_account_view:
                intent = new Intent(activity, MyInformationActivity.class);
                activity.startActivityForResult(intent, 1010);
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        ArrayList<HomeMenuBean> reviewMenu;
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only a HashMap result is handled; any other object still clears menuThread and
                // ends the refresh below.
                if (msg.obj != null && msg.obj.getClass() == HashMap.class) {
                    HashMap<String, ArrayList<HomeMenuBean>> menus = (HashMap<String, ArrayList<HomeMenuBean>>) msg.obj;
                    if (menus.containsKey("63")) {
                        // Removing 63 from the map keeps the grid's items out of the group loop
                        // below, even if 63 were added to menuIds.
                        reviewMenu = menus.remove("63");
                        // Columns are the item count capped at 4: three items give 3 columns, and
                        // seven give 4 columns over two rows.
                        gridMenu.setNumColumns(reviewMenu.size() <= 4 ? reviewMenu.size() : 4);
                        menuAdapter.setItems(reviewMenu);
                    }
                    ArrayList<String> ids = TextHelper.splitToList(menuIds, ",", true);
                    // Groups are rebuilt from scratch in menuIds order, and any id missing from
                    // the result is skipped.
                    homeInfo.menu.clear();
                    for (String id : ids) {
                        if (menus.containsKey(id)) {
                            PersonHomeInfo.PesonMenu menu = new PersonHomeInfo.PesonMenu();
                            // The group title is read from ChatDao by the group id and the tag
                            // "get_memu_setting_name".
                            menu.title = ChatDao.loadJsonBaseByTag(activity, 0, id, "get_memu_setting_name");
                            menu.id = id;
                            menu.menuBeans = menus.get(id);
                            homeInfo.menu.add(menu);
                            // Group 73's full list is kept aside so that updateMenuCounts can
                            // filter it again each time event_review changes.
                            if (id.equals("73")) {
                                reviewMenuBeans.clear();
                                reviewMenuBeans.addAll(menu.menuBeans);
                            }
                        }
                    }
                    menuManager.setItems(homeInfo.menu);
                    updateSecurityInfo();
                    // Marks the freshly set lists as matching event_review 1, so updateMenuCounts
                    // refilters group 73 whenever the bean holds another value.
                    lastEventReview = 1;
                    updateMenuCounts();
                }
                // Clearing the guard before ending the refresh lets the next pull start a new menu
                // load.
                menuThread = null;
                refreshLayout.onRefreshComplete();
                break;
            case 4:
                if (dialog != null) {
                    dialog.dismiss();
                }
                homeInfoThread = null;
                refreshLayout.onRefreshComplete();
                // Counts are redrawn only when the loader reports arg1 as 0; any other value just
                // ends the refresh.
                if (msg.arg1 == 0) {
                    updateMenuCounts();
                }
                break;
            case 0x5:
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (msg.obj != null) {
                    reviewMenu = (ArrayList<HomeMenuBean>) msg.obj;
                    gridMenu.setNumColumns(reviewMenu.size() <= 4 ? reviewMenu.size() : 4);
                    menuAdapter.setItems(reviewMenu);
                }
                break;
            // The countdown set in updateMenuCounts has run out: the timer is stopped and an
            // OrderTotalTask fills homeInfo.bean and replies with 0x6, which recounts.
            case 0x7:
                if (countdownTimer != null) {
                    countdownTimer.stop();
                }
                new OrderTotalTask(homeInfo.bean, handler, 0x6).start();
                break;
            case 0x6:
                updateMenuCounts();
                break;

        }
    }

    /**
     * After an account switch it resets the bean, clears the counts and reloads everything.
     * Otherwise it reloads the menus only while the list is empty, and else just the home info.
     */
    public void refreshOnShow() {
        if (lastAccountState != AppState.userId) {
            lastAccountState = AppState.userId;
            accountView.setText(lastAccountState == 0 ? "" :
                    activity.getString(R.string.main_login_weltetec, String.valueOf(AppState.userAccount)));
            homeInfo.bean = new PersonHomeBean();
            updateMenuCounts();
            requestMenus();
        } else {
            if (menuManager.items.size() == 0) {
                requestMenus();
            } else {
                requestHomeInfo();
            }
        }
        // Names longer than 10 characters are cut: a 14-character name shows its first 10 followed
        // by "...".
        if (AppState.userName.length() > 10) {
            nameView.setText(activity.getString(R.string.main_login_gfname, AppState.userName.substring(0,
                    10) + "..."));
        } else {
            nameView.setText(activity.getString(R.string.main_login_gfname, "" + AppState.userName));
        }
        updateSecurityInfo();
        iconView.imageLoader.resource(AppState.userName).url(AppState.userIcon).build();
    }

    /**
     * Returns early only when both loads are running, and ends the refresh so the pull indicator
     * closes. Otherwise it starts whichever of the two is idle.
     */
    public void requestMenus() {
        if (menuThread != null && homeInfoThread != null) {
            refreshLayout.onRefreshComplete();
            return;
        }
        if (menuThread == null) {
            // The last argument tells the loader whether the menu list is still empty.
            menuThread = new MenuLoader(menuIds, handler, 0,
                    menuManager.items.size() == 0);
            menuThread.start();
        }
        // Reached on every pass past the guard, so the real-name load is also asked for when only
        // home info is reloaded.
        RealNameLoader.startIfIdle();
        requestHomeInfo();
    }

    public void requestHomeInfo() {
        if (homeInfoThread == null) {
            // Set false on the first home-info request, so the static flag shows whether any
            // instance has loaded yet.
            firstLoad = false;
            // A running countdown is stopped before the bean is reloaded; updateMenuCounts arms it
            // again from the new effective_time.
            if (countdownTimer != null) {
                countdownTimer.stop();
            }
            homeInfoThread = new PersonHomeLoader(homeInfo.bean, handler, 4);
            homeInfoThread.start();
        }
    }

    /**
     * Does nothing until homeInfo.bean is set. It writes the bean's numbers into the grid items'
     * content and the list items' msg_total, and calls notifyDataSetChanged only for adapters
     * whose values changed.
     */
    private void updateMenuCounts() {
        if (homeInfo.bean != null) {
            if (homeInfo.bean.effective_time != null && homeInfo.bean.effective_time.length() > 0) {
                if (DateUtil.isNowBetween(null, homeInfo.bean.effective_time)) {
                    // The timer fires two seconds after the gap DateUtil.diffMillis reports: a gap
                    // of 30000 ms gives a delay of 32000 ms.
                    long delay = DateUtil.diffMillis(null, homeInfo.bean.effective_time) + 2000;
                    // One timer is created and reused; later calls only change its period and
                    // restart it.
                    if (countdownTimer == null) {
                        countdownTimer = new AdTimer(handler, 0x7, delay);
                    }
                    countdownTimer.setPeriod(delay);
                    countdownTimer.start();
                }
            }

            int modifyTotal = 0;
            for (HomeMenuBean menuBean : (ArrayList<HomeMenuBean>) menuAdapter.items) {
                String lastContent = FormatUtils.nullToEmpty(menuBean.content);
                // Ids with no case keep their old content, which then counts as unchanged.
                switch (FormatUtils.parseInt(menuBean.id)) {
                    case 38: //我的收藏
                        menuBean.content = String.valueOf(homeInfo.bean.collect_num);
                        break;
                    case 75:
                        menuBean.content = String.valueOf(homeInfo.bean.credit);
                        break;
                    case 76:
                        menuBean.content = String.valueOf(homeInfo.bean.beans);
                        break;
                    case 127://关注粉丝
                        menuBean.content = String.valueOf(homeInfo.bean.fensNum);
                        break;
                    case 128://朋友关注
                        menuBean.content = String.valueOf(homeInfo.bean.concernNum);
                        break;
                    case 166://浏览足迹
                        menuBean.content = String.valueOf(homeInfo.bean.foot);
                        break;
                    case 129:
                        // Shows both values with a slash: credit 120 and beans 35 give "120/35".
                        menuBean.content = homeInfo.bean.credit + "/" + homeInfo.bean.beans;
                        break;
                    case 131:// 我的优惠券
                        menuBean.content = String.valueOf(homeInfo.bean.card);
                }
                // Comparing through nullToEmpty means a change from null to "" is not counted as
                // an edit.
                if (!lastContent.equals(FormatUtils.nullToEmpty(menuBean.content))) {
                    modifyTotal++;
                }

            }
            if (modifyTotal > 0) {
                menuAdapter.notifyDataSetChanged();
            }

            HomeMenuAdapter menuAdapter;

            for (PersonHomeInfo.PesonMenu menu : (ArrayList<PersonHomeInfo.PesonMenu>) menuManager.items) {
                // Groups with no adapter registered under their id are skipped.
                menuAdapter = menuManager.menuAdapters.get(menu.id);
                if (menuAdapter == null) {
                    continue;
                }
                // Group 73 is rebuilt from the saved full list only when event_review differs from
                // the value it was last built for, so an unchanged value does not reset the
                // adapter.
                if (FormatUtils.parseInt(menu.id) == 73 && lastEventReview != homeInfo.bean.event_review) {
                    ArrayList<HomeMenuBean> filterList = new ArrayList<>();
                    filterList.addAll(reviewMenuBeans);
                    // without event review, menu 197 is hidden
                    if (homeInfo.bean.event_review == 0) {
                        int index = 0;
                        for (HomeMenuBean bean : filterList) {
                            if (FormatUtils.parseInt(bean.id) == 197) {
                                // Removes the first item with id 197 by index, then breaks at
                                // once, so the loop never goes on over the changed list.
                                filterList.remove(index);
                                break;
                            }
                            index++;
                        }

                    }
                    menuAdapter.setItems(filterList);
                }

                // The counter restarts for each group, so each adapter is refreshed only for its
                // own changes.
                modifyTotal = 0;
                for (HomeMenuBean menuBean : menuAdapter.items) {
                    int lastMsg = menuBean.msg_total;
                    switch (FormatUtils.parseInt(menuBean.id)) {
                        case 81:    //待发货
                        case 57:
                            menuBean.msg_total = homeInfo.bean.wait_send_num;
                            break;
                        case 82:    //待评论
                        case 58:
                            menuBean.msg_total = homeInfo.bean.wait_com_num;
                            break;
                        case 117://我的公社动态
                            menuBean.msg_total = homeInfo.bean.myclub_notify;
                            break;
                        case 54:
                            menuBean.msg_total = homeInfo.bean.clubmember_level_up;
                            break;
                        case 40:
                            menuBean.msg_total = homeInfo.bean.vip_mall_notify;
                            break;
                        case 80:
                        case 56:
                            menuBean.msg_total = homeInfo.bean.wait_pay_num;
                            break;
                    }
                    if(lastMsg != menuBean.msg_total){
                        modifyTotal++;
                    }
                }
                if(modifyTotal > 0){
                    menuAdapter.notifyDataSetChanged();
                }
            }
            // Saved after every group is processed, so the next call rebuilds group 73 only on a
            // new change.
            lastEventReview = homeInfo.bean.event_review;
        }
    }

    /**
     * Repeats refreshOnShow's name cut and icon load, without changing the account text or
     * starting any loads.
     */
    public void updateNameAndIcon() {
        if (AppState.userName.length() > 10) {
            nameView.setText(activity.getString(R.string.main_login_gfname, AppState.userName.substring(0,
                    10) + "..."));
        } else {
            nameView.setText(activity.getString(R.string.main_login_gfname, "" + AppState.userName));
        }
        iconView.imageLoader.resource(AppState.userName).url(AppState.userIcon).build();
    }
}
