/*
 * Logs in, opens settings from the Mine tab, taps Log out and confirms the dialog. It then checks
 * that the settings page finishes, that the server rejects the old session, and that the app's
 * user id is back to 0.
 */
package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;


import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Log-out from the settings page (Mine tab -> Settings, menu 167): the quit dialog's OK closes it and ends the session on the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LogoutTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void quitEndsTheSessionAndReturnsToLogin() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.tapMine("Settings");
        SetActivity set = driver.next(SetActivity.class);
        // Read while still signed in, so the old session can be queried after logging out.
        String signId = AppState.loginSignId;

        assertTrue(set.findViewById(R.id.quit_gf).isShown());
        driver.tap("Log out");
        // The latest dialog is the one the Log out tap just opened.
        Dialog quit = ShadowDialog.getLatestDialog();
        // OK is found in the dialog's own window by the app's ok_btn text.
        JobDriver.tapIn(quit.getWindow().getDecorView(), set.getString(R.string.ok_btn));
        assertTrue(set.isFinishing());
        // Polls the server until it answers a request for the old session with error 101.
        driver.waitFor("the session to end", () -> stateOf(signId) == 101);
        assertEquals(0, AppState.userId);
    }

    /** The error the stand-in gives a signed request of the given session (101: expired). */
    private int stateOf(String signId) {
        // Builds a request for the old session by hand, using visit_id and a fixed ts of 1.
        try (InputStream in = new URL(driver.server.baseUrl() + "?action=get_real_name_info&ts=1&visit_id=" + signId).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("error");
        } catch (Exception e) {
            // Any failure returns -1, which never equals 101, so the wait above keeps polling.
            return -1;
        }
    }
}
