package cn.pelranor.zsyl.qmdd.getpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Account safety's last row, closing the account, opens the server's application page signed for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloseAccountTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void closeAccountOpensItsSignedApplicationPage() throws Exception {
        driver.signIn();
        driver.openMenu("107", "");
        AccountSafeActivity safe = driver.next(AccountSafeActivity.class);
        driver.waitFor("the settings", () -> safe.securityLoaded);
        // the row's own tap target: the nearest one around its title
        View row = StartDriver.find(safe.findViewById(R.id.edit_list_view), "Close account");
        View tap = null;
        while (tap == null) {
            row = (View) row.getParent();
            tap = tapTarget(row);
        }
        tap.performClick();
        Intent page = shadowOf(safe).getNextStartedActivity();
        assertEquals(EventWebview.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(driver.server.baseUrl() + "close_account_apply?")
                && url.contains("action=UserCloseAccount") && url.contains("visit_id=" + AppState.loginSignId));
    }

    private static View tapTarget(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tapTarget(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
