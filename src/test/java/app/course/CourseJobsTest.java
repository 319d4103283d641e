package app.course;

import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part E's courses: the home course sector (sector 4) and a course's detail from its row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CourseJobsTest {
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
    public void courseSectorListsTheCoursesAndARowOpensTheCourse() {
        // As HomeTabController builds sector 4 and resumes it when shown.
        CourseFilterPage page = new CourseFilterPage(driver.current, null);
        page.resumePage();
        AdapterView<?> list = page.getRootView().findViewById(R.id.refresh_listview);
        List<String> rows = driver.waitForRowIn(list, "Learn to Swim");
        assertTrue(rows.toString(), rows.contains("Beginner Football, 8 Weeks") && rows.contains("450"));

        driver.clickRow(list, "Learn to Swim");
        driver.next(CourseDetailActivity.class);
        // The detail names the club that gives the course and when it was published.
        driver.waitFor("the course's detail", () -> driver.texts().contains("Harbour Swimming School"));
        assertTrue(driver.texts().contains("2026-10-15 09:00:00"));
        driver.idle(10);
    }
}
