package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part E's activity jobs: menu 18's activity list and an activity's detail from its row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventJobsTest {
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
    public void menu18ListsTheActivitiesAndARowOpensItsDetail() {
        driver.openMenu("18", "Activities");
        EventActivity list = driver.next(EventActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Spring Fun Run");
        assertTrue(rows.toString(), rows.contains("Harbour Open Water Swim"));
        assertTrue(rows.toString(), rows.contains("Signing up"));
        assertFalse(rows.toString(), rows.contains("All states"));

        driver.clickRow(list.listView, "Spring Fun Run");
        driver.next(EventDetailActivity.class);
        driver.waitFor("the detail", () -> driver.texts().contains("Riverside Park, North Gate"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Spring Fun Run"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Ms Lee  555-0101"));
    }
}
