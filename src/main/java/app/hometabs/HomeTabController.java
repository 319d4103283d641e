/*
 * Builds the home screen's tab pages from a menu list and drives their pause and resume calls.
 * setMenus copies the menu, empties the tab layout and hands each entry to addTab. addTab maps the
 * entry's numeric id to one page object held in a field, creating it on first need, then adds its
 * root view to the layout and caches the view by type in viewCache. Page objects and the cache
 * outlive clear and later setMenus calls, so each page field is built at most once per controller.
 * selectType pauses the other pages and resumes the chosen one, onPause pauses them, and
 * releaseAll dismisses each created page's dialog.
 */
package app.hometabs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import app.club.detail.ClubListPage;
import app.course.CourseFilterPage;
import app.ddy.DdyHomeView;
import app.event.ui.EventTabView;
import app.live.LiveListFragment;
import app.mall.MallHomePage;
import filter.RankHomeFragment;
import app.realtime.RealTimeTabView;
import app.text.FormatUtils;
import app.ui.MessageTextPage;
import app.video.VideoTypeTabPage;
import nortador.NortaDorPage;
import cn.pelranor.zsyl.qmdd.activity.ClubActivity;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import subscribe.ui.SubscribeTabPage;

import java.util.ArrayList;

public class HomeTabController {

    public ClubActivity homePage = null;
    public SubscribeTabPage mainPage = null;
    public RealTimeTabView settingsPage = null;
    public EventTabView firstPage = null;
    public EventTabView secondPage = null;
    public EventTabView thirdPage = null;
    public LiveListFragment newsPage = null;
    public CourseFilterPage pagePanel=null;
    public VideoTypeTabPage servicePage = null;
    public DdyHomeView emptyPage = null;
    public ClubListPage shopPage = null;
    public RankHomeFragment orderPage = null;
    public MallHomePage profilePage = null;
    public NortaDorPage namedPage = null;
    public MessageTextPage defaultPage = null;
    /**
     * Keyed by the parsed menu id; a view is stored only when it is non-null, and selectType
     * treats a missing key as a type with no page.
     */
    public SparseArray viewCache = new SparseArray();
    MyScrollLayout tabLayout;
    /**
     * Holds its own copy of the last non-empty menu list passed to setMenus.
     */
    public ArrayList<GfMenuBean> menuBeans = new ArrayList<>();
    /**
     * Last type passed to selectType, stored even when no page exists for that type.
     */
    private int currentType = -1;
    public Activity activity;
    Bundle arguments;
    public AdTimer tabCallback;

    /**
     * Only stores its arguments; no page is built until setMenus runs.
     */
    public HomeTabController(MyScrollLayout tabLayout, Activity activity, Bundle arguments, AdTimer tabCallback) {
        this.tabLayout = tabLayout;
        this.activity = activity;
        this.arguments = arguments;
        this.tabCallback = tabCallback;
    }

