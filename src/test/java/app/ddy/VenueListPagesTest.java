package app.ddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.StandInServer;

/** The home venue sector's list (DdyTabView.java): scrolled to its end, it loads the next page once. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VenueListPagesTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void venueListScrolledToItsEndShowsEachVenueOnce() throws Exception {
        driver.signIn();
        // 25 venues of the type: a page of 20 first, the other 5 once the list is scrolled to its end.
        JSONObject riverside = driver.server.data("venues").getJSONArray("venues").getJSONObject(0);
        driver.server.on("gf_ddy_list", r -> {
            JSONArray rows = new JSONArray();
            for (int i = (r.getInt("page") - 1) * r.getInt("per_page"); i < Math.min(25, r.getInt("page") * r.getInt("per_page")); i++) {
                rows.put(new JSONObject(riverside.toString()).put("nid", String.valueOf(100 + i)).put("name", "Venue " + i));
            }
            return StandInServer.ok().put("datas", rows).put("total_count", 25);
        });
        TabBar home = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        driver.waitFor("the home's sectors", () -> home.pageManager.shopTab != null && home.pageManager.shopTab.menuInfo.show_array.size() > 0);
        driver.tap("Venues");
        driver.waitFor("the venue sector", () -> home.pageManager.shopTab.contentAdapter.emptyPage != null);
        DdyHomeView page = home.pageManager.shopTab.contentAdapter.emptyPage;
        driver.waitFor("the venue types", () -> page.ddyInfo.type_array.size() == 1 && page.ddyInfo.type_array.get(0).view != null);
        DdyTabView tab = page.ddyInfo.type_array.get(0).view;
        MsgListView list = tab.getRootView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Venue 19");
        // Laid out on a phone's screen and scrolled to its end: the selection, set after a first layout, takes effect in the second.
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.setSelection(list.getCount() - 2); // the last row (the footer below it takes no selection)
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        driver.waitFor("the second page", () -> tab.loadThread == null && tab.adapter.items.size() > 20);
        List<String> rows = JobDriver.rowTexts(list);
        assertEquals(25, tab.adapter.items.size());
        assertEquals(rows.toString(), 1, Collections.frequency(rows, "Venue 0"));
        assertTrue(rows.toString(), rows.contains("Venue 24"));
    }
}
