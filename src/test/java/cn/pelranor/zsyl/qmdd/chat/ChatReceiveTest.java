package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.connection.TimeBase;
import app.contacts.SocialDriver;
import app.message.SessionManager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.adapter.ChatPicShowViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.StandInServer;

/**
 * One-to-one chat: what Lin sends reaches the open chat screen over MQTT (the local mosquitto
 * broker), through app/connection and MessageDispatcher. Native graphics: the picture viewer reads
 * the downloaded file's type from its header.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        StandInServer.FILES.put("/upload/lin.jpg", png(120, 80));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "17", "content", picture, "device", "5");
        social.driver.waitFor("the picture on the screen", () -> rows(chat).stream().anyMatch(e -> e.getMsgType() == 4 && picture.equals(e.getText())));

        // Tapping it opens the chat's picture viewer (ChatPicPreview) at that picture.
        ListView list = chat.findViewById(R.id.chatting_history_lv);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof ChatMsgEntity) || ((ChatMsgEntity) list.getAdapter().getItem(row)).getMsgType() != 4) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.content_tp).performClick();
        ChatPicPreview viewer = social.driver.launch(ChatPicPreview.class, shadowOf(chat).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.pic_show);
        ChatPicShowViewPagerAdapter pages = (ChatPicShowViewPagerAdapter) pager.getAdapter();
        social.driver.waitFor("the picture's page", () -> pages.pageViews.get(pager.getCurrentItem()) != null);
        assertEquals(picture, pages.items.get(pager.getCurrentItem()).getData1());
        ImageView shown = pages.pageViews.get(pager.getCurrentItem()).findViewById(R.id.xq_pic_img);
        social.driver.waitFor("the picture in the viewer", () -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 120);
    }

    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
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
