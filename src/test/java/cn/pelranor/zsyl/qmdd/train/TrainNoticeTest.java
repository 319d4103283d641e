package cn.pelranor.zsyl.qmdd.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static cn.pelranor.zsyl.qmdd.event.EventNoticeTest.tapDay;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Training notices: the calendar screen that TrainActivity's notice button opens marks the month's training days and lists a day's training. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrainNoticeTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void pickingADayListsItsTraining() throws Exception {
        driver.signIn();
        driver.tapMine("All training");
        driver.next(TrainActivity.class);
        driver.tap("Notices");
        TrainNoticeActivity notices = driver.next(TrainNoticeActivity.class);
        driver.waitFor("today's list", () -> notices.loadTask == null);
        // To the month first (its marked days load), then a tap on the day, as a user swipes and taps.
        notices.calendarView.scrollToCalendar(2030, 6, 2);
        driver.waitFor("the marked days", () -> notices.noticeInfo.day_map.get("2030-06") != null && notices.loadTask == null);
        // The course runs 1 May to 30 June: every day of June is marked.
        assertEquals(30, notices.noticeInfo.day_map.get("2030-06").size());
        tapDay(notices.calendarView, 2030, 6, 3);
        assertEquals("2030-06-03", notices.noticeInfo.sel_date);
        List<String> rows = driver.waitForRowIn(notices.listView, "Beginner Swimming Course");
        assertFalse(rows.toString(), rows.contains("Football Coach Level 1"));
        // A day without training lists none (not the day before's).
        notices.calendarView.scrollToCalendar(2030, 7, 1);
        driver.waitFor("July's marked days", () -> notices.noticeInfo.day_map.get("2030-07") != null && notices.loadTask == null);
        notices.calendarView.scrollToCalendar(2030, 7, 2);
        driver.waitFor("the empty day", () -> notices.loadTask == null && notices.adapter.items.isEmpty());
    }
}
