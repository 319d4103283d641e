package app.course;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;


import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.CourseActivity;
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
        // Menu 165's course list: the course's row opens it.
        driver.openMenu("165", "Courses");
        CourseActivity courses = driver.next(CourseActivity.class);
        AdapterView<?> rows = ((ViewGroup) courses.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.refresh_listview);
        driver.waitForRowIn(rows, "Football Taster Session");
        driver.clickRow(rows, "Football Taster Session");
        CourseDetailActivity detail = driver.next(CourseDetailActivity.class);
        driver.waitFor("the course", () -> driver.texts().contains("Football Taster Session"));
        assertTrue(driver.texts().contains(detail.getString(R.string.course_buy)));
        driver.tap(detail.getString(R.string.course_buy));
        driver.waitFor("the enrolment", () -> driver.texts().contains(detail.getString(R.string.course_enter_learning)));
        assertTrue(driver.texts().contains(detail.getString(R.string.course_enterd, "6")));

        // The bar's comment item (186, first of statistics_ids) opens the comment pop-up, which posts a comment
        // (new_comment_action) and lists it; the page acts on the tap only on a thread named "main", as Android names its UI thread.
        ViewGroup bottomBar = detail.findViewById(R.id.detail_bottom_menu);
        String thread = Thread.currentThread().getName();
        Thread.currentThread().setName("main");
        JobDriver.tapIn(bottomBar, "Comment");
        Thread.currentThread().setName(thread);
        assertTrue(driver.shown(R.id.comment_et));
        // As the user's tap on the input gives it the focus.
        shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.comment_et));
        driver.type(R.id.comment_et, "Clear drills, thanks");
        // Send is ignored while the pop-up's list is loading; the posted comment empties the input.
        TextView input = detail.findViewById(R.id.comment_et);
        AdapterView<?> comments = detail.findViewById(R.id.comment_list);
        driver.waitFor("the posted comment", () -> {
            if (input.getText().length() > 0) {
                driver.tap("Send");
            }
            return JobDriver.rowTexts(comments).contains("Clear drills, thanks");
        });
        driver.waitFor("the comment count", () -> "1".equals(((TextView) bottomBar.getChildAt(0).findViewById(R.id.tv_num)).getText().toString()));

        // My courses (menu 165 in the Mine tab's list): my courses list the enrolment, and its row opens the enrolment.
        driver.tapMine("My courses");
        driver.next(MyCourseActivity.class);
        AdapterView<?> list = driver.current.findViewById(R.id.refresh_listview);
        assertTrue(driver.waitForRowIn(list, "Football Taster Session").contains("Enrolled"));
        driver.clickRow(list, "Football Taster Session");
        driver.next(CourseMineDetailActivity.class);
        driver.waitFor("the enrolment's detail", () -> driver.texts().contains("Enrolled"));
        // Its course's row opens the course.
        driver.tap("Football Taster Session");
        driver.next(CourseDetailActivity.class);

        // The enrolled user's video list (the course's Course videos) plays its videos.
        driver.tap("Course videos");
        driver.next(CourseVideoListActivity.class);
        list = driver.current.findViewById(R.id.normal_listview);
        driver.waitForRowIn(list, "Warm-up Drills");
        JobDriver.tapIn(JobDriver.rowView(list, "First Touches"), "First Touches");
        driver.next(CourseVideoDetailActivity.class);
        driver.waitFor("the video", () -> driver.texts().contains("First Touches"));
        driver.idle(10);
    }

}
