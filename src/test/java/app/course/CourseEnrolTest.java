package app.course;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import app.ui2.HomeMenuNavigator;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseMineDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseVideoDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseVideoListActivity;
import cn.pelranor.zsyl.qmdd.club_course.MyCourseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part E's courses: enrolling on a free course (Buy_course), which my courses then list, and its videos. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CourseEnrolTest {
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
    public void enrollingOnAFreeCourseListsItUnderMyCoursesAndOpensItsVideos() {
        // As CourseListAdapter's row opens a course.
        CourseDetailActivity detail = driver.launch(CourseDetailActivity.class, new Intent().putExtra("id", "603"));
        driver.waitFor("the course", () -> driver.texts().contains("Football Taster Session"));
        assertTrue(driver.texts().contains(detail.getString(R.string.course_buy)));
        driver.click(R.id.course_buy);
        driver.waitFor("the enrolment", () -> driver.texts().contains(detail.getString(R.string.course_enter_learning)));
        assertTrue(driver.texts().contains(detail.getString(R.string.course_enterd, "6")));

        // Menu 165 from the mine tab: my courses list the enrolment, and its row opens the enrolment.
        HomeMenuBean menu = new HomeMenuBean();
        menu.id = "165";
        HomeMenuNavigator.dispatchMenuClick(detail, null, menu, null, null, true);
        driver.next(MyCourseActivity.class);
        AdapterView<?> list = driver.current.findViewById(R.id.refresh_listview);
        assertTrue(driver.waitForRowIn(list, "Football Taster Session").contains("Enrolled"));
        driver.clickRow(list, "Football Taster Session");
        driver.next(CourseMineDetailActivity.class);
        driver.waitFor("the enrolment's detail", () -> driver.texts().contains("Enrolled"));

        // The enrolled user's video list plays its videos.
        driver.launch(CourseVideoListActivity.class, new Intent().putExtra("id", "603"));
        list = driver.current.findViewById(R.id.normal_listview);
        driver.waitForRowIn(list, "Warm-up Drills");
        JobDriver.rowView(list, "First Touches").findViewById(R.id.course_video_item1).performClick();
        driver.next(CourseVideoDetailActivity.class);
        driver.waitFor("the video", () -> driver.texts().contains("First Touches"));
        driver.idle(10);
    }

}
