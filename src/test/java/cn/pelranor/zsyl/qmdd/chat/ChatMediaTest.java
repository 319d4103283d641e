package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;
import stub.server.StandInServer;

/**
 * One-to-one chat: a picked picture goes to the file server (app/upload/FileUploader) and reaches
 * Lin as its address. Its helpers serve the other kinds' tests (video, file, voice, card).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatMediaTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    static ChatActivity chat(SocialDriver social) throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        return social.driver.launch(ChatActivity.class, ChatSendTest.chatWithLin());
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 13);
        }
        return b;
    }

    /** The message of the type that reaches the stand-in for Lin. */
    static SocialHandlers.Message sent(SocialDriver social, int type) {
        social.driver.waitFor("a type " + type + " message at the server", () -> SocialHandlers.MESSAGES.stream().anyMatch(m -> m.type == type));
        SocialHandlers.Message m = SocialHandlers.MESSAGES.stream().filter(x -> x.type == type).findFirst().get();
        assertEquals(SocialDriver.LIN, m.to);
        return m;
    }

    /** What the file server holds under an uploaded file's address. */
    static byte[] stored(String url) {
        return StandInServer.FILES.get(URI.create(url).getPath());
    }

    /** Taps the button and answers the screen it opens with the given result. */
    static void answer(SocialDriver social, ChatActivity chat, int button, Intent result) {
        social.driver.click(button);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /** Opens the more panel and taps its item with the label. */
    static void more(SocialDriver social, ChatActivity chat, int label) {
        social.driver.click(R.id.iv_more);
        GridView grid = chat.findViewById(R.id.chat_more_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View item = grid.getAdapter().getView(i, null, grid);
            if (((android.widget.TextView) item.findViewById(R.id.item_image_name)).getText().toString().equals(chat.getString(label))) {
                item.findViewById(R.id.chat_more_grid_item).performClick();
                return;
            }
        }
        throw new AssertionError("no more item " + chat.getString(label));
    }

    @Test
    public void aPickedPictureIsUploadedAndSentAsItsAddress() throws Exception {
        ChatActivity chat = chat(social);
        File pic = new File(chat.getFilesDir(), "park.jpg");
        byte[] data = bytes(3000);
        Files.write(pic.toPath(), data);
        ArrayList<String> picked = new ArrayList<>(List.of(pic.getPath()));
        answer(social, chat, R.id.iv_pic, new Intent().putStringArrayListExtra("pic", picked));

        SocialHandlers.Message m = sent(social, 17);
        assertArrayEquals(data, stored(m.content));
    }

}
