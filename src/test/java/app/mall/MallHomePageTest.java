package app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import app.hometabs.HomeTabController;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The mall sector (11) of the home tab: its tabs, goods and cart count come from the server, and a tap opens the goods page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallHomePageTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void mallSectorShowsTabsAndGoodsAndOpensTheTappedGoods() throws Exception {
        logIn(driver);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyScrollLayout sectorLayout = new MyScrollLayout(host, null);
        host.setContentView(sectorLayout);
        driver.current = host;
        HomeTabController sectors = new HomeTabController(sectorLayout, host, null, null);
        GfMenuBean mall = new GfMenuBean();
        mall.id = "11";
        ArrayList<GfMenuBean> menus = new ArrayList<>();
        menus.add(mall);
        sectors.setMenus(menus);
        sectors.selectType(11);
        MallHomePage page = sectors.profilePage;
        driver.waitFor("the mall goods", () -> page.homeTab != null && page.homeTab.adapter.items.size() == 3);

        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("Picks") && texts.contains("Categories") && texts.contains("Ball games") && texts.contains("Training football"));
        page.homeTab.adapter.getView(0, null, page.homeTab.gridView).performClick();
        assertEquals("pages/index/mall/mallItemDetails/mallItemDetails?backClose=1&id=501&from_gfid=0", openedPage(host));
        // the home's menu: Favourites (31) opens the favourite goods
        driver.tap("Favourites");
        assertEquals("pages/index/mall/collectProduct/collectProduct?backClose=1", openedPage(host));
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
