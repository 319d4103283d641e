/*
 * Builds the tabs of an event detail screen inside a MyScrollLayout from a list of SimpleBean
 * items, each item's id parsed to a tab type. Types 1, 2, 3, 4 and 8 each map to one page object
 * that is created on first use and then kept. tabViews records which page views are currently on
 * the layout, keyed by type. refreshTab reloads only pages whose views are present, and
 * releaseTabs dismisses the dialogs of every page created so far. mallType is read only when the
 * mall page is first built, so it must be set before setItems brings in a type 8 item.
 */
package app.event.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import app.basetype.StatisticsAdapter;
import app.event.ui.EventProjectFragment;
import app.event.ui.LinkedLiveFragment;
import app.event.ui.RealTimeInfoFragment;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.EventDetailHeaderView;
import cn.pelranor.zsyl.qmdd.event.bean.EventDetailInfo;
import cn.pelranor.zsyl.qmdd.mall.MallDetailPopup;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import java.util.ArrayList;

public class EventDetailTabs {
    public SparseArray tabViews = new SparseArray();   //保存已经显示了的tab布局
    /**
     * Copy of the last non-empty list passed to setItems, in display order.
     */
    public ArrayList<SimpleBean> items = new ArrayList<>();
    EventDetailInfo eventInfo;
    public NetworkTipsBaseActivity activity;

    /**
     * Passed to MallDetailPopup only when it is created; later changes do not reach an existing
     * mall page.
     */
    public int mallType;
    public EventDetailHeaderView eventInfoTab;
    public EventProjectFragment signUpTab;
    public LinkedLiveFragment organizationTab;
    public RealTimeInfoFragment activityTab;
    public MallDetailPopup mallTab;

    MyScrollLayout tabLayout;
    RelativeLayout container;
    StatisticsAdapter.OnItemActionListener listener;
    public EventDetailTabs(MyScrollLayout tab, NetworkTipsBaseActivity act, RelativeLayout con, EventDetailInfo detail, StatisticsAdapter.OnItemActionListener li) {
        tabLayout = tab;
        activity = act;
        container = con;
        eventInfo = detail;
        listener = li;
    }

    private void addTab(SimpleBean item){
        int type = FormatUtils.parseInt(item.id);
        View tabView = (View) tabViews.get(type);
        // A stored view means this type appeared earlier in the list, so duplicates are skipped:
        // ids "1", "3", "3", "9" add the type 1 and type 3 views once each.
        if(tabView == null){
            switch (type){
                case 1:
                    // Each tab object is created at most once. If it already exists, its view
                    // is added again.
                    if(eventInfoTab == null){
                        eventInfoTab = new EventDetailHeaderView(activity, eventInfo, listener);
                    }
                    tabView = eventInfoTab.getRootView();
                    break;
                case 2:
                    if(signUpTab == null){
                        signUpTab = new EventProjectFragment(activity, eventInfo.id, eventInfo.activity_title, eventInfo.sign_up_date,
                                eventInfo.sign_up_date_end);
                    }
                    tabView = signUpTab.getRootView();
                    break;
                case 3:
                    if(organizationTab == null){
                        organizationTab = new LinkedLiveFragment(activity, eventInfo.id);
                    }
                    tabView = organizationTab.getRootView();
                    break;
                case 4:
                    if(activityTab == null){
                        activityTab = new RealTimeInfoFragment(activity, eventInfo.id);
                    }
                    tabView = activityTab.getRootView();
                    break;
                case 8:
                    if(mallTab == null){
                        mallTab = new MallDetailPopup(activity, mallType, "2", eventInfo.id, container);
                    }
                    tabView = mallTab.getRootView();
                    break;
            }
            // Types other than 1, 2, 3, 4 and 8 match no case and leave tabView null, so nothing
            // is added; in the example above "9" is dropped.
            if(tabView != null) {
                tabLayout.addView(tabView);
                tabViews.put(type, tabView);
            }
        }
    }

    // 释放所有可能要被清空的view的资源
    public void releaseTabs(){
        if(eventInfoTab != null){
            eventInfoTab.dismissDialog();
        }
        if(signUpTab != null){
            signUpTab.dismissDialog();
        }
        if(organizationTab != null){
            organizationTab.dismissDialog();
        }
        if(activityTab != null){
            activityTab.dismissDialog();
        }
        if(mallTab != null){
            mallTab.dismissDialog();
        }
    }

    public void refreshTab(int tabId){
        // A view is stored only after its page object was created, so the field used in each case
        // below is non-null here.
        if(tabViews.get(tabId) != null){
            switch (tabId){
                case 1:
                    eventInfoTab.reload();
                    break;
                case 2:
                    signUpTab.loadProjectsIfEmpty();
                    break;
                case 3:
                    organizationTab.loadIfEmpty();
                    break;
                case 4:
                    activityTab.loadIfEmpty();
                    break;
                case 8:
                    mallTab.onRetry();
                    break;
            }
        }
    }

    public void setItems(ArrayList<SimpleBean> itemList){
        // A null or empty list is ignored, and the tabs already shown stay as they are.
        if(itemList == null || itemList.size() == 0) return;
        items.clear();
        items.addAll(itemList);
        // Views and the type map are cleared before re-adding, but the page objects survive, so a
        // type kept across calls reuses its existing page object.
        tabLayout.removeAllViews();
        tabViews.clear();
        for (SimpleBean tabItem : items){
            addTab(tabItem);
        }
    }
}
