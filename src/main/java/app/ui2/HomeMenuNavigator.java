/*
 * Turns a tapped home-menu entry into navigation. dispatchMenuClick parses the entry's id and
 * sends a logged-out user to the login page unless the id is on a short allow list. It then
 * switches on the id. Each case either starts its own screen, dialog, popup or toast and leaves
 * targetIntent null, or builds an Intent that the shared tail tags with the menu title and starts.
 * Several cases first require AppState.realNameInfo to report a real-pass value of 2, and
 * otherwise go through ensureRealName, which keeps its notice popup in the static popupWindow
 * field. Other cases write static tab and route fields in AppState, InfoTab and DetailRouter
 * before the launch, and those values stay set after the call returns.
 */
package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.api.ApiUrls;
import app.contacts.InfoTab;
import app.download.PageNavigator;
import app.image.ImageCache;
import app.imageload.BitmapLoader;
import app.imageload.ImageRequest2;
import app.task.UpdateCheckThread;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.club.ClubListActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseActivity;
import cn.pelranor.zsyl.qmdd.club_course.MyCourseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.AppListActivity;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.WeatherActivity;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyListActivity;
import cn.pelranor.zsyl.qmdd.event.EventActivity;
import cn.pelranor.zsyl.qmdd.event.EventMineActivity;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafeActivity;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.mall.MallCollectClubActivity;
import cn.pelranor.zsyl.qmdd.mall.vip.SydeNexShelvesListActivity;
import cn.pelranor.zsyl.qmdd.personal.AboutProjectActivity;
import cn.pelranor.zsyl.qmdd.personal.AboutQMDD;
import cn.pelranor.zsyl.qmdd.personal.CreditActivity;
import cn.pelranor.zsyl.qmdd.personal.CustomerServiceCenterActivity;
import cn.pelranor.zsyl.qmdd.personal.FansActivity;
import cn.pelranor.zsyl.qmdd.personal.FeedBackActivity;
import cn.pelranor.zsyl.qmdd.personal.FootmarkActivity;
import cn.pelranor.zsyl.qmdd.personal.OrderMenuActivity;
import cn.pelranor.zsyl.qmdd.personal.PersonServeActivity;
import cn.pelranor.zsyl.qmdd.personal.PersonalDigitalActivity;
import cn.pelranor.zsyl.qmdd.personal.SetActivity;
import cn.pelranor.zsyl.qmdd.personal.SetPrivacyActivity;
import cn.pelranor.zsyl.qmdd.personal.Setting;
import cn.pelranor.zsyl.qmdd.personal.bill.BillActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryMineActivity;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.personal.property.MyBeanActivity;
import cn.pelranor.zsyl.qmdd.personal.property.PersonalBillActivity;
import cn.pelranor.zsyl.qmdd.personal.vip.VipDragonActivity;
import cn.pelranor.zsyl.qmdd.rank.RankActivity;
import cn.pelranor.zsyl.qmdd.report.MyReportActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ApplyForServantActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.student.MineBandStudentActivity;
import cn.pelranor.zsyl.qmdd.sj.Activity_txl;
import cn.pelranor.zsyl.qmdd.sj.CrowdSearchActivity;
import cn.pelranor.zsyl.qmdd.sj.GFNotifyMsg;
import cn.pelranor.zsyl.qmdd.sj.GroupCreateActivity;
import cn.pelranor.zsyl.qmdd.sj.SjSearchActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.TextListAdapter;
import cn.pelranor.zsyl.qmdd.train.MyTrainApplyActivity;
import cn.pelranor.zsyl.qmdd.train.TrainActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.video.MyVideoActivity;

import java.util.ArrayList;

// Dispatches home-menu item clicks to their target screens.
public abstract class HomeMenuNavigator {

    /**
     * Holds the notice popup last created by ensureRealName, or null. It is static, so every
     * caller shares it. Each ensureRealName call dismisses and clears it before deciding whether
     * to create a new one, so repeated taps do not stack popups from this class.
     */
    public static PopupWindow popupWindow;

