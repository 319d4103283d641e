/*
 * Walks one sign-up end to end through the UI. It opens Spring Fun Run through
 * EventProjectTabTest's helper, taps the 5 km item to reach the registration form and agrees. It
 * then checks both the apply record screen and the first entry EventHandlers.SIGN_UPS keeps under
 * key 100000. Finally it reaches the same record a second way, from the Mine tab's Events list.
 * Each step waits on visible text before acting on the next screen.
 */
package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.EventHandlers;

/** Activity sign-up: the registration screen opened as the activity's project tab opens it, submitted, then listed in my activities, whose row opens the apply record. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventSignUpTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void submittingTheFormSignsUpAndOpensTheApplyRecord() throws Exception {
        driver.signIn();
        // The activity's sign-up tab, its 5 km item (Check_join_activity_data lets the user in).
        EventDetailActivity detail = EventProjectTabTest.openSpringFunRun(driver);
        // Waits for the detail's content before touching its tabs.
        driver.waitFor("the detail", () -> driver.texts().contains("Riverside Park, North Gate"));
        // The tab is tapped by its label from resources, as a user would, rather than by selecting
        // a page index.
        JobDriver.tapIn(detail.findViewById(R.id.tabPager), detail.getString(R.string.game_baoming));
        driver.waitForRowIn(detail.pagerAdapter.signUpTab.listView, "5 km");
        JobDriver.tapIn(JobDriver.rowView(detail.pagerAdapter.signUpTab.listView, "5 km"), detail.getString(R.string.game_enter_without_conditions));
        driver.next(EventRegistrationInformationActivity.class);
        // The phone number shows that the form has loaded; the next check needs one text holding
        // both the activity and item names.
        driver.waitFor("the form", () -> driver.texts().contains("13800000000"));
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(t -> t.contains("Spring Fun Run") && t.contains("5 km")));

        // Tapping agree sends the sign-up and leads straight to the apply record, which
        // driver.next waits for.
        JobDriver.tapIn(driver.current.findViewById(R.id.edit_list_view), driver.current.getString(R.string.agree_btn));
        EventMineApplyDetailActivity record = driver.next(EventMineApplyDetailActivity.class);
        // The record's title is the event_show_title format filled with the activity name, so the
        // expected text is built the same way.
        String title = record.getString(R.string.event_show_title, "Spring Fun Run");
        driver.waitFor("the apply record", () -> driver.texts().contains(title));
        // The stored sign-up must carry item id 7011 and the phone shown on the form.
        JSONObject signUp = EventHandlers.SIGN_UPS.get(100000).get(0);
        assertEquals("7011", signUp.getString("activity_data_id"));
        assertEquals("13800000000", signUp.getString("sign_phone"));

        // My activities (menu 18, Events in the Mine tab's list) lists the sign-up.
        driver.tapMine("Events");
        driver.next(EventMineActivity.class);
        // The row is found by its title, and its status words must include Signed up.
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Spring Fun Run");
        assertTrue(rows.toString(), rows.contains("Signed up"));
        // A row opens its apply record again (User_activity_detail).
        driver.clickRow(driver.current.findViewById(R.id.refresh_listview), "Spring Fun Run");
        driver.next(EventMineApplyDetailActivity.class);
        // Both the title and the name Demo must show, so the reopened record carries the sign-up's
        // details, not just its header.
        driver.waitFor("the apply record", () -> driver.texts().contains(title) && driver.texts().contains("Demo"));
    }

}
