/*
 * Keeps an ordered list of SjSendtoBean tabs and shows one page per bean in a MyScrollLayout.
 * setData replaces the list and re-adds one page view per bean in list order, so a page's index
 * equals its bean's index. setCurrentTab then switches pages by that index, refreshing the target
 * page first.
 */
package app.contacts2;

import android.app.Activity;
import android.view.View;

import cn.pelranor.zsyl.qmdd.sj.bean.SjSendtoBean;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import app.contacts.SendToLayout;
import app.ui2.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds one SendToLayout per SjSendtoBean. All pages share itemMap, so a selection made on one
 * tab persists across tabs.
 */
public class SendToTabManager {
    MyScrollLayout tabLayout;
    public Activity activity;
    ItemClickListener listener;

    public ArrayList items = new ArrayList();
    public HashMap itemMap = new HashMap();
    /**
     * Passed to setSelectMode only when a page is first created; changing it later leaves existing
     * pages as they are.
     */
    public boolean showFirstItem = true;

    public int currentIndex = 0; // 当前页

    public SendToTabManager(MyScrollLayout tabLayout, Activity activity, ItemClickListener listener) {
        this.tabLayout = tabLayout;
        this.activity = activity;
        this.listener = listener;
    }

    private void addTabView(SjSendtoBean item) {
        int type = item.id;

        // A page is created once per bean; a bean that already has a page re-adds its view here.
        if (item.item == null) {
            item.item = new SendToLayout(activity, itemMap, type, item.none_notify, listener);
            item.item.adapter.setSelectMode(showFirstItem); // 设置选择模式
            View view = item.item.getRootView();

            // Type 1 pages load at once; other pages refresh only when setCurrentTab switches to
            // them.
            if (type == 1)
                item.item.checkRefresh();

            tabLayout.addView(view);
        } else {
            tabLayout.addView(item.item.getRootView());
        }
    }

    // 设置当前页
    public void setCurrentTab(int index) {
        // Selecting the current index does nothing, not even a refresh; index must lie within
        // items.
        if (currentIndex == index)
            return ;

        currentIndex = index;
        SjSendtoBean item = (SjSendtoBean) items.get(index);

        if (item != null && item.item != null)
            item.item.checkRefresh(); // 页面切换时，刷新数据
        tabLayout.setToScreen(index);
    }

    public void setData(ArrayList data) {
        // Null or empty data is ignored and the current tabs stay.
        if (data == null || data.size() == 0)
            return ;

        items.clear();
        items.addAll(data);
        // Every view is removed and then re-added in bean order; beans that already have a page
        // reuse it instead of building a new one.
        tabLayout.removeAllViews();

        Iterator it = items.iterator();
        while (it.hasNext()) {
            SjSendtoBean item = (SjSendtoBean) it.next();
            addTabView(item);
        }

        // currentIndex is not reset, so the layout returns to the same page index as before.
        tabLayout.setToScreen(currentIndex);
    }
}
