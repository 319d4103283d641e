/*
 * Calls LinkRouter.launch from the signed-in home screen with each link type in turn. For each
 * type it checks that the matching detail screen opens and shows data for the linked id. Every
 * launch starts from the same home activity, so driver.current is set back to it before each link.
 * The last case reads the started Intent directly, so only its target class and id extra are
 * checked.
 */
package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.ui2.LinkRouter;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseVideoDetailActivity;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Links (pushes, messages, search results) to the details of activities, training and courses: an activity (29), a training (8, 32), a course or its video (33). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DetailLinksTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver, whose
     * current field holds the screen being driven.
     */
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void linksOpenTheActivityTrainingAndCourseDetails() throws Exception {
        driver.signIn();
        // Kept so every link below is launched from this same screen, not from whichever detail
        // screen opened last.
        android.app.Activity home = driver.current;
        // launch returns true when it handled the link; the payload is a one-element array holding
        // only an id.
        assertTrue(LinkRouter.launch(home, 29, "", "", "", link("701"), 0));
        driver.next(EventDetailActivity.class);
        driver.waitFor("the activity", () -> driver.texts().contains("Riverside Park, North Gate"));

        // Both training types must reach the same screen, so the loop repeats the launch and the
        // checks for each.
        for (int type : new int[] {8, 32}) {
            // next left current on the previous detail screen; setting it back ties this launch
            // and its checks to home.
            driver.current = home;
            assertTrue(LinkRouter.launch(home, type, "", "", "", link("801"), 0));
            driver.next(TrainDetailActivity.class);
            driver.waitFor("the training", () -> driver.texts().contains("Harbour Pool, Lane 3"));
        }

        driver.current = home;
        assertTrue(LinkRouter.launch(home, 33, "", "", "", link("602"), 0));
        driver.next(CourseDetailActivity.class);
        driver.waitFor("the course", () -> driver.texts().contains("Harbour Swimming School"));
        // A link that names a video series opens the series' video.
        driver.current = home;
        // Same type and payload shape as the course link, plus series_id; the expected extra is
        // series_id, not the link's id 603.
        assertTrue(LinkRouter.launch(home, 33, "", "", "", new JSONArray().put(new JSONObject().put("id", "603").put("series_id", 6032)), 0));
        // Reads the Intent Robolectric recorded on home rather than going through driver.next.
        Intent video = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CourseVideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // series_id was put as the number 6032 but must arrive as the string extra "6032".
        assertEquals("6032", video.getStringExtra("id"));
    }

    /**
     * Builds the payload shape launch takes, e.g. link("701") gives [{"id":"701"}].
     */
    private static JSONArray link(String id) throws Exception {
        return new JSONArray().put(new JSONObject().put("id", id));
    }
}
