/*
 * Builds and refreshes the pages of a game detail screen inside a paged layout. Each tab item's id
 * selects the page type: 1 info header, 2 projects, 3 detail tabs, 4 live page, 5 realtime info
 * and 8 mall. setTabs rebuilds the layout in item order. addTab creates each page at most once and
 * caches its root view in tabViews, so later rebuilds reuse it. refreshTab asks an already-built
 * page to show or load its data. releaseTabs dismisses the dialogs of every page built so far.
 */
package app.game2;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.GameDetailHeaderView;
import cn.pelranor.zsyl.qmdd.game.GameDetailTabView;
import cn.pelranor.zsyl.qmdd.game.bean.GameDetailInfo;
import cn.pelranor.zsyl.qmdd.mall.MallDetailPopup;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import java.util.ArrayList;
import java.util.Iterator;

import app.basetype.StatisticsAdapter;
import app.game.GameLivePage;
import app.game.GameProjectPage;
import app.game.RealtimeInfoPage;
import app.text.FormatUtils;

public class GameDetailTabs {
    MyScrollLayout tabLayout;
    public NetworkTipsBaseActivity activity;
    Bundle extras;
    RelativeLayout container;
    GameDetailInfo gameDetail;
    StatisticsAdapter.OnItemActionListener callback;
    /**
     * Read only when the mall page is built, so it must be set before the first setTabs that
     * contains id 8. Later changes do not reach an existing mall page.
     */
    public int mallType;
    public GameProjectPage gameTab;//tabId = 2
    public GameDetailTabView gameBattleTab;//tabId = 3
    public GameDetailHeaderView gameInfoTab;//tabId = 1
    public GameLivePage gameDataTab;//tabId= 4
    public RealtimeInfoPage gameRankTab;
    public MallDetailPopup mallTab;

    /**
     * Maps tab id to page root view. It is never cleared, so a page is never rebuilt.
     */
    public SparseArray tabViews = new SparseArray();
    /**
     * Holds the items from the latest non-empty setTabs call.
     */
    public ArrayList tabItems = new ArrayList();

    public GameDetailTabs(MyScrollLayout tabLayout, NetworkTipsBaseActivity activity, Bundle extras, RelativeLayout container, GameDetailInfo gameDetail, StatisticsAdapter.OnItemActionListener callback) {
        this.tabLayout = tabLayout;
        this.activity = activity;
        this.extras = extras;
        this.container = container;
        this.gameDetail = gameDetail;
        this.callback = callback;
    }

    /**
     * Ids not listed below add nothing, and an id already in tabViews only has its cached view
     * added back to the layout when it is detached. A view is stored
     * only together with its newly created page, so a tabViews entry always means the matching
     * page field is set.
     */
    private void addTab(SimpleBean bean) {
        int title_id = FormatUtils.parseInt(bean.id);
        View view = (View)this.tabViews.get(title_id);
        if (view == null) {
            switch(title_id) {
                case 1:
                    if(this.gameInfoTab == null) {
                        GameDetailHeaderView page = new GameDetailHeaderView(this.activity, this.gameDetail, this.callback);
                        view = page.getRootView();
                        this.gameInfoTab = page;
                    }
                    break;
                case 2:
                    if(this.gameTab == null) {
                        // The projects page takes the game id and title from gameDetail, so
                        // gameDetail must be non-null by the time tab 2 is built. The same holds
                        // for every page below.
                        GameProjectPage page = new GameProjectPage(this.activity, this.gameDetail.id, this.gameDetail.game_title);
                        view = page.getRootView();
                        this.gameTab = page;
                    }
                    break;
                case 3:
                    if(this.gameBattleTab == null){
                        // Unlike the other pages, this one also receives the screen's extras and
                        // the tab layout itself.
                        GameDetailTabView page = new GameDetailTabView(this.activity, extras, this.gameDetail.id, this.tabLayout);
                        view = page.getRootView();
                        this.gameBattleTab = page;
                    }
                    break;
                case 4:
                    if(this.gameDataTab == null){
                        GameLivePage page = new GameLivePage(this.activity, this.gameDetail.id);
                        view = page.getRootView();
                        this.gameDataTab = page;
                    }
                    break;
                case 5:
                    if(this.gameRankTab == null) {
                        RealtimeInfoPage page = new RealtimeInfoPage(this.activity, this.gameDetail.id);
                        view = page.getRootView();
                        this.gameRankTab = page;
                    }
                    break;
                case 8:
                    //商城
                    if (this.mallTab == null) {
                        // The mall page takes mallType, the fixed argument "1", the game id and
                        // the container passed to this class.
                        MallDetailPopup page = new MallDetailPopup(activity, mallType, "1", this.gameDetail.id, container);
                        view = page.getRootView();
                        this.mallTab = page;
                    }
                    break;
            }

            if (view != null) {
                this.tabLayout.addView(view);
                this.tabViews.put(title_id, view);
            }
        } else if (view.getParent() == null) {
            this.tabLayout.addView(view);
        }
    }

    /**
     * 关闭各页面的对话框
     */
    public void releaseTabs() {
        // Each page is null-checked because only the pages whose ids appeared in setTabs have been
        // built.
        if(gameInfoTab != null)
            gameInfoTab.dismissDialog();
        if(gameTab != null)
            gameTab.dismissDialog();
        if(gameBattleTab != null)
            gameBattleTab.dismissDialog();
        if(gameDataTab != null)
            gameDataTab.dismissDialog();
        if(gameRankTab != null)
            gameRankTab.dismissDialog();
        if(mallTab != null)
            mallTab.dismissDialog();
    }
    /**
     * 刷新 tabText
     *
     * @param tabId 栏目ID
     */
    public void refreshTab(int tabId) {
        // Ids without a cached view return early, so the page used below has been built. For
        // example, refreshTab(4) before any item with id 4 does nothing.
        if (tabViews.get(tabId) == null)
            return;
        switch (tabId) {
            case 1:
                // Tab 1 is shown directly. Tab 3 refreshes its selected entry, and the other tabs
                // load data only if they are empty.
                this.gameInfoTab.show();
                break;
            case 2:
                this.gameTab.loadProjectsIfEmpty();
                break;
            case 3:
                this.gameBattleTab.refreshSelected();
                break;
            case 4:
                this.gameDataTab.loadIfEmpty();
                break;
            case 5:
                this.gameRankTab.loadIfEmpty();
                break;
            case 8:
                //商城
                this.mallTab.loadIfEmpty();
                break;
        }
    }

    public void setTabs(ArrayList items) {
        // A null or empty list keeps the current layout and items.
        if (items != null && items.size() != 0) {
            tabItems.clear();
            tabItems.addAll(items);
            // Clears the layout before walking the new items; addTab adds back the views of ids
            // already cached in tabViews.
            this.tabLayout.removeAllViews();
            Iterator iterator = tabItems.iterator();
            while(iterator.hasNext()) {
                SimpleBean bean = (SimpleBean)iterator.next();
                this.addTab(bean);
            }
        }
    }

}
