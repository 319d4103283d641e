/*
 * Builds and hosts the club page's display modules inside a MyScrollLayout. setShows takes a list
 * of ClubDetailShow entries and clears the container. For each entry it adds the root view of the
 * module matching the entry's numeric id, creating that module on first use and keeping it in a
 * field so later calls reuse it. viewsByType records which view belongs to each type.
 * onTabSelected uses it to decide whether a type is shown, then asks the matching module to load
 * or refresh, while pauseAll and destroyAll reach the modules through their fields.
 */
package app.club.detail2;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import nortador.NortaDorPage;
import app.club.detail.ClubCourseListFragment;
import app.club.detail.ClubDdyListFragment;
import app.club.detail.ClubDetailShowPage;
import app.club.detail.ClubMallFragment;
import app.club.detail.ClubNewestListFragment;
import app.club.detail.ClubRankView;
import app.club.detail.ClubShowFragment;
import app.club.detail.ClubTabFragment;
import app.club.detail.ClubTabsView;
import app.text.FormatUtils;
import app.ui.MessageTextPage;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import java.util.ArrayList;

/**
 * 选择和管理显示模块
 */
public class ClubShowManager {
    MyScrollLayout container;
    public Activity activity;
    public ClubMallFragment walletModule;
    public ClubDetailShowPage screenModule;
    public MessageTextPage playerModule;
    public ClubCourseListFragment statModule;
    public ClubDdyListFragment videoModule;
    public ClubTabFragment topicModule;
    public ClubTabFragment memberModule;
    public ClubTabFragment showModule;
    public ClubShowFragment albumModule;
    public ClubTabsView noticeModule;
    public ClubNewestListFragment clubInfoModule;
    public ClubRankView rankModule; //积分榜
    public NortaDorPage nameModule;

    /**
     * Maps type to root view and is kept across setShows and clearViews, so a type shown again
     * reuses its view.
     */
    public SparseArray viewsByType = new SparseArray(); //显示的模块 type=view
    public SparseArray viewsByTypeCache = new SparseArray();
    AdTimer pageCallback;

    /**
     * Holds the shows last passed to setShows.
     */
    public ArrayList showList = new ArrayList();

    public ClubShowManager(MyScrollLayout container, Activity activity, AdTimer pageCallback) {
        this.container = container;
        this.activity = activity;
        this.pageCallback = pageCallback;
    }

    /**
     * Adds the root view for the show's type to the container, creating its module on first use.
     */
    private void addShowView(ClubDetailShow show) {
        int type = FormatUtils.parseInt(show.id);
        // A view already registered for this type is reused directly, so the switch and its module
        // are skipped.
        View view = (View) viewsByType.get(type);
        //已有的模块视图直接重新加入
        if (view == null) {
            switch (type) {
                case -1:
                    if (clubInfoModule == null) {
                        clubInfoModule = new ClubNewestListFragment(activity, show.club_id, show.from_gfid, pageCallback);
                    }
                    view = clubInfoModule.getRootView();
                    break;
                case 2:
                    if (noticeModule == null) {
                        noticeModule = new ClubTabsView(activity, show, pageCallback);
                    }
                    view = noticeModule.getRootView();
                    break;
                case 3:
                    if (albumModule == null) {
                        albumModule = new ClubShowFragment(activity, show);
                    }
                    view = albumModule.getRootView();
                    break;
                case 5:
                    if (showModule == null) {
                        showModule = new ClubTabFragment(activity, show, pageCallback);
                    }
                    view = showModule.getRootView();
                    break;
                case 6: //积分榜
                    if (rankModule == null) {
                        rankModule = new ClubRankView(activity, show);
                    }
                    view = rankModule.getRootView();
                    break;
                case 7:
                    if (walletModule == null) {
                        walletModule = new ClubMallFragment(activity, show);
                    }
                    view = walletModule.getRootView();
                    break;
                case 11:
                    if (memberModule == null) {
                        memberModule = new ClubTabFragment(activity, show, pageCallback);
                    }
                    view = memberModule.getRootView();
                    break;
                case 18:
                    if (topicModule == null) {
                        topicModule = new ClubTabFragment(activity, show, pageCallback);
                    }
                    view = topicModule.getRootView();
                    break;
                case 19:
                    if (screenModule == null) {
                        screenModule = new ClubDetailShowPage(activity, show);
                    }
                    view = screenModule.getRootView();
                    break;
                case 26:
                    if (videoModule == null) {
                        videoModule = new ClubDdyListFragment(activity, show);
                    }
                    view = videoModule.getRootView();
                    break;
                case 165:
                    if (statModule == null) {
                        statModule = new ClubCourseListFragment(activity, show);
                    }
                    view = statModule.getRootView();
                    break;
                case 190: //证书查询
                    if (nameModule == null) {
                        nameModule = new NortaDorPage(activity, show.name);
                    }
                    view = nameModule.getRootView();
                    break;
                // Every unlisted type shares one MessageTextPage, so two unknown types map to the
                // same root view. The first is added to the container; the second already has a
                // parent and is only registered.
                default:
                    if (playerModule == null) {
                        playerModule = new MessageTextPage(activity);
                    }
                    view = playerModule.getRootView();
            }
        }
        if (view != null) {
            // container.addView throws for a view that already has a parent, so views still
            // attached are only registered.
            if (view.getParent() == null) {
                container.addView(view);
            }
            viewsByType.put(type, view);
        }
    }

