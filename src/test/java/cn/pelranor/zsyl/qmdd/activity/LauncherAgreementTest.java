/*
 * Starts the splash screen on a fresh driver, waits until its Agree control shows, lets the app
 * idle, then checks that no next screen was started.
 */
package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A first start: the launcher shows the agreement and goes nowhere until it is agreed to. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LauncherAgreementTest {
    private final StartDriver driver = new StartDriver();

    /**
     * Runs after each test, even one whose assertion fails, so each test's driver is stopped.
     */
    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void launcherWithoutAgreementShowsTheAgreementAndWaits() throws Exception {
        LogoPageActivity splash = driver.start().launch(LogoPageActivity.class, null);
        driver.waitFor("the agreement", () -> driver.shown(R.id.qmdd_agreement_notify_agree));
        // Idling first gives a delayed start time to happen before the check.
        driver.idle(40);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
