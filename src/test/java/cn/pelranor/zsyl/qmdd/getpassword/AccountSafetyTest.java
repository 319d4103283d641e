package cn.pelranor.zsyl.qmdd.getpassword;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;
import stub.server.StandInServer;

/** Account safety (menu 107) shows the bound phone; its login password change refuses a wrong old password and stores the new one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountSafetyTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void safetyPageShowsThePhoneAndChangesThePassword() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.openMenu("107", "Account security");
        AccountSafeActivity safe = driver.next(AccountSafeActivity.class);
        ViewGroup rows = safe.findViewById(R.id.edit_list_view);
        driver.waitFor("the bound phone", () -> hints(rows).contains("13800000000"));
        // its rows show their own views only: no yes/no box and no second Back
        assertTrue(driver.texts().toString(), !driver.texts().contains("Yes") && java.util.Collections.frequency(driver.texts(), "Back") == 1);
        // the header bar holds Back and the title side by side, apart
        android.graphics.Rect back = new android.graphics.Rect(), title = new android.graphics.Rect();
        safe.findViewById(R.id.back).getGlobalVisibleRect(back);
        safe.findViewById(androidx.media.R.id.title).getGlobalVisibleRect(title);
        assertTrue(back + " " + title, back.right <= title.left && back.top < title.bottom && title.top < back.bottom);

        tapLoginPassword(rows, "Set");
        driver.next(AccountSafeAmendPasswordActivity.class);
        driver.type(R.id.old_password, "not-" + StartDriver.PASSWORD);
        driver.type(R.id.new_password, "better77");
        driver.tap("OK");
        driver.waitFor("the refusal", () -> driver.texts().contains("wrong old password"));
        // five characters and a space are too short: the trimmed password counts
        driver.type(R.id.old_password, StartDriver.PASSWORD);
        driver.type(R.id.new_password, "short ");
        driver.tap("OK");
        driver.waitFor("the length notice", () -> driver.texts().contains(safe.getString(R.string.new_password_need_six)));

        driver.type(R.id.old_password, StartDriver.PASSWORD);
        driver.type(R.id.new_password, "better77");
        driver.tap("OK");
        String newMd5 = StandInServer.md5("better77");
        driver.waitFor("the changed password", () -> AccountHandlers.USERS.get(100000).passwordMd5.equals(newMd5));
        driver.waitFor("the confirmation", () -> driver.texts().contains("password changed"));

        // An account with no login password (set_login_pass 0): the same row sets a first one, no old password asked.
        AccountHandlers.USERS.get(100000).passwordMd5 = "";
        driver.current = main;
        driver.openMenu("107", "Account security");
        AccountSafeActivity unset = driver.next(AccountSafeActivity.class);
        driver.waitFor("the unset password", () -> unset.securitySetting.error == 0);
        tapLoginPassword(unset.findViewById(R.id.edit_list_view), "Not set");
        driver.next(AccountSafeAmendPasswordActivity.class);
        driver.type(R.id.new_password, "first777");
        driver.tap("OK");
        String firstMd5 = StandInServer.md5("first777");
        driver.waitFor("the first password", () -> AccountHandlers.USERS.get(100000).passwordMd5.equals(firstMd5));
    }

    /** Taps the Login password row's state (its value field, showing the state as a hint), as a user does: the row's title takes no tap. */
    private void tapLoginPassword(View rows, String state) {
        driver.waitFor("the login password's state", () -> StartDriver.find(rows, "Login password") != null && JobDriver.hinted(rows, state) != null);
        View row = StartDriver.find(rows, "Login password");
        while (JobDriver.hinted(row, state) == null) {
            row = (View) row.getParent();
        }
        JobDriver.tapHint(row, state);
        driver.idle(1);
    }

    /** The hints of the rows' texts: the safety page shows each setting's state as its row's hint. */
    private static List<String> hints(View view) {
        List<String> hints = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getHint() != null) {
            hints.add(((TextView) view).getHint().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            hints.addAll(hints(((ViewGroup) view).getChildAt(i)));
        }
        return hints;
    }
}
