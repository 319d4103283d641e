package app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mall.loader.MallHomeListLoader;
import app.mall.loader.MallHomeMenuLoader;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The mall sector (11) of the home tab (Home > Mall): its tabs, goods and cart count come from the server, and a tap opens the goods page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallHomePageTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void mallSectorShowsTabsAndGoodsAndOpensTheTappedGoods() throws Exception {
        driver.signIn();
        TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        driver.waitFor("the home's sectors", () -> main.pageManager.shopTab != null && main.pageManager.shopTab.menuInfo.show_array.size() > 0);
        driver.tap("Mall");
        driver.waitFor("the mall home", () -> main.pageManager.shopTab.contentAdapter.profilePage != null);
        MallHomePage page = main.pageManager.shopTab.contentAdapter.profilePage;
        driver.waitFor("the mall goods", () -> page.homeTab != null && page.homeTab.adapter.items.size() == 3);
        // A pull down on the goods loads them again: each shows once.
        View grid = page.homeTab.getRootView().findViewById(R.id.refresh_gridview);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 10 + 90 * i, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 910, 0));
        driver.waitFor("the goods loaded again", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(loader -> loader instanceof MallHomeListLoader || loader instanceof MallHomeMenuLoader));
        driver.idle(2);
        assertEquals(3, page.homeTab.adapter.items.size());

        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("Picks") && texts.contains("Categories") && texts.contains("Ball games") && texts.contains("Training football"));
        // On a 360dp phone (fonts measured), each word of the home's menu reads whole on one line, 10dp or more from the next.
        ViewGroup menu = page.getRootView().findViewById(R.id.mall_tabPager);
        driver.waitFor("the menu laid out", () -> menu.getChildCount() > 0 && menu.getWidth() > 0);
        int[] at = new int[2];
        float end = -1;
        for (int i = 0; i < menu.getChildCount(); i += 2) {
            TextView word = menu.getChildAt(i).findViewById(R.id.title);
            word.getLocationOnScreen(at);
            float left = at[0] + word.getLayout().getLineLeft(0);
            assertTrue(word.getText() + " at " + left + " after " + end, word.getLineCount() == 1 && (end < 0 || left - end >= 10 * word.getResources().getDisplayMetrics().density));
            end = at[0] + word.getLayout().getLineRight(0);
        }
        driver.tap("Training football");
        assertEquals("pages/index/mall/mallItemDetails/mallItemDetails?backClose=1&id=501&from_gfid=0", openedPage(main));
        // the home's menu: Favourites (31) opens the favourite goods
        driver.tap("Favourites");
        assertEquals("pages/index/mall/collectProduct/collectProduct?backClose=1", openedPage(main));
    }

    /** Logs the seed user in through the app's own log-in screen and stops where the main screen would start. */
    public static void logIn(StartDriver driver) throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        Intent[] next = new Intent[1];
        driver.waitFor("the main screen", () -> (next[0] = shadowOf(driver.current).getNextStartedActivity()) != null);
        assertEquals(TabBar.class.getName(), next[0].getComponent().getClassName());
    }

    /** The uni-app page that the app asked for last: through the SDK, or through UniShowActivity before it starts. */
    public static String openedPage(Activity from) {
        List<String> pages = DCUniMPSDK.getInstance().openedPages;
        if (!pages.isEmpty()) {
            String last = pages.get(pages.size() - 1);
            return last.substring(last.indexOf(' ') + 1);
        }
        String page = null;
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            page = started.hasExtra("page") ? started.getStringExtra("page") : page;
        }
        return page;
    }
}
