package cn.pelranor.zsyl.qmdd.personal.vip;

import static org.robolectric.Shadows.shadowOf;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;

/** Menu 40, the VIP shelves: a user certified in a sport at a high level gets its shelves and their goods types. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VipShelvesTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void menu40OpensTheShelvesOfTheUsersTopProject() throws Exception {
        driver.start().toLogin();
        // The real-name record the log-in brings: football at level 7 (above 5 opens the shelves), tennis at level 3.
        AccountHandlers.USERS.get(100000).projects = new JSONArray()
                .put(new JSONObject().put("member_project_id", "1").put("member_project_name", "Football").put("member_level", "7")
                        .put("level_name", " level 7").put("level", 7).put("club_id", "501").put("club_status", 1))
                .put(new JSONObject().put("member_project_id", "3").put("member_project_name", "Tennis").put("member_level", "3")
                        .put("level_name", " level 3").put("level", 3).put("club_id", "503").put("club_status", 1));
        driver.logIn(JobDriver.ACCOUNT, JobDriver.PASSWORD);
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);

        driver.openMenu("40", "VIP shelves");
        driver.next(VipDragonActivity.class);
        driver.waitFor("the shelves", () -> driver.texts().contains("Football level 7") && driver.texts().contains("Balls and rackets"));
    }
}
