package cn.pelranor.zsyl.qmdd.game;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import stub.server.EventHandlers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A game's entrants, seen from its sign-up tab: who entered an entry, and one entry's people. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameEntrantsTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theSignUpTabShowsWhoEnteredAndWithWhom() throws Exception {
        // Lin has entered the under-12 entry with Demo (as apply_join_game keeps an entry).
        EventHandlers.GAME_SIGN_UPS.put(100001, new CopyOnWriteArrayList<>(List.of(new JSONObject().put("game_id", "601").put("game_data_id", "6011")
                .put("order_num", "G0001").put("sign_member", "100000").put("team", false).put("team_name", "").put("team_logo", "")
                .put("invited", new JSONArray()).put("participants", "Harbour School").put("tour_leader_name", "Lin").put("coach_name", "Mr Wong"))));
        GameDetailActivity game = GameRouteTest.openCoveredGame(driver);

        // The sign-up tab's "see entrants" opens the first entry's entrants (get_game_project_joiner_list).
        JobDriver.tapIn(game.findViewById(R.id.tabPager), game.getString(R.string.game_baoming));
        driver.waitForRowIn(game.pager.gameTab.getRootView().findViewById(R.id.normal_listview), "Under-12 boys");
        JobDriver.tapIn(game.pager.gameTab.getRootView(), "Entrants");
        GameProjectPlayerActivity entrants = driver.next(GameProjectPlayerActivity.class);
        ListView list = entrants.findViewById(R.id.normal_listview);
        driver.waitForRowIn(list, "Lin");
        assertEquals(entrants.getString(R.string.see_player_num, 1), ((android.widget.TextView) entrants.findViewById(R.id.player_num)).getText().toString());

        // An entry opens its people (get_game_project_joiner_detail): the applicant and those entered with them, one a line.
        JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Lin");
        GameProjectPlayerDetailActivity entry = driver.next(GameProjectPlayerDetailActivity.class);
        driver.waitFor("the entry's people", () -> driver.texts().contains("Harbour School"));
        assertEquals("Lin\nDemo", ((android.widget.TextView) entry.findViewById(R.id.show_members)).getText().toString());
    }
}
