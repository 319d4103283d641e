package cn.pelranor.zsyl.qmdd.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.contacts.SocialDriver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** An unread message puts its count on the launcher icon (the launcher's badge broadcast names the launch screen). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BadgeTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void anUnreadMessageIsCountedOnTheLauncherIcon() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        social.driver.launch(TabBar.class, new Intent(RuntimeEnvironment.getApplication(), TabBar.class));
        social.linkUp();

        String text = Base64.getEncoder().encodeToString("Hi Demo".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content", text, "device", "5");
        social.driver.waitFor("the badge", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(i.getAction())
                        && i.getIntExtra("notificationNum", 0) == 1
                        && LogoPageActivity.class.getName().equals(i.getStringExtra("className"))));
    }
}
