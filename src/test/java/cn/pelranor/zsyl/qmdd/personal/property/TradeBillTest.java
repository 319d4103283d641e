package cn.pelranor.zsyl.qmdd.personal.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ui.NumberPick.NumberPicker;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The trade bill (menu 79) shows this month's payments (none), then those of the month picked; its filter lists the types. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TradeBillTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void pickedMonthListsItsPayments() throws Exception {
        driver.signIn();
        driver.openMenu("79", "");
        PersonalBillActivity bill = driver.next(PersonalBillActivity.class);
        driver.waitFor("no records this month", () -> driver.texts().contains(bill.getString(R.string.mall_transaction_records)));

        driver.tap("Date");
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker_year)).setNumber(2026);
        ((NumberPicker) picker.findViewById(R.id.numberPicker_month)).setNumber(11);
        // The box's OK applies the month.
        JobDriver.tapIn(picker.findViewById(R.id.dialog_setlay), "OK");
        List<String> rows = driver.waitForRow(R.id.bill_list, "Spring Fun Run entry");
        assertTrue(rows.toString(), rows.contains("Badminton racket") && rows.contains("[Event]") && rows.contains("-159.00"));
        assertTrue(driver.texts().contains("2026-11"));

        // the filter (more) lists the served order types and states as option rows
        driver.tap("Filter");
        ScreeningActivity filter = driver.next(ScreeningActivity.class);
        assertTrue(driver.texts().toString(), driver.texts().contains("All types") && driver.texts().contains("Mall"));
        // a tapped type is picked (red), though no type matched the bill's opening filter (-1)
        driver.tap("Mall");
        assertEquals(Color.RED, ((TextView) JobDriver.find(filter.getWindow().getDecorView(), "Mall")).getCurrentTextColor());
    }
}
