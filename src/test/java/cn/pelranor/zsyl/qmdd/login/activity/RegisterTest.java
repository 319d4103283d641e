/*
 * A Robolectric test that registers a new user from the log-in page. It waits for the registration
 * screen to show an offered account, then checks the form's first nine texts. It requests an SMS
 * code, which the stub server records in AccountHandlers.SMS_CODES, and fills in the form. A wrong
 * code must be refused before the recorded code is accepted. Once the stub holds a user with the
 * phone, the test confirms the dialog and checks that the screen finishes with the shown account
 * as its result. Fed that result, the log-in page must open TabBar.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AccountHandlers;

/** Register from the log-in page: a free account, the phone's SMS code (a wrong one is refused), then the new user is logged in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterTest {
    /**
     * The phone typed into the form and the key used to look up both SMS_CODES and the USERS
     * entry.
     */
    private static final String PHONE = "13900000001";
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void newUserRegistersAndIsLoggedIn() throws Exception {
        LoginPageActivity login = driver.start().toLogin();
        JobDriver.tapIn(login.getWindow().getDecorView(), "Register");
        driver.idle(1);
        RegeditActivity reg = driver.next(RegeditActivity.class);
        TextView account = reg.findViewById(R.id.selected_account);
        // The account is filled in after the screen opens, and the text assertion below includes
        // it, so it must be non-empty first.
        driver.waitFor("the free accounts", () -> account.getText().length() > 0);
        // One Back, the header's, then the form in order: the account, the phone's country code, Nickname over its field.
        assertEquals(Arrays.asList("Back", reg.getString(R.string.new_reg), "Choose account", account.getText().toString(), "Other accounts", "+86",
                reg.getString(R.string.set_password_safeguard_get_code), "Nickname", "Show password"), driver.texts().subList(0, 9));
        driver.type(R.id.phone_edit, PHONE);
        tap(reg.getString(R.string.set_password_safeguard_get_code));
        // Waiting here ensures SMS_CODES holds the code before the correct code is read from it.
        driver.waitFor("the SMS code", () -> AccountHandlers.SMS_CODES.containsKey(PHONE));
        driver.type(R.id.nic, "Newbie");
        driver.type(R.id.pass_first, "secret1");
        tap("Agree");

        driver.type(R.id.code_edit, "000000");
        tap("Sign up");
        driver.waitFor("the refusal", () -> driver.texts().contains("wrong SMS code"));
        // Closing the refusal dialog lets the next taps reach the form again.
        ShadowDialog.getLatestDialog().dismiss();

        driver.type(R.id.code_edit, AccountHandlers.SMS_CODES.get(PHONE));
        tap("Sign up");
        // Sign-up counts as done only when the stub has stored a user whose mob matches the phone.
        driver.waitFor("the new user", () -> AccountHandlers.USERS.values().stream().anyMatch(u -> PHONE.equals(u.mob)));
        driver.idle(2);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertTrue(reg.isFinishing());
        // If the "account" extra were missing, getIntExtra would give 0, which would not match the
        // shown account.
        assertEquals(account.getText().toString(), String.valueOf(shadowOf(reg).getResultIntent().getIntExtra("account", 0)));

        // The registration screen is finishing, so the driver is pointed back at the log-in page
        // before it gets the result.
        driver.current = login;
        // Robolectric does not hand the finished screen's result to its caller by itself, so it is
        // delivered by hand.
        shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        driver.next(TabBar.class);
    }

    /** The screen drops a tap that comes within 500 ms of the last one. */
    private void tap(String word) {
        // Idling before the tap keeps it apart from the previous one, so the screen does not drop
        // it.
        driver.idle(11);
        // Searching only inside the submit button's parent keeps matching header texts out of the
        // tap's reach.
        JobDriver.tapIn((View) driver.current.findViewById(R.id.reg_weltetec_submit).getParent(), word); // the form, under the header's title
        driver.idle(1);
    }
}
