/*
 * Walks the pay password's life for the certified user, starting from account safety. The first
 * pay password is set from the row hinted Not set: a three-digit entry is refused, and the login
 * password confirms the save. After onRetry reloads the settings the row reads Set. A change with
 * a wrong old password is refused, and Forgot password on that page leads through
 * PhoneCheckActivity to a reset. Its results are passed back by hand until the change page closes
 * with RESULT_OK. The reset password then serves as the old one in a real change, and the list's
 * other row opens the recovery page.
 */
package cn.pelranor.zsyl.qmdd.getpassword;


import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AccountHandlers;
import stub.server.PersonalHandlers;
import stub.server.StandInServer;

/** Account safety (menu 107), certified user: the pay password set with the login password, changed with the old one (a wrong one refused, then the pay password found again by SMS from that page, which closes with success), and the recovery reached from the list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayPasswordTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    /**
     * Waits for the log-in screen to start its next screen, then opens menu 107, and returns
     * AccountSafeActivity only once securityLoaded is set, so its rows can be read.
     */
    private AccountSafeActivity safety() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.CERTIFIED, StartDriver.CERTIFIED_PASSWORD); // a pay password asks for a certified real name
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);
        driver.openMenu("107", "");
        AccountSafeActivity safe = driver.next(AccountSafeActivity.class);
        driver.waitFor("the settings", () -> safe.securityLoaded);
        return safe;
    }

    /** Types into the latest dialog's edit_pass and taps its OK. */
    private void confirmPassword(String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edit_pass)).setText(password);
        // The OK tap is looked for only inside the dialog's dialog_setlay view, not across the
        // whole window.
        JobDriver.tapIn(d.findViewById(R.id.dialog_setlay), "OK");
        // Lets the confirmation's work start before the caller waits on the server.
        driver.idle(1);
    }

    /** The Payment password row of the settings: its state shows as the hint of its tap target. */
    private static android.view.View payRow(AccountSafeActivity safe) {
        // The title view is found by its text; its parent is the row, whose tap target carries the
        // state hint.
        return (android.view.View) StartDriver.find(safe.findViewById(R.id.edit_list_view), "Payment password").getParent();
    }

    @Test
    public void payPasswordIsSetChangedAndFoundAgainBySms() throws Exception {
        AccountSafeActivity safe = safety();
        driver.waitFor("the unset pay password", () -> JobDriver.hinted(payRow(safe), "Not set") != null);
        JobDriver.tapHint(payRow(safe), "Not set");
        AccountSafePayPasswordActivity set = driver.next(AccountSafePayPasswordActivity.class);
        // setting a first pay password asks for no old one
        assertFalse(driver.texts().contains("Show old password"));
        // Three digits must draw new_password_need_six before a six-digit password is accepted.
        driver.type(R.id.new_password, "123");
        driver.tap("OK");
        driver.waitFor("the notice", () -> driver.texts().contains(set.getString(R.string.new_password_need_six)));
        driver.type(R.id.new_password, "246810");
        driver.tap("OK");
        confirmPassword(StartDriver.CERTIFIED_PASSWORD);
        String md5Of246810 = StandInServer.md5("246810");
        // PAY_PASSWORDS maps user id to md5 hash; 100002 is the certified user logged in by
        // safety().
        driver.waitFor("the pay password", () -> md5Of246810.equals(PersonalHandlers.PAY_PASSWORDS.get(100002)));

        // The driver goes back to the settings screen, and onRetry reloads them so the row's hint
        // can change from Not set to Set.
        driver.current = safe;
        safe.onRetry();
        // Waits for both the reloaded flag and the new hint, since tapping "Set" fails while the
        // old hint is still shown.
        driver.waitFor("the set pay password", () -> safe.securitySetting.getSet_pay_pass() == 1 && JobDriver.hinted(payRow(safe), "Set") != null);
        JobDriver.tapHint(payRow(safe), "Set");
        AccountAgainPayPassword again = driver.next(AccountAgainPayPassword.class);
        JobDriver.tapIn(JobDriver.rowView(again.findViewById(R.id.normal_listview), "Remember the old password"), "Remember the old password");
        AccountOldAgainPayPassword old = driver.next(AccountOldAgainPayPassword.class);
        // 999999 differs from the pay password just set, so the server must answer "wrong pay
        // password".
        driver.type(R.id.old_password, "999999");
        driver.type(R.id.new_password, "135790");
        driver.tap("OK");
        driver.waitFor("the refusal", () -> driver.texts().contains("wrong pay password"));

        // the old one forgotten: found again by SMS from this page, which then closes with success
        driver.tap("Forgot password");
        AccountOriginalAgainPayPassword forgot = driver.next(AccountOriginalAgainPayPassword.class);
        driver.assertHeaderRow(R.id.title);
        // the option by the word on its title, beside the tap target (JobDriver.tapBeside)
        android.view.View option = forgot.findViewById(R.id.option_type);
        driver.tapBeside(option, ((android.widget.TextView) option.findViewById(R.id.type_title)).getText().toString());
        PhoneCheckActivity check = driver.next(PhoneCheckActivity.class);
        driver.tap("Get code");
        driver.waitFor("the sent notice", () -> driver.texts().contains(check.getString(R.string.check_code_has_send)));
        // The code is read from the server's SMS map under the certified user's bound phone.
        driver.type(R.id.phone_code, AccountHandlers.SMS_CODES.get("13800000002"));
        driver.tap("OK");
        AccountSafePayPasswordActivity reset = driver.next(AccountSafePayPasswordActivity.class);
        driver.type(R.id.new_password, "112233");
        driver.tap("OK");
        String md5Of112233 = StandInServer.md5("112233");
        driver.waitFor("the pay password set after the SMS check", () -> md5Of112233.equals(PersonalHandlers.PAY_PASSWORDS.get(100002)));
        driver.waitFor("the set page closing", reset::isFinishing);
        // Results are handed back innermost first, with null data, since only the result codes
        // matter. Each screen passes its code on until the change page finishes with RESULT_OK.
        shadowOf(check).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), null);
        shadowOf(forgot).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), null);
        shadowOf(old).receiveResult(forgot.getIntent(), shadowOf(forgot).getResultCode(), null);
        assertTrue(old.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(old).getResultCode());

        // With the change page finished, the driver works from AccountAgainPayPassword again.
        driver.current = again;
        JobDriver.tapIn(JobDriver.rowView(again.findViewById(R.id.normal_listview), "Remember the old password"), "Remember the old password");
        driver.next(AccountOldAgainPayPassword.class);
        // Using the SMS-reset password as the old one shows that the reset reached the server.
        driver.type(R.id.old_password, "112233");
        driver.type(R.id.new_password, "135790");
        driver.tap("OK");
        String md5Of135790 = StandInServer.md5("135790");
        driver.waitFor("the changed pay password", () -> md5Of135790.equals(PersonalHandlers.PAY_PASSWORDS.get(100002)));

        driver.current = again;
        // The list's second row must open the same recovery page that Forgot password opened.
        JobDriver.tapIn(JobDriver.rowView(again.findViewById(R.id.normal_listview), "Forgot the password"), "Forgot the password");
        driver.next(AccountOriginalAgainPayPassword.class);
    }
}
