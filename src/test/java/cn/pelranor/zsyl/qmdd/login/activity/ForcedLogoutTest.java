package cn.pelranor.zsyl.qmdd.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.message.SessionManager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.junit.After;
import stub.server.AccountHandlers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Kicked off by the server, or logged in on another phone: the forced log-out notice shows why, and its OK logs out and opens the log-in page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForcedLogoutTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void kickedOffUserOrOneLoggedInElsewhereIsLoggedOut() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        driver.next(TabBar.class);
        SessionManager.handleKickedOff(R.string.app_quit_current_account);
        driver.idle(1);
        LoginOutActivity notice = driver.next(LoginOutActivity.class);
        assertEquals(notice.getString(R.string.app_quit_current_account), driver.texts().get(0));
        driver.tap("OK");
        driver.next(LoginPageActivity.class);
        assertEquals(0, AppState.userId);

        // logged in again, the account logs in on another phone within five minutes: once the app is connected to the IM
        // server (message 9) it asks login_dev, which names that phone, and the notice says so
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        driver.next(TabBar.class);
        String[] mine = AccountHandlers.LOGINS.get(AppState.userId);
        AccountHandlers.LOGINS.put(AppState.userId, new String[] {mine[0] + "-other", "Other phone", mine[2], mine[3]});
        driver.startServices();
        driver.next(LoginOutActivity.class);
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(t -> t.contains("logged in on Other phone")));
    }
}
