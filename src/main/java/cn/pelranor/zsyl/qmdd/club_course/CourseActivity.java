/*
 * Shows a two-tab course screen whose tabs come from two SimpleBean entries with ids "1" and "2".
 * The id of the selected tab is parsed into courseType, which picks the page CourseTabController
 * shows and the search screen the search button opens. A tab tap and the starting "show_pos" extra
 * both set courseType before a page switch. An AdTimer is started in onCreate and onResume and
 * stopped in onPause, and message 0 refreshes the second tab while it is shown.
 */
package cn.pelranor.zsyl.qmdd.club_course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import app.course2.CourseTabController;

import app.basetype.StateTabAdapter;

import app.ui2.ItemClickListener;

import app.text.FormatUtils;

import java.util.ArrayList;

public class CourseActivity extends NetworkTipsBaseActivity {

    ArrayList tabBeans = new ArrayList();;
    CourseTabController pagerAdapter;

    StateTabAdapter tabHelper;
    MyScrollLayout viewPager;
    AdTimer timer;

    /**
     * Parsed id of the selected tab, 1 or 2.
     */
    int courseType;

    @Override
    public void handleCustomMessage(Message msg) {
        // The second tab is only refreshed while it is selected and the controller has created it.
        if (msg.what == 0 && courseType == 2 && pagerAdapter.secondTab != null) {
            pagerAdapter.secondTab.refreshIfNotEmpty();
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void LoginClick(View v) {
        if (v.getId() == R.id.back) {
            closeActivity(false);
        } else if (v.getId() == R.id.search) {
            Intent intent = new Intent();
            intent.setClass(this, courseType == 1 ? CourseListSearchActivity.class : CourseMineSearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // After request 1017 succeeds, the tab in view reloads. The first tab reloads when type is
        // 1 or the second tab does not exist yet.
        if (requestCode == 1017) {
            returnResult = true;
            if (courseType == 2 && pagerAdapter.secondTab != null) {
                pagerAdapter.secondTab.onRetry();
            } else if (pagerAdapter.firstTab != null) {
                pagerAdapter.firstTab.onRetry();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_tab_rs);
        setContentLayout(R.layout.view_pager);
        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

        LinearLayout itemRoot = (LinearLayout) findViewById(R.id.tab_linear);
        tabBeans.add(new SimpleBean("1", getString(R.string.course_list_title), ""));
        tabBeans.add(new SimpleBean("2", getString(R.string.course_mine_title), ""));

        tabHelper = new StateTabAdapter(itemRoot, this, new ItemClickListener() {
            @Override
            public void onItemClick(int lastPosition, int position) {
                pagerAdapter.ensureTabs();
                // For example, tapping position 1 reads id "2", so courseType becomes 2 and search
                // then opens CourseMineSearchActivity.
                int type = FormatUtils.parseInt(((SimpleBean)tabBeans.get(position)).id);
                courseType = type;
                pagerAdapter.switchToTab(type);

            }
        });
        // Defaults to 0. It indexes the two-entry tabBeans list, so the next line throws for any
        // value other than 0 or 1.
        tabHelper.selectedIndex = getIntent().getIntExtra("show_pos", 0);
        courseType = FormatUtils.parseInt(((SimpleBean)tabBeans.get(tabHelper.selectedIndex)).id);
        tabHelper.setDividerWithMargins(spacing * 17 / 10, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabHelper.setStyle(spacing, spacing * 4, R.style.textsize_54px, R.style.textsize_72px_bold, R.color.black_626262, R.color.orange_ff9227, 0, 0);
        tabHelper.replaceItems(tabBeans, false);

        viewPager = (MyScrollLayout) findViewById(R.id.view_pager);
        timer = new AdTimer(handler, 0, 1000L);
        pagerAdapter = new CourseTabController(viewPager, this, timer);
        // The tabs are handed over before the first switch. The timer starts only after
        // pagerAdapter is assigned, because handleCustomMessage uses it without a null check.
        pagerAdapter.setTabs(tabBeans);
        pagerAdapter.switchToTab(courseType);
        timer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            timer.start();
        }
    }

}
