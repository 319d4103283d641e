package cn.pelranor.zsyl.qmdd.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.FeedBackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.HomeHandlers;

/** What the app reports to the server: the user's feedback (menu 100), and in a release build (not debug) an uncaught exception with its trace. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppReportsTest {
    /**
     * A new driver per test, since JUnit makes a fresh instance for each test method.
     */
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        // Runs after each test, whether it passed or failed.
        driver.stop();
    }

    @Test
    public void feedbackAndAnUncaughtExceptionAreReported() throws Exception {
        driver.signIn();
        driver.openMenu("100", "Feedback");
        FeedBackActivity feedback = driver.next(FeedBackActivity.class);
        driver.tap("Submit");
        // The idle pause gives an empty submission time to reach the server if it were going to,
        // so the empty check below means something.
        driver.idle(4);
        assertTrue(HomeHandlers.FEEDBACK.isEmpty());
        driver.type(R.id.et_content, "The map button does nothing");
        driver.type(R.id.et_phone, "13900000001");
        driver.tap("Submit");
        // The page finishing is the signal that the filled-in feedback was accepted.
        driver.waitFor("the feedback", () -> feedback.isFinishing());
        assertArrayEquals(new String[] {JobDriver.ACCOUNT, "The map button does nothing", "13900000001", ""}, HomeHandlers.FEEDBACK.get(0));

        // Set before the thread starts, because the crash is reported only when this flag is
        // false.
        QmddApplication.isDebug = false;
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("the list lost its adapter");
        });
        crashing.start();
        // The join makes sure the exception has been thrown and handed to the uncaught-exception
        // handler before the waits begin.
        crashing.join();
        driver.waitFor("the crash report", () -> !HomeHandlers.CRASHES.isEmpty());
        assertEquals(JobDriver.ACCOUNT, HomeHandlers.CRASHES.get(0)[0]);
        driver.waitFor("the trace", () -> HomeHandlers.CRASHES.get(0)[1].contains("IllegalStateException: the list lost its adapter"));
    }
}
