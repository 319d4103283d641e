package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import app.event.ui.EventProjectFragment;

import stub.server.EventHandlers;

/** An activity's sign-up tab: its items; an item whose conditions the app can't check asks the server before the form opens; once sent, the item opens its record and the tab lists who signed up. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventProjectTabTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void signUpTabChecksTheItemAndOpensTheForm() throws Exception {
        driver.signIn();
        EventDetailActivity detail = openSpringFunRun(driver);
        driver.waitFor("the detail", () -> driver.texts().contains("Riverside Park, North Gate"));
        // The user taps the sign-up tab (the page listener loads its page).
        JobDriver.tapIn(detail.findViewById(R.id.tabPager), detail.getString(R.string.game_baoming));
        EventProjectFragment tab = detail.pagerAdapter.signUpTab;
        driver.waitForRowIn(tab.listView, "5 km");

        // The user's birth date is unknown to the app, so the item's age check fails here and Check_join_activity_data decides.
        JobDriver.tapIn(JobDriver.rowView(tab.listView, "5 km"), detail.getString(R.string.game_enter_without_conditions));
        EventRegistrationInformationActivity form = driver.next(EventRegistrationInformationActivity.class);
        assertEquals("7011", form.getIntent().getStringExtra("event_data_id"));
        assertEquals("{\"real_name\":\"Demo\"}", form.getIntent().getStringExtra("real_info_json"));
        driver.waitFor("the form", () -> driver.texts().contains("13800000000"));
        assertTrue(form.getIntent().getStringExtra("show_event").contains("Spring Fun Run"));

        // Sent: the form closes with RESULT_OK (request 1021), the tab reloads, and the item shows the sign-up and opens its record.
        JobDriver.tapIn(form.findViewById(R.id.edit_list_view), form.getString(R.string.agree_btn));
        driver.waitFor("the sign-up", () -> EventHandlers.SIGN_UPS.containsKey(100000) && form.isFinishing());
        detail.onActivityResult(1021, Activity.RESULT_OK, null);
        String entered = detail.getString(R.string.game_enter_alread);
        driver.current = detail;
        driver.waitFor("the item signed up", () -> entered.contentEquals(((TextView) JobDriver.rowView(tab.listView, "5 km").findViewById(R.id.btn_enter)).getText()));
        JobDriver.tapIn(JobDriver.rowView(tab.listView, "5 km"), entered);
        EventMineApplyDetailActivity record = driver.next(EventMineApplyDetailActivity.class);
        assertEquals(EventHandlers.SIGN_UPS.get(100000).get(0).getString("order_num"), record.getIntent().getStringExtra("order_num"));

        // The tab's "see players" lists who signed up for the item (get_activity_project_joiner_list): the user.
        driver.current = detail;
        JobDriver.tapIn(tab.getRootView(), "Entrants");
        EventProjectPlayerActivity players = driver.next(EventProjectPlayerActivity.class);
        assertEquals("7011", players.getIntent().getStringExtra("event_data_id"));
        driver.waitFor("the players", () -> driver.texts().contains("Demo"));
    }

    /** Spring Fun Run's detail, reached as a user does: All activities in the Mine tab, then the activity's row. */
    static EventDetailActivity openSpringFunRun(JobDriver driver) {
        driver.tapMine("All activities");
        EventActivity list = driver.next(EventActivity.class);
        driver.waitForRow(R.id.refresh_listview, "Spring Fun Run");
        driver.clickRow(list.listView, "Spring Fun Run");
        return driver.next(EventDetailActivity.class);
    }

}
