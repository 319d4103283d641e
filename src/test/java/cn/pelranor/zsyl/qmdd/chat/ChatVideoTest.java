/*
 * Checks that a recorded video is uploaded with its preview picture. The test writes a video file
 * and a same-named preview picture into the app's files directory, and gives the video a 3000 ms
 * duration. It then hands the chat a Video result intent, as if recording had just ended. Finally
 * it waits for a type-20 message to the server and checks the uploaded video bytes and the
 * preview.
 */
package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stub.server.SocialHandlers;
import stub.server.StandInServer;

/** One-to-one chat: a recorded video goes to the file server with its preview picture and reaches Lin as its address. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatVideoTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void aRecordedVideoGoesUpWithItsPreviewPicture() throws Exception {
        ChatActivity chat = ChatMediaTest.chat(social);
        File video = new File(chat.getFilesDir(), "run.mp4");
        byte[] data = ChatMediaTest.bytes(1536 * 1024); // two segments
        Files.write(video.toPath(), data);
        // These three bytes are distinct enough that the last assertion can pick the preview out
        // among all uploaded files.
        Files.write(new File(chat.getFilesDir(), "run.jpg").toPath(), new byte[] {1, 2, 3});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000"); // what the phone reads from it
        ChatMediaTest.answer(social, chat, "Video", new Intent().putExtra("msg_type", 19).putExtra("sendStr", video.getPath()));

        SocialHandlers.Message m = ChatMediaTest.sent(social, 20);
        // The message content is the video's address, and stored returns the bytes the server
        // holds there.
        assertArrayEquals(data, ChatMediaTest.stored(m.content));
        assertTrue(StandInServer.FILES.values().stream().anyMatch(f -> java.util.Arrays.equals(f, new byte[] {1, 2, 3})));
    }
}
