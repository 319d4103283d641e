package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.video.VideoPlayActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MediaHandlers;

/** A finished live's replay downloaded from its programme list; the position reached in it, reported as its screen is left, and My live's watch history (row 108) that lists it; its offline cache (row 111). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveWatchHistoryTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aWatchedLiveIsListedInMyLiveHistory() throws Exception {
        driver.signIn();
        TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        LiveDetailActivity live = LiveChatTest.openLive(driver, "Spring Regatta");
        driver.waitFor("the replay's details", () -> driver.texts().contains("Spring Regatta-Final races"));
        // The player's speed button lists the replay's speeds by their names; the one tapped is the button's.
        driver.tap("1.0x");
        driver.clickRow(driver.window("1.5x").findViewById(R.id.normal_listview), "1.5x");
        driver.waitFor("the speed chosen", () -> driver.texts().contains("1.5x"));
        DownloadVideoBean replay = aReplayIsDownloadedFromItsProgramme(live);
        driver.current = live;
        driver.tap("Back"); // a replay reports the position reached whenever its screen is left
        driver.back(main);
        driver.waitFor("the time reported", () -> MediaHandlers.LIVE_WATCHED.containsKey(100000));

        // Mine tab -> My live -> its Watch history row (108).
        driver.tapMine("My live");
        MyLiveActivity myLive = driver.next(MyLiveActivity.class);
        driver.tap("Watch history");
        driver.next(WatchHistoryActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Spring Regatta-Final races");
        assertTrue(rows.toString(), rows.stream().noneMatch(t -> t.contains("City Cup Final")));
        driver.tap("Edit"); // its edit mode: every row chosen and deleted
        driver.tap("Select all");
        driver.tap("Delete");
        driver.waitFor("the history emptied", () -> MediaHandlers.LIVE_WATCHED.get(100000).isEmpty() && driver.rowTexts(R.id.refresh_listview).isEmpty());
        aDownloadedReplayIsPlayedAndDeletedInTheOfflineCache(myLive, replay);
    }

    /** The finished programme's download icon (LiveDetailAdapter): its definition, confirmed, is fetched over HLS from playback_url's server. */
    private DownloadVideoBean aReplayIsDownloadedFromItsProgramme(LiveDetailActivity live) {
        driver.waitFor("the programme", () -> live.liveFragment != null && JobDriver.rowTexts(live.liveFragment.listView).contains("Replay"));
        JobDriver.tapIn(JobDriver.rowView(live.liveFragment.listView, "Replay"), "Download");
        ListView definitions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        driver.clickRow(definitions, "HD");
        android.view.View ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        driver.waitFor("the question", () -> JobDriver.find(ask, "OK") != null);
        JobDriver.tapIn(ask, "OK");
        DownloadVideoBean replay = new DownloadVideoBean();
        replay.setType(1);
        replay.setLive_id("704");
        replay.setVideo_id("70401");
        replay.setUrl(driver.server.baseUrl() + "media/regatta.m3u8");
        driver.waitFor("the replay downloaded", () -> DownloadVideoDb.queryDownloadVideo(replay) != null && DownloadVideoDb.queryDownloadVideo(replay).getState() == 2);
        replay.setPath(DownloadVideoDb.queryDownloadVideo(replay).getPath());
        assertEquals(4 * 188, new File(replay.getPath()).length()); // both segments, merged
        driver.waitFor("the download reported", () -> MediaHandlers.DOWNLOADS.getOrDefault("70401", java.util.Set.of()).contains("100000:" + replay.getUrl()));
        return replay;
    }

    /** My live's offline cache (row 111); in the same sign-in, as the start runs once a JVM. */
    private void aDownloadedReplayIsPlayedAndDeletedInTheOfflineCache(MyLiveActivity myLive, DownloadVideoBean replay) throws Exception {
        File file = new File(replay.getPath());

        // My live's Offline cache row (111): the replay's row plays it from the file.
        driver.current = myLive;
        driver.tap("Offline cache");
        MyNormeRioActivity page = driver.next(MyNormeRioActivity.class);
        driver.waitFor("the replay", () -> driver.texts().contains("Spring Regatta"));
        LinearLayout list = page.findViewById(R.id.edit_list_view);
        JobDriver.tapIn(list.getChildAt(0), "Spring Regatta");
        assertEquals(file.getPath(), driver.next(VideoPlayActivity.class).getIntent().getStringExtra("path"));

        driver.current = page;
        driver.tap("Edit");
        JobDriver.tapIn(page.findViewById(R.id.bottom_more_select_menu), "Select all");
        JobDriver.tapIn(page.findViewById(R.id.bottom_more_select_menu), "Delete");
        driver.waitFor("the replay deleted", () -> !driver.texts().contains("Spring Regatta"));
        assertEquals(null, DownloadVideoDb.queryDownloadVideo(replay));
    }
}
