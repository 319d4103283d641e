/*
 * Checks that a reply to someone who is not a friend shows in the chat but is never posted. The
 * test logs in without making Lin a friend, so this differs from ChatSendTest's setup. Lin then
 * sends a text, and her row in the Messages tab's chat list opens the chat. After that the reply
 * is typed and sent.
 */
package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;

import app.contacts.OrderTab;
import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
        // Lin, no friend, writes first; her row on the Messages tab's chats opens the chat.
        OrderTab chats = social.mainTab(24).infoTab.pagerController.orderTab;
        social.linkUp();
        // Message content is Base64 of the UTF-8 text, the same form ChatSendTest decodes from the
        // server's stored message.
        String text = Base64.getEncoder().encodeToString("Are you there?".getBytes(StandardCharsets.UTF_8));
        // m_type "1" is a plain text message, as in ChatReceiveTest.
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content", text, "device", "5");
        AdapterView<?> rows = chats.contentView.findViewById(R.id.refresh_listview);
        social.driver.waitForRowIn(rows, "Are you there?");
        JobDriver.tapIn(JobDriver.rowView(rows, "Are you there?"), "Are you there?");
        ChatActivity chat = social.driver.next(ChatActivity.class);
        social.driver.type(R.id.et_sendmessage, "Hello Lin");
        social.driver.tap("Send");

        social.driver.waitFor("the message on the screen", () -> ChatSendTest.messages(chat).contains("Hello Lin"));
        // Idling after the reply appears gives any pending post time to reach the server, so the
        // count below cannot pass just because sending has not finished yet.
        social.driver.idle(20);
        assertEquals(1, SocialHandlers.MESSAGES.size()); // Lin's alone
    }
}
