package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.live.LiveListFragment;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part D: the live sector's notice calendar (LiveNoticeActivity). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveNoticeTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theNoticeCalendarMarksTheDaysWithLivesAndListsTheChosenDay() {
        // As the live sector's notice button opens it: today's lives, today marked on the calendar.
        LiveListFragment page = new LiveListFragment(driver.current, null);
        page.refreshList(); // its header, the notice button in it, shows once the lives load
        View root = page.getRootView();
        // Measure and layout run on every poll, so the header that arrives once the lives load is
        // laid out too.
        driver.waitFor("the notice button", () -> { // laid out as the live sector shows it
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return JobDriver.find(root, "Live notices") != null;
        });
        JobDriver.tapIn(root, "Live notices");
        LiveNoticeActivity notice = driver.next(LiveNoticeActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "City Cup Final");
        assertTrue(rows.toString(), rows.contains("Open Water Day"));
        assertFalse(rows.toString(), rows.contains("Junior Swimming Gala"));
        java.util.Calendar day = java.util.Calendar.getInstance();
        // A four-digit year, two-digit month and two-digit day run together with no separator, the
        // form the day map's keys are checked in.
        String today = String.format("%tY%<tm%<td", day);
        assertTrue(notice.noticeInfo.day_map.toString(), notice.noticeInfo.day_map.get(notice.noticeInfo.sel_month).containsKey(today));

        // Choosing tomorrow lists tomorrow's live only.
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // Calendar months count from zero, so one is added for the calendar view.
        notice.calendarView.scrollToCalendar(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1, day.get(java.util.Calendar.DAY_OF_MONTH));
        rows = driver.waitForRow(R.id.refresh_listview, "Junior Swimming Gala");
        assertFalse(rows.toString(), rows.contains("City Cup Final"));
    }
}
