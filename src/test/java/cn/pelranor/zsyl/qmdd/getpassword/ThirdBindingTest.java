/*
 * Drives the account-safety screen's third-party binding list. safety() signs in, opens menu 107
 * and returns only once the screen reports its settings loaded. The test then installs the QQ
 * package and signs a QQ account in before opening the list. Binding WeChat, which is never
 * installed, only raises a failure notice. QQ's bind and unbind are each confirmed twice: first on
 * the server's THIRD_BANDS record, then on the row's button text, which flips between the bind and
 * unbind strings.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Account safety (menu 107): third-party accounts; WeChat is not installed, a signed-in QQ account binds and unbinds. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ThirdBindingTest {
    /**
     * A fresh driver for each test instance, stopped in stopServer after every test.
     */
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    /**
     * Called before any row is touched: it returns only after securityLoaded is true, so the rows
     * tapped later exist.
     */
    private AccountSafeActivity safety() throws Exception {
        driver.signIn();
        driver.openMenu("107", "");
        AccountSafeActivity safe = driver.next(AccountSafeActivity.class);
        driver.waitFor("the settings", () -> safe.securityLoaded);
        return safe;
    }

    /** Taps the account safety row with the title as a user does (JobDriver.tapBeside: the title takes no tap). */
    private void tapRow(AccountSafeActivity safe, String title) {
        driver.tapBeside(safe.findViewById(R.id.edit_list_view), title);
    }

    /**
     * A PackageInfo carrying only a package name, enough for the shadow package manager to list
     * that package as installed.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void thirdPartyAccountsBindAndUnbind() throws Exception {
        AccountSafeActivity safe = safety();
        // The QQ package and account are set up before the list opens; no WeChat package is added,
        // which the WeChat tap below relies on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.tencent.mobileqq"));
        Tencent.signInForTest("qq-open-1", "qq-token-1", "Demo QQ");
        tapRow(safe, "Third-party accounts");
        BandThirdActivity band = driver.next(BandThirdActivity.class);
        ListView list = band.findViewById(R.id.normal_listview);
        // Labels read from the app's resources, so the checks hold whatever the strings say.
        String bind = band.getString(R.string.set_password_safeguard_third_band);
        String unbind = band.getString(R.string.set_password_safeguard_third_unband);
        // Waits until the adapter has built WeChat's row, before any rowView lookup.
        driver.waitForRowIn(list, "WeChat");

        JobDriver.tapIn(JobDriver.rowView(list, "WeChat"), bind);
        driver.idle(1);
        // idle(1) lets the tap's work run; WeChat's tap ends only in the failure notice.
        driver.waitFor("the notice", () -> driver.texts().contains(band.getString(R.string.set_band_wx_failure)));

        JobDriver.tapIn(JobDriver.rowView(list, "QQ"), bind);
        // Binding counts as done when user 100000's THIRD_BANDS entry gains the key "1438"; the
        // button must show the unbind label before it is tapped.
        driver.waitFor("the QQ binding", () -> PersonalHandlers.THIRD_BANDS.get(100000).has("1438"));
        driver.waitFor("the unbind button", () -> ((TextView) JobDriver.rowView(list, "QQ").findViewById(R.id.btn_band)).getText().toString().equals(unbind));
        JobDriver.tapIn(JobDriver.rowView(list, "QQ"), unbind);
        // Unbinding is seen as the key leaving the entry and the button returning to the bind
        // label.
        driver.waitFor("the QQ unbinding", () -> !PersonalHandlers.THIRD_BANDS.get(100000).has("1438"));
        driver.waitFor("the bind button", () -> ((TextView) JobDriver.rowView(list, "QQ").findViewById(R.id.btn_band)).getText().toString().equals(bind));
    }
}
