package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.login.activity.RegeditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The country picker, opened from the register form's phone code: it lists the server's countries and hands the chosen code back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PickersTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theCountryPickerHandsTheChosenPhoneCodeToTheForm() throws Exception {
        driver.start().toLogin();
        driver.click(R.id.reg);
        RegeditActivity reg = driver.next(RegeditActivity.class);
        driver.idle(11);
        driver.click(R.id.area_code_view);
        AreaSelectActivity picker = driver.next(AreaSelectActivity.class);
        ListView list = picker.findViewById(R.id.group_list);
        driver.waitForRowIn(list, "United Kingdom");
        assertTrue(JobDriver.rowTexts(list).toString(), JobDriver.rowTexts(list).contains("China"));

        driver.idle(21);
        JobDriver.rowView(list, "United Kingdom").findViewById(R.id.area_view).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(reg).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(reg.getString(R.string.country_code, "44"), ((TextView) reg.findViewById(R.id.area_code)).getText().toString());
    }
}
