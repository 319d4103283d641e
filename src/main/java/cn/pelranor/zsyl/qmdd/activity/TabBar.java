/*
 * Main tabbed screen: a paged content area driven by a MenuTabManager under a bottom tab bar,
 * whose menus come from a cached list first and then from a MenuLoader that posts what 2 to
 * mainHandler. onCreate stores the activity in the static activeInstance, so other code can push
 * data, bridge events and status-bar modes through the static forwarders, which are no-ops when no
 * instance exists. Activity results, forwarded data and handler messages are routed to the
 * sub-pages held by pageManager. Each resume re-checks login, may start a login thread, then
 * chains the bind-phone, third-login notice and update check, and re-applies the gray/white
 * pattern.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.Receiver.NetStateBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.bean.GreayWhitPatternBean;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafePhoneActivity;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import app.contacts.InfoTab;
import app.contacts.UserInfoLauncher;

import app.ui2.BridgeCallback;
import app.ui2.ItemClickListener;
import app.ui2.LinkRouter;
import app.ui2.LocationText;

import app.dateutil.DateUtil;

import home.menu.HomeMenuAdapter;
import home.menu.MenuTabManager;

import app.api.JsonBeanUtil;

import app.login.LoginThread;

import app.basetype.BottomTabAdapter;

import org.json.JSONObject;

import app.push.PushTopicManager;

import app.ui.SharedState;

import app.text.FormatUtils;
import app.text.TextHelper;

import app.task.GreyWhitePatternLoader;
import app.task.MenuLoader;
import app.task.UpdateCheckThread;

import java.util.ArrayList;

/**
 * Implements BridgeCallback so the static forwarders below can reach the live activity through
 * activeInstance.
 */
public class TabBar extends MyBaseActivity implements BridgeCallback {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at the destroyed activity,
     * so the most recently created TabBar is the one reached.
     */
    private static BridgeCallback activeInstance;
    public MenuTabManager pageManager;
    public LinearLayout bottomLayout;
    private MyScrollLayout tabPager;

    private final String simpleName = TabBar.class.getSimpleName();
    /**
     * Copied from the "login" extra; when it is 1, handler case 8 may show the real-name popup
     * once and then resets it to 0.
     */
    int loginFlag = 0;
    /**
     * Copied from the "show_third_login" extra; a value of 1 lets showBindOrThirdLogin show the
     * third-party login notice once before resetting it.
     */
    int showThirdLogin = 0;
    /**
     * Cleared by handler case 0 when the login thread reports back.
     */
    public static boolean isFirstLaunch = true;
    /**
     * Raw list of HomeMenuBean, filled synchronously in onCreate and then replaced only by a
     * non-empty list from handler case 2.
     */
    public static ArrayList homeMenuList = new ArrayList();
    /**
     * Consumed in onResume, where it marks emptyPage.firstResume and is reset to false.
     */
    public static boolean needTabRefresh = false;
    /**
     * Link waiting to be opened; openPendingUrl routes it once and nulls it, from both initTabs
     * and onResume.
     */
    public static String pendingUrl = null;
    public static String linkClubId;
    public static String linkClubTitle;
    public static String clubLogo;
    public static String institution;
    InputMethodManager inputMethodManager;
    Thread loadThread;
    /**
     * Menu id passed to both the synchronous and the background MenuLoader call, so both fetch the
     * same menu set.
     */
    final String defaultTabId = "88";
    BottomTabAdapter bottomMenu;
    LinearLayout seBottomLayout;
    HomeMenuAdapter bottomAdapter;

    /**
     * Incremented on each onCreate.
     */
    public static int instanceCount = 0;
    Dialog updateDialog;
    PopupWindow popupWindow;
    Dialog thirdLoginDialog;
    /**
     * Marks an update check that arrived while the third-login dialog was showing; the dialog's
     * button runs checkAppUpdate when it is set.
     */
    boolean checkPending;
    Bundle savedState;
    /**
     * Copied from the "adv" extra; when it is 1, the back key just finishes and onDestroy skips
     * AppState.exitClient.
     */
    int advFlag = 0;
    /**
     * Resolved once in onCreate; the bottom bar uses blackColor for negative tab types and
     * whiteColor otherwise.
     */
    int blackColor;
    int whiteColor;
    /**
     * True while a TabBar instance is registered as activeInstance.
     */
    public static boolean isOn() {
        return activeInstance != null;
    }

    /**
     * Forwards to onCallback on the active instance, which passes the pair to
     * uniAidlService.toUpdate; nothing happens when no instance is registered.
     */
    public static void uniChange(int i, String s) {
        BridgeCallback bridgeCallback = activeInstance;
        if (bridgeCallback != null) {
            bridgeCallback.onCallback(i, s);
        }
    }

