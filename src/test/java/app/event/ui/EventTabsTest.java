/*
 * Launches the main screen signed in, opens the home tab's Events sector from its strip, and
 * checks two things: each event tab loads only its own rows, and tapping a row asks for that
 * event's uni-app page. Every step first waits until the views it reads exist, since the sector,
 * its tabs and their lists only appear after loading.
 */
package app.event.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mall.MallHomePageTest;
import app.ui.GfMenuTabView;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part E's home event sectors (1-3): the event tabs, a tab's own list, and a row opening the activity page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventTabsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own driver.
     */
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        // Runs after every test, failed ones included, so the driver is stopped even when an
        // assertion throws.
        driver.stop();
    }

    @Test
    public void eventSectorShowsItsTabsAndARowOpensTheActivityPage() {
        // The main screen's home tab: its strip's Events sector (1), tapped, shows its page.
        TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        driver.waitFor("the home tab", () -> main.pageManager.shopTab != null);
        GfMenuTabView home = main.pageManager.shopTab;
        driver.waitFor("the sectors", () -> StartDriver.find(home.tabPager, "Events") != null);
        JobDriver.tapIn(home.tabPager, "Events");
        driver.waitFor("the Events sector", () -> home.contentAdapter.firstPage != null);
        EventTabView page = home.contentAdapter.firstPage;
        // Both tabs must exist and the second must already have its fragment, or tab(page,
        // 1).type_view below would be null.
        driver.waitFor("the tabs", () -> page.tabPager.items.size() == 2 && tab(page, 1).type_view != null);
        List<String> rows = driver.waitForRowIn(tab(page, 0).type_view.listView, "Spring Fun Run");
        assertFalse(rows.toString(), rows.contains("Harbour Open Water Swim"));

        // The second tab loads its own rows when tapped.
        driver.waitFor("the Water sports tab", () -> StartDriver.find(page.tabContainer, "Water sports") != null);
        JobDriver.tapIn(page.tabContainer, "Water sports");
        EventTabFragment water = tab(page, 1).type_view;
        rows = driver.waitForRowIn(water.listView, "Harbour Open Water Swim");
        // The price may read with or without the yuan sign; either form passes.
        assertTrue(rows.toString(), rows.contains("\u00a530.00") || rows.contains("30.00"));
        // A count of exactly one catches rows carried over from the other tab, or the same row
        // added twice.
        assertEquals(1, water.adapter.items.size());

        driver.clickRow(water.listView, "Harbour Open Water Swim");
        assertEquals("pages/index/activity/details?backClose=1&id=702&from_gfid=0", MallHomePageTest.openedPage(driver.current));
    }

    /**
     * The pager holds its items untyped, so each one is cast; i is the tab's index in the pager.
     */
    private static EventTabInfo tab(EventTabView page, int i) {
        return (EventTabInfo) page.tabPager.items.get(i);
    }

}
