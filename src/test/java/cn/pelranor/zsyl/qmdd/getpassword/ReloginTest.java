package cn.pelranor.zsyl.qmdd.getpassword;

import static org.junit.Assert.assertNotEquals;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.personal.SetActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Auto re-login: the server ends the session; the next request (menu 107's settings) logs in again with the kept password and is answered. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReloginTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void anEndedSessionIsRenewed() throws Exception {
        driver.signIn();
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
