package app.ddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.ui2.HomeMenuNavigator;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MediaHandlers;

/** Venue booking's rules: a slot booked by someone else cannot be chosen; booking asks for a certified real name first. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VenueBookingRulesTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn(); // the seed user has not certified a real name
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void takenSlotsStayUnchosenAndAnUncertifiedUserIsAskedToCertify() {
        MediaHandlers.BOOKED.put("31_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_2", 100001); // Lin holds 10:00 today
        VenueBookingTest.openRiverside(driver);
        driver.waitFor("the slots and their bookings", () -> cell("09:00-10:00") != null && cell("Booked") != null);
        assertNull(cell("10:00-11:00"));
        // A booked cell takes no tap: neither it nor a view around it listens for one.
        for (View v = cell("Booked"); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertFalse(v.hasOnClickListeners());
        }
        assertTrue(driver.texts().toString(), driver.texts().stream().noneMatch(t -> t.contains("60.00"))); // nothing chosen

        driver.tap("09:00-10:00");
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(t -> t.contains("60.00")));
        driver.tap("Book");
        assertTrue(HomeMenuNavigator.popupWindow != null && HomeMenuNavigator.popupWindow.isShowing());
        assertNull(shadowOf(driver.current).getNextStartedActivity());
        assertEquals(0, MediaHandlers.BOOKED.values().stream().filter(uid -> uid == 100000).count());
        // the notice is drawn on its own backdrop, and its Verify identity opens the verification page
        View notice = HomeMenuNavigator.popupWindow.getContentView();
        assertNotNull(notice.getBackground());
        JobDriver.tapIn(notice, "Verify identity");
        assertEquals(EventWebview.class.getName(), shadowOf(driver.current).getNextStartedActivity().getComponent().getClassName());
    }

    /** The shown cell with exactly that text. */
    private View cell(String text) {
        ArrayList<View> found = new ArrayList<>();
        driver.current.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
