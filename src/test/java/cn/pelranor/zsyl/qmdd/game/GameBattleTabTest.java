package cn.pelranor.zsyl.qmdd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A game's battle tab, reached from the game the games' one route opens: its schedule, its standings and a player's matches. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameBattleTabTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theBattleTabShowsTheScheduleStandingsAndAPlayersMatches() throws Exception {
        GameDetailActivity game = GameRouteTest.openCoveredGame(driver);

        // A tap on the battle tab loads its schedule (Get_game_arrange_list) for the first entry.
        JobDriver.tapIn(game.findViewById(R.id.tabPager), game.getString(R.string.game_saikuang));
        GameDetailTabView battle = game.pager.gameBattleTab;
        ListView schedule = battle.arrangeView.getRootView().findViewById(R.id.normal_listview);
        driver.waitForRowIn(schedule, "Group A, round 2");
        assertTrue(JobDriver.rowTexts(schedule).containsAll(List.of("Sam Lee", "Alex Chen", "Jo Park", "Max Reed")));

        // Its entry filter picks another entry of the project; one with no matches yet says so.
        JobDriver.tapIn(battle.arrangeView.getRootView(), "Under-12 boys");
        View popup = driver.windows().get(driver.windows().size() - 1);
        driver.clickRow(popup.findViewById(R.id.normal_listview), "Under-14 teams");
        driver.waitFor("the empty schedule", () -> driver.texts().contains("No matches arranged yet"));

        // Its standings tab ranks the players by points won (3 a win, 1 a draw); equal points share a place.
        JobDriver.tapIn(battle.getRootView().findViewById(R.id.tabPager), game.getString(R.string.game_detail_score));
        ListView standings = battle.scoreView.getRootView().findViewById(R.id.normal_listview);
        driver.waitForRowIn(standings, "Sam Lee");
        assertEquals(List.of("1", "Sam Lee", "6", "2", "Jo Park", "1", "2", "Max Reed", "1", "4", "Alex Chen", "0"), JobDriver.rowTexts(standings));

        // A player's row opens the matches that player played (Get_player_joined_matches_list), and only those.
        JobDriver.tapIn(JobDriver.rowView(standings, "Sam Lee"), "Sam Lee");
        GamePlayerMatchDetailActivity matches = driver.next(GamePlayerMatchDetailActivity.class);
        assertEquals("6011", matches.getIntent().getStringExtra("game_data_id"));
        driver.waitFor("Sam Lee's matches", () -> JobDriver.rowTexts(matches.findViewById(R.id.normal_listview)).contains("Jo Park"));
        List<String> rows = JobDriver.rowTexts(matches.findViewById(R.id.normal_listview));
        assertTrue(rows.contains("Alex Chen") && !rows.contains("Max Reed"));
    }
}
