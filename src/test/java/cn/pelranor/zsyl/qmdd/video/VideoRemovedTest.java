package cn.pelranor.zsyl.qmdd.video;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A video that the server no longer has (error reply) shows the removed-content notice, not an empty player. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoRemovedTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void unknownVideoShowsTheDeleteNotice() throws Exception {
        driver.signIn();
        // The intent a video row builds (VideoListAdapter), for an id the server does not know: no row a user taps gives one, so it is launched.
        Intent intent = new Intent(driver.current, VideoDetailActivity.class).putExtra("id", "999");
        driver.launch(VideoDetailActivity.class, intent);
        String notice = driver.current.getString(R.string.detail_delete_notice);
        driver.waitFor("the delete notice", () -> driver.texts().contains(notice));
    }
}
