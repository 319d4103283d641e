package cn.pelranor.zsyl.qmdd.getpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.personal.SetActivity;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;

/** Auto re-login after an SMS log-in (no password kept): login_reget with the kept login_str; its ended session is
 * refused (101), and login_reget goes again, whole, under a guest session; then the first request is answered. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SmsReloginTest {
    private static final String PHONE = "13800000000";
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void anEndedSessionIsRenewedWithTheKeptLoginStr() throws Exception {
        driver.start().toLogin();
        driver.tap("Log in with phone");
        driver.type(R.id.login_phone_num, PHONE);
        driver.tap("Get code");
        driver.waitFor("the SMS code", () -> AccountHandlers.SMS_CODES.containsKey(PHONE));
        driver.tap("Agree");
        driver.type(R.id.login_phone_sms, AccountHandlers.SMS_CODES.get(PHONE));
        JobDriver.tapIn(driver.current.findViewById(R.id.login_view), "Log in"); // the button, not the screen's title
        driver.idle(1);
        driver.next(TabBar.class);
        assertEquals("", AppState.password);
        // the session ends once Settings has loaded, so that Account security's request is the one that meets it
        driver.openMenu("167", "Settings");
        driver.next(SetActivity.class);
        driver.idle(20);
        String ended = AppState.loginSignId;
        driver.server.endSessions(100000);
        driver.tap("Account security");
        AccountSafeActivity safe = driver.next(AccountSafeActivity.class);
        driver.waitFor("the settings", () -> safe.securityLoaded);
        assertNotEquals(ended, AppState.loginSignId);
    }
}
