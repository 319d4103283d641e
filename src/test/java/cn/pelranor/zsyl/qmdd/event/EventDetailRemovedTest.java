/*
 * Skips the list taps: the detail screen is built from an Intent that carries only the id extra.
 * The test passes once the notice text appears among the screen's texts.
 */
package cn.pelranor.zsyl.qmdd.event;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** An activity link to an activity the server no longer has shows the removed notice, not an empty detail. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventDetailRemovedTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aRemovedActivityShowsTheDeletedNotice() throws Exception {
        driver.signIn();
        // driver.current is the signed-in screen, used only as the Intent's context.
        Intent intent = new Intent(driver.current, EventDetailActivity.class);
        intent.putExtra("id", "799");
        driver.launch(EventDetailActivity.class, intent);
        // Read from resources rather than written out, so the check follows whatever text the app
        // ships for the notice.
        String notice = driver.current.getString(R.string.detail_delete_notice);
        driver.waitFor("the removed notice", () -> driver.texts().contains(notice));
    }
}
