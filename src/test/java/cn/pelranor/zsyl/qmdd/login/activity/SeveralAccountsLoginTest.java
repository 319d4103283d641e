/*
 * Adds two users with the same phone number and password to AccountHandlers.USERS, then logs in
 * with that phone. The log-in page must then open its account picker, listing exactly these two.
 * Tapping Log in on the row named "Twin 100051" must reach TabBar, and AppState.userId must then
 * equal that uid.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;
import stub.server.StandInServer;

/** A phone number that several accounts hold: the log-in screen offers them (LoginPopup), and the picked one logs in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SeveralAccountsLoginTest {
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aPhoneOfSeveralAccountsOffersThemToPick() throws Exception {
        driver.start();
        // Two users, 100050 and 100051, each given its uid as its account number.
        for (int uid = 100050; uid <= 100051; uid++) {
            AccountHandlers.User twin = new AccountHandlers.User();
            twin.uid = uid;
            twin.account = uid;
            twin.mob = "13700000005";
            twin.mobCode = "86";
            twin.name = "Twin " + uid;
            // The stored hash is StandInServer.md5 of the same password that logIn types below, so
            // either twin would accept it.
            twin.passwordMd5 = StandInServer.md5("twin123");
            twin.msgKey = "0123456789abcdef0123456789abcdef";
            AccountHandlers.USERS.put(uid, twin);
        }
        LoginPageActivity login = driver.toLogin();
        driver.logIn("13700000005", "twin123");
        // The page's accountPicker field is filled in only once the phone's accounts are offered.
        driver.waitFor("the accounts of the phone", () -> login.accountPicker != null);
        ListView list = login.accountPicker.contentView.findViewById(R.id.login_list);
        // Only the two seeded twins hold this phone, so the picker lists exactly two rows.
        assertEquals(2, list.getAdapter().getCount());
        JobDriver.tapIn(JobDriver.rowView(list, "Twin 100051"), "Log in");
        driver.next(TabBar.class);
        // The user logged in is the one picked, not the first twin.
        assertEquals(100051, AppState.userId);
    }
}
