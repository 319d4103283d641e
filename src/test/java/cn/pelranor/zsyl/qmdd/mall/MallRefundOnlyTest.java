/*
 * Drives the order-list refund form with the refund-only box, types the user's words, picks a
 * reason from its popup, submits, then checks the detail screen it lands on.
 */
package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A refund only of goods on their way, from the order list: the request keeps its kind and the user's words, and its form and detail read as a refund and ask for no goods back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallRefundOnlyTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        // Runs after each test, even a failing one, so each test begins with a fresh driver.
        driver.stop();
    }

    @Test
    public void refundOnlyKeepsTheWordsAndAsksForNoGoodsBack() throws Exception {
        // The shared helper signs in and opens the event entry's form, returning once the form
        // shows 80.00.
        MallApplyRefundActivity apply = MallRefundTest.refundForm(driver, R.id.cb_refund_only);
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("Request a refund", "Up to 1 can be refunded")));
        driver.type(R.id.refund_content, "The run was called off");
        // The wait lets the next tap pass the screen's one-second guard against double taps.
        driver.idle(20);
        driver.tap("Choose a reason");
        // The reasons sit in a popup window, so the tap goes through its content view.
        JobDriver.tapIn(apply.reasonPopup.getContentView(), "No longer needed");
        driver.idle(20);
        driver.tap("Submit application");
        driver.next(MallRefundDetailActivity.class);
        driver.waitFor("the refund", () -> driver.texts().contains("Refund requested"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Refund details"));
        // The reason follows the goods in brackets, and the typed words follow on their own line.
        assertTrue(driver.texts().toString(), driver.texts().contains("Refund 80.00 for 1 x Spring Fun Run entry (No longer needed)\nThe run was called off"));
        // A refund only shows no return instructions, no courier status and no pay_cost view.
        assertFalse(driver.texts().toString(), driver.texts().contains("Send the goods back to the shop") || driver.texts().contains("Courier status") || driver.shown(R.id.pay_cost));
    }
}
