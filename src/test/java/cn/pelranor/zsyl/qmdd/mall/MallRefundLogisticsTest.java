package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MallHandlers;

/** Goods of a refund sent back: the shop's return address, then a courier and a tracking number (both needed), kept on the refund. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallRefundLogisticsTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theReturnParcelNeedsACourierAndANumberAndIsKeptOnTheRefund() throws Exception {
        driver.signIn();
        // A refund of the shirt whose goods the shop takes back (stand-in state, as Apply_mall_order_return keeps it).
        MallHandlers.REFUNDS.put("R1", new JSONObject().put("product_id", "503").put("state_name", "Refund requested"));
        // As the refund detail's "set logistics" button opens it, with the refund's number.
        MallRefundSetLogisticsActivity screen = driver.launch(MallRefundSetLogisticsActivity.class, new Intent().putExtra("order_num", "R1"));
        driver.waitFor("the shop's address", () -> driver.texts().contains("North Hill Outfitters, 3 Hill Street"));

        // A number without a courier is refused; the screen stays.
        driver.type(R.id.logistics_no, "SP123456");
        driver.click(R.id.bottom_btn);
        driver.waitFor("the refusal", () -> driver.texts().contains("please choose the courier and enter the tracking number"));
        assertFalse(screen.isFinishing());

        driver.click(R.id.company);
        View popup = driver.windows().get(driver.windows().size() - 1);
        driver.clickRow(popup.findViewById(R.id.normal_listview), "Swift Parcel");
        driver.click(R.id.bottom_btn);
        driver.waitFor("the parcel sent", screen::isFinishing);
        JSONObject refund = MallHandlers.REFUNDS.get("R1");
        assertEquals("Swift Parcel", refund.getString("ret_logistics_name"));
        assertEquals("SP123456", refund.getString("ret_logistics"));
        assertEquals("Goods sent back", refund.getString("state_name"));
    }
}
