package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A wrong password: the log-in screen shows the server's message and stays. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginWrongPasswordTest {
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() throws Exception {
        LoginPageActivity login = driver.start().toLogin();
        // The seed account with a password that differs from its own by the "not-" prefix.
        driver.logIn(StartDriver.ACCOUNT, "not-" + StartDriver.PASSWORD);
        // Polls for up to 30 s and fails with the screen's texts if the message never shows.
        driver.waitFor("the error message", () -> driver.texts().contains("wrong password"));
        // The screen neither closed nor started another, so the user stays on it.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
