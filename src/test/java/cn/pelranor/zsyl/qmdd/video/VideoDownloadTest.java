package cn.pelranor.zsyl.qmdd.video;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MediaHandlers;

/** Part D's downloads: an episode chosen in the download picker is fetched over HLS and kept as downloaded. */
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
    public void aChosenEpisodeIsDownloaded() {
        // As the video detail's download button (189) opens the picker.
        driver.launch(VideoSeriesDownLoadActivity.class, new Intent().putExtra("video_id", "801").putExtra("video_title", "Passing Drills for Beginners")
                .putExtra("video_logo", "").putExtra("video_type_id", "2").putExtra("now_series_id", "80101").putExtra("serie_type", 0));
        AdapterView<?> episodes = driver.current.findViewById(R.id.normal_gridview);
        driver.waitForRowIn(episodes, "2");
        driver.clickRow(episodes, "2");
        driver.click(R.id.more);
        driver.waitFor("the download record", () -> MediaHandlers.DOWNLOADS.getOrDefault("801", java.util.Set.of()).contains("100000:80102"));

        DownloadVideoBean episode = new DownloadVideoBean();
        episode.setVideo_id("801");
        episode.setLive_id("80102");
        episode.setType(0);
        episode.setUrl(driver.server.baseUrl() + "media/pass-2.m3u8");
        driver.waitFor("the episode downloaded", () -> DownloadVideoDb.queryDownloadVideo(episode) != null && DownloadVideoDb.queryDownloadVideo(episode).getState() == 2);
        File file = new File(DownloadVideoDb.queryDownloadVideo(episode).getPath());
        assertTrue(file + " " + file.length(), file.length() == 4 * 188); // both segments, merged
    }
}