    /**
     * Forwards to sendUni on the active instance; dropped when none is registered.
     */
    public static void sendToUni(String s, String s2) {
        BridgeCallback b = activeInstance;
        if (b != null)
            b.sendUni(s, s2);
    }

    /**
     * Shorthand for the two-argument form with a null result.
     */
    public static void toInforChange(int dataType) {
        toInforChange(dataType, null);
    }

    /**
     * Hands the data type and payload to onData on the active instance, which routes them; ignored
     * when none is registered.
     */
    public static void toInforChange(int dataType, Object result) {
        BridgeCallback bridgeCallback = activeInstance;
        if (bridgeCallback != null) {
            bridgeCallback.onData(dataType, result);
        }
    }

    /**
     * Returns -1 when no instance is registered, otherwise getState, which is the order tab's
     * netState or -1.
     */
    public static int ImState() {
        BridgeCallback bridgeCallback = activeInstance;
        if (bridgeCallback == null)
            return -1;
        return bridgeCallback.getState();
    }

    /**
     * False when no instance is registered; otherwise asks the home page whether dataId is its
     * current item.
     */
    public static boolean isLatestLive(String dataId) {
        BridgeCallback bridge = activeInstance;
        if (bridge != null)
            return bridge.isReady(dataId);
        return false;
    }

    /**
     * Passes mode to setMode, which applies it as the status bar colour.
     */
    public static void StateBg(int mode) {
        BridgeCallback bridge = activeInstance;
        if (bridge != null)
            bridge.setMode(mode);
    }

    @Override
    public void onCallback(int m, String d) {
        // Calls are dropped when the service is not bound, and a RemoteException is swallowed so a
        // failed remote call does not reach the caller.
        if (uniAidlService != null) try {
            uniAidlService.toUpdate(m, d);
        } catch (RemoteException ignored) {
        }
    }
    /**
     * Runs on each handler message 33, which the loader started in onResume and every AdTimer tick
     * post. A null pattern or is_use other than 1 makes applied false, and setGrayscale is still
     * called with false, so running it again can switch the effect off.
     */
    public void applyGrayWhitePattern() {
        boolean applied;
        GreayWhitPatternBean pattern = GreyWhitePatternLoader.pattern;
        // active once the start time has passed and until the end time; an all-zero end time never expires
        applied = pattern != null && pattern.is_use == 1 && DateUtil.diffMillis(pattern.start_time, null) > 0L
                && (GreyWhitePatternLoader.pattern.end_time.equals("0000-00-00 00:00:00")
                || DateUtil.diffMillis(null, GreyWhitePatternLoader.pattern.end_time) > 1000L);
        LinearLayout linearLayout = bottomLayout;
        if (linearLayout != null) {
            setGrayscale(linearLayout, applied);
        }
        // The shop tab's pager gets the same setting as the bottom bar, so both parts of the
        // screen switch together.
        if (pageManager != null && pageManager.shopTab != null) {
            setGrayscale(pageManager.shopTab.tabPager, applied);
        }
    }
    /**
     * Starts at -1 so the first setCurrentTab call always pushes a launcher badge update.
     */
    private int lastTabIndex = -1;
    /**
     * i is the value handed to the bottom badge and launcher badge, e.g. the Integer from dispatch
     * case 7, or -1 or 0 when logged out. The info tab reloads its menus on every call, but the
     * launcher badge is updated only when i differs from the last value: calling with 3 twice
     * updates the launcher once.
     */
    public void setCurrentTab(int i) {
        bottomMenu.setBadge(i);
        if (pageManager != null
                && pageManager.infoTab != null) {
            pageManager.infoTab.loadMenus();
        }
        if (lastTabIndex != i) {
            lastTabIndex = i;
            BadgeManager.getInstance().configure(getPackageName(), LogoPageActivity.class.getName(), this).updateBadge(i);
        }
    }

    @Override
    public void setMode(int i) {
        applyStatusBarColor(i);
    }

    /**
     * nullToEmpty lets a null link count as empty; nulling after routing ensures each link opens
     * once even though both initTabs and onResume call this.
     */
    public void openPendingUrl() {
        if (FormatUtils.nullToEmpty(pendingUrl).length() > 0) {
            LinkRouter.openLinkFromUrl(this, pendingUrl);
            pendingUrl = null;
        }
    }

