package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Agreeing stores the agreement, starts the app's init and leads on to the log-in screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgreeLeadsToLoginTest {
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void agreeingOpensTheLoginScreen() throws Exception {
        driver.start().toLogin();
        assertEquals("1", QmddApplication.qmdd_agreement);
    }
}
