package cn.pelranor.zsyl.qmdd.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part E's rankings, entered from the main screen's menu as a signed-in user (a row opens the rankings of the user it names), and from a link that names one by id. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RankJobsTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void menu17ShowsTheRankTabsAndTheFirstRanking() {
        driver.openMenu("17", "Ranks");
        RankActivity ranks = driver.next(RankActivity.class);
        driver.waitFor("the rank tabs", () -> ranks.info.type.size() == 2 && ranks.info.type.get(0).view != null);
        driver.assertHeaderRow(R.id.title);
        assertTrue(driver.texts().toString(), driver.texts().contains("Player ranking"));
        List<String> rows = JobDriver.rowTexts((AdapterView<?>) ranks.info.type.get(0).view.getRootView().findViewById(R.id.refresh_listview));
        assertTrue(rows.toString(), rows.contains("Riverside Football Club"));
        assertTrue(rows.toString(), rows.contains("320"));
        assertEquals(0, ranks.info.type.get(1).array.size());

        // A tap on the second tab loads its ranking (the page listener loads it).
        JobDriver.tapIn(ranks.findViewById(R.id.rank_tab), "Player ranking");
        driver.waitFor("the player ranking", () -> ranks.info.type.get(1).array.size() == 1);

        // A club's row opens the rankings of the user it names (top_gfid): its leading member.
        JobDriver.tapIn(JobDriver.rowView((AdapterView<?>) ranks.info.type.get(0).view.getRootView().findViewById(R.id.refresh_listview), "Riverside Football Club"), "Riverside Football Club");
        MyRankActivity lin = driver.next(MyRankActivity.class);
        driver.waitFor("Lin's rankings", () -> "Lin".contentEquals(lin.titleView.getText()));

        // A ranking that a search result names by id (link type 17) opens on the tab its filter names.
        Intent link = new Intent(driver.current, RankActivity.class);
        link.putExtra("id", "9001");
        RankActivity linked = driver.launch(RankActivity.class, link);
        driver.waitFor("the linked ranking", () -> linked.info.type.size() == 2 && linked.info.type.get(1).array.size() == 1);
        assertEquals(1, linked.info.sel_pos);
        assertEquals("Lin", linked.info.type.get(1).array.get(0).name);
    }
}
