package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;
import stub.server.MediaHandlers;
import stub.server.StandInServer;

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
    public void aReminderSetOnAComingProgrammeShowsInMyLive() throws Exception {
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
        remindersScrolledToTheirEndShowEachReminderOnce();
    }

    /** Its Reminders scrolled to their end load the next page once; in the same sign-in. */
    private void remindersScrolledToTheirEndShowEachReminderOnce() throws Exception {
        // 25 reminders: a page of 20 first, the other 5 once the list is scrolled to its end.
        driver.server.on("live_remind_list", r -> {
            JSONArray rows = new JSONArray();
            for (int i = (r.getInt("page") - 1) * r.getInt("per_page"); i < Math.min(25, r.getInt("page") * r.getInt("per_page")); i++) {
                rows.put(new JSONObject().put("id", String.valueOf(100 + i)).put("program_id", String.valueOf(100 + i)).put("live_id", "701")
                        .put("live_title", "Live " + i).put("program_title", "Heats").put("live_start", "2099-01-01 10:00:00").put("live_end", "2099-01-01 12:00:00"));
            }
            return StandInServer.ok().put("datas", rows).put("total_count", 25);
        });
        driver.tapMine("My live");
        driver.next(MyLiveActivity.class);
        driver.tap("Reminders");
        NoticeActivity page = driver.next(NoticeActivity.class);
        driver.waitForRow(R.id.refresh_listview, "Live 19");
        // Laid out on a phone's screen and scrolled to its end: the selection, set after a first layout, takes effect in the second.
        for (int pass = 0; pass < 2; pass++) {
            page.listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            page.listView.layout(0, 0, 1080, 1920);
            page.listView.setSelection(page.listView.getCount() - 2); // the last row (the footer below it takes no selection)
        }
        page.listView.onScrollStateChanged(page.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        driver.waitFor("the second page", () -> page.loadThread == null && page.adapter.items.size() > 20);
        List<String> rows = JobDriver.rowTexts(page.listView);
        assertEquals(25, page.adapter.items.size());
        assertEquals(rows.toString(), 1, Collections.frequency(rows, "Live 0"));
        assertTrue(rows.toString(), rows.contains("Live 24"));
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
