package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** One-to-one chat: a friend's card picked from the more panel reaches Lin as its link, shows its title and opens it. */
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
        JobDriver.tapIn(JobDriver.rowView(cards.listView, "Lin"), "Lin");
        // The card is offered on a white box: the friend's card opens the profile, Send sends it.
        View box = cards.dialog.findViewById(R.id.dialog_setlay);
        social.driver.waitFor("the card on a white box", () -> box.getBackground() != null && StartDriver.find(box.findViewById(R.id.to_detail_view), cards.getString(R.string.im_share_msg_card, "Lin")) != null);
        JobDriver.tapIn(box, "Send");

        String link = new String(Base64.getDecoder().decode(ChatMediaTest.sent(social, 23).content), StandardCharsets.UTF_8);
        assertTrue(link, link.contains(String.valueOf(SocialDriver.LIN)));

        // The card in the chat shows its title, and a tap opens its link: Lin's profile.
        social.driver.current = chat;
        ListView list = chat.findViewById(R.id.chatting_history_lv);
        social.driver.waitFor("the card on the screen", () -> JobDriver.rowTexts(list).contains("Lin"));
        JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Lin");
        FUserInfoActivity profile = social.driver.next(FUserInfoActivity.class);
        social.driver.waitFor("Lin's profile", () -> "Lin".equals(((TextView) profile.findViewById(R.id.infor_name)).getText().toString()));
    }
}
