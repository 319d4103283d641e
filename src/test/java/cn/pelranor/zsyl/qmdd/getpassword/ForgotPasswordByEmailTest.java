/*
 * Drives the email branch of password recovery against the server's handlers. It binds an address
 * to user 100000, walks the captcha and the recovery choice, asks for a mailed code, and checks
 * that a wrong code is refused before the stored one is submitted. Once the email screen finishes,
 * returnTo hands its result to the choice screen, which must then open GetPasswordReset. The test
 * ends when the server's stored hash matches the new password.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;
import stub.server.PersonalHandlers;
import stub.server.StandInServer;

/** Forgotten password by the bound email: the mailed code (a wrong one refused) gives the reset. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForgotPasswordByEmailTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    private void returnTo(Activity caller, Activity finished) {
        // The driver acts on driver.current, so it is moved back to the caller before the result
        // arrives; the idle then lets the caller act on it, here by opening the reset screen.
        driver.current = caller;
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        driver.idle(1);
    }

    @Test
    public void forgottenPasswordIsResetThroughTheBoundEmail() throws Exception {
        LoginPageActivity login = driver.start().toLogin();
        // The address is bound before the flow starts, so the choice screen has an Email way in to
        // offer.
        PersonalHandlers.EMAILS.put(100000, "demo@example.com");
        driver.type(R.id.auto_weltetec, StartDriver.ACCOUNT);
        driver.tap("Forgot password");
        GetPasswordCodeActivity captcha = driver.next(GetPasswordCodeActivity.class);
        // The captcha is copied from the screen's own code_show text rather than worked out.
        driver.type(R.id.code, ((TextView) captcha.findViewById(R.id.code_show)).getText().toString());
        driver.tap("Continue");
        GetPasswordActivity choice = driver.next(GetPasswordActivity.class);
        driver.waitFor("Email", () -> JobDriver.hinted(choice.getWindow().getDecorView(), "Email") != null);
        JobDriver.tapHint(choice.getWindow().getDecorView(), "Email");
        EmailCheckActivity byEmail = driver.next(EmailCheckActivity.class);
        driver.waitFor("the code form", () -> driver.shown(R.id.get_code));
        driver.tap("Get code");
        // A stored code is not enough on its own: the screen's requestThread must also be null
        // before the code is typed and OK is tapped.
        driver.waitFor("the mailed code", () -> PersonalHandlers.EMAIL_CODES.containsKey("demo@example.com") && byEmail.requestThread == null);
        // Relies on the issued code differing from 000000, so the server must refuse this guess.
        driver.type(R.id.email_code, "000000");
        driver.tap("OK");
        driver.waitFor("the refusal", () -> driver.texts().contains("wrong check code"));
        driver.type(R.id.email_code, PersonalHandlers.EMAIL_CODES.get("demo@example.com"));
        driver.tap("OK");
        driver.waitFor("the check", byEmail::isFinishing);

        returnTo(choice, byEmail);
        driver.next(GetPasswordReset.class);
        driver.type(R.id.new_password, "mail77");
        driver.tap("OK");
        String md5Ofmail77 = StandInServer.md5("mail77");
        // Compares hashes because the server keeps passwordMd5, which is made with the same md5
        // helper.
        driver.waitFor("the new password", () -> AccountHandlers.USERS.get(100000).passwordMd5.equals(md5Ofmail77));
    }
}
