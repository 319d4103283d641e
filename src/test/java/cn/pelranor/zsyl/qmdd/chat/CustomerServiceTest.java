package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Customer service: the chat with a club's service desk opens a consultation, and a question goes into it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CustomerServiceTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void questionGoesIntoTheConsultation() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // The intent that ChatShare.startChatDirect builds for a club's service desk.
        Intent desk = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("group", 5).putExtra("is_mall", 0)
                .putExtra("name", "Riverside Football Club").putExtra("account", 0).putExtra("grqm", "").putExtra("tTX", "")
                .putExtra("gfid", 501).putExtra("project_id", 0).putExtra("project_name", "").putExtra("custome_type_json", "")
                .putExtra("web_link", "");
        ChatActivity chat = social.driver.launch(ChatActivity.class, desk);
        social.driver.waitFor("the consultation", () -> SocialHandlers.CONSULTATIONS.size() == 1);
        social.driver.idle(4);

        social.driver.type(R.id.et_sendmessage, "Is there training today?");
        social.driver.click(R.id.btn_send);
        social.driver.waitFor("the question at the desk", () -> SocialHandlers.MESSAGES.size() == 1);
        SocialHandlers.Message m = SocialHandlers.MESSAGES.get(0);
        assertEquals(5, m.group);
        assertEquals(501, m.to);
        // The stand-in takes a group-5 message only into the sender's open consultation with that desk.
        assertEquals("Is there training today?", new String(Base64.getDecoder().decode(m.content), StandardCharsets.UTF_8));
        social.driver.waitFor("the question on the screen", () -> ChatSendTest.messages(chat).contains("Is there training today?"));
    }
}
