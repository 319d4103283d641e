package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MallHandlers;

/** The order screen's address list: an address edited there (a new phone, made the default) is kept, the list marks it, and it is chosen for the order. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallAddressEditTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void anEditedAddressBecomesTheDefaultAndIsChosen() throws Exception {
        driver.signIn();
        // Two addresses kept earlier: Lin Wei's the default ("0"), Chen Jing's not.
        MallHandlers.ADDRESSES.put(100000, new ArrayList<>(List.of(
                new JSONObject().put("id", "1").put("consignee", "Lin Wei").put("phone_mob", "13800000000").put("region_id", "110000")
                        .put("region_name", "Beijing").put("address", "Beijing8 Lake Road").put("address_xx", "8 Lake Road").put("addr_level", "0"),
                new JSONObject().put("id", "2").put("consignee", "Chen Jing").put("phone_mob", "13700000000").put("region_id", "310000")
                        .put("region_name", "Shanghai").put("address", "Shanghai5 Bund Road").put("address_xx", "5 Bund Road").put("addr_level", "1"))));

        OrderConfirmDetailActivity confirm = checkOutOneLine(driver);

        driver.tap("Shipping address");
        MallAddressSelect select = driver.next(MallAddressSelect.class);
        ListView list = select.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Chen Jing");
        assertEquals(View.VISIBLE, JobDriver.rowView(list, "Lin Wei").findViewById(R.id.mall_addr_default).getVisibility());
        assertEquals(View.GONE, JobDriver.rowView(list, "Chen Jing").findViewById(R.id.mall_addr_default).getVisibility());

        JobDriver.tapIn(JobDriver.rowView(list, "Chen Jing"), "Edit");
        MallAddressManage form = driver.next(MallAddressManage.class);
        driver.assertHeaderRow(R.id.title);
        assertTrue(driver.texts().toString(), driver.texts().contains("Chen Jing") && driver.texts().contains("5 Bund Road"));
        driver.type(R.id.addrm_telephone, "13900000000");
        driver.tap("Default address");
        driver.idle(22); // the screen takes one tap a second
        // Closed after the edits, the form asks to keep them, and its Save saves.
        driver.tap("Back");
        JobDriver.tapIn(driver.window(form.getString(R.string.save_data_ask)), form.getString(R.string.save_btn));
        returnTo(driver, select, form);

        // The list, reloaded, shows the new phone and moves the default mark.
        driver.waitForRowIn(list, "13900000000");
        assertEquals(View.VISIBLE, JobDriver.rowView(list, "Chen Jing").findViewById(R.id.mall_addr_default).getVisibility());
        assertEquals(View.GONE, JobDriver.rowView(list, "Lin Wei").findViewById(R.id.mall_addr_default).getVisibility());
        JSONObject kept = MallHandlers.ADDRESSES.get(100000).get(1);
        assertEquals("2 13900000000 0", kept.get("id") + " " + kept.get("phone_mob") + " " + kept.get("addr_level"));

        // Chosen, it goes to the order.
        JobDriver.tapIn(JobDriver.rowView(list, "Chen Jing"), "Chen Jing");
        returnTo(driver, confirm, select);
        driver.waitFor("the chosen address", () -> driver.texts().contains("Chen Jing"));
        assertTrue(driver.texts().toString(), driver.texts().contains("13900000000"));
    }

    /** One line in the cart, checked out: the order screen, with Lin Wei's default address shown. */
    static OrderConfirmDetailActivity checkOutOneLine(JobDriver driver) throws Exception {
        MallHandlers.CartLine line = new MallHandlers.CartLine();
        line.carId = 91;
        line.productId = "501";
        line.count = 1;
        line.purpose = 1;
        line.price = "89.00";
        MallHandlers.CARTS.put(100000, new ArrayList<>(List.of(line)));
        MallCartActivity cart = MallCartActivityTest.openCart(driver);
        driver.waitFor("the cart line", () -> cart.cartAdapter.items.size() == 1);
        JobDriver.tapIn(cart.findViewById(R.id.car_bottom), "Select all");
        driver.waitFor("the selection", () -> cart.workThread == null);
        driver.tap("Check out");
        OrderConfirmDetailActivity confirm = driver.next(OrderConfirmDetailActivity.class);
        driver.waitFor("the default address", () -> driver.texts().contains("Lin Wei"));
        return confirm;
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    static void returnTo(JobDriver driver, Activity caller, Activity finished) {
        driver.waitFor(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        driver.current = caller;
        driver.idle(1);
    }
}
