package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MallHandlers;
import stub.server.PersonalHandlers;

/** Checking out the cart: the selected lines become one order (get_car_add_order_info, add_mall_order) and leave the cart. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallCartCheckoutTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        // Stops the driver after every test so that a later test does not find this one still
        // running.
        driver.stop();
    }

    /**
     * Every line built here has purpose 1; only its id, goods, count and unit price vary.
     */
    private static MallHandlers.CartLine line(int carId, String productId, int count, String price) {
        MallHandlers.CartLine line = new MallHandlers.CartLine();
        line.carId = carId;
        line.productId = productId;
        line.count = count;
        line.purpose = 1;
        line.price = price;
        return line;
    }

    @Test
    public void selectedCartLinesBecomeOneOrder() throws Exception {
        driver.signIn();
        // What the user put in the cart and the default address they keep (both written through the app in other tests).
        List<MallHandlers.CartLine> cart = new ArrayList<>(List.of(line(91, "501", 2, "89.00"), line(92, "503", 1, "59.00")));
        // The test keeps its own reference to this list, because the final assertion checks that
        // the server removed the checked-out lines from it.
        MallHandlers.CARTS.put(100000, cart);
        MallHandlers.ADDRESSES.put(100000, new ArrayList<>(List.of(new JSONObject().put("id", "1").put("consignee", "Lin Wei")
                .put("phone_mob", "13800000000").put("region_id", "110000").put("address", "Beijing 8 Lake Road").put("addr_level", "0"))));

        MallCartActivity cartScreen = MallCartActivityTest.openCart(driver);
        driver.waitFor("the cart lines", () -> cartScreen.cartAdapter.items.size() == 2);
        JobDriver.tapIn((View) cartScreen.findViewById(R.id.select_all).getParent(), "Select all"); // the bottom bar's, not the shop's
        // A null workThread means the select-all request has come back, so Check out then sends
        // both lines.
        driver.waitFor("the selection", () -> cartScreen.workThread == null);
        driver.tap("Check out");
        OrderConfirmDetailActivity confirm = driver.next(OrderConfirmDetailActivity.class);
        driver.waitFor("the order", () -> driver.texts().contains("Lin Wei"));
        // The total is 2 × 89.00 + 59.00 = 237.00.
        assertTrue(driver.texts().toString(), driver.texts().contains("Training football") && driver.texts().contains("237.00"));

        driver.tap("Pay");
        driver.waitFor("the payment screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The order just placed is the last one appended to ORDERS.
        JSONObject order = PersonalHandlers.ORDERS.get(PersonalHandlers.ORDERS.size() - 1);
        assertEquals("237.00", order.getString("buy_amount"));
        // Both lines were selected, so none stay in the cart.
        assertTrue(cart.isEmpty());
    }
}
