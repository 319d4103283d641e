package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Activity notices: the calendar screen that EventActivity's notice button opens lists the activities of the day picked. */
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
        Intent intent = new Intent(driver.current, EventNoticeActivity.class);
        intent.putExtra("from_apply", "Activities");
        intent.putExtra("from", "Activities");
        EventNoticeActivity notices = driver.launch(EventNoticeActivity.class, intent);
        driver.idle(1);
        // To the month first (its marked days load), then the day, as a user swipes and taps.
        notices.calendarView.scrollToCalendar(2030, 4, 2);
        driver.waitFor("the marked days", () -> notices.eventInfo.day_map.get("2030-04") != null && notices.loadThread == null);
        assertEquals(1, notices.eventInfo.day_map.get("2030-04").size());
        notices.calendarView.scrollToCalendar(2030, 4, 1);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Spring Fun Run");
        assertFalse(rows.toString(), rows.contains("Harbour Open Water Swim"));
        // A day without activities lists none (not the day before's).
        notices.calendarView.scrollToCalendar(2030, 4, 2);
        driver.waitFor("the empty day", () -> notices.loadThread == null && notices.adapter.items.isEmpty());
    }
}
