package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part E's courses: the course list's level filter (option_datas) narrows the list to the chosen level. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CourseLevelFilterTest {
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
    public void theLevelFilterListsOnlyTheChosenLevel() {
        // As HomeTabController builds sector 4 and resumes it when shown.
        CourseFilterPage page = new CourseFilterPage(driver.current, null);
        page.resumePage();
        AdapterView<?> list = page.getRootView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Beginner Football, 8 Weeks");
        Button level = page.getRootView().findViewById(R.id.btn_project);
        assertEquals("All levels", level.getText().toString());

        level.performClick();
        View popup = driver.windows().get(driver.windows().size() - 1);
        driver.clickRow(popup.findViewById(R.id.normal_listview), "Improver");
        popup.findViewById(R.id.ok_btn).performClick();
        driver.waitFor("the improvers' courses", () -> !JobDriver.rowTexts(list).contains("Beginner Football, 8 Weeks"));
        assertTrue(JobDriver.rowTexts(list).contains("Learn to Swim"));
        assertFalse(JobDriver.rowTexts(list).contains("Football Taster Session"));
        assertEquals("Improver", level.getText().toString());
        driver.idle(10);
    }
}