    // Returns true when the user passed real-name verification; otherwise shows the notice popup.
    public static boolean ensureRealName(Activity activity, boolean returnBack) {
        // Closing the previous popup comes first, so a verified user who gets true back also loses
        // any notice still on screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Only a non-null realNameInfo whose getReal_pass() is exactly 2 counts as passed. A null
        // info goes the same way as any other value and shows the notice.
        if (AppState.realNameInfo != null && AppState.realNameInfo.getReal_pass() == 2) {
            return true;
        }
        // returnBack is handed on unchanged to ChannelFactory.showRealnameNotify. The popup it
        // returns is kept so the next call can dismiss it.
        popupWindow = ChannelFactory.showRealnameNotify(activity, returnBack);
        return false;
    }

    public static void handleMenuClick(Activity activity, ArrayList<String> clearPics, HomeMenuBean menuBean, Dialog drawerDialog, Handler drawerHandler) {
        // Passes fromMineTab as false, so the cases that branch on that flag (train, activities,
        // events, courses) take their general-list route.
        dispatchMenuClick(activity, clearPics, menuBean, drawerDialog, drawerHandler, false);
    }

    public static void dispatchMenuClick(Activity activity, ArrayList<String> clearPics, HomeMenuBean menuBean, Dialog drawerDialog, Handler drawerHandler, boolean fromMineTab) {
        // The whole switch keys on this parsed id. menuTitle is reused as the title extra by many
        // cases and by the shared launch at the end.
        int menuId = FormatUtils.parseInt(menuBean.id);
        String menuTitle = menuBean.name;
        // Stays null for cases that start their own screen or show UI directly. A case that sets
        // it leaves the launch to the block after the switch.
        Intent targetIntent = null;

        // Only a few items work without login; everything else opens the login page.
        if (AppState.userId == 0
                && menuId != 36
                && menuId != 41 && menuId != 42 && menuId != 43
                && !(menuId >= 95 && menuId <= 101)) {
            // Reached when userId is 0 and the id is not 36, 41 to 43, or 95 to 101. For example,
            // id 44 opens the login page here and the switch is skipped, while id 97 goes on to
            // the switch.
            Intent intent = new Intent();
            intent.setClass(activity, LoginPageActivity.class);
            activity.startActivity(intent);
            return;
        }

        // Side length shared by the QR dialogs in cases 37 and 97. Multiplying before dividing
        // keeps integer precision: a 1080-pixel-wide screen gives 3240 / 4 = 810, and a 1081-pixel
        // screen gives 3243 / 4 = 810 as well.
        int qr_mini_width = AppState.screenWidth * 3 / 4;

        switch (menuId) {
            case 1: {
                // Uses the same test as ensureRealName. On failure the method returns through
                // ensureRealName, which shows the notice, and the shared launch is skipped.
                RealNameInfo auth = AppState.realNameInfo;
                if (auth != null && auth.getReal_pass() == 2) {
                    Intent remoteIntent = new Intent(activity, MineBandStudentActivity.class);
                    remoteIntent.putExtra("title", menuTitle);
                    targetIntent = remoteIntent;
                } else {
                    ensureRealName(activity, false);
                    return;
                }
                break;
            }
            case 3:
            case 91:
                // Both ids call openMainTab with 7 and no extra data, so nothing is left for the
                // shared launch.
                ActivityNav.openMainTab(activity, null, 7);
                targetIntent = null;
                break;
            case 10: {
                RealNameInfo sqrz = AppState.realNameInfo;
                if (sqrz != null && sqrz.getReal_pass() == 2) {
                    // openBandMember starts its screen itself, which is why targetIntent is
                    // cleared below rather than set.
                    ActivityNav.openBandMember(activity, menuTitle);
                } else {
                    ensureRealName(activity, false);
                    return;
                }
                targetIntent = null;
                break;
            }
            case 11:
            case 22:
            case 88: {
                // fromMineTab picks the user's own applications over the general list. Both are
                // started for a result with request code 1039, and only the general list gets
                // club_id "-1".
                if (fromMineTab) {
                    Intent trainIntent = new Intent();
                    trainIntent.setClass(activity, MyTrainApplyActivity.class);
                    activity.startActivityForResult(trainIntent, 1039);
                } else {
                    Intent trainIntent = new Intent();
                    trainIntent.setClass(activity, TrainActivity.class);
                    trainIntent.putExtra("club_id", "-1");
                    activity.startActivityForResult(trainIntent, 1039);
                }
                targetIntent = null;
                break;
            }
            case 53:
                // Shows the short not-open toast. Ids 39, 47, 49, 77, 78, 131 and the default case
                // do the same.
                DateTimeUtils.showToastResourceShort(activity, R.string.no_open);
                targetIntent = null;
                break;
            case 54: {
                // Built but not started here: the shared tail puts the same title again and starts
                // it.
                targetIntent = new Intent(activity, GloryMineActivity.class);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 15:
            case 85: {
                Intent remoteIntent = new Intent();
                remoteIntent.setClass(activity, ClubListActivity.class);
                remoteIntent.putExtra("title", menuTitle);
                // Started for a result with request code 1039, the same code used by the train,
                // ranking and event cases.
                activity.startActivityForResult(remoteIntent, 1039);
                targetIntent = null;
                break;
            }
            case 16:
            case 86: {
                if (fromMineTab) {
                    // From the mine tab the user's own activities open directly. Otherwise the
                    // case goes on to the TabBar launch below.
                    PageNavigator.openMyActivities(activity);
                    targetIntent = null;
                    break;
                }
                targetIntent = new Intent(activity, TabBar.class);
                // Type 122 is also written by ids 25/90 with lastUrl "11" and by 26/89 with "7",
                // so these three cases differ only in that string. The static values stay set
                // after the call.
                AppState.currentTabType = 122;
                DetailRouter.lastUrl = "1";
                break;
            }
            case 17: {
                Intent remoteIntent = new Intent(activity, RankActivity.class);
                // from_package carries this app's own package name, read from the activity at run
                // time.
                remoteIntent.putExtra("from_package", activity.getPackageName());
                activity.startActivityForResult(remoteIntent, 1039);
                targetIntent = null;
                break;
            }
            case 18:
            case 87: {
                // Mine-tab callers get EventMineActivity with the title. The general route gets
                // EventActivity with the package name and club_id "-1". Both use request code 1039
                // and leave targetIntent null.
                if (fromMineTab) {
                    Intent eventActivityIntent = new Intent();
                    eventActivityIntent.setClass(activity, EventMineActivity.class);
                    eventActivityIntent.putExtra("title", menuTitle);
                    activity.startActivityForResult(eventActivityIntent, 1039);
                    targetIntent = null;
                    break;
                }
                Intent eventActivityIntent = new Intent();
                eventActivityIntent.setClass(activity, EventActivity.class);
                eventActivityIntent.putExtra("from_package", activity.getPackageName());
                eventActivityIntent.putExtra("club_id", "-1");
                activity.startActivityForResult(eventActivityIntent, 1039);
                targetIntent = null;
                break;
            }
            case 19:
                // openMainTabAlt is passed -1, where case 3 passes 7 to openMainTab.
                ActivityNav.openMainTabAlt(activity, null, -1);
                targetIntent = null;
                break;
            case 24:
            case 92: {
                targetIntent = new Intent(activity, TabBar.class);
                // Type 24 is paired with InfoTab.currentTab. Ids 24/92 write 171, while ids 61 and
                // 62 write their own id; TabBar is then started by the shared tail.
                AppState.currentTabType = 24;
                InfoTab.currentTab = 171;
                break;
            }
            case 25:
            case 90: {
                targetIntent = new Intent(activity, TabBar.class);
                AppState.currentTabType = 122;
                DetailRouter.lastUrl = "11";
                break;
            }
            case 26:
            case 89: {
                targetIntent = new Intent(activity, TabBar.class);
                AppState.currentTabType = 122;
                DetailRouter.lastUrl = "7";
                break;
            }
            case 29: {
                // Cases 29 to 32 and 133 hand off entirely to PageNavigator, which starts the
                // page, so no title extra is added for them.
                PageNavigator.openMallClassify(activity);
                targetIntent = null;
                break;
            }
            case 30:
            case 133: {
                PageNavigator.openCart(activity);
                targetIntent = null;
                break;
            }
            case 31: {
                PageNavigator.openCollect(activity);
                targetIntent = null;
                break;
            }
            case 32: {
                PageNavigator.openMallBrand(activity);
                targetIntent = null;
                break;
            }
            case 33:
            case 159:
            case 160: {
                RealNameInfo info = AppState.realNameInfo;
                if (info != null && info.getReal_pass() == 2) {
                    // The nested conditional maps the id to the first openLogin argument: 159
                    // gives 189, 160 gives 8, and 33 falls through both tests to 0. Case 130 below
                    // also passes 0.
                    ActivityNav.openLogin(activity, menuId == 159 ? 189 : (menuId == 160 ? 8 : 0), menuTitle);
                } else {
                    ensureRealName(activity, false);
                    return;
                }
                targetIntent = null;
                break;
            }
            case 34: {
                RealNameInfo btInfo = AppState.realNameInfo;
                if (btInfo != null && btInfo.getReal_pass() == 2) {
                    // Verified users go to the servant page with the title. Others get the notice,
                    // and the method returns before the shared launch.
                    ActivityNav.openServantPage(activity, menuTitle);
                } else {
                    ensureRealName(activity, false);
                    return;
                }
                targetIntent = null;
                break;
            }
            case 35:
            case 68:
            case 70:
                // Uses showToastResource instead of the Short variant used by the other not-open
                // cases.
                DateTimeUtils.showToastResource(activity, R.string.no_open);
                targetIntent = null;
                break;
            case 36:
            case 38:
            case 48:
            case 117:
                // These ids do nothing at all: no screen and no toast. This includes 36, which is
                // on the logged-out allow list.
                targetIntent = null;
                break;
            case 37: {
                // The drawer dialog is dismissed before the card dialog is shown.
                if (drawerDialog != null) drawerDialog.dismiss();
                // The share query built from the user's id, name and icon is both the QR content
                // and the bitmap cache key.
                String redirect_url = ChatShare.buildShareQuery("21", String.valueOf(AppState.userId), AppState.userName, AppState.userIcon);
                Bitmap bitmap = ImageCache.bitmapCache.get(redirect_url);
                // Lookup order: first the bitmap under the plain key, then a fallback under key +
                // "_t". A recycled bitmap counts as missing in both checks.
                if (bitmap == null || bitmap.isRecycled()) {
                    String redirect_url_t = redirect_url + "_t";
                    bitmap = ImageCache.bitmapCache.get(redirect_url_t);
                    if (bitmap == null || bitmap.isRecycled()) {
                        // When neither key holds a usable bitmap, an initials avatar is rendered
                        // from the user name and drawn into a QR of width qr_mini_width, for
                        // example 810 px on a 1080 px screen.
                        Bitmap iconBitmap = BitmapLoader.decodeFromFile(ImageRequest2.renderInitials(AppState.userName, 0), -1, -1, true, true, 0.0F);
                        bitmap = ImageActionMenu.createQrWithLogo(redirect_url, qr_mini_width, iconBitmap);
                        // The "_t" key is added to the caller's clearPics list and the bitmap is
                        // cached under it, so a later tap finds it in the second lookup instead of
                        // rendering again.
                        clearPics.add(redirect_url_t);
                        ImageCache.bitmapCache.put(redirect_url_t, bitmap);
                    }
                }
                // The card dialog replaces this default only when the bitmap is non-null and not
                // recycled. The views looked up below come from whichever dialog is held here.
                Dialog mydialog = drawerDialog;
                if (bitmap != null && !bitmap.isRecycled()) {
                    mydialog = DialogUtil.showMyCardDialog(activity, bitmap, qr_mini_width, AppState.userName,
                            activity.getString(R.string.center_card_gfnum, "" + AppState.userAccount),
                            activity.getString(R.string.center_card_notify));
                }
                // Not cached yet: load the avatar and QR image into the card dialog.
                if (!ImageCache.isCached(redirect_url)) {
                    // Avatar size in pixels scales with the display: a screenScale of 3.0 gives
                    // 150.
                    int iconSize = (int) (AppState.screenScale * 50.0F);
                    ImageView logoView = (ImageView) mydialog.findViewById(R.id.ewm_card_logo);
                    ImageView qrView = (ImageView) mydialog.findViewById(R.id.ewm_card);
                    // Hands the icon, its cache path, both views, the icon size, the plain key and
                    // clearPics to ImageCache.display.
                    ImageCache.display(clearPics, AppState.userIcon, AppState.icCachePath, 0, logoView, iconSize, qrView, redirect_url);
                }
                targetIntent = null;
                break;
            }
            case 39:
            case 47:
            case 49:
            case 77:
            case 78:
            case 131:
                DateTimeUtils.showToastResourceShort(activity, R.string.no_open);
                targetIntent = null;
                break;
            case 40: {
                RealNameInfo vipInfo = AppState.realNameInfo;
                // A non-empty project list in the real-name info opens the VIP screen. Otherwise,
                // including when the info is null, the rule web page opens. Both go through the
                // shared launch.
                if (vipInfo != null && vipInfo.getProjectLArray().size() > 0) {
                    targetIntent = new Intent(activity, VipDragonActivity.class);
                    break;
                }
                targetIntent = new Intent(activity, EventWebview.class);
                targetIntent.putExtra("url", ApiUrls.getRuleUrl(R.string.php_rule_shelves));
                break;
            }
            case 41:
                // Allowed when logged out. Opens the scanner with two zero arguments and launches
                // nothing else.
                ImageActionMenu.openCaptureScanner(activity, 0, 0);
                targetIntent = null;
                break;
            case 42: {
                targetIntent = new Intent(activity, EventWebview.class);
                // The page URL is looked up from AppState.urlId converted to a string.
                targetIntent.putExtra("url", ApiUrls.getUrlById(String.valueOf(AppState.urlId)));
                break;
            }
            case 43:
                targetIntent = new Intent(activity, AboutQMDD.class);
                break;
            case 44:
                targetIntent = new Intent(activity, Setting.class);
                break;
            case 45: {
                // Gated by AppState.digitalEnabled rather than by real-name status. When the flag
                // is off, a short not-open toast shows and nothing starts.
                if (AppState.digitalEnabled) {
                    targetIntent = new Intent(activity, PersonalDigitalActivity.class);
                    targetIntent.putExtra("title", menuTitle);
                } else {
                    DateTimeUtils.showToastResourceShort(activity, R.string.no_open);
                    targetIntent = null;
                }
                break;
            }
            case 46: {
                targetIntent = new Intent(activity, SydeNexShelvesListActivity.class);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 50: {
                targetIntent = new Intent(activity, BillActivity.class);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 51:
                PageNavigator.openMyActivities(activity);
                targetIntent = null;
                break;
            case 56:
            case 80: {
                Intent remoteIntent = new Intent(activity, OrderListActivity.class);
                // The order-list cases differ only in the state extra: 56/80 put 1, 57/81 put 2,
                // 58/82 put 6, and 59/83 put none. All use request code 1017, not the 1039 used by
                // the club, train and event cases.
                remoteIntent.putExtra("state", 1);
                activity.startActivityForResult(remoteIntent, 1017);
                targetIntent = null;
                break;
            }
            case 57:
            case 81: {
                Intent remoteIntent = new Intent(activity, OrderListActivity.class);
                remoteIntent.putExtra("state", 2);
                activity.startActivityForResult(remoteIntent, 1017);
                targetIntent = null;
                break;
            }
            case 58:
            case 82: {
                Intent remoteIntent = new Intent(activity, OrderListActivity.class);
                remoteIntent.putExtra("state", 6);
                activity.startActivityForResult(remoteIntent, 1017);
                targetIntent = null;
                break;
            }
            case 59:
            case 83:
                activity.startActivityForResult(new Intent(activity, OrderListActivity.class), 1017);
                targetIntent = null;
                break;
            case 60: {
                targetIntent = new Intent(activity, Activity_txl.class);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 61: {
                targetIntent = new Intent(activity, TabBar.class);
                AppState.currentTabType = 24;
                InfoTab.currentTab = 61;
                break;
            }
            case 62: {
                targetIntent = new Intent(activity, TabBar.class);
                AppState.currentTabType = 24;
                InfoTab.currentTab = 62;
                break;
            }
            case 67:
                PageNavigator.openStorePage(activity);
                targetIntent = null;
                break;
            case 69: {
                targetIntent = new Intent(activity, WeatherActivity.class);
                targetIntent.putExtra("title", menuTitle);
                // The city comes from the bean's content field, not from the title.
                targetIntent.putExtra("city", menuBean.content);
                break;
            }
            case 72: {
                targetIntent = new Intent(activity, OrderMenuActivity.class);
                // The type extra is the menu id itself, so it is always 72 here. Cases 73 and 74
                // below pass fixed types 34 and 22 to PersonServeActivity.
                targetIntent.putExtra("type", menuId);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 73: {
                targetIntent = new Intent(activity, PersonServeActivity.class);
                targetIntent.putExtra("type", 34);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 74: {
                targetIntent = new Intent(activity, PersonServeActivity.class);
                targetIntent.putExtra("type", 22);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 75:
            case 129: {
                targetIntent = new Intent(activity, CreditActivity.class);
                break;
            }
            case 76: {
                targetIntent = new Intent(activity, MyBeanActivity.class);
                break;
            }
            case 79: {
                targetIntent = new Intent();
                targetIntent.setClass(activity, PersonalBillActivity.class);
                break;
            }
            case 84:
                // openHelpPage starts the page itself, so the shared launch and its title extra
                // are skipped.
                openHelpPage(activity);
                targetIntent = null;
                break;
            case 95: {
                // 检查更新
                if (UpdateCheckThread.isPushExcluded() && UpdateCheckThread.updateType == 2) {
                    // Store routing applies only when isPushExcluded() holds and updateType is 2.
                    // QmddApplication.push picks the route: 1 and 2 use a dedicated intent or web
                    // page and return, while 3, 4 and 5 choose a store package for the market link
                    // below.
                    switch (QmddApplication.push) {
                        case 1: {
                            try {
                                // Opens a store's detail action, addressed by package and carrying
                                // this app's package name as an extra. Any exception is printed,
                                // and the method returns either way, so no update dialog follows.
                                Intent it = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                                it.setPackage("com.huawei.appmarket");
                                it.putExtra("APP_PACKAGENAME", QmddApplication.packgeName);
                                activity.startActivity(it);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        case 2: {
                            try {
                                // Opens a web detail page built from packgeName_res, with NEW_TASK
                                // added. Failures are printed and the method returns.
                                Uri uri = Uri.parse("https://app.mi.com/details?id=" + QmddApplication.packgeName_res);
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }

                    // Stays null for push values outside 3 to 5. In that case the code falls
                    // through to the normal update check below.
                    String appPackageName = null;
                    switch (QmddApplication.push) {
                        case 3: {
                            // For push 3 the store package depends on the Android release: below
                            // API level 29 (Q) one name is used, and from Q on another.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) appPackageName = "com.oppo.market";
                            else appPackageName = "com.heytap.market";
                            break;
                        }
                        case 4: appPackageName = "com.bbk.appstore";
                            break;
                        case 5: appPackageName = "com.hihonor.appmarket";
                            break;
                    }

                    if (appPackageName != null) {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + QmddApplication.packgeName_res);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // 如果不设置setPackage的话，就会跳出来ResolverActivity让用户选择安装市场
                            intent.setPackage(appPackageName);
                            // NEW_TASK is added, as in the web route. If no activity handles the
                            // intent, startActivity throws, the exception is printed, and the
                            // method still returns.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                // Normal path: while an update is in progress, a short toast shows. Otherwise,
                // only when updateType is 2, the drawer is dismissed and the update dialog opens
                // with the drawer handler and 22. For any other updateType nothing is shown.
                if (UpdateCheckThread.getUpdating()) {
                    DateTimeUtils.showToastResourceShort(activity, R.string.software_updating);
                } else if (UpdateCheckThread.updateType == 2) {
                    if (drawerDialog != null) drawerDialog.dismiss();
                    UpdateCheckThread.showUpdateDialog(activity, drawerHandler, 22, false);
                }
                targetIntent = null;
                break;
            }
            case 96: {
                targetIntent = new Intent(activity, EventWebview.class);
                // Opens the web page for the common URL keyed "android_version_list", with the
                // title.
                targetIntent.putExtra("url", ApiUrls.getCommonUrl("android_version_list"));
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 97: {
                if (drawerDialog != null) drawerDialog.dismiss();
                // The drawer is dismissed first, then a QR card dialog of width qr_mini_width
                // opens. This id is on the logged-out allow list.
                DialogUtil.showQrCardDialog(activity, qr_mini_width);
                targetIntent = null;
                break;
            }
            case 98: {
                targetIntent = new Intent(activity, EventWebview.class);
                targetIntent.putExtra("url", ApiUrls.getRuleUrl(R.string.php_rule_qmdd_function_introduction));
                break;
            }
            case 99:
                targetIntent = new Intent(activity, AboutProjectActivity.class);
                break;
            case 100:
                targetIntent = new Intent(activity, FeedBackActivity.class);
                break;
            case 101: {
                targetIntent = new Intent();
                targetIntent.setClass(activity, AppListActivity.class);
                break;
            }
            case 107: {
                // 账号安全
                Intent remoteIntent = new Intent(activity, AccountSafeActivity.class);
                targetIntent = remoteIntent;
                break;
            }
            case 115: {
                ActivityNav.openMyLive(activity, menuTitle);
                targetIntent = null;
                break;
            }
            case 127: {
                targetIntent = new Intent();
                targetIntent.setClass(activity, FansActivity.class);
                // Ids 127 and 128 open the same screen and differ only in stateId, 1 versus 0.
                targetIntent.putExtra("stateId", 1);
                break;
            }
            case 128: {
                targetIntent = new Intent(activity, FansActivity.class);
                targetIntent.putExtra("stateId", 0);
                break;
            }
            case 130: {
                RealNameInfo info = AppState.realNameInfo;
                if (info != null && info.getReal_pass() == 2) {
                    // Same gate as case 33. openLogin gets 0 and the title, and the case launches
                    // nothing else.
                    ActivityNav.openLogin(activity, 0, menuTitle);
                } else {
                    ensureRealName(activity, false);
                    return;
                }
                targetIntent = null;
                break;
            }
            case 132: {
                targetIntent = new Intent(activity, MyDdyListActivity.class);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 134: {
                targetIntent = new Intent(activity, MyVideoActivity.class);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 135: {
                targetIntent = new Intent(activity, GFNotifyMsg.class);
                break;
            }
            case 137: {
                targetIntent = new Intent(activity, SjSearchActivity.class);
                targetIntent.putExtra("type", 0);
                // This title is the add-button string. The shared launch below then puts menuTitle
                // under the same key, and the later value replaces it.
                targetIntent.putExtra("title", activity.getString(R.string.add_btn));
                break;
            }
            case 165: {
                if (fromMineTab) {
                    // Mine-tab callers get the user's course list with request code 1039. Others
                    // get the course screen with 1044.
                    activity.startActivityForResult(new Intent(activity, MyCourseActivity.class), 1039);
                } else {
                    activity.startActivityForResult(new Intent(activity, CourseActivity.class), 1044);
                }
                targetIntent = null;
                break;
            }
            case 166: {
                // 我的足迹
                targetIntent = new Intent(activity, FootmarkActivity.class);
                // The footmark screen receives the signed-in user's id, name, icon and picture,
                // all read from AppState.
                targetIntent.putExtra("f_gfid", AppState.userId);
                targetIntent.putExtra("name", AppState.userName);
                targetIntent.putExtra("icon", AppState.userIcon);
                targetIntent.putExtra("pic", AppState.userPic);
                break;
            }
            case 167:
                targetIntent = new Intent(activity, SetActivity.class);
                break;
            case 169: {
                targetIntent = new Intent(activity, MallCollectClubActivity.class);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 170: {
                PageNavigator.openBrowsingHistory(activity);
                targetIntent = null;
                break;
            }
            case 172: {
                targetIntent = new Intent(activity, GroupCreateActivity.class);
                break;
            }
            case 173: {
                // 隐私设置
                targetIntent = new Intent(activity, SetPrivacyActivity.class);
                break;
            }
            case 174: {
                targetIntent = new Intent(activity, SjSearchActivity.class);
                targetIntent.putExtra("type", 1);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 175: {
                targetIntent = new Intent(activity, CrowdSearchActivity.class);
                targetIntent.putExtra("type", 2);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 176: {
                targetIntent = new Intent(activity, MyReportActivity.class);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 177: {
                targetIntent = new Intent(activity, EventWebview.class);
                // The URL comes straight from the bean's link_url field.
                targetIntent.putExtra("url", menuBean.link_url);
                break;
            }
            case 178: {
                // Starts a chat from the bean's chat_id and club fields; cs_club_id is parsed to
                // an int first. The call handles its own launch.
                ChatShare.startChatChecked(activity, menuBean.chat_id, 0, FormatUtils.parseInt(menuBean.cs_club_id), menuBean.cs_club_name, 0, "", null);
                targetIntent = null;
                break;
            }
            case 179: {
                // 客服中心
                targetIntent = new Intent(activity, CustomerServiceCenterActivity.class);
                targetIntent.putExtra("title", menuTitle);
                break;
            }
            case 193: {
                RealNameInfo authsInfo = AppState.realNameInfo;
                if (authsInfo != null && authsInfo.getReal_pass() == 2) {
                    // Verified users get a bottom list popup with a visible cancel button and two
                    // entries. Their labels are loaded by the tags "33" and "34".
                    PopupWindow pop = ChannelFactory.showBottomListCancel(activity, false);
                    ArrayList joinTexts = new ArrayList<>();
                    joinTexts.add(ChatDao.loadJsonBaseByTag(activity, 0, "33", "get_memu_setting_join_name"));
                    joinTexts.add(ChatDao.loadJsonBaseByTag(activity, 0, "34", "get_memu_setting_join_name"));
                    View settingLy = pop.getContentView();
                    settingLy.findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
                    ListView clubFuncList = (ListView) pop.getContentView().findViewById(R.id.listview);
                    // Width matches the parent and height wraps the content.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    clubFuncList.setLayoutParams(layoutParams);
                    clubFuncList.setAdapter(new TextListAdapter(activity, joinTexts));
                    clubFuncList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                            // The popup is dismissed before routing. Row 1 opens the servant
                            // application; row 0, and any other position, opens the club settle
                            // application.
                            pop.dismiss();
                            if (position == 1) {
                                Intent intent = new Intent(activity, ApplyForServantActivity.class);
                                activity.startActivity(intent);
                            } else {
                                PageNavigator.openClubSettleApply(activity, null);
                            }
                        }
                    });
                } else {
                    ensureRealName(activity, false);
                    return;
                }
                targetIntent = null;
                break;
            }
            case 194: {
                // Cases 194 to 197 each hand off to one PageNavigator method that receives only
                // the activity.
                PageNavigator.openClubRecommend(activity);
                targetIntent = null;
                break;
            }
            case 195: {
                PageNavigator.openShopApplyList(activity);
                targetIntent = null;
                break;
            }
            case 196: {
                PageNavigator.openMyOrders(activity);
                targetIntent = null;
                break;
            }
            case 197: {
                PageNavigator.openActivityReview(activity);
                targetIntent = null;
                break;
            }
            default:
                // Any id with no case of its own gets the short not-open toast.
                DateTimeUtils.showToastResourceShort(activity, R.string.no_open);
                targetIntent = null;
                break;
        }

        if (targetIntent != null) {
            // Shared launch: every intent built above gets menuTitle as its title extra,
            // overwriting any title a case put earlier. It is started with plain startActivity,
            // never for a result.
            targetIntent.putExtra("title", menuTitle);
            activity.startActivity(targetIntent);
        }
    }

    /** Opens the web page from ApiUrls.getAuthenticationUrl() with its header hidden. */
    public static void openHelpPage(Activity activity) {
        Intent helpIntent = new Intent(activity, EventWebview.class);
        // hideHead is set to true, and unlike intents from the shared launch, no title extra is
        // added.
        helpIntent.putExtra("hideHead", true);
        helpIntent.putExtra("url", ApiUrls.getAuthenticationUrl());
        activity.startActivity(helpIntent);
    }
}
