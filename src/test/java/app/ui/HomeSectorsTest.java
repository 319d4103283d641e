package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.menu.SectorSyncThread;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The home tab (122) of the main screen: its sector strip and pages, and the user's sector settings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeSectorsTest {
    private final StartDriver driver = new StartDriver();
    private GfMenuTabView home;

    @Before
    public void openHome() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.waitFor("the home tab", () -> main.pageManager.shopTab != null);
        home = main.pageManager.shopTab;
        driver.waitFor("the sectors", () -> home.menuInfo.show_array.size() > 0);
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** The names that the sector strip shows. */
    private List<String> strip() {
        List<String> names = new ArrayList<>();
        collect(home.tabPager, names);
        return names;
    }

    private static void collect(View v, List<String> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    private void homeShowsTheShownSectorsAndOpensTheFirst() {
        assertEquals(Arrays.asList("Latest", "Clubs", "Mall"), strip());
        assertNotNull(home.contentAdapter.homePage);
        assertEquals(3, home.contentAdapter.viewCache.size());
        assertEquals("-1", home.menuInfo.sector_id);
    }

    /** One JVM a class (the app keeps its start in statics): the setting rules share the start. */
    @Test
    public void homeTabShowsTheSectorsAndKeepsTheUsersSettings() throws Exception {
        homeShowsTheShownSectorsAndOpensTheFirst();
        GfMenuBean clubs = home.menuInfo.show_array.get(1);
        clubs.is_show = 1;
        SectorSyncThread sync = new SectorSyncThread(clubs);
        sync.start();
        sync.join();
        assertEquals(0, clubs.set_fail);

        AppState.dataVersion++;
        driver.current.runOnUiThread(home::reloadMenu);
        driver.waitFor("the new sectors", () -> strip().size() == 2);
        assertEquals(Arrays.asList("Latest", "Mall"), strip());

        GfMenuBean unknown = new GfMenuBean();
        unknown.id = "99";
        SectorSyncThread one = new SectorSyncThread(unknown);
        one.start();
        one.join();
        assertEquals(1, unknown.set_fail);

        GfMenuBean mall = home.menuInfo.menu_array.get(2);
        assertEquals("Mall", mall.name);
        mall.set_fail = 1;
        home.menuInfo.menu_array.add(unknown);
        SectorSyncThread batch = new SectorSyncThread(home.menuInfo);
        batch.start();
        batch.join();
        assertEquals(0, mall.set_fail);
        assertEquals(1, unknown.set_fail);
    }
}
