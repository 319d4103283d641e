/*
 * Builds the home tab's rank sector by hand and checks that a chosen area filter reloads its first
 * ranking. A HomeTabController on a bare Activity gets one menu of id "10" and selects it, which
 * creates the RankHomeFragment whose rankInfo holds two rank types. The test taps the header's
 * "All areas", picks "North" from the popup list, and waits for the load thread to end before
 * checking that one row, Riverside Football Club, remains. A tap on the second tab must then fill
 * that type's array with one entry.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.AdapterView;

import app.hometabs.HomeTabController;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The rank sector (10) of the home tab: a filter chosen over a ranking reloads it with the rows that filter keeps. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RankSectorFilterTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void choosingAnAreaReloadsTheRankingWithThatAreaOnly() throws Exception {
        driver.signIn();
        // Pointing driver.current at the bare host lets the driver's text and tap lookups search
        // this window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyScrollLayout sectorLayout = new MyScrollLayout(host, null);
        host.setContentView(sectorLayout);
        driver.current = host;
        HomeTabController sectors = new HomeTabController(sectorLayout, host, null, null);
        GfMenuBean rank = new GfMenuBean();
        rank.id = "10";
        ArrayList<GfMenuBean> menus = new ArrayList<>();
        menus.add(rank);
        sectors.setMenus(menus);
        // 10 matches the id "10" of the only menu set above.
        sectors.selectType(10);
        RankHomeFragment page = sectors.orderPage;
        // Both rank types must exist and the first must have its list page built before rows can
        // be awaited in it.
        driver.waitFor("the rank tabs", () -> page.rankInfo.type.size() == 2 && page.rankInfo.type.get(0).view != null);
        RankListPage clubs = page.rankInfo.type.get(0).view;
        driver.waitForRowIn(clubs.listView, "Harbour Swimming School");

        // The filter bar's area (All areas), then North in its list.
        JobDriver.tapIn(clubs.headerLayout, "All areas");
        AdapterView<?> areas = null;
        // Every window is searched and the last one holding R.id.normal_listview wins, which is
        // the area list the tap opened.
        for (android.view.View window : driver.windows()) {
            if (window.findViewById(R.id.normal_listview) != null) {
                areas = window.findViewById(R.id.normal_listview);
            }
        }
        driver.clickRow(areas, "North");
        // A null loadThread means the filtered reload has finished, so the rows read next are the
        // North ones.
        driver.waitFor("the North ranking", () -> clubs.loadThread == null && driver.texts().contains("North"));
        List<String> rows = JobDriver.rowTexts(clubs.listView);
        assertFalse(rows.toString(), rows.contains("Harbour Swimming School"));
        // Counting the adapter's items, not only the shown texts, checks that the reload replaced
        // the rows rather than adding to them.
        assertEquals(rows.toString(), 1, clubs.adapter.items.size());
        assertEquals("Riverside Football Club", rows.get(0));

        // A tap on the second tab loads its ranking (the page listener loads it).
        JobDriver.tapIn(page.getRootView().findViewById(R.id.rank_tab), "Player ranking");
        // Type index 1 is the second tab; its array filling shows its load ran.
        driver.waitFor("the player ranking", () -> page.rankInfo.type.get(1).array.size() == 1);
    }
}
