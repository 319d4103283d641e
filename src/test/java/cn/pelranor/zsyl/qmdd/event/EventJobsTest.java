package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Part E's activity jobs: menu 87's activity list (All activities in the Mine tab's grid) and an activity's detail from its row. */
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
    public void menu87ListsTheActivitiesAndARowOpensItsDetail() {
        driver.tapMine("All activities");
        EventActivity list = driver.next(EventActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Spring Fun Run");
        assertTrue(rows.toString(), rows.contains("Harbour Open Water Swim"));
        assertTrue(rows.toString(), rows.contains("Signing up"));
        assertFalse(rows.toString(), rows.contains("All states"));
        // Its project and state filters, until one is picked, offer all of them.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("All projects", "All states")));
        // A reload, as a filter choice makes, shows each activity once.
        int shown = list.adapter.items.size();
        list.onRetry();
        driver.waitFor("the list loaded again", () -> list.eventLoader == null);
        assertEquals(shown, list.adapter.items.size());

        // The list's search (its search button) finds an activity by a word of its name.
        driver.tapPicture(R.drawable.search_btn_gray);
        driver.next(EventListSearchActivity.class);
        driver.type(R.id.search_edit, "swim");
        driver.tap("Search");
        List<String> found = driver.waitForRow(R.id.refresh_listview, "Harbour Open Water Swim");
        assertFalse(found.toString(), found.contains("Spring Fun Run"));
        driver.current = list;

        driver.clickRow(list.listView, "Spring Fun Run");
        EventDetailActivity detail = driver.next(EventDetailActivity.class);
        driver.waitFor("the detail", () -> driver.texts().contains("Riverside Park, North Gate"));
        driver.assertHeaderRow(R.id.scroll_tab, R.id.more);
        // The header's Share opens the share panel.
        driver.tap("Share");
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.dismiss();
        assertTrue(driver.texts().toString(), driver.texts().contains("Spring Fun Run"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Ms Lee  555-0101"));
        assertEquals("Route", ((TextView) detail.findViewById(R.id.event_distance)).getHint().toString());
        // The club bar names the activity's club and opens its page.
        TextView club = detail.pagerAdapter.eventInfoTab.bottomView.clubView.findViewById(R.id.club_name);
        assertEquals("Riverside Football Club", club.getText().toString());
        JobDriver.tapIn(detail.pagerAdapter.eventInfoTab.bottomView.clubView, "Riverside Football Club");
        assertEquals("501", shadowOf(detail).getNextStartedActivity().getStringExtra("club_id"));

        // Its praise (the bottom bar's like, pressed) is kept by the server (Set_praise) and counted on the bar; pressed
        // again, it is taken back.
        press(detail.pagerAdapter.eventInfoTab.bottomView.bottomMenu.highlightView);
        driver.waitFor("the praise", () -> detail.eventInfo.liked == 1);
        TextView likes = detail.pagerAdapter.eventInfoTab.bottomView.bottomMenu.highlightView.findViewById(R.id.tv_num);
        assertEquals("1", likes.getText().toString());
        assertEquals(1, SocialHandlers.PRAISES.get("2:701").size());
        press(detail.pagerAdapter.eventInfoTab.bottomView.bottomMenu.highlightView);
        driver.waitFor("the praise taken back", () -> detail.eventInfo.liked == 0);
        assertTrue(SocialHandlers.PRAISES.get("2:701").isEmpty());
        assertEquals("0", likes.getText().toString());

        // Swiped to, its news tab lists the activity's news (activity_news), and its live tab its live (activity_live),
        // which opens the live's page.
        detail.tabLayout.snapToScreen(3);
        driver.waitForRowIn(detail.pagerAdapter.activityTab.getRootView().findViewById(R.id.normal_listview), "Fun run route map published");
        // Its mall tab: no goods are sold on this activity, and the server's word says so in the list's place.
        detail.tabLayout.snapToScreen(4);
        driver.waitFor("the empty mall tab", () -> driver.texts().contains("Nothing here yet"));
        detail.tabLayout.snapToScreen(2);
        ListView lives = detail.pagerAdapter.organizationTab.getRootView().findViewById(R.id.normal_listview);
        driver.waitFor("the activity's live", () -> lives.getAdapter().getCount() == 1);
        // The live's row shows its state words (Upcoming, Paid), not its title; a user taps it by its state.
        JobDriver.tapIn(JobDriver.rowView(lives, "Upcoming"), "Upcoming");
        assertEquals("705", driver.next(LiveDetailActivity.class).getIntent().getStringExtra("id"));
    }

    /** A finger put on the view and lifted, as the bottom bar's like reads it. */
    private static void press(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
