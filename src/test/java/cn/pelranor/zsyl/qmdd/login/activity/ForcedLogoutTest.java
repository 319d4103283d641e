package cn.pelranor.zsyl.qmdd.login.activity;

import static org.junit.Assert.assertEquals;

import app.message.SessionManager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Kicked off by the server: the forced log-out notice shows why, and its OK logs out and opens the log-in page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForcedLogoutTest {
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void kickedOffUserIsLoggedOut() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        driver.next(TabBar.class);
        SessionManager.handleKickedOff(R.string.app_quit_current_account);
        driver.idle(1);
        LoginOutActivity notice = driver.next(LoginOutActivity.class);
        assertEquals(notice.getString(R.string.app_quit_current_account), driver.texts().get(0));
        driver.click(R.id.ok);
        driver.next(LoginPageActivity.class);
        assertEquals(0, AppState.userId);
    }
}