    /**
     * 清除现有显示模块
     */
    public void clearViews() {
        // viewsByType and the modules are kept, so a later setShows re-adds the same views.
        showList.clear();
        container.removeAllViews();
    }

    /**
     * Dismisses any dialog held by each module that has been created; modules never created are
     * skipped.
     */
    public void destroyAll() {
        if (clubInfoModule != null) {
            clubInfoModule.dismissDialog();
        }
        if (noticeModule != null) {
            noticeModule.dismissDialog();
        }
        if (showModule != null) {
            showModule.dismissDialog();
        }
        if (topicModule != null) {
            topicModule.dismissDialog();
        }
        if (memberModule != null) {
            memberModule.dismissDialog();
        }
        if (albumModule != null) {
            albumModule.dismissDialog();
        }
        if (screenModule != null) {
            screenModule.dismissDialog();
        }
        if (videoModule != null) {
            videoModule.dismissDialog();
        }
        if (rankModule != null) {
            rankModule.dismissDialog();
        }
        if (walletModule != null) {
            walletModule.dismissDialog();
        }
        if (nameModule != null) {
            nameModule.dismissDialog();
        }
        if (playerModule != null) {
            playerModule.dismissDialog();
        }
    }

    /**
     * Stops the background work of the modules that have any: the info module's ad, the album
     * timer and the name module's pending query.
     */
    public void pauseAll() {
        if (clubInfoModule != null) {
            clubInfoModule.pauseAd();
        }
        if (albumModule != null) {
            albumModule.stopTimer();
        }

        if (nameModule != null) {
            nameModule.cancelPendingQuery();
        }
    }

    /**
     * 根据状态选择是否要执行数据处理
     */
    public void onTabSelected(int type) {
        // Types with no registered view are ignored, so a tab for a module that setShows never
        // added does nothing.
        if (viewsByType.get(type) == null)
            return;

        // Selecting any tab outside the album stops its timer; types 3 and 91 both lead to the
        // album.
        if (type != 3 && type != 91) {
            if (albumModule != null) albumModule.stopTimer();
        }
        // Several type numbers lead to the same module; for example 11, 22 and 88 all reload
        // memberModule's current tab. A type with no case only gets the timer handling above.
        switch (type) {
            case -1:
                clubInfoModule.reloadIfNeeded();
                break;
            case 11:
            case 22:
            case 88:
                if (memberModule != null) memberModule.reloadCurrentTab();
                break;
            case 18:
            case 87:
                if (topicModule != null) topicModule.reloadCurrentTab();
                break;
            case 5:
            case 16:
            case 86:
                if (showModule != null) showModule.reloadCurrentTab();
                break;
            case 3:
            case 91:
                if (albumModule != null) albumModule.refreshIfNeeded();
                break;
            case 26:
            case 89:
                if (videoModule != null) videoModule.loadIfEmpty();
                break;
            case 7:
            case 25:
            case 90:
                if (walletModule != null) walletModule.refreshIfNeeded();
                break;
            case 165:
                if (statModule != null) statModule.loadIfEmpty();
                break;
            case 6: //积分榜
            case 17:
                if (rankModule != null) rankModule.finishLoadIfEmpty();
                break;
            case 19:
                if (screenModule != null) screenModule.refreshIfNeeded();
                break;
            case 2:
                noticeModule.refreshSelectedTab();
                break;
        }
    }

    /**
     * A null or empty list leaves the current shows and views untouched.
     */
    public void setShows(ArrayList shows) {
        if (shows == null || shows.size() == 0) return;

        showList.clear();
        showList.addAll(shows);

        // All views are detached first and then added again in list order, so the container order
        // follows shows. Views of types no longer listed stay in viewsByType but off screen.
        container.removeAllViews();
        for(Object show:showList) {
            ClubDetailShow detailShow = (ClubDetailShow) show;
            addShowView(detailShow);
        }
    }
}
