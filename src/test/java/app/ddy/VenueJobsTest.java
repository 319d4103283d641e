package app.ddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import app.connection.TimeBase;
import app.ddy.task.AddDdyOrderThread;
import app.ddy.task.ScanSignTask;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdySignListActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Part D's venue booking: the home venue sector (sector 7), a venue's detail from its row, and the sign list of paid bookings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VenueJobsTest {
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
    public void venueSectorListsTheVenuesAndARowOpensTheVenue() throws Exception {
        // A paid booking of tomorrow's first slot, still to be used (the pay stand-ins leave orders unpaid).
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400_000L));
        new AddDdyOrderThread("1", "31_" + tomorrow + "_1", "13800000000", new Handler(Looper.getMainLooper()), 0).run();
        String orderNum = PersonalHandlers.ORDERS.get(PersonalHandlers.ORDERS.size() - 1).put("order_state", 2).getString("order_num");
        // The home tab's Venues sector (7), tapped by its word in the sectors' strip.
        TabBar home = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        driver.waitFor("the home's sectors", () -> home.pageManager.shopTab != null && home.pageManager.shopTab.menuInfo.show_array.size() > 0);
        driver.tap("Venues");
        driver.waitFor("the venue sector", () -> home.pageManager.shopTab.contentAdapter.emptyPage != null);
        DdyHomeView page = home.pageManager.shopTab.contentAdapter.emptyPage;
        driver.waitFor("the venue types", () -> page.ddyInfo.type_array.size() == 1 && page.ddyInfo.type_array.get(0).view != null);
        AdapterView<?> list = page.ddyInfo.type_array.get(0).view.getRootView().findViewById(R.id.refresh_listview);
        List<String> rows = driver.waitForRowIn(list, "Harbour Pool");
        assertTrue(rows.toString(), rows.contains("Riverside Sports Centre") && rows.contains("8 River Road"));

        driver.clickRow(list, "Riverside Sports Centre");
        driver.next(DdyDetailActivity.class);
        driver.waitFor("the venue's detail", () -> driver.texts().contains("Riverside Sports Centre"));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("Phone: 020-8310 2200", "Level: 4 stars", "Environment: Indoor")));
        assertEquals(driver.texts().toString(), 1, Collections.frequency(driver.texts(), "Details")); // the booking tab says what it holds
        // Its distance button, while the user's place is unknown, names the place that it shows on the map.
        assertEquals("Location", ((android.widget.TextView) driver.current.findViewById(R.id.service_distance)).getText().toString());
        // Its Subscribe reads orange on white.
        assertEquals(Color.WHITE, ((GradientDrawable) driver.current.findViewById(R.id.subscribe_btn).getBackground()).getColor().getDefaultColor());
        driver.idle(10);

        // The bar under the sector counts the slots still to be used and opens the sign list; a row opens its booking.
        driver.current = home;
        driver.waitFor("the sign count", () -> page.signCountView.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.service_order_sign_num, 1), page.signCountView.getText().toString());
        driver.tap(home.getString(R.string.service_order_sign_num, 1));
        DdySignListActivity signList = driver.next(DdySignListActivity.class);
        List<String> signRows = driver.waitForRow(R.id.refresh_listview, "Football Five-a-side");
        assertTrue(signRows.toString(), signRows.contains(home.getString(R.string.service_enter_detail_service_num, orderNum)));
        JobDriver.tapIn(JobDriver.rowView(driver.current.findViewById(R.id.refresh_listview), "Football Five-a-side"), "Football Five-a-side");
        driver.next(MyDdyDetailActivity.class);
        driver.waitFor("the booking", () -> driver.texts().contains("Order " + orderNum));
        assertTrue(driver.texts().toString(), driver.texts().contains("Fee: ¥60.00")); // paid, so not "(to be paid)"
        // Its venue's row opens the venue.
        driver.tap("Riverside Sports Centre");
        driver.next(DdyDetailActivity.class);
        driver.waitFor("the venue's detail", () -> driver.texts().contains("Phone: 020-8310 2200"));

        // The venue's staff scan the booking's check-in code (the scanner's side of the app); its push takes the booking off the sign list.
        driver.startServices();
        driver.waitFor("the MQTT link", () -> TimeBase.isDebug);
        driver.idle(10);
        new ScanSignTask("100000", orderNum.substring(1) + "77", orderNum, new Handler(Looper.getMainLooper()), 0).run();
        driver.waitFor("the sign list reloaded", () -> !JobDriver.rowTexts((AdapterView<?>) signList.findViewById(R.id.refresh_listview)).contains("Football Five-a-side"));
    }
}
