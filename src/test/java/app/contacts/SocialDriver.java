// Test helper for chat, friends, groups and moods: logs a user in through the app's own
// LoginTask, as LoginPageActivity does, opens the main screen's Messages tab (24) and the page of
// its left menu, and plays the other user by posting to the stand-in with that user's session.
package app.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import app.api.ApiUrls;
import app.connection.TimeBase;
import app.login.LoginTask;
import app.message.SessionManager;
import app.ui2.Md5Util;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.login.bean.LoginBean;
import home.menu.MenuTabManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stub.server.SocialHandlers;

public class SocialDriver {
    /** The second user of stubs/server/data/users.json. */
    public static final int LIN = 100001;

    public final JobDriver driver = new JobDriver();

    /** Starts the stand-in with no friendships, applications, groups, messages or moods. */
    public SocialDriver start() throws Exception {
        driver.start();
        SocialHandlers.FRIENDS.clear();
        SocialHandlers.FRIEND_KEYS.clear();
        SocialHandlers.APPLIES.clear();
        SocialHandlers.CROWDS.clear();
        SocialHandlers.MESSAGES.clear();
        SocialHandlers.MOODS.clear();
        SocialHandlers.COMMENTS.clear();
        SocialHandlers.REPORTS.clear();
        SocialHandlers.MOOD_SETTINGS.clear();
        return this;
    }

    /** Lin applies to be the demo user's friend and the demo user accepts, both at the stand-in. */
    public SocialDriver befriendLin() throws Exception {
        String apply = as(LIN, "add_friend_apply", "gfid", StartDriver.ACCOUNT, "ask_msg", "hi").getString("apply_id");
        as(Integer.parseInt(StartDriver.ACCOUNT), "reply_add_friend", "id", apply, "reply", "1");
        return this;
    }

    /** Logs the user in through the app's own LoginTask. */
    public SocialDriver logIn(String account, String password) throws Exception {
        // What LogoPageActivity starts once the agreement is accepted: storage paths, the URL config, the start thread.
        QmddApplication.init();
        driver.waitFor("the URL config", () -> ApiUrls.getMqttIp().length() > 0);
        LoginBean bean = new LoginBean();
        bean.gfnum = account;
        bean.psw = Md5Util.md5(password);
        assertEquals(0, LoginTask.loginByPhone(bean, null, 0));
        return this;
    }

    /** Starts the services the app asks for once logged in (the MQTT client among them) and waits for its link. */
    public SocialDriver linkUp() throws Exception {
        SessionManager.startServices();
        driver.startServices();
        driver.waitFor("the MQTT link", () -> TimeBase.isDebug);
        driver.idle(10);
        return this;
    }

    /** The main screen with its Messages tab (24) open on the page of the given menu id. */
    public MenuTabManager messagesPage(int id) {
        TabBar main = driver.launch(TabBar.class, new Intent(RuntimeEnvironment.getApplication(), TabBar.class));
        driver.waitFor("the Messages tab", () -> main.pageManager.infoTab != null);
        main.pageManager.selectType(24);
        MenuTabManager pages = main.pageManager.infoTab.pagerController;
        driver.waitFor("menu page " + id, () -> pages.viewsByType.get(id) != null);
        pages.selectType(id);
        driver.idle(2);
        return pages;
    }

    /** The main screen with the bottom tab of the given menu id tapped; its pages. */
    public MenuTabManager mainTab(int id) {
        TabBar main = driver.launch(TabBar.class, new Intent(RuntimeEnvironment.getApplication(), TabBar.class));
        driver.waitFor("the tab " + id, () -> main.pageManager.viewsByType.get(id) != null);
        // The bottom bar lists the main menu's tabs in its order.
        int at = 0;
        while (!((HomeMenuBean) main.pageManager.menuItems.get(at)).id.equals(String.valueOf(id))) {
            at++;
        }
        // Tapped by its name, which its picture shows.
        View bottom = main.findViewById(R.id.main_bottom);
        String name = ((HomeMenuBean) main.pageManager.menuItems.get(at)).name;
        driver.waitFor(name, () -> StartDriver.find(bottom, name) != null);
        JobDriver.tapIn(bottom, name);
        driver.idle(2);
        return main.pageManager;
    }

    /** What the other user does: one request to the stand-in with that user's session. */
    public JSONObject as(int uid, String action, String... pairs) throws Exception {
        return as(driver, uid, action, pairs);
    }

    /** The same at the stand-in that the driver started. */
    public static JSONObject as(StartDriver driver, int uid, String action, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder("action=" + action + "&visit_id=" + driver.server.newSession(uid).signId);
        for (int i = 0; i < pairs.length; i += 2) {
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8").replace("+", "%20"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(driver.server.baseUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    public void stop() {
        driver.stop();
    }
}
