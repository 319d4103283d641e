package cn.pelranor.zsyl.qmdd.chat;

import android.widget.ListAdapter;
import android.widget.ListView;

import app.connection.TimeBase;
import app.contacts.SocialDriver;
import app.message.SessionManager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * One-to-one chat: what Lin sends reaches the open chat screen over MQTT (the local mosquitto
 * broker), through app/connection and MessageDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatReceiveTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void textFromLinShowsOnTheOpenChat() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        ChatActivity chat = social.driver.launch(ChatActivity.class, ChatSendTest.chatWithLin());
        SessionManager.startServices();
        social.driver.startServices();
        social.driver.waitFor("the MQTT link", () -> TimeBase.isDebug);
        social.driver.idle(10);

        String text = Base64.getEncoder().encodeToString("Hi Demo".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content", text, "device", "5");
        social.driver.waitFor("the message on the screen", () -> ChatSendTest.messages(chat).contains("Hi Demo"));

        // A picture comes as its address on the file server (type 17) and shows as a picture row.
        String picture = social.driver.server.baseUrl() + "upload/lin.jpg";
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "17", "content", picture, "device", "5");
        social.driver.waitFor("the picture on the screen", () -> rows(chat).stream().anyMatch(e -> e.getMsgType() == 4 && picture.equals(e.getText())));
    }

    private static List<ChatMsgEntity> rows(ChatActivity chat) {
        ListAdapter rows = ((ListView) chat.findViewById(R.id.chatting_history_lv)).getAdapter();
        List<ChatMsgEntity> all = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof ChatMsgEntity) {
                all.add((ChatMsgEntity) rows.getItem(i));
            }
        }
        return all;
    }
}
