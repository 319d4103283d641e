package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.contacts.SocialDriver;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.adapter.ChatPicShowViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.server.StandInServer;

/**
 * One-to-one chat: what Lin sends reaches the open chat screen over MQTT (the local mosquitto
 * broker), through app/connection and MessageDispatcher, and a tap on a picture, video, voice or
 * file row does what the user asks for. Native graphics: the picture viewer reads the downloaded
 * file's type from its header.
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
    public void whatLinSendsShowsOnTheOpenChatAndOpensOnATap() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        ChatActivity chat = ChatSendTest.openLin(social);
        social.linkUp();

        String text = Base64.getEncoder().encodeToString("Hi Demo".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content", text, "device", "5");
        social.driver.waitFor("the message on the screen", () -> ChatSendTest.messages(chat).contains("Hi Demo"));

        // Lines that come together show in the order sent.
        List<String> lines = List.of("One", "Two", "Three");
        for (String line : lines) {
            social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "1", "content",
                    Base64.getEncoder().encodeToString(line.getBytes(StandardCharsets.UTF_8)), "device", "5");
        }
        Thread.sleep(1000);
        social.driver.waitFor("the lines on the screen", () -> ChatSendTest.messages(chat).containsAll(lines));
        List<String> texts = ChatSendTest.messages(chat);
        assertEquals(lines, texts.subList(texts.indexOf("One"), texts.indexOf("One") + 3));

        // A picture comes as its address on the file server (type 17) and shows as a picture row.
        String picture = social.driver.server.baseUrl() + "upload/lin.jpg";
        StandInServer.FILES.put("/upload/lin.jpg", png(120, 80));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "17", "content", picture, "device", "5");
        social.driver.waitFor("the picture on the screen", () -> rows(chat).stream().anyMatch(e -> e.getMsgType() == 4 && picture.equals(e.getText())));

        // Tapping it opens the chat's picture viewer (ChatPicPreview) at that picture.
        social.driver.waitFor("the picture in its row", () -> StartDriver.find(row(chat, 4), "Picture") != null);
        JobDriver.tapIn(row(chat, 4), "Picture");
        ChatPicPreview viewer = social.driver.launch(ChatPicPreview.class, shadowOf(chat).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.pic_show);
        ChatPicShowViewPagerAdapter pages = (ChatPicShowViewPagerAdapter) pager.getAdapter();
        social.driver.waitFor("the picture's page", () -> pages.pageViews.get(pager.getCurrentItem()) != null);
        assertEquals(picture, pages.items.get(pager.getCurrentItem()).getData1());
        ImageView shown = pages.pageViews.get(pager.getCurrentItem()).findViewById(R.id.xq_pic_img);
        social.driver.waitFor("the picture in the viewer", () -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 120);

        // A video comes as its address (type 20) and shows as a video row; tapping it opens the
        // same viewer at the video, which downloads it for playing.
        String video = social.driver.server.baseUrl() + "upload/lin.mp4";
        byte[] clip = ChatMediaTest.bytes(5000);
        StandInServer.FILES.put("/upload/lin.mp4", clip);
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "20", "content", video, "device", "5");
        social.driver.waitFor("the video on the screen", () -> rows(chat).stream().anyMatch(e -> e.getMsgType() == 19 && video.equals(e.getText())));
        social.driver.waitFor("the video's picture in its row", () -> StartDriver.find(row(chat, 19), "Picture") != null);
        JobDriver.tapIn(row(chat, 19), "Picture");
        ChatPicPreview player = social.driver.launch(ChatPicPreview.class, shadowOf(chat).getNextStartedActivity());
        ViewPager videoPager = player.findViewById(R.id.pic_show);
        social.driver.waitFor("the video's page", () -> videoPager.getAdapter().getCount() > 0);
        assertEquals(video, ((ChatPicShowViewPagerAdapter) videoPager.getAdapter()).items.get(videoPager.getCurrentItem()).getData1());
        File local = new File(AppState.videoPath + MediaFileUtils.buildFileName(video));
        social.driver.waitFor("the downloaded video", () -> local.isFile() && Arrays.equals(clip, read(local)));

        // A voice message (type 16, its length in seconds beside it) shows as a voice row with
        // that length; a tap plays it from the file server.
        String voice = social.driver.server.baseUrl() + "upload/lin.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "16", "content", voice, "s_len", "3", "device", "5");
        social.driver.waitFor("the voice message on the screen", () -> rows(chat).stream().anyMatch(e -> e.getMsgType() == 2 && voice.equals(e.getText())));
        View voiceRow = row(chat, 2);
        assertEquals("3\"", ((TextView) voiceRow.findViewById(R.id.content_length)).getText().toString());
        JobDriver.tapIn(voiceRow, "3\"");
        ChatMsgEntity voiceMessage = rows(chat).stream().filter(e -> e.getMsgType() == 2).findFirst().get();
        social.driver.waitFor("the voice playing", voiceMessage::getBf);

        // A file (type 26) comes as its link; a tap downloads it into the received files, the
        // next tap opens it in the app that takes its type.
        String file = social.driver.server.baseUrl() + "upload/plan.pdf";
        byte[] plan = ChatMediaTest.bytes(6000);
        StandInServer.FILES.put("/upload/plan.pdf", plan);
        String link = new JSONObject().put("fileUrl", file).put("title", "plan.pdf").put("size", "6KB").toString();
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "26", "content",
                Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8)), "device", "5");
        social.driver.waitFor("the file on the screen", () -> rows(chat).stream().anyMatch(e -> e.getMsgType() == 26));
        JobDriver.tapIn(row(chat, 26), "[File: plan.pdf]");
        File received = new File(AppState.recFilePath + MediaFileUtils.buildFileName(file));
        social.driver.waitFor("the downloaded file", () -> received.isFile() && Arrays.equals(plan, read(received)));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        JobDriver.tapIn(row(chat, 26), "[File: plan.pdf]");
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** The view of the chat's first row of the type, as the list builds it, laid out as wide as the list. */
    private static View row(ChatActivity chat, int type) {
        ListView list = chat.findViewById(R.id.chatting_history_lv);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof ChatMsgEntity) || ((ChatMsgEntity) list.getAdapter().getItem(row)).getMsgType() != type) {
            row++;
        }
        View view = list.getAdapter().getView(row, null, list);
        view.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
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
