/*
 * Logs in through the start and login screens, opens the privacy settings page from its menu and
 * reads the first row of its switch list. The test checks that this row's box starts checked and
 * taps its Allow control. It then waits until PersonalHandlers.PRIVACY_CLOSED holds the key
 * "100000:1" and the box shows unchecked, while "100000:2" stays absent.
 */
package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;


import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Privacy settings (menu 173): the switches show as on; turning one off is stored for the user and unchecks it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivacySettingsTest {
    /**
     * JUnit builds a new instance for each test method, so every run gets its own driver and
     * nothing carries over between tests.
     */
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        // Stopping in @After means the driver's server is shut down even when an assertion above
        // fails.
        driver.stop();
    }

    @Test
    public void switchTurnedOffIsStored() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.openMenu("173", "Privacy settings");
        SetPrivacyActivity page = driver.next(SetPrivacyActivity.class);
        // Waiting for a switch label means the list has filled its rows before getChildAt(0) is
        // read; read any earlier, the row could still be null.
        driver.waitFor("the switches", () -> driver.texts().contains("Show my moods to strangers"));

        View row = ((ViewGroup) page.findViewById(R.id.edit_list_view)).getChildAt(0);
        CheckBox check = row.findViewById(R.id.menu_check);
        assertTrue(check.isChecked());
        JobDriver.tapIn(row, "Allow");
        driver.waitFor("the stored choice", () -> PersonalHandlers.PRIVACY_CLOSED.containsKey("100000:1"));
        driver.waitFor("the unchecked switch", () -> !check.isChecked());
        // Only the tapped first row is stored; the second key staying absent shows that one tap
        // closes one switch and leaves the rest on.
        assertFalse(PersonalHandlers.PRIVACY_CLOSED.containsKey("100000:2"));
    }
}
