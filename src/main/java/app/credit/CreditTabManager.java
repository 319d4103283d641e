/*
 * Builds and caches the three credit tab pages and puts their root views into the scrolling tab
 * layout. setItems gives the tab order. It clears the layout and re-adds a cached or new view for
 * each tab id. releaseTab refreshes a page once its view exists, and onDestroy tells each created
 * page to dismiss its dialogs.
 */
package app.credit;

import android.util.SparseArray;
import android.view.View;

import app.home.menu.CreditExchangeDialog;
import app.home.menu.CreditGiftListView;
import app.home.menu.CreditListView;
import app.ui2.SelectCallback;

import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.personal.bean.CreditBean;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import app.text.FormatUtils;

import java.util.ArrayList;

/**
 * 积分模块Tab管理助手类
 */
public class CreditTabManager {

    public CreditListView basicTab;
    public CreditExchangeDialog secondTab;
    public CreditGiftListView thirdTab;

    /**
     * Maps each tab id (0, 1 or 2) to that tab's root view. It lets setItems reuse views instead
     * of rebuilding the pages.
     */
    public SparseArray views = new SparseArray();
    MyScrollLayout tabLayout;
    CreditBean credit;
    public ArrayList items = new ArrayList();
    
    public NetworkTipsBaseActivity activity;
    SelectCallback callback;

    public CreditTabManager(MyScrollLayout tabLayout, NetworkTipsBaseActivity a, CreditBean credit, SelectCallback callback) {
        this.tabLayout = tabLayout;
        this.activity = a;
        this.credit = credit;
        this.callback = callback;
    }

    /**
     * Tab ids not parsing to 0, 1 or 2 add nothing. Each tab object is created at most once and
     * its view is cached; the view is added to the layout whenever it is not already attached.
     */
    private void addTab(SimpleBean item) {
        int   key = FormatUtils.parseInt(item.id);
        View view = (View) views.get(key);

        if (view == null) {
            // A tab object that already exists without a cached view yields no view here, so it is
            // not added again.
            switch (key) {
            case 0:
            	if(basicTab == null){
            		basicTab = new CreditListView(activity, credit);
            		
            		view = basicTab.getRootView();
            	}
                break;
                
            case 1:
            	if(secondTab == null){
            		secondTab = new CreditExchangeDialog(activity, credit, callback);
            		
            		view = secondTab.getRootView();
            	}
                break;
                
            case 2:
            	if(thirdTab == null){
            		thirdTab = new CreditGiftListView(activity);
            		
            		view = thirdTab.getRootView();
            	}
                break;
            }
            
            if (view != null) {
                views.put(key, view);
            }
        }
        // Re-adding a view that still has a parent would throw IllegalStateException, so only
        // detached views are added.
        if (view != null && view.getParent() == null) {
            tabLayout.addView(view);
        }
    }

    public void onDestroy(){
    	if (basicTab != null) 
    		basicTab.dismissDialog();
    	if (secondTab != null)	
    		secondTab.dismissDialog();
    	if (thirdTab != null)   
    		thirdTab.dismissDialog();
    }

    /**
     * The position is used as a tab id. It does nothing until that tab's view has been cached. Tab
     * 0 refreshes only if it already has data, tab 1 reloads credit, and tab 2 refreshes only if
     * it is empty.
     */
    public void releaseTab(int position) {
        if (views.get(position) == null) return;

        switch (position) {
            case 0:
            	basicTab.refreshIfNonEmpty();
                break;

            case 1:
            	secondTab.refreshCredit();
                break;
                
            case 2:
            	thirdTab.refreshIfEmpty();
                break;
        }
    }

    public void setItems(ArrayList items) {
        // Null or empty input keeps the current tabs and layout unchanged.
        if (items == null || items.size() == 0) return;

        this.items.clear();
        this.items.addAll(items);

        // Clearing the layout first detaches every cached view. This lets addTab put them back in
        // the new order.
        tabLayout.removeAllViews();
        for (Object item : this.items) {
            addTab((SimpleBean) item);
        }
    }
}
