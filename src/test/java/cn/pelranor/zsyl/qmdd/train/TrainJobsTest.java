package cn.pelranor.zsyl.qmdd.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Part E's training list and a course's detail with its sign-up tab, entered from the main screen's menu as a signed-in user. */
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
    public void menu88ListsTheTrainingCoursesAndARowOpensItsDetail() {
        driver.tapMine("All training");
        TrainActivity list = driver.next(TrainActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Beginner Swimming Course");
        assertTrue(rows.toString(), rows.contains("Football Coach Level 1"));
        assertTrue(rows.toString(), rows.contains("Harbour Pool"));
        assertFalse(rows.toString(), rows.contains("All types"));
        // Its project filter, until a project is picked, offers all of them.
        assertTrue(driver.texts().contains("All projects"));
        // A reload, as a filter choice makes, shows each training once.
        int shown = list.adapter.items.size();
        list.onRetry();
        driver.waitFor("the list loaded again", () -> list.loadTask == null);
        assertEquals(shown, list.adapter.items.size());

        driver.clickRow(list.listView, "Beginner Swimming Course");
        TrainDetailActivity swim = driver.next(TrainDetailActivity.class);
        driver.waitFor("the detail", () -> driver.texts().contains("Harbour Pool, Lane 3"));
        driver.assertHeaderRow(R.id.scroll_tab, R.id.more);
        assertTrue(driver.texts().toString(), driver.texts().contains("Coach Wang  555-0201"));
        assertEquals("Route", ((TextView) swim.findViewById(R.id.train_distance)).getHint().toString());
        // The club bar names the training's club and opens its page.
        driver.tap("Harbour Swimming School");
        assertEquals("502", shadowOf(swim).getNextStartedActivity().getStringExtra("club_id"));
        // Its sign-up tab lists the items (get_train_project); the user's age is unknown to the app, so Check_join_train_data
        // decides before the form opens.
        tapTab(swim, swim.getString(R.string.game_baoming));
        ListView items = swim.contentController.projectPanel.listView;
        driver.waitForRowIn(items, "Weekend group");
        JobDriver.tapIn(JobDriver.rowView(items, "Weekend group"), swim.getString(R.string.game_enter_without_conditions));
        assertEquals("8011", driver.next(TrainRegistrationInformationActivity.class).getIntent().getStringExtra("train_data_id"));

        // The list's search (its search button) finds the training by a word of its name; a blank word searches nothing.
        driver.current = list;
        // its search picture (search_btn_gray_60x60, which reads Search), set in the shared header
        driver.tapPicture(R.drawable.search_btn_gray_60x60);
        driver.next(TrainListSearchActivity.class);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        driver.tap("Search");
        assertSame(before, ShadowDialog.getLatestDialog()); // no search started, so no wait dialog
        driver.type(R.id.search_edit, "coach");
        driver.tap("Search");
        rows = driver.waitForRow(R.id.refresh_listview, "Football Coach Level 1");
        assertFalse(rows.toString(), rows.contains("Beginner Swimming Course"));

        // The coaching course found (train_type1_id 3) has live and news tabs: tapped, they list its news (train_news)
        // and its live (train_live).
        driver.clickRow(driver.current.findViewById(R.id.refresh_listview), "Football Coach Level 1");
        TrainDetailActivity coach = driver.next(TrainDetailActivity.class);
        driver.waitFor("the coaching course", () -> driver.texts().contains("Riverside Stadium"));
        tapTab(coach, coach.getString(R.string.game_dongtai));
        driver.waitForRowIn(coach.contentController.organizationPanel.getRootView().findViewById(R.id.normal_listview), "Coach course reading list posted");
        tapTab(coach, coach.getString(R.string.game_zhibo));
        ListView lives = coach.contentController.applyPanel.getRootView().findViewById(R.id.normal_listview);
        driver.waitFor("its live", () -> lives.getAdapter().getCount() == 1);

        // The curriculum list (its bottom button, get_train_xl_list) lists the training, narrowed by its project filter.
        // Each list's bottom bar offers the other list, not its own.
        driver.current = list;
        assertEquals(View.GONE, list.findViewById(R.id.train_view_btn).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.curriculum_view_btn).getVisibility());
        // The bar is one row: its controls side by side at one top, within the screen's width.
        int[] at = new int[2];
        int top = -1, right = 0;
        for (int id : new int[] {R.id.myapply_view_btn, R.id.train_notice, R.id.curriculum_view_btn}) {
            View v = list.findViewById(id);
            v.getLocationOnScreen(at);
            assertTrue(v + " at " + at[0] + "," + at[1], v.isShown() && (top < 0 || at[1] == top) && at[0] >= right && at[0] + v.getWidth() <= v.getRootView().getWidth());
            top = at[1];
            right = at[0] + v.getWidth();
        }
        // A finger's taps put the screen in touch mode, where the list's setSelection(0) shows its header (the project filter).
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        driver.tap("Courses");
        TrainXLActivity curricula = driver.next(TrainXLActivity.class);
        assertEquals(View.GONE, curricula.findViewById(R.id.curriculum_view_btn).getVisibility());
        assertEquals(View.VISIBLE, curricula.findViewById(R.id.train_view_btn).getVisibility());
        driver.waitForRow(R.id.refresh_listview, "Football Coach Level 1");
        assertEquals("All projects", curricula.projectButton.getText().toString());
        driver.tap("All projects");
        driver.clickRow(curricula.projectPopup.contentView.findViewById(R.id.normal_listview), "Swimming");
        driver.waitFor("the swimming training", () -> !driver.rowTexts(R.id.refresh_listview).contains("Football Coach Level 1"));
        assertTrue(driver.rowTexts(R.id.refresh_listview).contains("Beginner Swimming Course"));
    }

    private static void tapTab(TrainDetailActivity detail, String name) {
        JobDriver.tapIn(detail.findViewById(R.id.tabPager), name);
    }
}
