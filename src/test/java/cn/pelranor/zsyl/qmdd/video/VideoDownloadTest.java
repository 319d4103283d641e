package cn.pelranor.zsyl.qmdd.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import app.video.DownloadManagePage;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.view.ExoVideoPlayer;
import cn.pelranor.zsyl.qmdd.live.view.VideoCacheManager;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;
import cn.pelranor.zsyl.qmdd.personal.SetActivity;
import cn.pelranor.zsyl.qmdd.personal.Setting;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.MediaHandlers;

/** Part D's downloads: an episode chosen in the download picker is fetched over HLS, kept as downloaded, and played offline from my downloads where it was left; clearing the cache in Settings empties the play cache and leaves the player working. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoDownloadTest {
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
    public void aChosenEpisodeIsDownloadedAndPlayedOffline() throws Exception {
        // The video's bottom bar's Download (189) opens the episodes to download.
        VideoDetailActivity video = VideoHistoryTest.openVideo(driver, "Passing Drills for Beginners");
        driver.waitFor("Download", () -> StartDriver.find(video.findViewById(R.id.detail_bottom_menu), "Download") != null);
        JobDriver.tapIn(video.findViewById(R.id.detail_bottom_menu), "Download");
        driver.next(VideoSeriesDownLoadActivity.class);
        AdapterView<?> episodes = driver.current.findViewById(R.id.normal_gridview);
        driver.waitForRowIn(episodes, "2");
        driver.clickRow(episodes, "2");
        driver.tap("OK");
        driver.waitFor("the download record", () -> MediaHandlers.DOWNLOADS.getOrDefault("801", java.util.Set.of()).contains("100000:80102"));

        DownloadVideoBean episode = new DownloadVideoBean();
        episode.setVideo_id("801");
        episode.setLive_id("80102");
        episode.setType(0);
        episode.setUrl(driver.server.baseUrl() + "media/pass-2.m3u8");
        driver.waitFor("the episode downloaded", () -> DownloadVideoDb.queryDownloadVideo(episode) != null && DownloadVideoDb.queryDownloadVideo(episode).getState() == 2);
        File file = new File(DownloadVideoDb.queryDownloadVideo(episode).getPath());
        assertTrue(file + " " + file.length(), file.length() == 4 * 188); // both segments, merged

        // Mine tab -> My videos (134) -> its Downloads tab (111): the video's row, then its episode, plays the file.
        driver.tapMine("My videos");
        MyVideoActivity mine = driver.next(MyVideoActivity.class);
        driver.tap("Downloads");
        DownloadManagePage downloads = mine.orderPage;
        AdapterView<?> videos = downloads.getView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(videos, "Passing Drills for Beginners");
        JobDriver.tapIn(JobDriver.rowView(videos, "Passing Drills for Beginners"), "Passing Drills for Beginners");
        driver.next(VideoMineDownLoadSeriesActivity.class);
        String done = driver.current.getString(R.string.video_download_state_finish);
        driver.waitForRow(R.id.refresh_listview, done);
        JobDriver.tapIn(JobDriver.rowView(driver.current.findViewById(R.id.refresh_listview), done), done);
        VideoPlayActivity play = driver.next(VideoPlayActivity.class);
        assertEquals(file.getPath(), play.videoPath);
        play.player.seekTo(3000);
        // The player's Full screen shows; its Back closes it.
        assertTrue(driver.texts().toString(), driver.texts().contains("Full screen"));
        driver.tap("Back");
        assertEquals("3000", DownloadVideoDb.queryDownloadVideo(episode).watch_pos);

        // Settings (menu 44) clears the cache, the play cache's folders with it, as the size it shows counts them; a clip streamed after that still goes through the cache check.
        VideoCacheManager.getOuterCache();
        java.nio.file.Files.write(new File(StoragePaths.getLiveCacheDir(), "played.exo").toPath(), new byte[188]);
        driver.tapMine("Settings");
        driver.next(SetActivity.class);
        driver.tap("General");
        driver.next(Setting.class);
        driver.tap("Clear cached data");
        driver.waitFor("the confirmation", () -> JobDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK") != null);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertEquals(0, VideoCacheManager.getCacheSize());
        new ExoVideoPlayer(driver.current, new PlayerView(driver.current)).play(driver.server.baseUrl() + "media/breathing.mp4", false, 0, 0);
    }
}
