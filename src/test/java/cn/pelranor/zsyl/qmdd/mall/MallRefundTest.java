package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;

import java.util.List;
import java.util.function.ToIntFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MallHandlers;
import stub.server.PersonalHandlers;

/** A return and refund of a sent order from the order list: the refund kind and a reason (required), then the refund's detail, whose accepted return offers the return courier: the seller's address, then a courier and a tracking number (both needed), kept on the refund, which then shows the goods on their way back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallRefundTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    /** A tap after the screen's one-second guard against double taps. */
    private void tap(String word) {
        driver.idle(20);
        driver.tap(word);
    }

    /** The box stands on the word's line, right of it, and takes no tap of its own. */
    private static void assertBeside(View word, View box) {
        int[] at = new int[2], boxAt = new int[2];
        word.getLocationOnScreen(at);
        box.getLocationOnScreen(boxAt);
        assertTrue(at[1] + " " + boxAt[1], boxAt[1] < at[1] + word.getHeight() && at[1] < boxAt[1] + box.getHeight() && boxAt[0] > at[0]);
        assertFalse(box.isClickable());
    }

    /** Signs in and opens, from All orders, the refund form of the entry on its way (E1003) for the kind whose box is tapped. */
    static MallApplyRefundActivity refundForm(JobDriver driver, int kindBox) throws Exception {
        driver.signIn();
        // All orders (menu 59): the delivered mall order (M1002) offers its return, and so does the event order on its way (E1003).
        driver.openMenu("59", "");
        OrderListActivity orders = driver.next(OrderListActivity.class);
        ListView rows = orders.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(rows, "Spring Fun Run entry");
        assertTrue(JobDriver.rowView(rows, "Badminton racket").findViewById(R.id.btn_refund).getVisibility() == View.VISIBLE);
        JobDriver.tapIn(JobDriver.rowView(rows, "Spring Fun Run entry"), "Refund");
        driver.next(MallRefundTypeSelectActivity.class);
        driver.waitFor("the goods", () -> driver.texts().contains("Spring Fun Run entry"));
        // Each kind's box stands beside its word and only shows: a tap on it is its row's.
        for (View[] row : new View[][] {{StartDriver.find(driver.current.findViewById(R.id.refund_only), "Refund only"), driver.current.findViewById(R.id.cb_refund_only)},
                {StartDriver.find(driver.current.findViewById(R.id.return_product), "Return and refund"), driver.current.findViewById(R.id.cb_return_product)}}) {
            assertBeside(row[0], row[1]);
        }
        JobDriver.tapIn(driver.current.findViewById(kindBox), "Select");
        MallApplyRefundActivity apply = driver.next(MallApplyRefundActivity.class);
        driver.waitFor("the refund form", () -> driver.texts().contains(apply.getString(R.string.rmb_symbol, "80.00")));
        return apply;
    }

    @Test
    public void refundNeedsAReasonThenTheReturnParcelACourierAndANumber() throws Exception {
        MallApplyRefundActivity apply = refundForm(driver, R.id.cb_return_product);
        // The goods and the form's fields stand one under another.
        ToIntFunction<Integer> y = id -> { int[] at = new int[2]; apply.findViewById(id).getLocationOnScreen(at); return at[1]; };
        assertTrue(y.applyAsInt(R.id.title) < y.applyAsInt(R.id.refund_count_notify) && y.applyAsInt(R.id.refund_count_notify) < y.applyAsInt(R.id.refund_money_notify));
        tap("Submit application");
        assertTrue(driver.texts().toString(), driver.texts().contains(apply.getString(R.string.mall_refund_reason_sel_notice)));
        tap("Choose a reason");
        // The reasons stand on a white box, and one is tapped by its word.
        View box = StartDriver.find(apply.reasonPopup.getContentView(), "Arrived damaged");
        while (!(box.getBackground() instanceof ColorDrawable)) {
            box = (View) box.getParent();
        }
        assertEquals(Color.WHITE, ((ColorDrawable) box.getBackground()).getColor());
        View reason = StartDriver.find(box, "Arrived damaged");
        assertBeside(reason, ((View) reason.getParent()).findViewById(R.id.cb_option));
        JobDriver.tapIn(box, "Arrived damaged");
        // Opened again, the list shows the chosen reason checked; Close keeps it.
        tap("Arrived damaged");
        View chosen = StartDriver.find(apply.reasonPopup.getContentView(), "Arrived damaged");
        assertTrue(((CheckBox) ((View) chosen.getParent()).findViewById(R.id.cb_option)).isChecked());
        JobDriver.tapIn(apply.reasonPopup.getContentView(), "Close");
        tap("Submit application");

        MallRefundDetailActivity detail = driver.next(MallRefundDetailActivity.class);
        driver.waitFor("the refund", () -> driver.texts().contains("Return accepted"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Refund 80.00 for 1 x Spring Fun Run entry (Arrived damaged)"));
        JSONObject order = PersonalHandlers.ORDERS.get(2);
        assertEquals(detail.getIntent().getStringExtra("order_num"), order.getString("r_order_num"));
        assertEquals("Refunds", order.getString("state_name"));
        // Its Customer service opens the chat with the shop.
        driver.tap(detail.getString(R.string.customer_serve));
        assertEquals(ChatActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The club took the return of the delivered goods: the detail offers the return courier, with the club's address.
        driver.tap("Enter shipping info");
        MallRefundSetLogisticsActivity screen = driver.next(MallRefundSetLogisticsActivity.class);
        driver.waitFor("the club's address", () -> driver.texts().contains("Riverside Football Club, 8 River Road"));
        // A number without a courier is refused; the screen stays.
        driver.type(R.id.logistics_no, "SP123456");
        driver.tap("OK");
        driver.waitFor("the refusal", () -> driver.texts().contains("Please choose the courier and enter the tracking number"));
        assertFalse(screen.isFinishing());
        assertEquals("Courier company", ((TextView) screen.findViewById(R.id.company)).getHint().toString());
        driver.waitFor("Courier company", () -> JobDriver.hinted(screen.getWindow().getDecorView(), "Courier company") != null);
        JobDriver.tapHint(screen.getWindow().getDecorView(), "Courier company");
        View popup = driver.windows().get(driver.windows().size() - 1);
        driver.clickRow(popup.findViewById(R.id.normal_listview), "Swift Parcel");
        driver.tap("OK");
        driver.waitFor("the parcel sent", screen::isFinishing);
        JSONObject refund = MallHandlers.REFUNDS.get(order.getString("r_order_num"));
        assertEquals(List.of("Swift Parcel", "SP123456", "Goods sent back"), List.of(refund.getString("ret_logistics_name"),
                refund.getString("ret_logistics"), refund.getString("state_name")));
        // Back on the refund, the goods are on their way: it no longer asks for them.
        shadowOf(detail).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        driver.current = detail;
        driver.waitFor("the goods on their way", () -> driver.texts().contains("The goods are on their way back to the shop"));
        assertFalse(driver.texts().toString(), driver.texts().contains("Send the goods back to the shop") || driver.shown(R.id.pay_cost));
    }
}
