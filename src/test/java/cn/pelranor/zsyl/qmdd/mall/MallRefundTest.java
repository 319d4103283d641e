package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** A refund of a finished order: the refund kind, the count and a reason (required), then the refund's detail, whose accepted return offers the return courier. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallRefundTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    /** A tap after the screen's one-second guard against double taps. */
    private void tap(int id) {
        driver.idle(20);
        driver.click(id);
    }

    @Test
    public void refundNeedsAReasonThenIsRequestedAndShown() throws Exception {
        driver.signIn();
        // As the order list's refund button opens it for a finished order (M1002: 3 tennis balls at 25.00).
        MallRefundTypeSelectActivity kind = driver.launch(MallRefundTypeSelectActivity.class,
                new Intent().putExtra("data_id", "2").putExtra("order_num", "M1002"));
        driver.waitFor("the goods", () -> driver.texts().contains("Tennis balls"));
        driver.click(R.id.refund_only);
        MallApplyRefundActivity apply = driver.next(MallApplyRefundActivity.class);
        driver.waitFor("the refund form", () -> driver.texts().contains(apply.getString(R.string.rmb_symbol, "25.00")));
        tap(R.id.bottom_btn);
        assertTrue(driver.texts().toString(), driver.texts().contains(apply.getString(R.string.mall_refund_reason_sel_notice)));
        tap(R.id.num_up);
        assertTrue(driver.texts().contains(apply.getString(R.string.rmb_symbol, "50.00")));
        tap(R.id.refund_reason);
        ListView reasons = apply.reasonPopup.getContentView().findViewById(R.id.listview);
        driver.clickRow(reasons, "Arrived damaged");
        tap(R.id.bottom_btn);

        MallRefundDetailActivity detail = driver.next(MallRefundDetailActivity.class);
        driver.waitFor("the refund", () -> driver.texts().contains("Return accepted"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Refund 50.00 for 2 x Tennis balls (Arrived damaged)"));
        JSONObject order = PersonalHandlers.ORDERS.get(1);
        assertEquals(detail.getIntent().getStringExtra("order_num"), order.getString("r_order_num"));
        assertEquals("Refunds", order.getString("state_name"));
        // The shop took the return of the delivered goods: the detail offers the return courier.
        driver.click(R.id.pay_cost);
        assertEquals(detail.getIntent().getStringExtra("order_num"), driver.next(MallRefundSetLogisticsActivity.class).getIntent().getStringExtra("order_num"));
    }
}
