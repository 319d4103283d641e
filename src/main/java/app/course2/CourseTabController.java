/*
 * Builds the pages of a paged course screen from a list of tab items and switches between them.
 * setTabs clears the layout and rebuilds it from the item ids. addTab creates at most one page per
 * course type (type 1 a filter page, type 2 a mine page) and records the page's child index in
 * tabPositions. switchToTab resumes the page and moves the layout to that index. tabViews keeps
 * built page views across rebuilds, while tabPositions is cleared along with the layout.
 */
package app.course2;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import app.course.CourseFilterPage;
import app.course.CourseMinePage;

import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class CourseTabController {
    MyScrollLayout tabLayout;
    public Activity activity;
    AdTimer pageListener;
    public CourseFilterPage firstTab;
    public CourseMinePage secondTab;

    /**
     * Maps course type to page root view. It is never cleared, so each page is built once.
     */
    public SparseArray tabViews = new SparseArray<>();
    /**
     * Maps course type to child index in tabLayout. The index is valid only for the current layout
     * contents.
     */
    public SparseArray tabPositions = new SparseArray<>();

    public ArrayList tabItems = new ArrayList<>();

    public CourseTabController(MyScrollLayout tabLayout, Activity activity, AdTimer pageListener) {
        this.tabLayout = tabLayout;
        this.activity = activity;
        this.pageListener = pageListener;
    }

    /**
     * Unknown course types add nothing. A type already placed in the layout is skipped; a page
     * already built is reused.
     */
    private void addTab(SimpleBean bean) {
        int course_type = FormatUtils.parseInt(bean.id);
        View view = (View) tabViews.get(course_type);
        if (view == null) {
            switch (course_type) {
                case 1:
                    if (firstTab == null)
                        view = (firstTab = new CourseFilterPage(this.activity, pageListener)).getRootView();
                    break;
                case 2:
                    if (secondTab == null)
                        view = (secondTab = new CourseMinePage(this.activity)).getRootView();
                    break;
            }
        }
        if (view != null && tabPositions.get(course_type) == null) {
            // The index is the child count before the add, so the first placed tab gets 0 and the
            // next gets 1.
            tabPositions.put(course_type, tabLayout.getChildCount());
            tabLayout.addView(view);
            tabViews.put(course_type, view);
        }
    }

    /**
     * Returns the type's child index, or -1 when the type is not placed. For example, items with
     * ids 2 then 1 put type 2 at index 0 and type 1 at index 1, so switchToTab(1) returns 1.
     */
    public int switchToTab(int course_type) {
        if (tabPositions.get(course_type) != null && tabViews.get(course_type) != null) {
            final int top = (int) tabPositions.get(course_type);
            switch (course_type) {
                case 1:
                    if (firstTab != null)
                        firstTab.resumePage();
                    break;
                case 2:
                    if (secondTab != null)
                        secondTab.resumePage();
                    break;
            }
            tabLayout.setToScreen(top);
            return top;
        }
        return -1;
    }

    public void setTabs(ArrayList arr) {
        // A null or empty list leaves the current items and tabs untouched.
        if (arr == null || arr.size() == 0)
            return;
        tabItems.clear();
        tabItems.addAll(arr);

        // The views and the positions are cleared together so indexes restart from 0. tabViews
        // still holds the built pages, and addTab reuses them.
        tabLayout.removeAllViews();
        tabPositions.clear();
        Iterator iterator = tabItems.iterator();
        while (iterator.hasNext()) {
            SimpleBean bean = (SimpleBean) iterator.next();
            addTab(bean);
        }
    }

    /**
     * Does nothing while the layout holds more than one child; otherwise re-runs addTab, which
     * skips types already placed.
     */
    public void ensureTabs() {
        if (tabLayout.getChildCount() > 1)
            return;

        Iterator iterator = tabItems.iterator();
        while (iterator.hasNext()) {
            SimpleBean bean = (SimpleBean) iterator.next();
            addTab(bean);
        }
    }
}
