package app.contacts;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;

import app.crowd.sync.ResendThread;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Messages sent while the user is away: a friend's and a group's wait at the server, are named in the log-in's sync
 * and fetched by the app, so the Chats page (menu 171) lists them, each once.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OfflineMessagesTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void messagesSentWhileAwayComeAtLogInOnce() throws Exception {
        // While the user is logged out, Lin, a friend, writes to the user and to a group they both belong to.
        social.start().befriendLin();
        int group = social.as(SocialDriver.LIN, "create_crowd", "crowd_name", "Runners").getInt("crowd_id");
        social.as(SocialDriver.LIN, "invite_join_crowd", "crowd_id", "" + group, "invite_gfid", StartDriver.ACCOUNT);
        social.driver.server.endSessions(Integer.parseInt(StartDriver.ACCOUNT));
        for (String[] to : new String[][] {{StartDriver.ACCOUNT, "0", "Missed you"}, {"" + group, "1", "Run at six"}}) {
            String text = Base64.getEncoder().encodeToString(to[2].getBytes(StandardCharsets.UTF_8));
            social.as(SocialDriver.LIN, "im/", "r_gfid", to[0], "s_g", to[1], "m_type", "1", "content", text, "device", "5");
        }
        // The log-in's sync names both chats, and the app fetches their messages: the Chats page lists each chat with its message.
        social.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        OrderTab chats = social.mainTab(24).infoTab.pagerController.orderTab;
        JobDriver driver = social.driver;
        social.linkUp();
        AdapterView<?> rows = chats.contentView.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(rows, "Missed you");
        driver.waitForRowIn(rows, "Lin: Run at six");
        // Each comes once: Lin's chat holds it once, and the next sync names no chat.
        JobDriver.tapIn(JobDriver.rowView(rows, "Missed you"), "Missed you");
        List<String> talk = driver.waitForRowIn(driver.next(ChatActivity.class).findViewById(R.id.chatting_history_lv), "Missed you");
        assertEquals(1, talk.stream().filter("Missed you"::equals).count());
        JSONObject sync = social.as(Integer.parseInt(StartDriver.ACCOUNT), "Get_offline_message_count3").getJSONObject("datas");
        assertEquals(0, sync.getJSONArray("single").length() + sync.getJSONArray("crowd").length());
        // The log-in's resend worker ends once its passes are done, so no worker is left behind.
        long deadline = System.currentTimeMillis() + 10000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ResendThread && t.isAlive())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(0, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ResendThread).count());
    }
}
