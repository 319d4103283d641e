package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import app.event.ui.EventProjectFragment;

/** An activity's sign-up tab: its items, and an item whose conditions the app can't check asks the server before the form opens. */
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
        Intent intent = new Intent(driver.current, EventDetailActivity.class);
        intent.putExtra("id", "701");
        EventDetailActivity detail = driver.launch(EventDetailActivity.class, intent);
        driver.waitFor("the detail", () -> driver.texts().contains("Riverside Park, North Gate"));
        // The user swipes to the sign-up page (a swipe ends in snapToScreen, which tells the page to load).
        detail.tabLayout.snapToScreen(1);
        EventProjectFragment tab = detail.pagerAdapter.signUpTab;
        driver.waitForRowIn(tab.listView, "5 km");

        // The user's birth date is unknown to the app, so the item's age check fails here and Check_join_activity_data decides.
        JobDriver.rowView(tab.listView, "5 km").findViewById(R.id.btn_enter).performClick();
        EventRegistrationInformationActivity form = driver.next(EventRegistrationInformationActivity.class);
        assertEquals("7011", form.getIntent().getStringExtra("event_data_id"));
        assertEquals("{\"real_name\":\"Demo\"}", form.getIntent().getStringExtra("real_info_json"));
        driver.waitFor("the form", () -> driver.texts().contains("13800000000"));
        assertTrue(form.getIntent().getStringExtra("show_event").contains("Spring Fun Run"));
    }
}
