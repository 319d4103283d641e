package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertTrue;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** A text to someone who is not a friend stays on the phone: it shows, but nothing is posted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatNonFriendTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void textToANonFriendIsNotPosted() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        ChatActivity chat = social.driver.launch(ChatActivity.class, ChatSendTest.chatWithLin());
        social.driver.type(R.id.et_sendmessage, "Hello Lin");
        social.driver.tap("Send");

        social.driver.waitFor("the message on the screen", () -> ChatSendTest.messages(chat).contains("Hello Lin"));
        social.driver.idle(20);
        assertTrue(SocialHandlers.MESSAGES.isEmpty());
    }
}
