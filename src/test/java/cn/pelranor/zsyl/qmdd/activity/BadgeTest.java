package cn.pelranor.zsyl.qmdd.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import app.contacts.OrderTab;
import app.contacts.SocialDriver;
import app.connection.TimeBase;
import app.download.UniMpBridge;
import cn.pelranor.zsyl.qmdd.service.UniAidlInterface;
import cn.pelranor.zsyl.qmdd.service.UniAidlService;
import home.menu.MenuTabManager;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * An unread message puts its count on the launcher icon (the launcher's badge broadcast names the launch screen); a
 * network change reaches the chat link; the screen turned on links a dropped chat link again; a service-order notice
 * reaches the open mini-program through the main screen's bound UniAidlService.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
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
        // the :gfc process's UniAidlService, bound by the main screen as Android binds it
        Application app = RuntimeEnvironment.getApplication();
        Intent uni = new Intent("cn.pelranor.zsyl.qmdd.service.UniAidlService").setPackage(app.getPackageName());
        UniAidlInterface gfc = UniAidlInterface.Stub.asInterface(Robolectric.buildService(UniAidlService.class).create().get().onBind(uni));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(uni, new ComponentName(app, UniAidlService.class), new UniAidlInterface.Stub() {
            public void sendUni(String event, String json) throws RemoteException {
                gfc.sendUni(event, json);
            }

            public void toUpdate(int appVersion, String wgt) {
                // the IM log-in's package check runs the updater in the :gfc process (UniShowTest); in this one JVM the
                // service would take itself for the main process and hand the check back to the main screen without end
            }
        });
        social.mainTab(24);
        social.linkUp();

        String text = Base64.getEncoder().encodeToString("Hi Demo".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content", text, "device", "5");
        social.driver.waitFor("the badge", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(i.getAction())
                        && i.getIntExtra("notificationNum", 0) == 1
                        && LogoPageActivity.class.getName().equals(i.getStringExtra("className"))));

        // On the Messages tab, Friends tapped in its strip (360dp, fonts measured): the unread chat's 1 stands on Chats' line at its right, the words level.
        TabBar main = (TabBar) social.driver.current;
        social.driver.tap("Friends");
        social.driver.waitFor("the unread count", () -> StartDriver.find(main.findViewById(R.id.linear_left), "1") != null);
        JobDriver.assertTabsLevel(main.findViewById(R.id.linear_left));

        // The network receiver that the MQTT link registers: a lost network shows the link failure over the chat list, and its return links up again.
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

        // The screen receiver that the MQTT service registers: the link drops while the screen is off (a network
        // change), and the screen turned on links it again, with no service started by the test.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        social.driver.waitFor("the link dropped", () -> !TimeBase.isDebug);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        social.driver.waitFor("the link after the screen on", () -> TimeBase.isDebug);

        // A service order's notice (315, type 23) goes to the mini-program that the :gfc process has open.
        UniMpBridge.setUniMP(DCUniMPSDK.getInstance().openUniMP(app, "__UNI__APP_ID", null));
        String notice = Base64.getEncoder().encodeToString("{\"type_id\":23,\"datas\":[{\"id\":\"9\",\"state\":\"2\"}]}".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "315", "content", notice, "device", "5");
        social.driver.waitFor("the order at the mini-program", () -> DCUniMPSDK.getInstance().sentEvents.contains("serviceOrder {\"id\":\"9\",\"state\":\"2\"}"));
    }
}