    // Creates the page for the menu entry's type on first use, then adds its view to the tab layout.
    private void addTab(GfMenuBean bean) {
        // The parsed id picks the page below; every value with no case of its own falls to the
        // default page.
        int type = FormatUtils.parseInt(bean.id);
        // A cached view is added again without rebuilding its page. A view that already has a
        // parent, such as the page shared by the default types, is not added a second time.
        View pageView = (View) viewCache.get(type);
        if(pageView==null) {
            switch (type) {
                case -1:
                    if (homePage == null) {
                        // The home page is given the tab layout's height as it is when this tab is
                        // first added; before the layout has been laid out, Android reports this
                        // as 0.
                        homePage = new ClubActivity(activity, tabCallback, tabLayout.getHeight());
                    }
                    pageView = homePage.getRootView();
                    break;
                case 0:
                    if (mainPage == null) {
                        mainPage = new SubscribeTabPage(activity);
                    }
                    pageView = mainPage.getRootView();
                    break;
                case 1:
                    if (firstPage == null) {
                        firstPage = new EventTabView(activity, tabCallback);
                    }
                    pageView = firstPage.getRootView();
                    break;
                case 2:
                    if (secondPage == null) {
                        secondPage = new EventTabView(activity, tabCallback);
                    }
                    pageView = secondPage.getRootView();
                    break;
                case 3:
                    if (thirdPage == null) {
                        thirdPage = new EventTabView(activity, tabCallback);
                    }
                    pageView = thirdPage.getRootView();
                    break;
                case 4:
                    if (pagePanel == null) {
                        pagePanel = new CourseFilterPage(activity, tabCallback);
                    }
                    pageView = pagePanel.getRootView();
                    break;
                case 5:
                    if (newsPage == null) {
                        newsPage = new LiveListFragment(activity, tabCallback);
                    }
                    pageView = newsPage.getRootView();
                    break;
                case 6:
                    if (servicePage == null) {
                        servicePage = new VideoTypeTabPage(activity, tabCallback);
                    }
                    pageView = servicePage.getRootView();
                    break;
                case 7:
                    if (emptyPage == null) {
                        emptyPage = new DdyHomeView(activity);
                    }
                    pageView = emptyPage.getRootView();
                    break;
                case 8:
                    if (settingsPage == null) {
                        settingsPage = new RealTimeTabView(activity, tabCallback);
                    }
                    pageView = settingsPage.getRootView();
                    break;
                case 9:
                    if (shopPage == null) {
                        shopPage = new ClubListPage(activity, tabCallback);
                    }
                    pageView = shopPage.getRootView();
                    break;
                case 10:
                    if (orderPage == null) {
                        orderPage = new RankHomeFragment(activity, tabCallback);
                    }
                    pageView = orderPage.getRootView();
                    break;
                case 11:
                    if (profilePage == null) {
                        profilePage = new MallHomePage(activity, tabCallback);
                    }
                    pageView = profilePage.getRootView();
                    break;
                case 17:
                    if (namedPage == null) {
                        // The name of the first type-17 entry is given to the page; later entries
                        // of that type reuse it, and their names are not passed on.
                        namedPage = new NortaDorPage(activity, bean.name);
                    }
                    pageView = namedPage.getRootView();
                    break;
                // Unlisted types such as 12 and 13 both resolve to this one MessageTextPage, so
                // viewCache holds the same root view under each of those keys.
                default:
                    if (defaultPage == null) {
                        defaultPage = new MessageTextPage(activity);
                    }
                    pageView = defaultPage.getRootView();
                    break;
            }
        }
        // A page whose getRootView returns null is neither added nor cached, so selectType later
        // returns early for that type.
        if(pageView!=null) {
            if (pageView.getParent() == null) {
                tabLayout.addView(pageView);
            }
            viewCache.put(type, pageView);
        }
    }

    /**
     * Detaches every page view and forgets the menu, but page objects and viewCache stay, so the
     * next setMenus re-adds the same views.
     */
    public void clear(){
        menuBeans.clear();
        tabLayout.removeAllViews();
    }

    /**
     * Same as clear; page objects and their dialogs are left as they are.
     */
    public void reset() {
        clear();
    }

    /**
     * Calls dismissDialog on each page that has been created; the fields keep their pages, so
     * later setMenus calls reuse them.
     */
    public void releaseAll() {
        if (homePage != null) {
            homePage.dismissDialog();
        }
        if (mainPage != null) {
            mainPage.dismissDialog();
        }
        if (settingsPage != null) {
            settingsPage.dismissDialog();
        }
        if(firstPage!=null){
            firstPage.dismissDialog();
        }
        if(secondPage!=null){
            secondPage.dismissDialog();
        }
        if(thirdPage!=null){
            thirdPage.dismissDialog();
        }
        if(pagePanel!=null){
            pagePanel.dismissDialog();
        }
        if (newsPage != null) {
            newsPage.dismissDialog();
        }
        if(servicePage!=null){
            servicePage.dismissDialog();
        }
        if(emptyPage!=null){
            emptyPage.dismissDialog();
        }
        if (shopPage != null) {
            shopPage.dismissDialog();
        }
        if (orderPage != null) {
            orderPage.dismissDialog();
        }
        if (profilePage != null) {
            profilePage.dismissDialog();
        }
        if (namedPage != null) {
            namedPage.dismissDialog();
        }
        if (defaultPage != null) {
            defaultPage.dismissDialog();
        }
    }

