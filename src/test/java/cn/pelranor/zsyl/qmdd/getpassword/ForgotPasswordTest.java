/*
 * Walks phone-based password recovery from the log-in screen. The captcha is copied from the
 * screen and the Phone way in is taken. An SMS code is requested and the masked sent notice is
 * checked, a wrong code is refused and the stored code is accepted. A new password is then
 * submitted until the server's hash for user 100000 matches. After the success dialog is
 * dismissed, returnTo delivers each finished screen's result to the screen that opened it, in
 * reverse order: reset to choice, choice to captcha, captcha to log-in. The log-in screen must
 * then reach TabBar with the account still in its field.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AccountHandlers;
import stub.server.StandInServer;

/** Forgotten password by phone: captcha, the bound phone's SMS code (a wrong one refused), a new password, and log-in with it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForgotPasswordTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void phoneCheckResetsThePasswordAndLogsIn() throws Exception {
        LoginPageActivity login = driver.start().toLogin();
        driver.type(R.id.auto_weltetec, StartDriver.ACCOUNT);
        driver.tap("Forgot password");
        GetPasswordCodeActivity captcha = driver.next(GetPasswordCodeActivity.class);
        // Each recovery screen is checked for the same header row under its title.
        driver.assertHeaderRow(R.id.title);
        driver.type(R.id.code, ((TextView) captcha.findViewById(R.id.code_show)).getText().toString());
        driver.tap("Continue");
        GetPasswordActivity choice = driver.next(GetPasswordActivity.class);
        driver.assertHeaderRow(R.id.title);
        driver.tapWordOrHint(choice.getWindow().getDecorView(), "Phone");
        GetPasswordByPhone byPhone = driver.next(GetPasswordByPhone.class);
        driver.waitFor("the code form", () -> driver.shown(R.id.get_code));
        driver.tap("Get code");
        driver.waitFor("the SMS code", () -> AccountHandlers.SMS_CODES.containsKey("13800000000"));
        // The notice masks the bound phone: of its 11 digits, the first two and the last two stay
        // and the 7 between become asterisks.
        String sent = byPhone.getString(R.string.get_password_phone_sending, "13*******00");
        driver.waitFor("the sent notice", () -> driver.texts().contains(sent));

        // Relies on the issued code differing from 000000, so this one must be refused.
        driver.type(R.id.phone_code, "000000");
        driver.tap("OK");
        driver.waitFor("the refusal", () -> driver.texts().contains("wrong SMS code"));
        driver.type(R.id.phone_code, AccountHandlers.SMS_CODES.get("13800000000"));
        driver.tap("OK");
        // Finishing shows only that the check passed; its result reaches the choice screen later,
        // through returnTo.
        driver.waitFor("the check", byPhone::isFinishing);

        returnTo(choice, byPhone);
        GetPasswordReset reset = driver.next(GetPasswordReset.class);
        String newMd5 = StandInServer.md5("fresh99");
        driver.type(R.id.new_password, "fresh99");
        driver.tap("OK");
        driver.waitFor("the new password", () -> AccountHandlers.USERS.get(100000).passwordMd5.equals(newMd5));
        // Gives the reset screen time to show its success dialog, which
        // ShadowDialog.getLatestDialog then returns.
        driver.idle(2);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // Results go innermost first, so each caller finishes in turn. The log-in screen receives
        // last and is expected to log in with the new password and open TabBar.
        returnTo(choice, reset);
        returnTo(captcha, choice);
        returnTo(login, captcha);
        driver.next(TabBar.class);
        // The account typed at the start must survive the whole round trip through recovery.
        assertEquals(StartDriver.ACCOUNT, ((TextView) login.findViewById(R.id.auto_weltetec)).getText().toString());
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    private void returnTo(Activity caller, Activity finished) {
        // driver.current goes back to the caller first, because later driver calls act on that
        // screen; idle(1) lets the caller handle the result before the next hand-back.
        driver.current = caller;
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        driver.idle(1);
    }
}
