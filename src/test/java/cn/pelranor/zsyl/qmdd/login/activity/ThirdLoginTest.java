package cn.pelranor.zsyl.qmdd.login.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import com.alipay.sdk.app.AuthTask;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;
import stub.server.PersonalHandlers;

/** Third-party sign-in on the log-in screen: an unbound QQ account is offered binding or registering, and bound by the log-in that follows (by password or by SMS); Weibo, Alipay and QQ accounts bound to a user (third_band) log that user in; Alipay with no account signed in fails. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ThirdLoginTest {
    private final JobDriver driver = new JobDriver();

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
        // The page's other sign-ins (menu 43: 118 QQ, 119 WeChat, 120 Weibo, 121 Alipay, dividers between) take the agreement box first.
        ViewGroup others = login.findViewById(R.id.third_login_menu);
        driver.waitFor("the other sign-ins", () -> others.getChildCount() == 7);
        driver.tap("Agree");
        Tencent.signInForTest("qq-open-9", "qq-token-9", "New QQ");
        JobDriver.tapIn(others, "QQ");
        driver.waitFor("the bind-or-register choices", () -> driver.windows().stream().anyMatch(w -> w.findViewById(R.id.listview) instanceof ListView && ((ListView) w.findViewById(R.id.listview)).getCount() > 0));
        // "Bind an existing account": the password log-in that follows binds the QQ account to its user, whom a later QQ log-in finds.
        ListView choices = (ListView) driver.windows().stream().map(w -> w.findViewById(R.id.listview)).filter(v -> v instanceof ListView).findFirst().get();
        driver.clickRow(choices, "Bind an existing account");
        driver.type(R.id.auto_weltetec, StartDriver.ACCOUNT);
        driver.type(R.id.gfpsw, StartDriver.PASSWORD);
        JobDriver.tapIn(login.findViewById(R.id.login_view), "Log in"); // the form's button, not the page's title
        driver.idle(1);
        driver.waitFor("the demo user logged in", () -> AppState.userId == 100000 && shadowOf(login).getNextStartedActivity() != null);
        JobDriver.tapIn(others, "QQ");
        driver.waitFor("the QQ account's user logged in", () -> shadowOf(login).getNextStartedActivity() != null);
        // Another unbound QQ account bound by the SMS log-in instead ("Bind an existing account", then the code sent to the phone).
        Tencent.signInForTest("qq-open-8", "qq-token-8", "Other QQ");
        JobDriver.tapIn(others, "QQ");
        driver.waitFor("the choices again", () -> driver.windows().stream().anyMatch(w -> w.findViewById(R.id.listview) instanceof ListView && ((ListView) w.findViewById(R.id.listview)).getCount() > 0));
        driver.clickRow((ListView) driver.windows().stream().map(w -> w.findViewById(R.id.listview)).filter(v -> v instanceof ListView).findFirst().get(), "Bind an existing account");
        driver.tap("Log in with phone");
        driver.type(R.id.login_phone_num, "13800000000");
        driver.tap("Get code");
        driver.waitFor("the SMS code", () -> AccountHandlers.SMS_CODES.containsKey("13800000000"));
        driver.type(R.id.login_phone_sms, AccountHandlers.SMS_CODES.get("13800000000"));
        JobDriver.tapIn(login.findViewById(R.id.login_view), "Log in");
        driver.idle(1);
        driver.waitFor("the demo user logged in by SMS", () -> shadowOf(login).getNextStartedActivity() != null);
        JobDriver.tapIn(others, "QQ");
        driver.waitFor("the SMS-bound QQ account's user logged in", () -> shadowOf(login).getNextStartedActivity() != null);

        // Weibo (id 1440) hands on its uid, Alipay (1441) its user_id; each logs in the user it is bound to.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        SsoHandler.signInForTest("wb-uid-5", "wb-token-5");
        PersonalHandlers.THIRD_BANDS.computeIfAbsent(100001, k -> new JSONObject())
                .put("1440", new JSONObject().put("band_id", 5).put("third_user_id", "wb-uid-5"));
        JobDriver.tapIn(others, "Weibo");
        driver.waitFor("the Weibo user logged in", () -> AppState.userId == 100001 && shadowOf(login).getNextStartedActivity() != null);

        JobDriver.tapIn(others, "Alipay");
        driver.waitFor("the Alipay failure with no account signed in", () -> driver.texts().contains(login.getString(R.string.set_band_ipay_failure)));
        AuthTask.signInForTest("ali-user-6", "ali-open-6", "ali-code-6");
        PersonalHandlers.THIRD_BANDS.computeIfAbsent(100000, k -> new JSONObject())
                .put("1441", new JSONObject().put("band_id", 6).put("third_user_id", "ali-user-6"));
        JobDriver.tapIn(others, "Alipay");
        driver.waitFor("the Alipay user logged in", () -> AppState.userId == 100000 && shadowOf(login).getNextStartedActivity() != null);

        Tencent.signInForTest("qq-open-7", "qq-token-7", "Lin QQ");
        PersonalHandlers.THIRD_BANDS.get(100001).put("1438", new JSONObject().put("band_id", 7).put("third_user_id", "qq-open-7"));
        JobDriver.tapIn(others, "QQ");
        driver.next(TabBar.class);
        assertEquals(100001, AppState.userId);
    }
}
