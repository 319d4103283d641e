/*
 * Adds a user with an empty mob directly to AccountHandlers.USERS, logs in with its password, and
 * expects AccountSafePhoneActivity rather than the tabs. The new phone is bound with an SMS code
 * and with the login password typed into passwordDialog. Once that screen finishes, its result is
 * handed to the log-in screen by hand, which must then open TabBar with AppState.userId set to the
 * new user.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;
import stub.server.StandInServer;

/** An account with no bound phone: after the password log-in it binds one (SMS code, password), then reaches the tabs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NoBoundPhoneLoginTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void anAccountWithoutPhoneBindsOneBeforeTheTabs() throws Exception {
        driver.start();
        AccountHandlers.User user = new AccountHandlers.User();
        user.uid = 100060;
        user.account = 100060;
        // With mob empty, the log-in is expected to stop at the phone binding screen.
        user.mob = "";
        user.mobCode = "86";
        user.name = "Nophone";
        // The server compares hashes, so what is stored is the md5 of the password used to log in
        // below.
        user.passwordMd5 = StandInServer.md5("nophone1");
        user.msgKey = "0123456789abcdef0123456789abcdef";
        // USERS is keyed by uid, and the entry has to be there before logIn reaches the server.
        AccountHandlers.USERS.put(user.uid, user);
        LoginPageActivity login = driver.toLogin();
        driver.logIn("100060", "nophone1");
        AccountSafePhoneActivity phone = driver.next(AccountSafePhoneActivity.class);
        driver.type(R.id.phone, "13900000060");
        driver.tap("Get code");
        driver.waitFor("the SMS code", () -> AccountHandlers.SMS_CODES.containsKey("13900000060"));
        driver.type(R.id.phone_code, AccountHandlers.SMS_CODES.get("13900000060"));
        // OK does nothing while the code request is still in flight, so it is tapped until the password dialog shows.
        driver.waitFor("the password dialog", () -> {
            if (phone.passwordDialog != null) {
                return true;
            }
            JobDriver.tapIn(phone.getWindow().getDecorView(), "Ok");
            return false;
        });
        ((TextView) phone.passwordDialog.contentView.findViewById(R.id.edit_pass)).setText("nophone1");
        JobDriver.tapIn(phone.passwordDialog.contentView, "OK");
        driver.waitFor("the bound screen", phone::isFinishing);
        // The same User object that was put in USERS is read back, so this sees the server's
        // change to mob.
        assertEquals("13900000060", user.mob);

        // Hands the binding screen's result to the log-in screen, as Android would on return.
        // driver.current moves first because the driver then expects TabBar to start from there.
        driver.current = login;
        shadowOf(login).receiveResult(phone.getIntent(), shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        driver.next(TabBar.class);
        assertEquals(100060, AppState.userId);
    }
}
