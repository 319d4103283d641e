package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.haibin.calendarview.CalendarView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Activity notices: the calendar screen that EventActivity's notice button opens lists the activities of the day tapped. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventNoticeTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void pickingADayListsItsActivities() throws Exception {
        driver.signIn();
        driver.tapMine("All activities");
        driver.next(EventActivity.class);
        driver.tap("Notices");
        EventNoticeActivity notices = driver.next(EventNoticeActivity.class);
        driver.waitFor("today's list", () -> notices.loadThread == null);
        assertEquals(driver.texts().toString(), 1, Collections.frequency(driver.texts(), "Back")); // the calendar bar brings no second one
        // To the month first (its marked days load), then a tap on the day, as a user swipes and taps.
        notices.calendarView.scrollToCalendar(2030, 4, 2);
        driver.waitFor("the marked days", () -> notices.eventInfo.day_map.get("2030-04") != null && notices.loadThread == null);
        assertEquals(1, notices.eventInfo.day_map.get("2030-04").size());
        tapDay(notices.calendarView, 2030, 4, 1);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Spring Fun Run");
        assertFalse(rows.toString(), rows.contains("Harbour Open Water Swim"));
        // A day without activities lists none (not the day before's).
        notices.calendarView.scrollToCalendar(2030, 4, 2);
        driver.waitFor("the empty day", () -> notices.loadThread == null && notices.adapter.items.isEmpty());
        // A swipe onto a day of another month lists that day's activities while the month's marked days load.
        notices.calendarView.scrollToCalendar(2026, 8, 10);
        driver.waitForRow(R.id.refresh_listview, "Harbour Open Water Swim");
    }

    /** A finger put on the day's cell of the shown month and lifted, through the screen's window at the cell's place on it. */
    public static void tapDay(CalendarView calendar, int year, int month, int day) {
        java.util.Calendar first = new java.util.GregorianCalendar(year, month - 1, 1);
        int cell = first.get(java.util.Calendar.DAY_OF_WEEK) - 2 + day;
        int[] at = new int[2];
        calendar.getLocationInWindow(at);
        float x = at[0] + (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = at[1] + (cell / 7 + 0.5f) * calendar.getHeight() / 6;
        View window = calendar.getRootView();
        // The month stands across the screen, each day's cell wide enough to take a finger.
        assertEquals(window.getWidth(), calendar.getWidth());
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
