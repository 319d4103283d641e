package cn.pelranor.zsyl.qmdd.video;

import static org.junit.Assert.assertEquals;


import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.PersonalHandlers;

/** Part D's video purchase: a paid video's order is made and handed to payment (the pay stand-in leaves it unpaid). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoBuyTest {
    /**
     * Shared by every step. Each wait and tap acts on whatever page the driver last moved to with
     * next.
     */
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        // The purchase needs a signed-in account, so each test starts signed in.
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void buyingAPaidVideoMakesAnUnpaidOrder() {
        // The paid video's Pay now, confirmed in its pay dialog, opens the purchase (LivePlayOverlay.showOrderDialog, type 7).
        VideoDetailActivity video = VideoHistoryTest.openVideo(driver, "Freestyle Breathing");
        driver.tap("Pay now");
        // Confirms the pay dialog with its OK button, found by the app's own string.
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), video.getString(R.string.ok_btn));
        driver.next(VideoBuyActivity.class);
        driver.waitFor("the video to buy", () -> driver.texts().contains("Freestyle Breathing"));
        driver.tap("Pay");
        PayActivity pay = driver.next(PayActivity.class);
        // The amount appears only after the order details load, so the order lookup waits for it.
        driver.waitFor("the amount to pay", () -> driver.texts().stream().anyMatch(t -> t.contains("12.00")));
        // The order number comes from the intent that opened PayActivity. get() fails the test if
        // the server holds no such order.
        JSONObject order = PersonalHandlers.ORDERS.stream().filter(o -> o.optString("order_num").equals(pay.getIntent().getStringExtra("order_num"))).findFirst().get();
        assertEquals("802", order.optString("product_id"));
        assertEquals(1, order.optInt("order_state"));
    }
}
