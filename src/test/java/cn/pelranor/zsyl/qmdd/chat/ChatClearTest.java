package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendMoreActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** One-to-one chat: opening it reports Lin's message read; clearing it from the friend's page empties it here and at the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatClearTest {
    /**
     * The account as an int, because deletedBy holds account numbers; parseInt throws if
     * StartDriver.ACCOUNT is not all digits.
     */
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void openedChatIsReadAndClearedChatIsEmpty() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        String text = Base64.getEncoder().encodeToString("Are you there?".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content", text, "device", "5");
        // Lin's message is the first one the server holds here, taken before the chat opens so its
        // read flag starts false.
        SocialHandlers.Message fromLin = SocialHandlers.MESSAGES.get(0);
        assertFalse(fromLin.read);

        ChatActivity chat = ChatSendTest.openLin(social);
        // The read report travels to the server asynchronously, so this polls the same Message
        // object until its flag flips.
        social.driver.waitFor("Lin's message read at the server", () -> fromLin.read);
        social.driver.type(R.id.et_sendmessage, "Hello Lin");
        social.driver.tap("Send");
        // Waiting for two messages at the server ensures the reply is stored before clearing, so
        // the allMatch below covers both and is not met by a shorter list.
        social.driver.waitFor("the message on the screen", () -> ChatSendTest.messages(chat).contains("Hello Lin") && SocialHandlers.MESSAGES.size() == 2);

        // The chat's title button opens Lin's profile, its more button the friend's page: "clear the chat", confirmed.
        social.driver.tap("More");
        FUserInfoActivity info = social.driver.next(FUserInfoActivity.class);
        social.driver.waitFor("Lin's profile", () -> ((TextView) info.findViewById(R.id.infor_name)).getText().toString().equals("Lin"));
        // On the profile, More leads on to the friend's page, which holds the clear action.
        social.driver.tap("More");
        FriendMoreActivity more = social.driver.next(FriendMoreActivity.class);
        social.driver.tap("Clear chat history");
        JobDriver.tapIn(more.dialog.findViewById(R.id.dialog_setlay), "Delete");
        social.driver.waitFor("the chat cleared at the server", () -> SocialHandlers.MESSAGES.stream().allMatch(m -> m.deletedBy.contains(DEMO)));
        social.driver.waitFor("the friend's page told of it", () -> FriendMoreActivity.chatCleared);

        // Back on the chat, it holds none of it, only what is sent next.
        social.driver.tap("Back");
        // Returns in the order the screens were opened: friend's page to profile, then profile to
        // the chat.
        social.driver.back(info);
        social.driver.tap("Back");
        ChatActivity again = social.driver.back(chat);
        social.driver.type(R.id.et_sendmessage, "Back again");
        social.driver.tap("Send");
        social.driver.waitFor("the new message on the screen", () -> ChatSendTest.messages(again).contains("Back again"));
        assertFalse(ChatSendTest.messages(again).contains("Hello Lin"));
        assertFalse(ChatSendTest.messages(again).contains("Are you there?"));
    }
}
