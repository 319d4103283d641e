package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.personal.order.VideoAddOrderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.server.PersonalHandlers;

/** Part D's paid live: the player's pay prompt orders the live (type 8); once the order is paid the live's check unlocks it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveBuyTest {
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
    public void aPaidLiveIsOrderedAndUnlockedOncePaid() throws Exception {
        // The home tab's Live sector, the live's row: the derby costs 30.00.
        LiveDetailActivity live = LiveChatTest.openLive(driver, "Harbour Derby");
        driver.waitFor("the paid live", () -> live.detailInfo.bean != null && live.detailInfo.bean.pay == 1);
        driver.waitFor("the pay view", () -> driver.shown(R.id.goto_pay));
        driver.tap("Buy");
        android.view.View prompt = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setlay);
        driver.waitFor("the prompt's OK", () -> JobDriver.find(prompt, "OK") != null);
        JobDriver.tapIn(prompt, "OK");
        ShadowActivity.IntentForResult asked = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(VideoAddOrderActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Robolectric keeps the start in its list of plain starts too: taken here, so the pay screen is the next one.
        shadowOf(live).getNextStartedActivity();

        driver.launch(VideoAddOrderActivity.class, asked.intent);
        driver.waitFor("the live to buy", () -> driver.texts().contains("Harbour Derby"));
        driver.tap("Pay");
        PayActivity pay = driver.next(PayActivity.class);
        driver.waitFor("the amount to pay", () -> driver.texts().stream().anyMatch(t -> t.contains("30.00")));
        JSONObject order = PersonalHandlers.ORDERS.stream().filter(o -> o.optString("order_num").equals(pay.getIntent().getStringExtra("order_num"))).findFirst().get();
        assertEquals("705", order.optString("product_id"));
        assertEquals(8, order.optInt("order_type"));

        // Paid (the pay stand-ins leave it unpaid): back in the live, its purchase check unlocks it.
        order.put("order_state", 2);
        shadowOf(live).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        driver.waitFor("the live unlocked", () -> live.detailInfo.bean.pay == 0);
    }
}
