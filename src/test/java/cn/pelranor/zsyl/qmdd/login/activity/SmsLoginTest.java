/*
 * Logs in by SMS on the log-in page. The test switches to phone log-in, requests a code and waits
 * for the stub to store it in AccountHandlers.SMS_CODES. A wrong code must bring the refusal text
 * while the page stays open. The stored code must then open TabBar.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import static org.junit.Assert.assertFalse;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;

/** Log-in by SMS code: the code is sent to the phone, a wrong code is refused, the sent one opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SmsLoginTest {
    private static final String PHONE = "13800000000";
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void sentCodeLogsInAndWrongCodeIsRefused() throws Exception {
        LoginPageActivity login = driver.start().toLogin();
        driver.tap("Log in with phone");
        driver.type(R.id.login_phone_num, PHONE);
        driver.tap("Get code");
        // The correct code is later read from this map, so it has to be there first.
        driver.waitFor("the SMS code", () -> AccountHandlers.SMS_CODES.containsKey(PHONE));
        driver.tap("Agree");

        driver.type(R.id.login_phone_sms, "000000");
        // Tapping inside login_view picks the form's Log in button rather than any other "Log in"
        // text.
        JobDriver.tapIn(login.findViewById(R.id.login_view), "Log in");
        driver.waitFor("the refusal", () -> driver.texts().contains("wrong SMS code"));
        // A refused code keeps the log-in page open, so the second try happens on the same screen.
        assertFalse(login.isFinishing());

        driver.type(R.id.login_phone_sms, AccountHandlers.SMS_CODES.get(PHONE));
        JobDriver.tapIn(login.findViewById(R.id.login_view), "Log in");
        driver.next(TabBar.class);
    }
}
