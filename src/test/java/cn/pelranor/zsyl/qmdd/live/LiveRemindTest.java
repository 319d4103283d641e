package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;
import stub.server.MediaHandlers;

/** Part D's my live (menu 115): a reminder set on a coming programme is listed under its Reminders; the followed clubs under its attention list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveRemindTest {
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
    public void aReminderSetOnAComingProgrammeShowsInMyLive() {
        // The home tab's Live sector, the live's row: the gala starts tomorrow.
        LiveDetailActivity live = LiveChatTest.openLive(driver, "Junior Swimming Gala");
        driver.waitFor("the programme", () -> live.liveFragment != null && JobDriver.rowTexts(live.liveFragment.listView).contains("Remind me"));
        JobDriver.tapIn(JobDriver.rowView(live.liveFragment.listView, "Remind me"), "Remind me");
        driver.waitFor("the reminder", () -> MediaHandlers.REMINDS.getOrDefault(100000, java.util.Set.of()).contains("70201"));

        // Mine tab -> My live (115) -> its Reminders row (menu 41; id 110).
        driver.tapMine("My live");
        driver.next(MyLiveActivity.class);
        driver.tap("Reminders");
        driver.next(NoticeActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Junior Swimming Gala");
        assertTrue(rows.toString(), rows.contains("Heats"));
        followedClubsAreListedUnderAttentionAndUnfollowedThere();
    }

    /** My live's attention list (row 109); in the same sign-in, as the start runs once a JVM. */
    private void followedClubsAreListedUnderAttentionAndUnfollowedThere() {
        // Follows as the club list's follow button keeps them (ClubJobsTest): clubs are the lives' promoters.
        ClubHandlers.FOLLOWS.computeIfAbsent(100000, k -> ConcurrentHashMap.newKeySet()).addAll(List.of("9:501", "9:503"));

        // Mine tab -> My live -> its Following row (109).
        driver.tapMine("My live");
        driver.next(MyLiveActivity.class);
        driver.tap("Following");
        AttentionListActivity page = driver.next(AttentionListActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Riverside Football Club");
        assertTrue(rows.toString(), rows.contains("Hilltop Tennis Club") && !rows.contains("Harbour Swimming School"));
        driver.tap("Edit");
        JobDriver.tapIn(JobDriver.rowView(page.listView, "Riverside Football Club"), "Riverside Football Club");
        driver.tap("Unfollow");
        driver.waitFor("the list reloaded", () -> !JobDriver.rowTexts(page.listView).contains("Riverside Football Club"));
        assertTrue(JobDriver.rowTexts(page.listView).contains("Hilltop Tennis Club"));
        assertFalse(ClubHandlers.FOLLOWS.get(100000).contains("9:501"));
    }
}
