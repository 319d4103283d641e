package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
        Intent intent = new Intent(driver.current, EventRegistrationInformationActivity.class);
        intent.putExtra("show_event", "Spring Fun Run 5 km");
        intent.putExtra("event_id", "701");
        intent.putExtra("event_data_id", "7011");
        intent.putExtra("show_fee", "Free");
        driver.launch(EventRegistrationInformationActivity.class, intent);
        driver.waitFor("the form", () -> driver.texts().contains("13800000000"));
        assertTrue(driver.texts().contains("Spring Fun Run 5 km"));

        JobDriver.tapIn(driver.current.findViewById(R.id.edit_list_view), driver.current.getString(R.string.agree_btn));
        EventMineApplyDetailActivity record = driver.next(EventMineApplyDetailActivity.class);
        String title = record.getString(R.string.event_show_title, "Spring Fun Run");
        driver.waitFor("the apply record", () -> driver.texts().contains(title));
        JSONObject signUp = EventHandlers.SIGN_UPS.get(100000).get(0);
        assertEquals("7011", signUp.getString("activity_data_id"));
        assertEquals("13800000000", signUp.getString("sign_phone"));

        // My activities (menu 18, Events in the Mine tab's list) lists the sign-up.
        driver.tapMine("Events");
        driver.next(EventMineActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Spring Fun Run");
        assertTrue(rows.toString(), rows.contains("Signed up"));
        // A row opens its apply record again (User_activity_detail).
        driver.clickRow(driver.current.findViewById(R.id.refresh_listview), "Spring Fun Run");
        driver.next(EventMineApplyDetailActivity.class);
        driver.waitFor("the apply record", () -> driver.texts().contains(title) && driver.texts().contains("Demo"));
    }

}
