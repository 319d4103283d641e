package cn.pelranor.zsyl.qmdd.getpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.service.ChatPicService;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Account safety's last row, closing the account, opens the server's application page signed for the logged-in user; confirmed
 * there, the account is closed: the app goes back to the log-in, which the account is refused. */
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
        // the row's own tap target beside its title, which takes no tap
        driver.tapBeside(safe.findViewById(R.id.edit_list_view), "Close account");
        Intent page = shadowOf(safe).getNextStartedActivity();
        assertEquals(EventWebview.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(driver.server.baseUrl() + "close_account_apply?")
                && url.contains("action=UserCloseAccount") && url.contains("visit_id=" + AppState.loginSignId));

        // The page, as the web view loads it: its form confirms the closing, and the page's script hands over to the app.
        // (screens reach the app's data through the bound ChatPicService, as on a device)
        Intent bind = new Intent("cn.pelranor.zsyl.qmdd.service.ChatPicService").setPackage(safe.getPackageName());
        shadowOf(safe.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(safe, ChatPicService.class), Robolectric.buildService(ChatPicService.class).create().get().onBind(bind));
        EventWebview web = driver.launch(EventWebview.class, page);
        String form = read(new URL(url).openConnection());
        assertTrue(form, form.contains("<form method=\"post\" action=\"close_account_apply\">"));
        URLConnection confirm = new URL(driver.server.baseUrl() + "close_account_apply").openConnection();
        confirm.setDoOutput(true);
        confirm.getOutputStream().write(("action=UserCloseAccount&visit_id=" + AppState.loginSignId + "&confirm=1").getBytes(StandardCharsets.UTF_8));
        assertTrue(read(confirm).contains("login.closeAccount()"));
        web.closeAccount();
        driver.waitFor("the closing notice", () -> driver.texts().contains(web.getString(R.string.account_quit)));
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        driver.next(LoginPageActivity.class);
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        driver.waitFor("the refused log-in", () -> driver.texts().contains("This account is closed"));
    }

    private static String read(URLConnection c) throws Exception {
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

}
