package app.contacts;

import static org.junit.Assert.assertEquals;

import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.sj.bean.Zjlt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Recent chats: a message Lin sends over MQTT puts the chat with Lin on the Chats page (menu 171). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecentChatsTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void messageFromLinListsTheChat() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        OrderTab chats = social.messagesPage(171).orderTab;
        social.linkUp();

        String text = Base64.getEncoder().encodeToString("See you".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content", text, "device", "5");
        social.driver.waitFor("the chat with Lin", () -> chats.adapter.data.size() == 1);
        Zjlt chat = (Zjlt) chats.adapter.data.get(0);
        assertEquals(SocialDriver.LIN, chat.getGfid());
        assertEquals("See you", chat.getMessage());
    }
}
