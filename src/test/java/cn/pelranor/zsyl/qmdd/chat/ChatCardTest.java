package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertTrue;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** One-to-one chat: a friend's card picked from the more panel reaches Lin as its link. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatCardTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void aFriendsCardIsSentAsItsLink() throws Exception {
        ChatActivity chat = ChatMediaTest.chat(social);
        ChatMediaTest.more(social, chat, R.string.chat_more_card);
        RecommendFriendActivity cards = social.driver.next(RecommendFriendActivity.class);
        social.driver.waitFor("the friends", () -> cards.adapter.items.size() == 1);
        cards.adapter.getView(0, null, cards.listView).findViewById(R.id.linear_item_tree).performClick();
        cards.dialog.findViewById(R.id.ok_view).performClick();

        String link = new String(Base64.getDecoder().decode(ChatMediaTest.sent(social, 23).content), StandardCharsets.UTF_8);
        assertTrue(link, link.contains(String.valueOf(SocialDriver.LIN)));
    }
}
