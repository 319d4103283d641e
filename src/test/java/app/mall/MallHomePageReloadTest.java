/*
 * Opens the main screen twice and goes to its Mall sector each time, with the server's mall home
 * menu failing on its very first request only. The first start must recover through Retry. Both
 * starts must end with exactly three goods once no list loader thread is still running.
 */
package app.mall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.mall.loader.MallHomeListLoader;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.StandInServer;

/** The mall home (Home > Mall) loaded again: after a failed menu through its retry, and on a later start from the cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallHomePageReloadTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void failedMenuLoadsOnRetryAndALaterStartShowsEachGoodsOnce() throws Exception {
        driver.signIn();
        // The counter is shared by both starts: it equals 1 only on the first menu request, so
        // every later request, including the second start's, gets the menu data.
        AtomicInteger asked = new AtomicInteger();
        driver.server.on("mall_home_menu", r -> asked.incrementAndGet() == 1 ? StandInServer.fail(-100, "Network error") : driver.server.data("mall_home_menu"));
        for (int start = 1; start <= 2; start++) {
            TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
            driver.waitFor("the home's sectors", () -> main.pageManager.shopTab != null && main.pageManager.shopTab.menuInfo.show_array.size() > 0);
            driver.tap("Mall");
            driver.waitFor("the mall home", () -> main.pageManager.shopTab.contentAdapter.profilePage != null);
            MallHomePage page = main.pageManager.shopTab.contentAdapter.profilePage;
            // Only the first start's first request fails, so only that start shows Retry, and the
            // request that Retry sends succeeds.
            if (start == 1) {
                driver.waitFor("the retry view", () -> page.retryButton.isShown());
                driver.tap("Retry");
            }
            // the cached goods show first on the later start, and the server's reply takes their place
            driver.waitFor("the mall goods from the server", () -> page.homeTab != null && page.homeTab.adapter.items.size() >= 3
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MallHomeListLoader));
            driver.idle(1);
            // Exactly three, not at least three: if both the cached and the fresh goods were kept,
            // the count would be higher.
            assertEquals("start " + start, 3, page.homeTab.adapter.items.size());
        }
    }
}
