package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The refund kinds of an order that fail to load (the connection is down) leave no wait on the screen but Retry, which loads them once it is back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallRefundTypeRetryTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void refundKindsThatFailToLoadOfferRetry() throws Exception {
        driver.signIn();
        driver.openMenu("59", "");
        ListView rows = driver.next(OrderListActivity.class).findViewById(R.id.refresh_listview);
        driver.waitForRowIn(rows, "Spring Fun Run entry");
        int port = Uri.parse(driver.server.baseUrl()).getPort();
        driver.server.stop();
        JobDriver.tapIn(JobDriver.rowView(rows, "Spring Fun Run entry"), "Refund");
        driver.next(MallRefundTypeSelectActivity.class);
        driver.waitFor("Retry", () -> driver.shown(R.id.retry));
        // Past the wait dialog's delay, no wait stands over the screen.
        driver.idle(110);
        assertEquals(1, driver.windows().size());
        driver.server.start(port);
        driver.tap("Retry");
        driver.waitFor("the goods", () -> driver.texts().contains("Spring Fun Run entry"));
        assertFalse(driver.shown(R.id.retry));
    }
}
