package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.personal.ChatTextSizeActivity;
import cn.pelranor.zsyl.qmdd.personal.Setting;
import cn.pelranor.zsyl.qmdd.sj.bean.Zjlt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/**
 * Recent chats: a message Lin sends over MQTT puts the chat with Lin on the Chats page (menu 171); its row opens the
 * chat, where Lin's message stands left and the user's reply right, each beside its picture, in the size chosen in
 * Settings > Chat size; left and opened again, it lists a talk in the order it was sent.
 */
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
        OrderTab chats = social.mainTab(24).infoTab.pagerController.orderTab;
        JobDriver driver = social.driver;
        social.linkUp();

        String text = Base64.getEncoder().encodeToString("See you".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content", text, "device", "5");
        driver.waitFor("the chat with Lin", () -> chats.adapter.data.size() == 1);
        Zjlt chat = (Zjlt) chats.adapter.data.get(0);
        assertEquals(SocialDriver.LIN, chat.getGfid());
        assertEquals("See you", chat.getMessage());

        // Settings > Chat size: a touch on the scale's right end (Huge) sizes the preview, OK keeps it.
        android.app.Activity tabs = driver.current;
        driver.openMenu("44", "");
        driver.next(Setting.class);
        driver.tap("Chat size");
        ChatTextSizeActivity size = driver.next(ChatTextSizeActivity.class);
        View bar = size.findViewById(R.id.textsize_bar);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.getWidth() * 0.9f, bar.getHeight() / 2f, 0));
        }
        float extraLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, size.getResources().getDisplayMetrics());
        assertEquals(extraLarge, ((TextView) size.findViewById(R.id.tv_show1)).getTextSize(), 0.01);
        driver.tap("OK");
        driver.current = tabs;

        // The chat's row opens the chat; a reply typed and sent stands right of Lin's message.
        AdapterView<?> rows = chats.contentView.findViewById(R.id.refresh_listview);
        JobDriver.tapIn(JobDriver.rowView(rows, "See you"), "See you");
        ChatActivity open = driver.next(ChatActivity.class);
        driver.type(R.id.et_sendmessage, "Hello Lin");
        driver.tap("Send");
        AdapterView<?> list = open.findViewById(R.id.chatting_history_lv);
        driver.waitForRowIn(list, "Hello Lin");
        int[] received = place(JobDriver.rowView(list, "See you")), sent = place(JobDriver.rowView(list, "Hello Lin"));
        assertTrue("picture, then bubble, at the left", received[0] < received[2] && received[1] <= received[2] && received[3] < list.getWidth() / 2);
        assertTrue("bubble, then picture, at the right", sent[2] < sent[0] && sent[3] <= sent[0] && sent[2] > list.getWidth() / 2);
        // Both messages take the chosen size.
        assertEquals(extraLarge, ((TextView) JobDriver.rowView(list, "See you").findViewById(R.id.tv_chatcontent)).getTextSize(), 0.01);
        assertEquals(extraLarge, ((TextView) JobDriver.rowView(list, "Hello Lin").findViewById(R.id.tv_chatcontent)).getTextSize(), 0.01);

        // Lin answers each question at once, mostly within its second; the chat, left and opened again from its row, lists
        // each question above its answer, as they were sent (its history sorts by date, then by the message's id as text).
        List<String> talk = List.of("Hello Lin", "Hi", "Track or road?", "Track", "How many laps?", "Twelve", "Tempo run at six?", "Bring the orange cones");
        for (int i = 0; i < talk.size(); i += 2) {
            if (i > 0) {
                driver.type(R.id.et_sendmessage, talk.get(i));
                driver.tap("Send");
            }
            int asked = i + 2;
            driver.waitFor("the question at the server", () -> SocialHandlers.MESSAGES.size() == asked);
            String answer = Base64.getEncoder().encodeToString(talk.get(i + 1).getBytes(StandardCharsets.UTF_8));
            social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content", answer, "device", "5");
            driver.waitForRowIn(list, talk.get(i + 1));
        }
        // Back on the Chats page (Android resumes the main screen), Lin's row reads the latest message, though its question came in the same second.
        driver.tap("Back");
        driver.back(tabs);
        driver.waitForRowIn(rows, "Bring the orange cones");
        JobDriver.tapIn(JobDriver.rowView(rows, "Lin"), "Lin");
        AdapterView<?> again = driver.next(ChatActivity.class).findViewById(R.id.chatting_history_lv);
        List<String> shown = driver.waitForRowIn(again, "Bring the orange cones");
        assertEquals(talk, shown.stream().filter(talk::contains).collect(Collectors.toList()));
    }

    /** A message row's picture and bubble: picture left, picture right, bubble left, bubble right; both in one band. */
    private static int[] place(View row) {
        View picture = row.findViewById(R.id.iv_userhead), bubble = row.findViewById(R.id.msg_bg);
        int[] p = at(picture, row), b = at(bubble, row);
        assertTrue("picture beside its bubble", picture.getVisibility() == View.VISIBLE && picture.getWidth() > 0 && b[1] < p[1] + picture.getHeight() && p[1] < b[1] + bubble.getHeight());
        return new int[] {p[0], p[0] + picture.getWidth(), b[0], b[0] + bubble.getWidth()};
    }

    /** The view's place in the row, which the list has not attached to its window. */
    private static int[] at(View v, View row) {
        int[] xy = new int[2];
        for (; v != row; v = (View) v.getParent()) {
            xy[0] += v.getLeft();
            xy[1] += v.getTop();
        }
        return xy;
    }
}
