package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.club_course.CourseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Part E's courses: the course list's filters (option_datas) narrow the list, the project filter (option 1) from the
 * app's own project list, the level filter from the choices the server gives.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CourseFilterTest {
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
    public void theProjectAndLevelFiltersListOnlyTheChosenCourses() {
        // Menu 165's first tab (CourseTabController builds it as HomeTabController builds sector 4).
        driver.openMenu("165", "Courses");
        View page = ((ViewGroup) driver.next(CourseActivity.class).findViewById(R.id.view_pager)).getChildAt(0);
        AdapterView<?> list = page.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Beginner Football, 8 Weeks");
        Button project = page.findViewById(R.id.btn_project);
        Button level = page.findViewById(R.id.btn_level);
        assertEquals("All projects", project.getText().toString());
        assertEquals("All levels", level.getText().toString());

        // The project pop-up lists the projects the app keeps (Get_project_list); Swimming leaves the swimming course.
        driver.tap("All projects");
        View projects = driver.windows().get(driver.windows().size() - 1);
        AdapterView<?> projectList = projects.findViewById(R.id.normal_listview);
        driver.waitFor("the projects", () -> JobDriver.rowTexts(projectList).contains("Swimming"));
        JobDriver.tapIn(JobDriver.rowView(projectList, "Swimming"), "Swimming");
        JobDriver.tapIn(projects, "Ok");
        driver.waitFor("the swimming courses", () -> !JobDriver.rowTexts(list).contains("Beginner Football, 8 Weeks"));
        assertTrue(JobDriver.rowTexts(list).contains("Learn to Swim"));
        assertEquals("Swimming", project.getText().toString());

        // Back to all projects (the pop-up's no-limit button), the level filter keeps the beginners' courses only.
        JobDriver.tapIn(project, "Swimming");
        driver.idle(1);
        View again = driver.windows().get(driver.windows().size() - 1);
        JobDriver.tapIn(again, "All projects");
        JobDriver.tapIn(again, "Ok");
        driver.waitFor("all the courses", () -> JobDriver.rowTexts(list).contains("Beginner Football, 8 Weeks"));
        driver.tap("All levels");
        View popup = driver.windows().get(driver.windows().size() - 1);
        // The levels stand in the pop-up's white box; a user taps Beginner, then Ok, by their words.
        driver.idle(1);
        View box = StartDriver.find(popup, "Beginner");
        while (!(box.getBackground() instanceof ColorDrawable)) {
            box = (View) box.getParent();
        }
        assertEquals(Color.WHITE, ((ColorDrawable) box.getBackground()).getColor());
        driver.clickRow(popup.findViewById(R.id.normal_listview), "Beginner");
        JobDriver.tapIn(box, "Ok");
        driver.waitFor("the beginners' courses", () -> !JobDriver.rowTexts(list).contains("Learn to Swim"));
        assertTrue(JobDriver.rowTexts(list).contains("Football Taster Session"));
        assertFalse(JobDriver.rowTexts(list).contains("Learn to Swim"));
        assertEquals("Beginner", level.getText().toString());
        driver.idle(10);
    }
}
