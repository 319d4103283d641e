/*
 * Builds and caches the tab pages of a training detail screen inside a MyScrollLayout, keyed by
 * numeric panel ids taken from SimpleBean.id. setItems decides which pages appear and in what
 * order. It creates each page at most once through addPanel and re-attaches cached views.
 * refreshPanel asks an existing page to load its data, and releasePanels dismisses the dialogs of
 * every page built so far. Pages get the activity, detail info and item callback passed to the
 * constructor.
 */
package app.train.ui;

import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.MallDetailPopup;
import cn.pelranor.zsyl.qmdd.train.TrainDetailHeader;
import cn.pelranor.zsyl.qmdd.train.bean.TrainDetailInfo;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import java.util.ArrayList;

import app.basetype.StatisticsAdapter;
import app.text.FormatUtils;
import app.train.RealtimeInfoListPage;
import app.train.TrainLiveListPage;
import app.train.TrainProjectPage;

public class TrainDetailPanels {
    public TrainDetailHeader trainPanel;
    public TrainProjectPage projectPanel;
    public TrainLiveListPage applyPanel;
    public RealtimeInfoListPage organizationPanel;
    public MallDetailPopup  mallPanel;
    /**
     * Read only when panel 8 is first created, so it must be set before setItems lists that panel.
     */
    public int mallType;
    /**
     * Root view of each created page by panel id. A view stays here after removal from tabLayout,
     * so it can be re-added without being rebuilt.
     */
    public SparseArray<View> panelViews = new SparseArray<>();
    public ArrayList<SimpleBean> items  = new ArrayList<>();

    MyScrollLayout         tabLayout;
    TrainDetailInfo detailInfo;
    StatisticsAdapter.OnItemActionListener callback;
    public NetworkTipsBaseActivity activity;
    RelativeLayout container;

    public TrainDetailPanels(MyScrollLayout tabLayout, NetworkTipsBaseActivity activity,
                             final RelativeLayout container, TrainDetailInfo detailInfo,
                             StatisticsAdapter.OnItemActionListener callback) {
        this.tabLayout = tabLayout;
        this.activity = activity;
        this.container = container;
        this.detailInfo = detailInfo;
        this.callback = callback;
    }

    private void addPanel(SimpleBean item) {
        // An id outside 1, 2, 3, 4 and 8 matches no case and leaves view null, so no tab is added
        // for it.
        int panelId = FormatUtils.parseInt(item.id);
        View view = panelViews.get(panelId);
        if (view == null) {
            switch (panelId) {

                case 1:
                    // Because the test is on the page object, a page whose view is missing from
                    // panelViews is not rebuilt; view stays null and nothing is added.
                    if (trainPanel == null) {
                        trainPanel = new TrainDetailHeader(activity, detailInfo, callback);
                        view = trainPanel.getRootView();
                    }
                    break;
                case 2:
                    if (projectPanel == null) {
                        projectPanel = new TrainProjectPage(activity, detailInfo.id, detailInfo.train_title, detailInfo.train_buy_start, detailInfo.train_buy_end);
                        view = projectPanel.getRootView();
                    }
                    break;
                case 3:
                    if (applyPanel == null) {
                        applyPanel = new TrainLiveListPage(activity, detailInfo.id);
                        view = applyPanel.getRootView();
                    }
                    break;
                case 4:
                    if (organizationPanel == null) {
                        organizationPanel = new RealtimeInfoListPage(activity, detailInfo.id);
                        view = organizationPanel.getRootView();
                    }
                    break;
                case 8:
                    if (mallPanel == null) {
                        mallPanel = new MallDetailPopup(activity, mallType, "3", detailInfo.id, container);
                        view = mallPanel.getRootView();
                    }
                    break;
            }
            // Both attaches the new view to tabLayout and caches it, so setItems must not add it
            // again.
            if (view != null) {
                tabLayout.addView(view);
                panelViews.put(panelId, view);
            }
        }
    }

    public void releasePanels() {
        if (trainPanel != null) {
            trainPanel.dismissDialog();
        }
        if(projectPanel!=null) {
            projectPanel.dismissDialog();
        }
        if(applyPanel!=null) {
            applyPanel.dismissDialog();
        }
        if(organizationPanel!=null) {
            organizationPanel.dismissDialog();
        }
        if(mallPanel!=null)
        {
            mallPanel.dismissDialog();
        }
    }

    /**
     * The argument is used directly as a panel id, not as a tab index: 8 reloads the mall page if
     * empty, while 5 does nothing. Ids with no cached view return early, which also means the page
     * fields used below are set.
     */
    public void refreshPanel(int position) {
        int panelId = position;
        View view = panelViews.get(panelId);
        if (view == null) {
            return;
        }
        switch (panelId) {
            case 1:
                trainPanel.refresh();
                break;
            case 2:
                projectPanel.loadProjectsIfEmpty();
                break;
            case 3:
                applyPanel.loadFirstPageIfEmpty();
                break;
            case 4:
                organizationPanel.loadFirstPageIfEmpty();
                break;
            case 8:
                mallPanel.loadIfEmpty();
                break;

        }
    }

    public void setItems(final ArrayList<SimpleBean> items) {
        // A null or empty list is ignored and leaves the current tabs in place.
        if (items == null || items.size() == 0) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        // All tabs are detached first so they return in the new list's order, reusing cached
        // views. A duplicate id is added once, because on its second pass the view already has a
        // parent.
        tabLayout.removeAllViews();
        for (SimpleBean item : this.items) {
            View view = panelViews.get(FormatUtils.parseInt(item.id));
            if (view == null) {
                addPanel(item);
            } else if (view.getParent() == null) {
                tabLayout.addView(view);
            }
        }

    }
    
}
