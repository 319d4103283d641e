/*
 * Keeps rank tabs in step with a scroll layout, where each tab is a LiveRankInfo with its own
 * LiveRankListView. updateTabs filters the server list down to tabs marked shown. It rebuilds
 * tabs, typeIndex and the layout's child views only when the comma-joined type list differs from
 * the last one, and it chooses which type stays selected. selectType then maps a type to its tab
 * position and asks that tab's view to load.
 */
package app.normerio;

import android.app.Activity;

import cn.pelranor.zsyl.qmdd.live.bean.LiveRankInfo;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.live.LiveRankListView;

public class LiveRankTabs {

    public HashMap typeIndex = new HashMap();           // type -> position index
    public ArrayList tabs = new ArrayList();            // LiveRankInfo
    public int selectedType = -1;
    MyScrollLayout tabLayout;
    public Activity activity;
    String lastTypes;

    public LiveRankTabs(MyScrollLayout tabLayout,Activity activity) {
        this.tabLayout = tabLayout;
        this.activity = activity;
    }

    private void addTab(int index) {
        LiveRankInfo tab = (LiveRankInfo) tabs.get(index);
        // A tab that already holds a view keeps it; only tabs without one get a new
        // LiveRankListView.
        if (tab.view == null) {
            tab.view = new LiveRankListView(activity, tab);
        }
        tabLayout.addView(tab.view.getRootView());         // add the rank-list view to tab layout
        typeIndex.put(tab.type, index);
    }

    public int selectType(int type) {
        if (!typeIndex.containsKey(type))
            return -1;
        // Unknown types and indexes past the current tab count return -1 and leave selectedType
        // unchanged.
        int selectedIdx = (int) typeIndex.get(type);
        if (selectedIdx >= tabs.size())
            return -1;
        selectedType = type;
        LiveRankListView rankView = ((LiveRankInfo) tabs.get(selectedIdx)).view;
        if (rankView != null)
            rankView.checkLoad();
        return selectedIdx;
    }

    public int updateTabs(ArrayList source) {
        // Null or empty input returns -1 and leaves the current tabs and views untouched.
        if (source == null || source.size() == 0)
            return -1;
        ArrayList fromServer = new ArrayList();
        String types = "";
        int defaultType = -1;
        for (Iterator it = source.iterator(); it.hasNext();) {
            LiveRankInfo tab = (LiveRankInfo) it.next();
            if (!tab.show)
                continue;
            if (types.length() > 0) types += ",";
            types += tab.type;
            fromServer.add(tab);
            if (tab.type == selectedType)
                defaultType = selectedType;
        }
        // The same shown types in the same order, e.g. "3,5" both times, skip the rebuild and keep
        // the current selection and views.
        if (lastTypes != null && lastTypes.equals(types))
        {
            fromServer.clear();
            return selectedType;
        }

        // The previous selection stays if its type is still shown; otherwise the first shown tab
        // is selected, or -1 when none are shown.
        selectedType = defaultType != -1 ? defaultType : fromServer.isEmpty() ? -1 : ((LiveRankInfo)fromServer.get(0)).type;
        lastTypes = types;
        tabs.clear();
        tabs.addAll(fromServer);
        fromServer.clear();

        // typeIndex is cleared and rebuilt, so removed types are no longer known.
        typeIndex.clear();
        tabLayout.removeAllViews();               // clear tabs
        int tabIdx = 0;
        for (int len = tabs.size(); tabIdx < len; tabIdx++)
            addTab(tabIdx);
        return selectedType;
    }

}
