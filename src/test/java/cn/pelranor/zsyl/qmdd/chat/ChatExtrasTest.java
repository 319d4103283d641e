package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;
import cn.pelranor.zsyl.qmdd.sj.SjSendToActivity;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Chat extras, from a sent message's long-press menu: forward it to a contact, translate it, recall one, delete one, select one and delete it from the bar. On a 360dp-wide phone, its words measured as drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatExtrasTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    static ChatMsgEntity entity(ChatActivity chat, String text) {
        ListAdapter rows = ((ListView) chat.findViewById(R.id.chatting_history_lv)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof ChatMsgEntity && text.equals(((ChatMsgEntity) rows.getItem(i)).getText())) {
                return (ChatMsgEntity) rows.getItem(i);
            }
        }
        throw new AssertionError("no message " + text);
    }

    /** The row of the message with the text, as the list draws it. */
    private static View row(ChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.chatting_history_lv);
        int i = 0;
        while (list.getAdapter().getItem(i) != entity(chat, text)) {
            i++;
        }
        return list.getAdapter().getView(i, null, list);
    }

    /** Long-presses the bubble of the message with the text and taps the menu entry by its word: each entry stands apart and whole (one line), with its padding, on the menu's box. */
    static void menu(SocialDriver social, ChatActivity chat, String text, int entry) {
        row(chat, text).findViewById(R.id.msg_bg).performLongClick();
        social.driver.idle(1);
        ViewGroup menu = (ViewGroup) chat.menuPopup.getContentView();
        for (int c = 0; c < menu.getChildCount(); c++) {
            TextView label = menu.getChildAt(c).findViewById(R.id.tv_name);
            assertTrue(label == null || label.getLineCount() == 1 && label.getPaddingLeft() > 0 && label.getPaddingRight() > 0
                    && ((ColorDrawable) menu.getChildAt(c).getBackground()).getAlpha() == 255);
        }
        JobDriver.tapIn(menu, chat.getString(entry));
        social.driver.idle(1);
    }

    private void send(ChatActivity chat, String text) {
        social.driver.type(R.id.et_sendmessage, text);
        social.driver.tap("Send");
        social.driver.waitFor("the message at the server", () -> SocialHandlers.MESSAGES.stream().anyMatch(m -> m.content != null
                && text.equals(new String(Base64.getDecoder().decode(m.content), StandardCharsets.UTF_8))));
        social.driver.waitFor("the message on the screen", () -> ChatSendTest.messages(chat).contains(text));
        social.driver.idle(4);
    }

    @Test
    public void sentMessagesAreForwardedRecalledAndDeleted() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        ChatActivity chat = ChatSendTest.openLin(social);
        send(chat, "See you at six");
        menu(social, chat, "See you at six", R.string.msg_sendto);
        SjSendToActivity forward = social.driver.next(SjSendToActivity.class);
        social.driver.tap("Contacts");
        ListView contacts = ((ViewGroup) forward.findViewById(R.id.view_pager)).getChildAt(2).findViewById(R.id.refresh_listview);
        social.driver.waitFor("the contacts", () -> JobDriver.rowTexts(contacts).contains("Lin"));
        // Pulled to refresh, the contacts show each friend once.
        ((MsgListView) contacts).startRefresh();
        social.driver.idle(20);
        assertEquals(1, Collections.frequency(JobDriver.rowTexts(contacts), "Lin"));
        JobDriver.tapIn(JobDriver.rowView(contacts, "Lin"), "Lin");
        social.driver.tap(forward.getString(R.string.ok_btn_selnum, 1));
        social.driver.waitFor("the forwarded copy at the server", () -> SocialHandlers.MESSAGES.size() == 2);
        assertEquals(SocialDriver.LIN, SocialHandlers.MESSAGES.get(1).to);
        assertEquals(SocialHandlers.MESSAGES.get(0).content, SocialHandlers.MESSAGES.get(1).content);

        social.driver.current = chat;
        // Translated (io_third Translate; the stand-in marks the text with the language asked for): shown under the text.
        menu(social, chat, "See you at six", R.string.translate);
        social.driver.waitFor("the translation", () -> "(en) See you at six".equals(entity(chat, "See you at six").translation));
        assertEquals("See you at six\n(en) See you at six", ((TextView) row(chat, "See you at six").findViewById(R.id.tv_chatcontent)).getText().toString());

        send(chat, "Wrong chat");
        menu(social, chat, "Wrong chat", R.string.msg_recall);
        social.driver.waitFor("the recall at the server", () -> SocialHandlers.MESSAGES.get(2).recalled);

        send(chat, "Typo");
        menu(social, chat, "Typo", R.string.msg_delete);
        // It asks on a white box that holds the question and its buttons.
        View ask = chat.dialog.findViewById(R.id.dialog_setlay);
        assertTrue(ask.getBackground() != null && StartDriver.find(ask, "Delete this message?") != null && StartDriver.find(ask, "Cancel") != null);
        JobDriver.tapIn(ask, "Delete");
        social.driver.waitFor("the deletion at the server", () -> SocialHandlers.MESSAGES.get(3).deletedBy.contains(Integer.parseInt(StartDriver.ACCOUNT)));
        social.driver.waitFor("the row gone", () -> !ChatSendTest.messages(chat).contains("Typo"));
        assertTrue(entity(chat, "Wrong chat").getRecall());

        // More selects a message: the input gives way to the bar of the two actions on the selection.
        send(chat, "Drop this");
        menu(social, chat, "Drop this", R.string.im_msg_select_more);
        assertEquals(View.GONE, chat.findViewById(R.id.chat_edit_view).getVisibility());
        assertTrue(social.driver.texts().containsAll(java.util.List.of("Forward", "Delete")));
        social.driver.tap("Delete");
        JobDriver.tapIn(chat.dialog.findViewById(R.id.dialog_setlay), "Delete");
        social.driver.waitFor("the deletion at the server", () -> SocialHandlers.MESSAGES.get(4).deletedBy.contains(Integer.parseInt(StartDriver.ACCOUNT)));
        social.driver.waitFor("the latest page without it", () -> !ChatSendTest.messages(chat).contains("Drop this") && ChatSendTest.messages(chat).contains("See you at six"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_edit_view).getVisibility());
    }
}
