package cn.pelranor.zsyl.qmdd.update;

import static org.junit.Assert.assertEquals;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.HomeHandlers;

/** In a release build (not debug) an uncaught exception is reported to the server with its stack trace. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashReportTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void anUncaughtExceptionIsReportedWithItsTrace() throws Exception {
        driver.signIn();
        QmddApplication.isDebug = false;
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("the list lost its adapter");
        });
        crashing.start();
        crashing.join();
        driver.waitFor("the crash report", () -> !HomeHandlers.CRASHES.isEmpty());
        assertEquals(JobDriver.ACCOUNT, HomeHandlers.CRASHES.get(0)[0]);
        driver.waitFor("the trace", () -> HomeHandlers.CRASHES.get(0)[1].contains("IllegalStateException: the list lost its adapter"));
    }
}
