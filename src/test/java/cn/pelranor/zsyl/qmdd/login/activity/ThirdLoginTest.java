package cn.pelranor.zsyl.qmdd.login.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** QQ sign-in on the log-in screen: an unbound QQ account is offered binding or registering; one bound to a user (third_band) logs that user in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ThirdLoginTest {
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void anUnboundQqAccountIsOfferedBindingABoundOneLogsItsUserIn() throws Exception {
        driver.start();
        LoginPageActivity login = driver.toLogin();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // The QQ entry (menu 43, id 118) is behind AppState.flagT, which nothing sets: its click is made as the menu makes it.
        Tencent.signInForTest("qq-open-9", "qq-token-9", "New QQ");
        login.startAuth(1438);
        driver.waitFor("the bind-or-register choices", () -> driver.windows().stream().anyMatch(w -> w.findViewById(R.id.listview) instanceof ListView && ((ListView) w.findViewById(R.id.listview)).getCount() > 0));

        Tencent.signInForTest("qq-open-7", "qq-token-7", "Demo QQ");
        PersonalHandlers.THIRD_BANDS.computeIfAbsent(100000, k -> new JSONObject())
                .put("1438", new JSONObject().put("band_id", 7).put("third_user_id", "qq-open-7"));
        login.startAuth(1438);
        driver.next(TabBar.class);
        assertEquals(100000, AppState.userId);
    }
}
