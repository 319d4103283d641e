/*
 * Logs in as the StartDriver demo account and opens Settings, then Switch account. On
 * GfManageActivity it waits for the current account, Demo, and checks that the manage button
 * shows. It then adds account 100001 by its password on GfManageAddActivity. That screen's result
 * is handed back to the manage screen by hand, after which both accounts are listed while
 * AppState.userId is still 100000. Tapping the added account's row must then make 100001 the
 * logged-in user.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;


import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.personal.SetActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Settings → switch account: a second account is added by its password, then a tap on it makes it the logged-in one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SwitchAccountTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void addedAccountIsSwitchedTo() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.tapMine("Settings");
        driver.next(SetActivity.class);
        driver.tap("Switch account");
        GfManageActivity manage = driver.next(GfManageActivity.class);
        ListView accounts = manage.findViewById(R.id.gf_list);
        // The account list loads after the screen opens, so its texts are awaited before anything
        // is checked.
        driver.waitFor("the current account", () -> driver.texts().contains("Demo"));
        assertTrue(driver.texts().contains(manage.getString(R.string.manage_btn))); // the header button that toggles deleting

        JobDriver.tapIn(accounts, "Add account");
        GfManageAddActivity add = driver.next(GfManageAddActivity.class);
        driver.type(R.id.auto_weltetec, "100001");
        driver.type(R.id.gfpsw, "lin123");
        driver.tap("Agree");
        driver.tap("Log in");
        // The add screen finishes once the new account's log-in is accepted.
        driver.waitFor("the added account", add::isFinishing);
        driver.current = manage;
        // Robolectric does not pass the result back by itself, and the manage screen adds the
        // account only when it gets that result.
        shadowOf(manage).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        driver.waitFor("both accounts", () -> driver.texts().contains("Lin") && driver.texts().contains("Demo"));
        // Adding an account leaves the current user unchanged.
        assertEquals(100000, AppState.userId);

        // The row is found by the added account's number text.
        JobDriver.tapIn(accounts, "100001");
        driver.waitFor("the switch", () -> AppState.userId == 100001);
    }
}
