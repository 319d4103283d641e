/*
 * Logs in as the certified user and opens PayPasswordIdentityAuthentication directly, with type 1
 * and the real name from AppState, then checks the masked name. An ID number the server refuses
 * must bring up pay_retyping_certificate_no. The accepted number must open
 * AccountSafePayPasswordActivity, where a six-digit pay password is stored on the server under
 * 100002.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.personal.property.NameInputBox;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;
import stub.server.StandInServer;

/** A certified user's ID card check (check_id_card): the name shown masked, a wrong number refused, the right one lets the pay password be set. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IdCardCheckTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void payPasswordIsSetAgainAfterTheIdCardCheck() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.CERTIFIED, StartDriver.CERTIFIED_PASSWORD);
        // The log-in is treated as done once the log-in screen has started its next activity; that
        // screen is not followed any further.
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);
        // Opened as AccountOriginalAgainPayPassword's row 1 and AccountCheckOptionActivity's option 4 open it (no screen offers them).
        Intent intent = new Intent().putExtra("type", 1).putExtra("name", AppState.realNameInfo.getName());
        PayPasswordIdentityAuthentication check = driver.launch(PayPasswordIdentityAuthentication.class, intent);
        driver.assertHeaderRow(R.id.title);
        // The expected mask depends on the name passed in the intent above, so changing that
        // user's name changes this string.
        assertEquals("***n", ((TextView) check.findViewById(R.id.name)).getText().toString());
        NameInputBox idCard = check.findViewById(R.id.user_id_card);
        idCard.setText("110101199001019999");
        driver.tap("Next");
        // The refusal notice is compared with the app's own string resource, not with literal
        // text.
        driver.waitFor("the refusal", () -> driver.texts().contains(check.getString(R.string.pay_retyping_certificate_no)));
        driver.idle(21); // the screen takes no second tap within a second
        idCard.setText("110101199001011234");
        driver.tap("Next");
        driver.next(AccountSafePayPasswordActivity.class);
        driver.type(R.id.new_password, "654321");
        driver.tap("OK");
        String md5Of654321 = StandInServer.md5("654321");
        // PAY_PASSWORDS holds md5 hashes keyed by user id, and 100002 is the key this test expects
        // for the certified account.
        driver.waitFor("the pay password set after the ID card check", () -> md5Of654321.equals(PersonalHandlers.PAY_PASSWORDS.get(100002)));
    }
}