    /**
     * Pauses each created page that has a pause call, using the same call selectType makes when
     * that page is not selected, so the home page gets startListening here. The pages for types 0,
     * 7, 9 and 11 and the default page get no call.
     */
    public void onPause(){
        Log.e("gfhome tab","pause");
        if (homePage != null) {
            homePage.startListening();
        }
        if(firstPage!=null){
            firstPage.onPageHidden();
        }
        if(secondPage!=null){
            secondPage.onPageHidden();
        }
        if(thirdPage!=null){
            thirdPage.onPageHidden();
        }
        if(pagePanel!=null){
            pagePanel.pauseAds();
        }
        if(newsPage!=null){
            newsPage.pauseBanner();
        }
        if(servicePage!=null){
            servicePage.pauseCurrentClip();
        }
        if(settingsPage!=null){
            settingsPage.onHide();
        }
        if(orderPage!=null){
            orderPage.pauseSelected();
        }
        if(namedPage!=null){
            namedPage.cancelPendingQuery();
        }
    }

    // Pauses every page except the selected one, then resumes the selected page.
    public void selectType(int type) {
        Log.e("gfhome tab","setType" + type);
        currentType = type;
        // With no view cached for the type, nothing is paused or resumed and the pages keep their
        // current state, though currentType already holds the new value.
        if(viewCache.get(type)==null){
            return;
        }
        // Each page with a pause call is paused unless it is the selected type; for example,
        // selecting 2 hides the pages for 1 and 3 but not 2. Types 0, 7, 9 and 11 have no pause
        // call here.
        if(type != -1) {
            if (homePage != null) {
                homePage.startListening();
            }
        }
        if(type != 1) {
            if(firstPage!=null){
                firstPage.onPageHidden();
            }
        }
        if(type != 2) {
            if(secondPage!=null){
                secondPage.onPageHidden();
            }
        }
        if(type != 3) {
            if(thirdPage!=null){
                thirdPage.onPageHidden();
            }
        }
        if(type != 4) {
            if(pagePanel!=null){
                pagePanel.pauseAds();
            }
        }
        if(type != 5) {
            if(newsPage!=null){
                newsPage.pauseBanner();
            }
        }
        if(type != 6) {
            if(servicePage!=null){
                servicePage.pauseCurrentClip();
            }
        }
        if(type != 8) {
            if(settingsPage!=null){
                settingsPage.onHide();
            }
        }
        if(type != 10) {
            if(orderPage!=null){
                orderPage.pauseSelected();
            }
        }
        if(type != 17) {
            if(namedPage!=null){
                namedPage.cancelPendingQuery();
            }
        }
        // Resumes the selected page. Cases -1, 0, 8 and 9 call their page without a null check;
        // this holds because a cached view for the type exists only after addTab created that
        // page. Types that fall to the default page match no case and get no resume.
        switch (type) {
            case -1:
                homePage.stopListening();
                break;
            case 0:
                mainPage.reloadSectors();
                break;
            case 1:
                if(firstPage!=null){
                    firstPage.onPageShown();
                }
                break;
            case 2:
                if(secondPage!=null){
                    secondPage.onPageShown();
                }
                break;
            case 3:
                if(thirdPage!=null){
                    thirdPage.onPageShown();
                }
                break;
            case 4:
                if(pagePanel!=null){
                    pagePanel.resumePage();
                }
                break;
            case 5:
                if(newsPage!=null){
                    newsPage.refreshList();
                }
                break;
            case 6:
                if(servicePage!=null){
                    servicePage.resumeCurrentClip();
                }
                break;
            case 7:
                if(emptyPage!=null){
                    emptyPage.resumeAreaLoad();
                }
                break;
            case 8:
                settingsPage.onShow();
                break;
            case 9:
                shopPage.subscribeSector();
                break;
            case 10:
                if(orderPage!=null) {
                    orderPage.loadSelectedIfEmpty();
                }
                break;
            case 11:
                if(profilePage!=null) {
                    profilePage.onShow();
                }
                break;
            // Type 17 has no resume call, and the block above leaves its pending query alone when
            // it is selected.
            case 17:

                break;


        }
    }

    public void setMenus(ArrayList<GfMenuBean> result) {
        // A null or empty list is ignored, keeping the current menu and tabs.
        if(result == null || result.size() == 0){
            return;
        }
        menuBeans.clear();
        menuBeans.addAll(result);
        // All views are detached first so the tabs follow the new menu's order; detached cached
        // views then have no parent, and addTab adds them again.
        tabLayout.removeAllViews();
        // An id repeated in the menu finds its view already added and is cached again without a
        // second add.
        for(GfMenuBean bean : menuBeans){
            addTab(bean);
        }
    }
}
