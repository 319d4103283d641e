package cn.pelranor.zsyl.qmdd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A game's live and news tabs list the lives and news that name the game; a live opens its detail. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameLiveNewsTabsTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theLiveAndNewsTabsShowTheGamesOwn() throws Exception {
        GameDetailActivity game = GameRouteTest.openCoveredGame(driver);

        // The news tab (game_news): the cup's news only, not the club's other news.
        JobDriver.tapIn(game.findViewById(R.id.tabPager), game.getString(R.string.game_dongtai));
        ListView news = game.pager.gameRankTab.getRootView().findViewById(R.id.normal_listview);
        driver.waitForRowIn(news, "Draw made for the City Youth Football Cup");
        assertFalse(JobDriver.rowTexts(news).contains("Night run along the river"));

        // The live tab (game_live): the cup's final, which opens its live detail.
        JobDriver.tapIn(game.findViewById(R.id.tabPager), game.getString(R.string.game_zhibo));
        ListView lives = game.pager.gameDataTab.getRootView().findViewById(R.id.normal_listview);
        driver.waitFor("the game's live", () -> lives.getAdapter().getCount() == 1);
        String shown = JobDriver.rowTexts(lives).get(0); // the live's row, by the first word it shows
        JobDriver.tapIn(JobDriver.rowView(lives, shown), shown);
        LiveDetailActivity live = driver.next(LiveDetailActivity.class);
        assertEquals("701", live.getIntent().getStringExtra("id"));
    }

}
