package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part D's photo live: the viewer opened on the last picture of a page loads the next page and shows each picture once. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as LivePhotosTest
public class LivePhotoPagesTest {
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
    public void theViewerAddsTheNextPageOnceAfterThePicturesShown() throws Exception {
        // With two a reply, the first reply gives the two newest pictures, and a request with the
        // second's id as last_id gets the third.
        LivePhotosTest.servePictures(driver, 2);
        LiveDetailActivity live = LiveChatTest.openLive(driver, "Open Water Day");
        driver.waitFor("the photos tab", () -> live.tpView != null);
        driver.tap("Photos");
        RecyclerView pictures = live.tpView.getView().findViewById(R.id.recycle_view);
        driver.waitFor("the first page", () -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 2);
        pictures.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 1080, 1920);
        // The view holder exists only after layout, hence the measure and layout just above.
        View second = pictures.findViewHolderForAdapterPosition(1).itemView;
        driver.waitFor("the second picture", () -> JobDriver.find(second, "Photo") != null);
        JobDriver.tapIn(second, "Photo");

        // Opened on the last picture of the two, the viewer loads the third, and lists each picture once.
        LiveDetailTpActivity shown = driver.launch(LiveDetailTpActivity.class, shadowOf(live).getNextStartedActivity());
        driver.waitFor("the next page", () -> shown.loadThread != null && !shown.loadThread.isAlive());
        driver.idle(2);
        assertEquals(3, shown.picAdapter.getCount());
    }
}
