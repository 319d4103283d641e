package cn.pelranor.zsyl.qmdd.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.contacts.OrderTab;
import app.contacts.SocialDriver;
import app.connection.TimeBase;
import home.menu.MenuTabManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** An unread message puts its count on the launcher icon (the launcher's badge broadcast names the launch screen); a network change reaches the chat link. */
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

        // The network receiver that the MQTT link registers: a lost network shows the link failure over the chat list, and its return links up again.
        TabBar main = (TabBar) social.driver.current;
        main.pageManager.selectType(24);
        social.driver.waitFor("the chat list", () -> main.pageManager.infoTab != null && main.pageManager.infoTab.pagerController.viewsByType.get(171) != null);
        MenuTabManager pages = main.pageManager.infoTab.pagerController;
        pages.selectType(171);
        OrderTab chats = pages.orderTab;
        social.driver.waitFor("the linked chat list", () -> chats.netState == 0);
        String failed = main.getString(R.string.sj_link_net_fail);
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        social.driver.waitFor("the link failure", () -> social.driver.texts().contains(failed));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        social.driver.waitFor("the old link dropped", () -> !TimeBase.isDebug);
        social.driver.startServices();
        social.driver.waitFor("the link again", () -> TimeBase.isDebug && chats.netState == 0 && !social.driver.texts().contains(failed));
    }
}
