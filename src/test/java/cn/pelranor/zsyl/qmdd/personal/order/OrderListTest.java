package cn.pelranor.zsyl.qmdd.personal.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.PersonalHandlers;

/** "Unpaid orders" (menu 56) lists the user's unpaid orders only, each counting down its pay window; cancelling one there moves it out of the list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// The generated head views of the order list (tab strip page) are tall placeholders: a tall screen leaves the list room.
@Config(qualifiers = "w360dp-h1600dp")
public class OrderListTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void unpaidOrdersAreListedAndCancelled() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.openMenu("56", "Unpaid orders");
        OrderListActivity list = driver.next(OrderListActivity.class);
        driver.waitFor("the unpaid order", () -> driver.texts().contains("Running shirt"));
        assertFalse(driver.texts().contains("Badminton racket"));

        ListView rows = list.findViewById(R.id.refresh_listview);
        // Its pay button counts down the pay window that runs from the order's time.
        String[] around = list.getString(R.string.order_pay_count_down, "@").split("@");
        String left = ((TextView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.pay_cost)).getText().toString();
        assertTrue(left, left.startsWith(around[0]) && left.endsWith(around[1])
                && left.substring(around[0].length(), left.length() - around[1].length()).matches("00:[0-2]\\d:\\d\\d"));
        JobDriver.tapIn(rows.getChildAt(rows.getHeaderViewsCount()), "Cancel order");
        driver.idle(1);
        // It asks first, on a plain box whose buttons read OK and Cancel.
        View ask = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setlay);
        assertTrue(ask.getBackground() != null);
        assertEquals("OK Cancel", ((TextView) ask.findViewById(R.id.ok)).getText() + " " + ((TextView) ask.findViewById(R.id.cancel)).getText());
        JobDriver.tapIn(ask, "OK");
        driver.waitFor("the emptied list", () -> driver.texts().contains("No orders"));
        JSONObject order = PersonalHandlers.ORDERS.get(0);
        assertEquals("Cancelled", order.getString("state_name"));

        // An unpaid order that may be both cancelled (1) and deleted (3) reads Delete order, and that button deletes it.
        JSONObject both = new JSONObject(order.toString()).put("id", "9").put("order_num", "M1009").put("product_title", "Swim cap")
                .put("order_state", 1).put("state_name", "Unpaid").put("control", "1,3");
        PersonalHandlers.ORDERS.add(0, both);
        JobDriver.tapIn(list.findViewById(R.id.tabPager), "All");
        driver.waitFor("the order", () -> driver.texts().contains("Swim cap"));
        JobDriver.tapIn(JobDriver.rowView(rows, "Swim cap"), "Delete order");
        driver.waitFor("the order gone", () -> !driver.texts().contains("Swim cap"));
        assertFalse(PersonalHandlers.ORDERS.contains(both));
    }
}
