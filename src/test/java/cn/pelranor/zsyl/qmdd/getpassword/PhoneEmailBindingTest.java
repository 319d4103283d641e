/*
 * Changes the bound phone from account safety (menu 107), then binds an email. The phone change
 * needs an SMS code and the login password in passwordDialog. Before the password is sent, the
 * pop-up's layout is checked with on-screen rectangles, which is why the test fixes the screen
 * qualifiers. A wrong password is refused; the right one updates mob for user 100000 on the
 * server. onRetry then reloads the settings so the email row can be tapped. A malformed address is
 * refused, and the mailed code plus the login password bind the address.
 */
package cn.pelranor.zsyl.qmdd.getpassword;


import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;


import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AccountHandlers;
import stub.server.PersonalHandlers;

import static org.junit.Assert.assertTrue;

/** Account safety (menu 107): a new phone bound with its SMS code and the login password (a wrong one refused); an email bound with its mailed code. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PhoneEmailBindingTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    /**
     * Signs in and returns only after securityLoaded is set, so the rows already show the bound
     * phone.
     */
    private AccountSafeActivity safety() throws Exception {
        driver.signIn();
        driver.openMenu("107", "");
        AccountSafeActivity safe = driver.next(AccountSafeActivity.class);
        driver.waitFor("the settings", () -> safe.securityLoaded);
        return safe;
    }

    /** Types into the latest dialog's edit_pass and taps its ok_view. */
    private void confirmPassword(String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edit_pass)).setText(password);
        // Here OK is looked for across the whole dialog window.
        JobDriver.tapIn(d.getWindow().getDecorView(), "OK");
        driver.idle(1);
    }

    @Test
    public void phoneAndEmailAreBoundWithCodeAndPassword() throws Exception {
        AccountSafeActivity safe = safety();
        // The phone row is found by the number it shows, whether that is its text or its hint.
        driver.tapWordOrHint(safe.findViewById(R.id.edit_list_view), "13800000000");
        driver.next(AccountSafePhoneShowActivity.class);
        driver.tap("Change");
        AccountSafePhoneActivity phone = driver.next(AccountSafePhoneActivity.class);
        driver.type(R.id.phone, "13900000009");
        driver.tap("Get code");
        driver.waitFor("the sent notice", () -> driver.texts().contains(phone.getString(R.string.check_code_has_send)));
        driver.type(R.id.phone_code, AccountHandlers.SMS_CODES.get("13900000009"));
        driver.tap("Ok");
        // The password pop-up is a card below the page's header: its words, field and Show password above OK and Cancel.
        View pop = phone.passwordDialog.contentView;
        // Turns a view into its on-screen rectangle: a view at x 40, y 300, 200 wide and 50 high
        // gives left 40, top 300, right 240, bottom 350.
        Function<View, Rect> on = v -> { int[] xy = new int[2]; v.getLocationOnScreen(xy); return new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight()); };
        // The card is taken as the parent of edit_pass_view, and the header as the parent of the
        // back button.
        Rect card = on.apply((View) pop.findViewById(R.id.edit_pass_view).getParent()), header = on.apply((View) phone.findViewById(R.id.back).getParent());
        // The card may touch the header but not rise into it, and Show password must end at or
        // above the top of OK.
        assertTrue(card + " below " + header, card.top >= header.bottom && on.apply(pop.findViewById(R.id.edit_show_password)).bottom <= on.apply(pop.findViewById(R.id.ok_view)).top);
        // Each of the five views must be shown and lie wholly inside the card's rectangle.
        for (int id : new int[] {R.id.content, R.id.edit_pass, R.id.edit_show_password, R.id.ok_view, R.id.cancel_view}) {
            assertTrue(on.apply(pop.findViewById(id)) + " in " + card, pop.findViewById(id).isShown() && card.contains(on.apply(pop.findViewById(id))));
        }
        ((TextView) phone.passwordDialog.contentView.findViewById(R.id.edit_pass)).setText("wrong1");
        JobDriver.tapIn(phone.passwordDialog.contentView, "OK");
        driver.waitFor("the refusal", () -> driver.texts().contains("wrong password"));
        ((TextView) phone.passwordDialog.contentView.findViewById(R.id.edit_pass)).setText(StartDriver.PASSWORD);
        JobDriver.tapIn(phone.passwordDialog.contentView, "OK");
        // The server changes mob in the USERS entry for 100000.
        driver.waitFor("the new phone", () -> AccountHandlers.USERS.get(100000).mob.equals("13900000009"));
        driver.waitFor("the bound screen", phone::isFinishing);

        // Back on the settings screen, the reload must show the new phone before the email row is
        // found by its unband text.
        driver.current = safe;
        safe.onRetry();
        driver.waitFor("the email row", () -> safe.securitySetting.getSecurity_phone().equals("13900000009"));
        driver.tapWordOrHint(safe.findViewById(R.id.edit_list_view), safe.getString(R.string.unband));
        AccountSafeEmailActivityNew email = driver.next(AccountSafeEmailActivityNew.class);
        driver.type(R.id.email, "not-an-email");
        driver.tap("Get code");
        driver.waitFor("the notice", () -> driver.texts().contains(email.getString(R.string.emailtype_error_correct_input)));
        driver.type(R.id.email, "demo@example.com");
        driver.tap("Get code");
        // The code being stored is not enough: the screen's worker must also be null before the
        // code is typed.
        driver.waitFor("the mailed code", () -> PersonalHandlers.EMAIL_CODES.containsKey("demo@example.com") && email.worker == null);
        driver.type(R.id.email_code, PersonalHandlers.EMAIL_CODES.get("demo@example.com"));
        driver.tap("OK");
        confirmPassword(StartDriver.PASSWORD);
        // EMAILS maps user id to the bound address.
        driver.waitFor("the bound email", () -> "demo@example.com".equals(PersonalHandlers.EMAILS.get(100000)));
        driver.waitFor("the email screen closing", email::isFinishing);
    }
}
