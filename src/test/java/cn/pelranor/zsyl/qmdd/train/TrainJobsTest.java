package cn.pelranor.zsyl.qmdd.train;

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

/** Part E's training list and a course's detail, entered from the main screen's menu as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrainJobsTest {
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
    public void menu11ListsTheTrainingCoursesAndARowOpensItsDetail() {
        driver.openMenu("11", "Training");
        TrainActivity list = driver.next(TrainActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Beginner Swimming Course");
        assertTrue(rows.toString(), rows.contains("Football Coach Level 1"));
        assertTrue(rows.toString(), rows.contains("Harbour Pool"));
        assertFalse(rows.toString(), rows.contains("All types"));

        driver.clickRow(list.listView, "Beginner Swimming Course");
        driver.next(TrainDetailActivity.class);
        driver.waitFor("the detail", () -> driver.texts().contains("Harbour Pool, Lane 3"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Coach Wang  555-0201"));
    }
}
