/*
 * Seeds the server's records for user 100000 with one game sign-up and two club joins, then opens
 * the footprints page. It checks which rows appear and in what order. It then switches the page's
 * visibility through the More menu and checks that the server stored the choice and that the menu
 * then offers the opposite entry.
 */
package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import android.widget.ListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;
import stub.server.EventHandlers;
import stub.server.PersonalHandlers;

/** Menu 166, my footprints: the user's sports track (a game entry, a club joined), newest first. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FootprintTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void menu166ListsWhatTheUserDidNewestFirst() throws Exception {
        driver.signIn();
        // Kept as apply_join_game and an accepted club invitation keep them.
        EventHandlers.GAME_SIGN_UPS.put(100000, new CopyOnWriteArrayList<>(List.of(new JSONObject().put("game_id", "601")
                .put("game_data_id", "6011").put("order_num", "G1").put("time", "2026-11-02 10:00:00"))));
        // Of the two joins, only the one with state 1 is expected as a row, and the check below
        // also requires that no row contains Riverside.
        ClubHandlers.JOINS.put(100000, new CopyOnWriteArrayList<>(List.of(new JSONObject().put("kind", "member").put("club_id", "502")
                .put("project_id", "2").put("state", 1).put("invite_id", "I7001").put("time", "2026-11-20 09:00:00"),
                new JSONObject().put("kind", "member").put("club_id", "501").put("project_id", "1").put("state", 0).put("invite_id", "M1"))));

        driver.openMenu("166", "My footprints");
        driver.next(FootmarkActivity.class);
        // Returns the list's row texts once the game's row is present.
        List<String> rows = driver.waitForRow(R.id.normal_listview, "Entered City Youth Football Cup, Under-12 boys");
        // The join's time is later than the game's, so with newest first it must sit above the
        // game's row, and an index of -1 fails the first check.
        int joined = rows.indexOf("Joined Harbour Swimming School as a member");
        assertTrue(rows.toString(), joined >= 0 && joined < rows.indexOf("Entered City Youth Football Cup, Under-12 boys")
                && rows.stream().noneMatch(t -> t.contains("Riverside")));

        // More > "set open": kept at the server, and the entry then offers the opposite (the reply hands back what was asked).
        FootmarkActivity page = (FootmarkActivity) driver.current;
        driver.assertHeaderRow(R.id.title, R.id.more);
        driver.tap("More");
        // popupList reads the latest popup, so it is called only after More has opened it.
        driver.clickRow(popupList(), page.getString(R.string.career_set_open));
        // Polls until the server stores 2 as this user's setting.
        driver.waitFor("the public setting", () -> Integer.valueOf(2).equals(PersonalHandlers.FOOT_SHOW.get(100000)));
        driver.waitFor("the entry offering private", () -> {
            // More is tapped again on each poll, because the popup has to be reopened to show its
            // refreshed entry.
            driver.tap("More");
            return JobDriver.rowTexts(popupList()).contains(page.getString(R.string.career_set_private));
        });
    }

    /**
     * Returns the list inside whichever popup window was shown last.
     */
    private static ListView popupList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
    }
}
