package app.ddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.ddy.DdyBookActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyListActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.MediaHandlers;
import stub.server.PersonalHandlers;

/** Part D's venue booking: a slot of a venue booked, paid for (the pay stand-in leaves it unpaid), then in my bookings (menu 132), cancelled and deleted there. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VenueBookingTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.start().toLogin();
        driver.logIn(JobDriver.CERTIFIED, JobDriver.CERTIFIED_PASSWORD); // booking asks for a certified real name
        driver.next(TabBar.class);
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void bookingASlotMakesAnUnpaidOrderListedInMyBookings() {
        openRiverside(driver);
        driver.waitFor("the slots", () -> cell("10:00-11:00") != null);
        for (android.view.ViewParent p = cell("10:00-11:00").getParent(); p instanceof View; p = p.getParent()) {
            assertTrue("the slots show in the page, not in its bottom bar", ((View) p).getId() != R.id.bottom_layout);
        }
        // A slot's time keeps to one line, its text shrunk to the cell (this runner measures no text to see it wrap).
        android.widget.TextView slot = (android.widget.TextView) cell("10:00-11:00");
        assertTrue(slot.getMaxLines() == 1 && androidx.core.widget.TextViewCompat.getAutoSizeTextType(slot) == androidx.core.widget.TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        driver.tap("10:00-11:00");
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(t -> t.contains("60.00")));
        driver.tap("Book");

        DdyBookActivity book = driver.next(DdyBookActivity.class);
        // The header bar stands above the fields, which stand one under another.
        ToIntFunction<Integer> y = id -> { int[] at = new int[2]; book.findViewById(id).getLocationOnScreen(at); return at[1]; };
        assertTrue(y.applyAsInt(R.id.back) < y.applyAsInt(R.id.type_club_name) && y.applyAsInt(R.id.type_club_name) < y.applyAsInt(R.id.applier_name) && y.applyAsInt(R.id.applier_name) < y.applyAsInt(R.id.should_pay_fee));
        driver.tap("River Club"); // the club page gets the booked project (Football, 1) as the number it reads
        assertEquals(1, shadowOf(book).getNextStartedActivity().getIntExtra("project_id", 0));
        driver.tap("Pay"); // the contact phone is the user's own, filled in
        driver.next(PayActivity.class);
        driver.waitFor("the amount to pay", () -> driver.texts().stream().anyMatch(t -> t.contains("60.00")));
        String orderNum = driver.current.getIntent().getStringExtra("order_num");
        assertEquals(1, PersonalHandlers.ORDERS.stream().filter(o -> o.optString("order_num").equals(orderNum) && o.optInt("order_state") == 1).count());

        driver.openMenu("132", "My bookings");
        driver.next(MyDdyListActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Riverside Sports Centre");
        assertTrue(rows.toString(), rows.contains("Unpaid") && rows.contains("Total 60.00"));
        // The booking's detail names its fee, still to be paid.
        Activity bookings = driver.current;
        driver.clickRow(driver.current.findViewById(R.id.refresh_listview), "Riverside Sports Centre");
        driver.next(MyDdyDetailActivity.class);
        driver.waitFor("the booking's fee", () -> driver.texts().contains("Fee: ¥60.00 (to be paid)"));
        driver.current = bookings;

        // Its cancel button, confirmed, cancels it (User_ddy_control 1) and frees the slot; then the same button deletes it (5).
        android.widget.AdapterView<?> list = driver.current.findViewById(R.id.refresh_listview);
        JobDriver.tapIn(JobDriver.rowView(list, "Riverside Sports Centre"), "Cancel order");
        driver.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        driver.waitFor("the booking cancelled", () -> driver.rowTexts(R.id.refresh_listview).contains("Cancelled"));
        assertTrue(MediaHandlers.BOOKED.isEmpty());
        JobDriver.tapIn(JobDriver.rowView(list, "Riverside Sports Centre"), "Delete order");
        driver.waitFor("the booking deleted", () -> !driver.rowTexts(R.id.refresh_listview).contains("Riverside Sports Centre"));
    }

    /** Riverside Sports Centre's page, reached as a user does: the home tab's Venues sector, then the venue's row. */
    static DdyDetailActivity openRiverside(JobDriver driver) {
        TabBar home = driver.current instanceof TabBar ? (TabBar) driver.current : driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        driver.waitFor("the home's sectors", () -> home.pageManager.shopTab != null && home.pageManager.shopTab.menuInfo.show_array.size() > 0);
        driver.tap("Venues");
        driver.waitFor("the venue sector", () -> home.pageManager.shopTab.contentAdapter.emptyPage != null);
        DdyHomeView page = home.pageManager.shopTab.contentAdapter.emptyPage;
        driver.waitFor("the venue types", () -> page.ddyInfo.type_array.size() == 1 && page.ddyInfo.type_array.get(0).view != null);
        android.widget.AdapterView<?> list = page.ddyInfo.type_array.get(0).view.getRootView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Riverside Sports Centre");
        driver.clickRow(list, "Riverside Sports Centre");
        return driver.next(DdyDetailActivity.class);
    }

    /** The shown cell with exactly that text. */
    private View cell(String text) {
        ArrayList<View> found = new ArrayList<>();
        driver.current.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