    /**
     * Three routes by dataType: 13 carries a JSON string with state and type fields for shop
     * pages, 1 nudges the order tab, and any other value is posted as handler message 5 for
     * dispatchTabMessage.
     */
    @Override
    public void onData(int dataType, Object result) {
        if (dataType == 13) {
            if (result != null && result instanceof String) {
                // The home and main pages receive every type-13 update, whatever its state, before
                // any state filtering.
                JSONObject jsonObject = JsonBeanUtil.parseJsonObject(result.toString());
                int state = JsonBeanUtil.getInt(jsonObject, "state");

                String type = JsonBeanUtil.getString(jsonObject, "type");
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.homePage != null) {
                    pageManager.shopTab.contentAdapter.homePage.applyStateUpdate(jsonObject);
                }
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.mainPage != null) {
                    pageManager.shopTab.contentAdapter.mainPage.onSubscribeUpdate(jsonObject);
                }
                // States above 1 are re-sent over the bridge as a "gfChange" event, with type and
                // state written back as strings, so state 2 goes out as "2".
                if (state > 1) {
                    if (activeInstance != null) {
                        JsonBeanUtil.putString(jsonObject, "type", type);
                        JsonBeanUtil.putString(jsonObject, "state", String.valueOf(state));
                        activeInstance.sendUni("gfChange", jsonObject.toString());
                    }
                }
                // Only state 3 reaches the per-type page handlers; a state 2 update is bridged but
                // stops here.
                if (state != 3) return;
                // type is a string; a value not listed, such as "10", changes no page.
                switch (type) {
                    case "1":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.firstPage != null) {
                            pageManager.shopTab.contentAdapter.firstPage.onEventStateChanged(jsonObject);
                        }
                        break;
                    case "2":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.secondPage != null) {
                            pageManager.shopTab.contentAdapter.secondPage.onEventStateChanged(jsonObject);
                        }
                        break;
                    case "3":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.thirdPage != null) {
                            pageManager.shopTab.contentAdapter.thirdPage.onEventStateChanged(jsonObject);
                        }
                        break;
                    case "4":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.pagePanel != null) {
                            pageManager.shopTab.contentAdapter.pagePanel.removeCourse(jsonObject);
                        }
                        break;
                    case "5":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.newsPage != null) {
                            pageManager.shopTab.contentAdapter.newsPage.handleStateChange(jsonObject);
                        }
                        break;
                    case "6":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.servicePage != null) {
                            pageManager.shopTab.contentAdapter.servicePage.onVideoState(jsonObject);
                        }
                        break;
                    case "7":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.emptyPage != null) {
                            pageManager.shopTab.contentAdapter.emptyPage.onPushMessage(jsonObject);
                        }
                        break;
                    case "8":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.settingsPage != null) {
                            pageManager.shopTab.contentAdapter.settingsPage.updateState(jsonObject);
                        }
                        break;
                    case "9":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.profilePage != null) {
                            pageManager.shopTab.contentAdapter.profilePage.onStateChanged(jsonObject);
                        }
                        break;
                    case "11":
                        if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.shopPage != null) {
                            pageManager.shopTab.contentAdapter.shopPage.onClubStateChanged(jsonObject);
                        }
                        break;
                }
            }
        } else if (dataType == 1) {
            // Acts only while tab type 24 is shown and the order tab has a netState other than -1.
            if (AppState.currentTabType == 24 && pageManager.infoTab != null
                    && pageManager.infoTab.pagerController.orderTab != null
                    && pageManager.infoTab.pagerController.orderTab.netState != -1) {
                pageManager.infoTab.pagerController.orderTab.sendDelayedMessage(2);
            }
        } else {
            // arg1 carries dataType and arg2 is set to 1, the marker handler case 5 requires
            // before it calls dispatchTabMessage on the main looper.
            mainHandler.sendMessage(mainHandler.obtainMessage(5, dataType, 1, result));
        }
    }

    /**
     * Run on a new thread in onResume. The friend cache is reloaded only when the queue is empty
     * and a user is logged in, but message 8 is always posted so the real-name check runs on the
     * main thread.
     */
    public Runnable cacheRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppState.queueSparse.size() == 0 && AppState.userId != 0)
                FriendDb.reloadFriendCache();
            mainHandler.sendEmptyMessage(8);
        }
    };

    /**
     * Run on its own thread from onResume to recount unread chats off the main thread.
     */
    public Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            ChatDao.refreshNoReadCount();
        }
    };

    /**
     * Order matters here: the mood and crowd views may consume a
     * result and return early, which skips every request-code branch below them, while 1023
     * returns before any other handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below dereferences pageManager, so results arriving before onCreate built
        // it are dropped.
        if (pageManager==null)return;
        if (resultCode == RESULT_OK && requestCode == 1023) {
            if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.homePage != null)
                pageManager.shopTab.contentAdapter.homePage.startCurrentItemTask();
            return;
        }
        // 1043 refreshes the title tab's security info only on RESULT_OK.
        if (requestCode == 1043 && pageManager.titleTab != null && resultCode == RESULT_OK) {
            pageManager.titleTab.updateSecurityInfo();
        }

        // This 1039 branch runs whatever the result code, but only when the returned sector_id is
        // "10"; a missing gfid extra is passed as 0.
        if (requestCode == 1039 && data != null && data.getStringExtra("sector_id") != null && data.getStringExtra("sector_id").equals("10")){
            if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter != null && pageManager.shopTab.contentAdapter.orderPage != null){
                pageManager.shopTab.contentAdapter.orderPage.notifySelectedCount(data.getIntExtra("gfid", 0));
            }
        }

        // Everything from here applies only to RESULT_OK results.
        if (resultCode == RESULT_OK && pageManager != null) {
            // The same returned address goes to the gfid listener and to the mall popup, each only
            // when it exists.
            if (requestCode == 1016 && data != null && data.getParcelableExtra("address") != null) {
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.homePage != null) {
                    if (pageManager.shopTab.contentAdapter.homePage.gfidListener != null)
                        pageManager.shopTab.contentAdapter.homePage.gfidListener.setAddress((MallAddressInfo) data.getParcelableExtra("address"));
                    if (pageManager.shopTab.contentAdapter.homePage.adapter.mallPopup != null) {
                        pageManager.shopTab.contentAdapter.homePage.adapter.mallPopup.setAddress((MallAddressInfo) data.getParcelableExtra("address"));
                    }
                }
            }

            // With tab type 24 and info page 62 showing, the review tab may consume the result,
            // which skips all branches below.
            if (AppState.currentTabType == 24 && pageManager.infoTab != null && InfoTab.currentTab == 62) {

                    if (pageManager.infoTab.pagerController.reviewTab != null && pageManager.infoTab.pagerController.reviewTab.onActivityResult(requestCode, resultCode, data)) {
                        return;
                    }
            }

            // Same rule for info page 61 and the history tab.
            if (AppState.currentTabType == 24 && pageManager.infoTab != null && InfoTab.currentTab == 61) {

                    if (pageManager.infoTab.pagerController.historyTab != null && pageManager.infoTab.pagerController.historyTab.handleActivityResult(requestCode, resultCode, data)) {
                        return;
                    }
            }

            // 1010 updates the title tab name and icon, and reloads friends when info page 60 is
            // showing.
            if (requestCode == 1010) {
                if (pageManager.titleTab != null && resultCode == RESULT_OK) {
                    pageManager.titleTab.updateNameAndIcon();
                }

                if (pageManager.infoTab != null && InfoTab.currentTab == 60 && pageManager.infoTab.pagerController.recordTab != null) {
                    pageManager.infoTab.pagerController.recordTab.loadFriends();
                }

            }
            // 1039 on RESULT_OK also refreshes the shop tab sector, in addition to the earlier
            // unconditional 1039 branch.
            if (requestCode == 1039){
                if (pageManager.shopTab != null){
                    pageManager.shopTab.refreshSector();
                }
            }
            // The area string is split on the app's separator; an empty split clears the serve
            // area with empty strings and a null list.
            if (requestCode == 1011 && data != null) {
                String gfid = data.getStringExtra("area_code");
                String area = data.getStringExtra("area_str");
                ArrayList<String> areaSt = TextHelper.splitToList(area, getString(R.string.split_separate),true);
                if (areaSt.size() > 0) {
                    if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.emptyPage != null) {
                        pageManager.shopTab.contentAdapter.emptyPage.setServeArea(gfid, area, areaSt);
                    }
                } else if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.emptyPage != null){
                    pageManager.shopTab.contentAdapter.emptyPage.setServeArea("", "", null);
                }
            } else if (requestCode == 1040){
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.emptyPage != null){
                    pageManager.shopTab.contentAdapter.emptyPage.loadSignCount();
                }
            }

            if (requestCode == 1017 && data != null) {
                if (pageManager.titleTab != null) {
                    pageManager.titleTab.requestHomeInfo();
                }
            }
            if (requestCode == 1047 && data != null) {
                // A missing "num" extra defaults to 1.
                int count = data.getIntExtra("num", 1);
                // The same count goes to the home page when the shop sector is "-1", or to the
                // settings page's player when it is "8".
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.homePage != null && pageManager.shopTab.menuInfo.sector_id.equals("-1"))
                    pageManager.shopTab.contentAdapter.homePage.notifyItemChanged(count);
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.settingsPage != null && pageManager.shopTab.menuInfo.sector_id.equals("8")){
                    pageManager.shopTab.contentAdapter.settingsPage.seekPlayer(count);
                }
            }

            if (requestCode == 1050 && data != null) {
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.homePage != null) {
                    // Missing seekto and watch_live_time extras arrive as -1.
                    int seekTo = data.getIntExtra("seekto", -1);
                    int watchLiveTime = data.getIntExtra("watch_live_time", -1);
                    String type = data.getStringExtra("type");
                    String data_id = data.getStringExtra("data_id");
                    pageManager.shopTab.contentAdapter.homePage.updateItem(type, data_id, seekTo, watchLiveTime);
                }
            }

            // Request code 8 refreshes a home page item using the "num" extra, default 1.
            if (requestCode == 8 && data != null) {
                int count = data.getIntExtra("num", 1);
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.homePage != null) {
                    pageManager.shopTab.contentAdapter.homePage.refreshItem(count);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate; moving them after it would leave these base fields at
        // their earlier values while the base onCreate runs.
        loginAllowed = true;
        statusBarColor = R.color.white;
        bindUniService = true;
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // From here the static forwarders reach this activity.
        activeInstance = this;
        setContentView(R.layout.tab_activity);
        AppState.currentPageTag = simpleName;
        AppState.activityStack.add(this);
        advFlag = getIntent().getIntExtra("adv", 0);
        loginFlag = getIntent().getIntExtra("login", 0);
        showThirdLogin = getIntent().getIntExtra("show_third_login", 0);
        instanceCount++;
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        tabPager = (MyScrollLayout) findViewById(R.id.tab_vPager);
        // Built before bottomMenu because the tab click listener calls pageManager.
        pageManager = new MenuTabManager(tabPager, this, savedInstanceState, SharedState.appData);
        bottomLayout = (LinearLayout) findViewById(R.id.main_bottom);
        blackColor = getResources().getColor(R.color.black);
        whiteColor = getResources().getColor(R.color.white);
        bottomMenu = new BottomTabAdapter(bottomLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int tabType, int position) {
                // A tab click calls pageManager.resume, then switches to the clicked tab type.
                pageManager.resume();
                showTabAt(tabType);
            }
        });
        // Cached menus are loaded synchronously so the list is filled early; the background loader
        // then posts what 2 with a fresh list, and that message triggers initTabs.
        homeMenuList = MenuLoader.loadMenus(0, defaultTabId, false, null, 2);
        new MenuLoader(defaultTabId, mainHandler, 2, true).start();
        Bundle bundle = getIntent().getExtras();
        // Shortcut and push extras are acted on right away at creation.
        handleLaunchIntent(bundle);
    }

    /**
     * A no-op with an empty list. The bottom bar is refreshed on each menu load, but pages are
     * built only when pageManager has no menus yet, so a second what 2 message updates just the
     * bar.
     */
    private void initTabs() {
        if (homeMenuList.size() == 0) return;
        // Tab type 23 with an empty bar is replaced by the first menu's id parsed as an int.
        if (AppState.currentTabType == 23 && bottomMenu.items.size()==0) {
            AppState.currentTabType = FormatUtils.parseInt(((HomeMenuBean) homeMenuList.get(0)).id);
        }
        bottomMenu.replaceItems(homeMenuList, false);
        bottomMenu.select(AppState.currentTabType);
        if (pageManager.menuItems.size() == 0) {
            pageManager.setMenus(homeMenuList);
            pageManager.selectType(AppState.currentTabType);
            openPendingUrl();
            applyGrayWhitePattern();
            bottomLayout.setBackgroundColor(AppState.currentTabType < 0 ? blackColor : whiteColor);
            // Type 28 gives orange; 122, negative types and all others give white.
            applyStatusBarColor(AppState.currentTabType < 0 || AppState.currentTabType == 122 ? R.color.white : (AppState.currentTabType == 28 ? R.color.orange_ff9936 : R.color.white));
            showTabAt(AppState.currentTabType);
        }
    }

    /**
     * A null bundle is ignored. A shortcut carrying club_id opens ClubDetailActivity with all
     * extras copied; otherwise a pushClick bundle opens the message view.
     */
    private void handleLaunchIntent(Bundle bundle) {
        if (bundle == null) return;
        if (bundle.getBoolean("isShortcut", false) && bundle.getString("club_id") != null) {
            //显示快捷操作项界面
            Intent cint = new Intent(this, ClubDetailActivity.class);
            cint.putExtras(bundle);
            startActivity(cint);
        } else if (bundle.getBoolean("pushClick", false)) {
            PushTopicManager.openMessageView(this, bundle);
        }
    }

    /**
     * Runs on the main looper via handler case 5. Any subWhat above 100 jumps straight to tab 122,
     * so 150 shows tab 122. Values not listed in the switch are ignored.
     */
    private void dispatchTabMessage(int subWhat, Object result) {
        if (subWhat > 100){
            showTabAt(122);
            return;
        }
        switch (subWhat) {
            case 0:
                if (pageManager.titleTab != null) {
                    pageManager.titleTab.updateNameAndIcon();
                }
                break;
            case 6:
            case 9:
                showTabAt(122);
                break;
            case 7:
                // A non-Integer result is ignored; a logged-out user gets the badge value -1
                // instead of the count.
                if (result != null && result instanceof Integer) {
                    if (AppState.userId != 0)
                        setCurrentTab((Integer) result);
                    else
                        setCurrentTab(-1);
                }
                break;
            case 1:
                if (pageManager.infoTab != null && pageManager.infoTab.pagerController.orderTab != null
                        && pageManager.infoTab.pagerController.orderTab.netState != -1) {
                    pageManager.infoTab.pagerController.orderTab.sendDelayedMessage(2);
                }
                break;
            case 2:
                if (pageManager.infoTab != null && pageManager.infoTab.pagerController.orderTab != null
                        && pageManager.infoTab.pagerController.orderTab.netState != -1) {
                    // Applies the Integer as the order tab's netState, only while its current
                    // netState is not -1.
                    if (result != null && result instanceof Integer) {
                        pageManager.infoTab.pagerController.orderTab.setNetState((Integer) result);
                    }
                }
                break;
            case 5:
                // Acts only while tab type 26 is showing.
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.emptyPage != null && AppState.currentTabType == 26) {
                    pageManager.shopTab.contentAdapter.emptyPage.markAreaChecked();
                }
                break;
            case 10:
                if (pageManager.titleTab != null) {
                    pageManager.titleTab.updateSecurityInfo();
                }
                break;
            case 12:
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.homePage != null) {
                    if (result != null && result instanceof String) {
                        pageManager.shopTab.contentAdapter.homePage.applyLiveUpdate(result.toString());
                    }
                }
                break;
        }
    }


    /**
     * Requires a logged-in user. A required phone bind or real-name check takes priority and opens
     * AccountSafePhoneActivity with empty phone extras. Otherwise a pending third-login notice is
     * shown once; with neither, the update check runs directly. When showThirdLogin is 1 but the
     * notice fields fail their checks, no update check starts from this call.
     */
    private void showBindOrThirdLogin() {
        if (AppState.userId <= 0) return;
        if (MyBaseActivity.BandPhoneOrReal()) {
            Intent intent = new Intent(this, AccountSafePhoneActivity.class);
            intent.putExtra("phone", "");
            intent.putExtra("phone_code", "");
            startActivity(intent);
        } else if (showThirdLogin == 1) {
            // Reset before the dialog is built so later resumes do not show it again.
            showThirdLogin = 0;
            JSONObject jsonObject = JsonBeanUtil.parseJsonObject(AppState.thirdInfo);
            int ps = JsonBeanUtil.getInt(jsonObject, "third_set_login_ps");
            String title = JsonBeanUtil.getString(jsonObject, "third_login_title");
            String content = JsonBeanUtil.getString(jsonObject, "third_login_content");
            // The notice needs third_set_login_ps equal to 1 and non-empty title and content.
            if (ps == 1 && title.length() > 0 && content.length() > 0) {
                thirdLoginDialog = DialogUtil.showNormalDialog(this, title, content, getString(R.string.get_it_btn), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog field is nulled on dismiss because handler cases 21 and 23
                        // test it to decide whether to defer the update check.
                        thirdLoginDialog.dismiss();
                        thirdLoginDialog = null;
                        if (checkPending)
                            checkAppUpdate();
                    }
                }, null);
                ((TextView) thirdLoginDialog.findViewById(R.id.content)).setText(HtmlUtils.fromHtml(content));
            }
        } else
            checkAppUpdate();
    }

    /**
     * A null or empty list is ignored. The layout is built only on the first call; later calls
     * append items. With screenWidth 1080 and five slots, width is 216, side padding 108 each,
     * item spacing (1080-216)/4 = 216, and height is 34 times screenScale.
     */
    private void setupBottomTabs(ArrayList arrayList) {
        if (arrayList == null || arrayList.size() == 0)
            return;
        if (seBottomLayout == null) {
            int counts = 5;
            int width = AppState.screenWidth / counts;
            int height = (int) (34 * AppState.screenScale);
            seBottomLayout = (LinearLayout) findViewById(R.id.se_bottom);
            seBottomLayout.removeAllViews();
            seBottomLayout.setPadding(width / 2, 0, width / 2, 0);
            bottomAdapter = new HomeMenuAdapter(seBottomLayout, this, false, (AppState.screenWidth - width) / (counts - 1), height);
        }
        bottomAdapter.addItems(arrayList);
    }

    /**
     * Logged-out users get the login page instead of a tab. An empty bottom bar makes this a
     * no-op. For tab type -28, the bar selects 28 and turns black, the status bar stays white
     * because -28 is not 28, and -28 is stored as the current type.
     */
    private void showTabAt(int tabType) {
        if (AppState.userId == 0) {
            Intent intent = new Intent(TabBar.this, LoginPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        } else {
            if (bottomMenu.items.isEmpty()) return;
            bottomMenu.select(tabType < 0 ? -tabType : tabType);
            bottomLayout.setBackgroundColor(tabType < 0 ? blackColor : whiteColor);
            applyStatusBarColor(tabType == 122 ? R.color.white : (tabType == 28 ? R.color.orange_ff9936 : R.color.white));
            // Stored before selectType, so the type is kept even when pageManager has no screen
            // for it and the pager is left unchanged.
            AppState.currentTabType = tabType;
            int screenIndex = pageManager.selectType(tabType);
            if (screenIndex == -1) return;
            tabPager.setToScreen(screenIndex);
            // Leaving fullscreen for the tab pages; the force flag is added after the clear.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 注意，在清除上面设置的，也还需要添加上这句代码
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        }
    }

    /**
     * Tears down in an order that drops the tick listener, pages and tab views first.
     * activeInstance is cleared only when it is this activity, so a newer TabBar stays registered.
     * The network receiver is unregistered only when logged out with no return intent pending.
     */
    @Override
    protected void onDestroy() {
        if (SharedState.appData != null) {
            SharedState.appData.removeListener(netListener);
        }
        if (pageManager != null)
            pageManager.recycle();
        if (bottomMenu != null)
            bottomMenu.clear();
        if (activeInstance == this)
            activeInstance = null;
        if (AppState.userId == 0 && AppState.returnIntent == null && NetStateBroadcastReceiver.instance != null) {
            NetStateBroadcastReceiver.instance.unregister();
        }
        super.onDestroy();
        AppState.activityStack.remove(this);
        // With advFlag 0, destroying this activity also exits the client.
        if (advFlag == 0)
            AppState.exitClient(this);
    }

    /**
     * Always returns false after passing the event to super. Back when logged out resets login
     * step and input and finishes; with advFlag 1 it just finishes; otherwise it starts the home
     * screen, so the activity is left running in the background.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (AppState.userId == 0) {
                    AppState.loginStep = 0;
                    AppState.loginInput = "";
                    finish();
                } else if (advFlag == 1) {
                    finish();
                } else {
                    QmddApplication.TrafficStatistics(chatServiceEnabled);
                    AppState.exitToHome = true;
                    Intent home = new Intent();
                    home.setAction("android.intent.action.MAIN");
                    home.addCategory("android.intent.category.HOME");
                    home.addCategory("android.intent.category.DEFAULT");
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Re-reads the login flags from the new intent so the onResume that follows acts on them, and
     * resets showLogin.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loginFlag = intent.getIntExtra("login", 0);
        showThirdLogin = intent.getIntExtra("show_third_login", 0);
        showLogin = false;
        Bundle bundle = intent.getExtras();
        handleLaunchIntent(bundle);
    }

    /**
     * Removes the tick listener added in onResume, so the pattern is not re-applied while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pageManager != null)
            pageManager.resume();
        if (SharedState.appData != null) {
            SharedState.appData.removeListener(netListener);
        }
        LocationText.clear();
    }

    /**
     * Registers the tick listener, opens any pending link, and starts the pattern loader, which
     * posts message 33. It then clears the resume flags, starts login when needed, and shows the
     * current tab.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SharedState.appData != null) {
            SharedState.appData.addListener(netListener);
        }
        openPendingUrl();
        GreyWhitePatternLoader.startLoad(mainHandler, 33);
        AppState.currentPageTag = simpleName;
        if (AppState.refreshOnResume) {
            AppState.refreshOnResume = false;
        }
        if (AppState.reloadOnResume) {
            AppState.reloadOnResume = false;
        }
        if (AppState.resumeData != null) {
            AppState.resumeData = null;
        }
        // A logged-out state drops loginVerified, so the next login is verified again.
        if (AppState.userId == 0) {
            AppState.loginVerified = false;
        }

        // Starts only for a logged-in account that is unverified or flagged for relogin, and never
        // while a login thread is already running; it reports back through mainHandler case 0.
        if ((!AppState.loginVerified || AppState.reloginNeeded) && AppState.userId > 0 && AppState.userAccount > 0 && !LoginThread.isRunning()) {
            LoginThread.startLoginThread(this, mainHandler, 0);

        }

        // When already verified, the bind, notice and update chain runs now instead of waiting for
        // case 0.
        if (AppState.loginVerified)
            showBindOrThirdLogin();

        // Unread counts and the friend cache load on separate worker threads; the cache thread's
        // message 8 later drives the real-name check.
        if (AppState.userId > 0) {
            loadThread = new Thread(initRunnable);
            loadThread.start();
            if (AppState.userId > 0 && needTabRefresh) {
                needTabRefresh = false;
                if (pageManager.shopTab != null && pageManager.shopTab.contentAdapter.emptyPage != null) {
                    pageManager.shopTab.contentAdapter.emptyPage.firstResume = true;
                }
            }
            Thread mThread = new Thread(cacheRunnable);
            mThread.start();
            showTabAt(AppState.currentTabType);
        } else {
            // Logged out: unread messages and the badge are zeroed before the tab is shown, which
            // opens the login page.
            UserInfoLauncher.unreadMessages = 0;
            setCurrentTab(0);
            showTabAt(AppState.currentTabType);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Same cleanup as onPause, for the case where the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pageManager != null)
            pageManager.resume();
        if (SharedState.appData != null) {
            SharedState.appData.removeListener(netListener);
        }
        LocationText.clear();
    }


    /**
     * Returns at once when isPushExcluded is true. With a check result present, the dialog is
     * shown unless one is already showing; otherwise a new check is started with mainHandler.
     */
    private void checkAppUpdate() {
        if (UpdateCheckThread.isPushExcluded()) {
            return;
        }
        if (UpdateCheckThread.instance != null) {
            if (updateDialog == null || !updateDialog.isShowing()) {
                updateDialog = UpdateCheckThread.showUpdateDialog(this, mainHandler, 22, true);
            }
        } else {
            UpdateCheckThread.startCheck(mainHandler, 0);
        }
    }

    /**
     * Bound to the main looper so every case can touch views. Any exception thrown by a case is
     * caught and printed, so one failing page update does not end the activity.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 2: // menus loaded
                        // A null or empty list keeps the earlier menus, but initTabs still runs
                        // with them.
                        if (msg.obj != null) {
                            ArrayList ms = (ArrayList) msg.obj;
                            if (ms.size() > 0) {
                                homeMenuList = ms;
                            }
                        }
                        initTabs();

                        break;
                    case 5: // forwarded tab message
                        if (msg.arg2 == 1)
                            dispatchTabMessage(msg.arg1, msg.obj);
                        break;
                    // Deferred while the third-login dialog is up; its button runs the check
                    // instead.
                    case 21:
                        if (thirdLoginDialog != null) {
                            checkPending = true;
                            break;
                        }
                        checkAppUpdate();
                        break;
                    case 23: // update check finished
                        // A newVersionCode of -1 discards the result and starts a new check. A
                        // version above QmddApplication.verId leads to the prompt, deferred the
                        // same way as case 21; otherwise old downloaded APKs are deleted.
                        if (UpdateCheckThread.newVersionCode == -1) {
                            UpdateCheckThread.instance = null;
                            UpdateCheckThread.startCheck(mainHandler, 0);
                        } else if (UpdateCheckThread.instance != null && UpdateCheckThread.newVersionCode > QmddApplication.verId) {
                            if (thirdLoginDialog != null) {
                                checkPending = true;
                                break;
                            }
                            checkAppUpdate();
                        } else {
                            UpdateCheckThread.deleteOldApk();
                        }
                        break;
                    case 8: // login state
                        if (AppState.userId > 0) {
                            // Shown once per login flag, and any popup already on screen is
                            // dismissed before a new one is created.
                            if (loginFlag == 1 && AppState.realSetNotify != null) {
                                loginFlag = 0;
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    popupWindow = null;
                                }
                                RealNameInfo realNameInfo = AppState.realNameInfo;
                                // The popup appears only when real_pass is not 2 and isLaterThan
                                // holds for realSetLastTime.
                                if (realNameInfo != null && realNameInfo.getReal_pass() != 2 && DateTimeUtils.isLaterThan(AppState.realSetLastTime, null)) {
                                    popupWindow = ChannelFactory.showRealnameDialog(TabBar.this, false, AppState.realSetNotify);
                                }
                            }
                        }
                        break;
                    case 33: // gray/white pattern
                        applyGrayWhitePattern();
                        break;
                    case 24: // secondary bottom menus
                        if (msg.obj != null) {
                            setupBottomTabs((ArrayList) msg.obj);
                        }
                        break;
                    // Reported by the login thread started in onResume; a verified login continues
                    // into the bind, notice and update chain.
                    case 0: // login thread finished
                        isFirstLaunch = false;
                        if (AppState.loginVerified) {
                            showBindOrThirdLogin();
                        }

                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each AdTimer tick re-applies the gray/white pattern through message 33; added in onResume
     * and removed in onPause, onStop and onDestroy.
     */
    AdTimer.TickListener netListener = new AdTimer.TickListener() {
        @Override
        public void onTick() {
            mainHandler.sendEmptyMessage(33);
        }
    };

    /**
     * Same binding and RemoteException handling as onCallback.
     */
    @Override
    public void sendUni(String event, String data) {
        if (uniAidlService != null) try {
            uniAidlService.sendUni(event, data);
        } catch (RemoteException ignored) {
        }
    }

    /**
     * True only when the home page exists and reports dataId as its current item.
     */
    @Override
    public boolean isReady(String dataId) {
        return pageManager.shopTab != null && pageManager.shopTab.contentAdapter.homePage != null && pageManager.shopTab.contentAdapter.homePage.isCurrentDataId(dataId);
    }

    /**
     * The order tab's netState, or -1 when the info tab or order tab does not exist.
     */
    @Override
    public int getState() {
        if (pageManager.infoTab != null
                && pageManager.infoTab.pagerController.orderTab != null) return pageManager.infoTab.pagerController.orderTab.netState;
        return -1;
    }
}
