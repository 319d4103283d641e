package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.json.JSONObject;

import stub.server.ClubHandlers;
import stub.server.PersonalHandlers;

/** Placing an order from the goods page: the order screen, a first delivery address, an invoice, add_mall_order, then payment. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallPlaceOrderTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    /** The goods page as a user reaches it by taps: the Mine tab's My shops, the shop that the user collected earlier, its goods' row. */
    private MallProductDetailActivity openGoods() throws Exception {
        driver.signIn();
        ClubHandlers.FOLLOWS.put(100000, new CopyOnWriteArraySet<>(List.of("11:S9002")));
        driver.tapMine("My shops");
        driver.next(MallCollectClubActivity.class);
        driver.tap("North Hill Outfitters");
        driver.next(ShopDetailActivity.class);
        driver.tap("Running shirt");
        MallProductDetailActivity detail = driver.next(MallProductDetailActivity.class);
        driver.waitFor("the goods", () -> detail.infoPage != null);
        return detail;
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    private <T extends Activity> T returnTo(T caller, Activity finished) {
        driver.waitFor(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        driver.current = caller;
        driver.idle(1);
        return caller;
    }

    /** Taps the word on the current screen, or in its pop-up, as a user does. */
    private void tap(String word) {
        driver.waitFor(word, () -> driver.windows().stream().anyMatch(w -> StartDriver.find(w, word) != null));
        JobDriver.tapIn(driver.windows().stream().filter(w -> StartDriver.find(w, word) != null).reduce((a, b) -> b).get(), word);
        driver.idle(1);
    }

    @Test
    public void buyNowAsksForAnAddressThenPlacesTheOrderAndHandsItToPayment() throws Exception {
        openGoods();
        tap("Buy");
        tap("Buy now");
        OrderConfirmDetailActivity confirm = driver.next(OrderConfirmDetailActivity.class);
        // The user has no address yet: the order screen opens the address list, which offers a new one.
        MallAddressSelect select = driver.next(MallAddressSelect.class);
        driver.waitFor("the empty address list", () -> driver.texts().contains("No addresses yet"));
        tap(select.getString(R.string.mall_addr_add_btn));
        MallAddressManage form = driver.next(MallAddressManage.class);
        driver.type(R.id.addrm_name, "Lin Wei");
        driver.type(R.id.addrm_telephone, "13800000000");
        driver.type(R.id.addrm_addr, "8 Lake Road");
        // The region button, blank until a region is picked, says what it picks, and a tap opens the region list.
        Button region = form.findViewById(R.id.addrm_area);
        assertTrue(region.getText().length() == 0 && "Region".contentEquals(region.getHint()));
        driver.waitFor("Region", () -> JobDriver.hinted(form.getWindow().getDecorView(), "Region") != null);
        JobDriver.tapHint(form.getWindow().getDecorView(), "Region");
        assertEquals(RegionSelectActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        driver.idle(22); // the screen takes one tap a second
        form.onActivityResult(1011, Activity.RESULT_OK, new Intent().putExtra("area_code", "110000").putExtra("area_str", "Beijing"));
        tap("Save");
        // The new (only) address goes back through the list to the order screen.
        returnTo(confirm, returnTo(select, form));
        driver.waitFor("the address", () -> driver.texts().contains("Lin Wei"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Beijing8 Lake Road") && driver.texts().contains("Running shirt"));

        // The goods may have a paper invoice: the invoice screen offers that kind only, and needs a title.
        tap(confirm.getString(R.string.add_order_bill_notify));
        MallAddBillActivity bill = driver.next(MallAddBillActivity.class);
        driver.waitFor("the invoice form", () -> driver.texts().contains("Paper"));
        assertFalse(driver.texts().contains("Electronic"));
        tap("Confirm invoice");
        assertFalse(bill.isFinishing());
        input(bill.findViewById(R.id.edit_list_view)).setText("Lin Wei Studio");
        tap("Confirm invoice");
        returnTo(confirm, bill);
        assertTrue(driver.texts().toString(), String.join(" ", driver.texts()).contains("Lin Wei Studio"));

        driver.type(R.id.leave_a_message, "Leave at the door");
        tap("Pay");
        driver.waitFor("the payment screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject order = PersonalHandlers.ORDERS.get(PersonalHandlers.ORDERS.size() - 1);
        assertEquals(order.getString("order_num"), pay.getStringExtra("order_num"));
        assertEquals("59.00", pay.getStringExtra("price"));
        assertEquals("Unpaid", order.getString("state_name"));
        assertEquals("Lin Wei", order.getString("rec_name"));
        assertEquals("Leave at the door", order.getString("leaving_message"));
        JSONObject invoice = new JSONObject(order.getString("invoice_json"));
        assertEquals("Lin Wei Studio", invoice.getString("receipt_head"));
        assertEquals("1", invoice.getString("invoice_category"));

        // Among the unpaid orders it shows its buy way and spec, and its pay button counts down, as the seed's unpaid order's does.
        driver.openMenu("56", "Unpaid orders");
        OrderListActivity unpaid = driver.next(OrderListActivity.class);
        android.widget.ListView rows = unpaid.findViewById(R.id.refresh_listview);
        driver.waitFor("the order", () -> JobDriver.rowTexts(rows).contains("Cash: Size M"));
        String payButton = ((android.widget.TextView) JobDriver.rowView(rows, "Running shirt").findViewById(R.id.pay_cost)).getText().toString();
        assertTrue(payButton, payButton.startsWith(unpaid.getString(R.string.order_pay_count_down, "@").split("@")[0]));
    }

    /** The first text field under v. */
    private static EditText input(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = input(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof EditText ? (EditText) v : null;
    }
}
