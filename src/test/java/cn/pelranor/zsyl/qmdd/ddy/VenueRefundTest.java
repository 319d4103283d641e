package cn.pelranor.zsyl.qmdd.ddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.ddy.task.AddDdyOrderThread;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.function.ToIntFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.PersonalHandlers;

/** Part D's venue bookings after payment (menu 132): a paid booking refunded for a chosen slot less the service charge, then the refund withdrawn;
 * then refunded whole from the booking's detail and withdrawn from that refund's page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class VenueRefundTest {
    private final JobDriver driver = new JobDriver();
    private final String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400_000L));

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** A slot of Riverside Sports Centre booked as the booking screen books it, then paid (the pay stand-ins leave orders unpaid). */
    private JSONObject paidBooking(String time) throws Exception {
        new AddDdyOrderThread("1", "31_" + tomorrow + "_" + time, "13800000000", new Handler(Looper.getMainLooper()), 0).run();
        return PersonalHandlers.ORDERS.get(PersonalHandlers.ORDERS.size() - 1).put("order_state", 2);
    }

    /** A tap after the screen's one-second guard against double taps. */
    private void tap(String word) {
        driver.idle(20);
        driver.tap(word);
    }

    /** My bookings' row of the booking, once it shows the state. */
    private AdapterView<?> myBookings(String state) {
        driver.openMenu("132", "My bookings");
        driver.next(MyDdyListActivity.class);
        driver.waitForRow(R.id.refresh_listview, state);
        return driver.current.findViewById(R.id.refresh_listview);
    }

    @Test
    public void aChosenSlotIsRefundedLessTheServiceCharge() throws Exception {
        JSONObject order = paidBooking("2");
        AdapterView<?> list = myBookings("Paid");
        JobDriver.tapIn(JobDriver.rowView(list, "Riverside Sports Centre"), "Request refund");
        MyDdyApplyRefundActivity apply = driver.next(MyDdyApplyRefundActivity.class);
        String slot = tomorrow + " 10:00-11:00";
        driver.waitFor("the booked slot", () -> driver.texts().contains(slot));
        tap("Submit refund request"); // no slot chosen: nothing is asked
        driver.idle(10);
        assertEquals(2, order.getInt("order_state"));

        driver.clickRow(apply.findViewById(R.id.data_list), slot);
        assertTrue(driver.texts().toString(), driver.texts().contains(apply.getString(R.string.rmb_symbol, "54.00")));
        tap("Submit refund request");
        driver.next(MyDdyRefundDetailActivity.class);
        driver.waitFor("the refund", () -> driver.texts().contains("Refund requested"));
        assertTrue(driver.texts().toString(), driver.texts().contains(apply.getString(R.string.rmb_symbol, "6.00"))
                && driver.texts().contains(apply.getString(R.string.rmb_symbol, "54.00")));
        assertEquals(6, order.getInt("order_state"));

        // Withdrawn from my bookings (User_ddy_control 2, by the refund number): the booking is paid again and holds its slot.
        AdapterView<?> again = myBookings("Refund requested");
        JobDriver.tapIn(JobDriver.rowView(again, "Riverside Sports Centre"), "Cancel refund");
        driver.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        driver.waitFor("the refund withdrawn", () -> driver.rowTexts(R.id.refresh_listview).contains("Paid"));
        assertEquals(2, order.getInt("order_state"));

        // The booking's detail (as LinkRouter opens a booking's link) refunds it whole (Apply_refund_service); the refund's
        // page (get_order_details) shows the sums and withdraws it.
        DdyMineOrderDetailActivity detail = driver.launch(DdyMineOrderDetailActivity.class, new Intent().putExtra("service_order_num", order.getString("order_num")));
        driver.waitFor("the paid booking", () -> driver.texts().contains("Paid"));
        // The order's fields stand one under another.
        ToIntFunction<Integer> y = id -> { int[] at = new int[2]; detail.findViewById(id).getLocationOnScreen(at); return at[1]; };
        assertTrue(y.applyAsInt(R.id.state_name) < y.applyAsInt(R.id.type_club_name) && y.applyAsInt(R.id.type_club_name) < y.applyAsInt(R.id.order_content));
        driver.tap("Request refund");
        JobDriver.tapIn(detail.dialog.findViewById(R.id.dialog_setlay), "OK");
        driver.waitFor("the refund", () -> driver.texts().contains(detail.getString(R.string.rmb_symbol, "54.00")));
        driver.tap("Refunded");
        driver.next(ServiceOrderRefundDetailActivity.class);
        driver.waitFor("the refund's page", () -> driver.texts().contains("Refund requested") && driver.texts().contains(detail.getString(R.string.rmb_symbol_minus, "6.00")));
        driver.tap("Cancel refund request");
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        driver.waitFor("the refund withdrawn", () -> order.optInt("order_state") == 2);

        // More bookings than a page: the rest come once the list is scrolled to its end, each row once.
        for (int i = 0; i < 25; i++) {
            PersonalHandlers.ORDERS.add(new JSONObject(order.toString()).put("order_num", "V9" + i).put("service_content", "Booking " + i));
        }
        MsgListView many = (MsgListView) myBookings("Booking 0");
        for (int pass = 0; pass < 2; pass++) {
            many.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            many.layout(0, 0, 1080, 1920);
            many.setSelection(many.getCount() - 2); // the last row (the footer below it takes no selection)
        }
        many.onScrollStateChanged(many, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        driver.waitFor("the next page", () -> driver.rowTexts(R.id.refresh_listview).contains("Booking 24"));
        assertEquals(1, Collections.frequency(driver.rowTexts(R.id.refresh_listview), "Booking 0"));
    }
}
