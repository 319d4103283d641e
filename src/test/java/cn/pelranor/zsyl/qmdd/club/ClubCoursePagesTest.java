package cn.pelranor.zsyl.qmdd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.club.detail.ClubCourseListFragment;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A club page's courses module (sector 165) loads its next page of the club's courses when the list is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ClubCoursePagesTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfCourses() throws Exception {
        driver.signIn();
        ClubDetailActivity club = ClubRankVoteTest.openRiverside(driver);
        driver.waitFor("the club's modules", () -> club.detailPager != null && club.detailPager.statModule != null);
        ClubCourseListFragment courses = club.detailPager.statModule;
        for (Object show : club.detailPager.showList) {
            if ("165".equals(((ClubDetailShow) show).id)) {
                ((ClubDetailShow) show).per_page = 1; // one course a page, so that the club's two courses take two pages
            }
        }
        club.detailPager.onTabSelected(165);
        MsgListView list = courses.getRootView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Beginner Football, 8 Weeks");
        int rows = list.getAdapter().getCount();
        assertFalse(JobDriver.rowTexts(list).contains("Football Taster Session"));

        // The module's page laid out on a phone's screen, scrolled to its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.setSelection(list.getCount() - 1);
        driver.idle(2);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        driver.waitForRowIn(list, "Football Taster Session");
        assertEquals(rows + 1, list.getAdapter().getCount());
    }
}
