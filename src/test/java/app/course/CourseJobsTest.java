package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.sj.SjSendToActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import stub.server.ClubHandlers;

/** Part E's courses: the home course sector (sector 4) and a course's detail from its row, with its follow, share and comment items. */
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

        // The bar's items (186 comment, 184 like, 187 follow, 185 share) alternate with dividers, each picture showing
        // its word; the page acts on a tap only on a thread named "main".
        CourseDetailActivity detail = (CourseDetailActivity) driver.current;
        ViewGroup bar = detail.findViewById(R.id.detail_bottom_menu);
        String thread = Thread.currentThread().getName();
        Thread.currentThread().setName("main");
        JobDriver.tapIn(bar, "Follow");
        Thread.currentThread().setName(thread);
        // Following (sector 4) is kept by the stand-in and counted on the item.
        driver.waitFor("the follow", () -> "1".equals(((TextView) bar.getChildAt(4).findViewById(R.id.tv_num)).getText().toString()));
        assertTrue(ClubHandlers.FOLLOWS.toString(), ClubHandlers.FOLLOWS.values().stream().anyMatch(follows -> follows.contains("4:602")));
        // Share opens the channels; Friends sends the course's link (type 23) to the friend picker, whose picks count as shares.
        assertTrue(StartDriver.find(bar.getChildAt(4), "Following") != null);
        Thread.currentThread().setName("main");
        JobDriver.tapIn(bar, "Share");
        Thread.currentThread().setName(thread);
        driver.waitFor("the share channels", () -> StartDriver.find(driver.windows().get(driver.windows().size() - 1), "Friends") != null);
        JobDriver.tapIn(driver.windows().get(driver.windows().size() - 1), "Friends");
        ShadowActivity.IntentForResult friends = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SjSendToActivity.class.getName(), friends.intent.getComponent().getClassName());
        assertEquals(23, friends.intent.getIntExtra("msg_type", 0));
        shadowOf(detail).receiveResult(friends.intent, Activity.RESULT_OK, new Intent().putExtra("num", 2));
        assertEquals("2", ((TextView) bar.getChildAt(6).findViewById(R.id.tv_num)).getText().toString());
        // Comment opens the comment panel; the panel's own Comment heading hides it again.
        Thread.currentThread().setName("main");
        JobDriver.tapIn(bar, "Comment");
        Thread.currentThread().setName(thread);
        View panel = detail.findViewById(R.id.comment_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        driver.idle(2);
        JobDriver.tapIn(panel, "Comment");
        assertEquals(View.GONE, panel.getVisibility());
        driver.idle(10);
    }
}
