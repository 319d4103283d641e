package cn.pelranor.zsyl.qmdd.video;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.video.WatchHistoryPage;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MediaHandlers;

/** Part D's video episodes and watch history: switching episode records it; my videos' history page lists the video. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoHistoryTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** The home tab's Sectors, Edit sectors: Videos shown and saved, then tapped in the strip; its card with the title opens the video. */
    static VideoDetailActivity openVideo(JobDriver driver, String title) {
        TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        driver.tapSector(main, "Videos");
        driver.waitFor(title, () -> StartDriver.find(main.getWindow().getDecorView(), title) != null);
        View card = StartDriver.find(main.getWindow().getDecorView(), title);
        while (!(card.getParent() instanceof AdapterView)) {
            card = (View) card.getParent();
        }
        driver.clickRow((AdapterView<?>) card.getParent(), title);
        return driver.next(VideoDetailActivity.class);
    }

    @Test
    public void switchingEpisodeIsKeptInTheWatchHistory() {
        VideoDetailActivity video = openVideo(driver, "Passing Drills for Beginners");
        driver.waitFor("the episodes", () -> video.detailView != null && video.detailView.seriesTabs.titleViews.size() == 2);
        JobDriver.tapIn(video.findViewById(R.id.video_series_tabPager), "2");
        // opening the video records its first episode; the switch then records the second
        driver.waitFor("the second episode in the history", () -> MediaHandlers.WATCHED.containsKey(100000)
                && MediaHandlers.WATCHED.get(100000).containsKey("801")
                && "80102".equals(MediaHandlers.WATCHED.get(100000).get("801").optString("video_series_id")));
        // On mobile data the player asks first; the prompt's Share opens the share sheet.
        driver.waitFor("the data prompt", () -> driver.shown(R.id.data_flower_more));
        JobDriver.tapIn(driver.current.findViewById(R.id.data_flower_more), "Share");
        assertTrue(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Mine tab -> My videos -> its Watch history tab (108).
        driver.tapMine("My videos");
        MyVideoActivity mine = driver.next(MyVideoActivity.class);
        driver.tap("Watch history");
        WatchHistoryPage history = mine.collectPage;
        AdapterView<?> list = history.getView().findViewById(R.id.refresh_listview);
        List<String> rows = driver.waitForRowIn(list, "Passing Drills for Beginners");
        assertTrue(rows.toString(), !rows.contains("Freestyle Breathing"));
        // Its row, tapped, opens the video again.
        driver.tap("Passing Drills for Beginners");
        assertTrue("801".equals(driver.next(VideoDetailActivity.class).getIntent().getStringExtra("id")));
        driver.current = mine;

        // Its edit mode: every row chosen and deleted.
        driver.tap("Edit");
        driver.tap("Select all");
        driver.tap("Delete (1)");
        driver.waitFor("the history emptied", () -> MediaHandlers.WATCHED.get(100000).isEmpty() && JobDriver.rowTexts(list).isEmpty());
    }
}
