package cn.pelranor.zsyl.qmdd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MallHandlers;

/** A game's mall tab (the mall's goods panel on event, game and course pages) sells the game's goods into the cart. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameMallTabTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theMallTabSellsTheGamesGoodsIntoTheCart() throws Exception {
        GameDetailActivity game = GameRouteTest.openCoveredGame(driver);

        // The mall tab (Get_sector_mall, sector 1): the goods sold for this game only.
        JobDriver.tapIn(game.findViewById(R.id.tabPager), game.getString(R.string.livedetail_mall));
        ListView goods = game.pager.mallTab.getRootView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(goods, "Training football");
        assertFalse(JobDriver.rowTexts(goods).contains("Badminton racket"));

        // A row's cart button loads the goods' variants (Product_detail) into the buy panel; its OK puts one in the cart.
        JobDriver.tapIn(JobDriver.rowView(goods, "Training football"), "Add to cart");
        View panel = game.pager.mallTab.container;
        driver.waitFor("the buy panel", () -> panel.findViewById(R.id.bt_ok) != null && panel.findViewById(R.id.bt_ok).isShown());
        JobDriver.tapIn(panel, "Ok");
        driver.waitFor("the cart line", () -> !MallHandlers.CARTS.isEmpty() && !MallHandlers.CARTS.values().iterator().next().isEmpty());
        MallHandlers.CartLine line = MallHandlers.CARTS.values().iterator().next().get(0);
        assertEquals("501", line.productId);
        assertEquals(1, line.count);
    }
}
