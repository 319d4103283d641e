package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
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

import stub.server.SocialHandlers;

/** One-to-one chat: a text typed and sent, and a sticker tapped, reach the server for their receiver and stay on the screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatSendTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    /** The way in to Lin's chat: the Messages tab's Friends page (menu 60), Lin's row tapped. */
    static ChatActivity openLin(SocialDriver social) {
        ListView friends = social.messagesPage(60).recordTab.getView().findViewById(R.id.listview);
        social.driver.waitForRowIn(friends, "Lin");
        JobDriver.tapIn(JobDriver.rowView(friends, "Lin"), "Lin");
        return social.driver.next(ChatActivity.class);
    }

    /** The texts of the chat's message rows. */
    static List<String> messages(ChatActivity chat) {
        ListAdapter rows = ((ListView) chat.findViewById(R.id.chatting_history_lv)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof ChatMsgEntity) {
                texts.add(((ChatMsgEntity) rows.getItem(i)).getText());
            }
        }
        return texts;
    }

    @Test
    public void sentTextReachesTheServerAndShows() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        ChatActivity chat = openLin(social);
        // A friend's chat shows no mall link bar, and its send button says what it does.
        assertEquals("Send", ((TextView) chat.findViewById(R.id.btn_send)).getText().toString());
        assertFalse(social.driver.texts().contains("Send link"));
        social.driver.type(R.id.et_sendmessage, "Hello Lin");
        social.driver.tap("Send");

        social.driver.waitFor("the message at the server", () -> SocialHandlers.MESSAGES.size() == 1);
        SocialHandlers.Message m = SocialHandlers.MESSAGES.get(0);
        assertEquals(SocialDriver.LIN, m.to);
        assertEquals("Hello Lin", new String(Base64.getDecoder().decode(m.content), StandardCharsets.UTF_8));
        social.driver.waitFor("the message on the screen", () -> messages(chat).contains("Hello Lin"));

        // A sticker tapped in the face panel goes as its id and shows as a picture.
        ChatMediaTest.bar(social, chat, "Emoji");
        ViewPager sets = chat.findViewById(R.id.face_viewPager);
        social.driver.waitFor("the sticker sets", () -> sets.getChildCount() > 0);
        GridView stickers = sets.getChildAt(0).findViewById(R.id.face_grid);
        JobDriver.tapIn(stickers, "smile"); // id 1, in a set of type 1
        assertEquals("1", ChatMediaTest.sent(social, 3).content);
        social.driver.waitFor("the sticker on the screen", () -> messages(chat).contains("1"));
        ListView list = chat.findViewById(R.id.chatting_history_lv);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof ChatMsgEntity) || ((ChatMsgEntity) list.getAdapter().getItem(row)).getMsgType() != 3) {
            row++;
        }
        View shown = list.getAdapter().getView(row, null, list);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.content_tp).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.tv_chatcontent).getVisibility());
    }
}
