/*
 * Sends a file to Lin and checks that it arrives whole behind a link. The test writes a
 * 2,560,000-byte file and gives the app's storage free space, then opens the chooser from the more
 * panel. It browses a real folder on shared storage to show that the chooser lists folders and
 * their files. It then answers the chat's request directly with an ImageBean naming the written
 * file instead of picking from the list. Finally it decodes the type 26 message Lin receives as
 * JSON and compares the bytes the file server stored under its fileUrl with the original.
 */
package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.tool.picture.ImageBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowStatFs;

/** One-to-one chat: a chosen file goes to the file server in segments and reaches Lin as a link. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatFileTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void aChosenFileIsUploadedInSegmentsAndSentAsALink() throws Exception {
        ChatActivity chat = ChatMediaTest.chat(social);
        File doc = new File(chat.getFilesDir(), "plan.pdf");
        byte[] data = ChatMediaTest.bytes(2500 * 1024); // three segments
        Files.write(doc.toPath(), data);
        // Gives AppState.basePath a filesystem with free blocks, so a space check on it sees room
        // for the file.
        ShadowStatFs.registerStats(AppState.basePath, 100000, 100000, 100000); // the phone's free space
        ChatMediaTest.more(social, chat, R.string.chat_more_file);
        // Its chooser, on the phone's files: a folder's row opens the folder.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        File folder = new File(Environment.getExternalStorageDirectory(), "Docs");
        folder.mkdirs();
        Files.write(new File(folder, "notes.pdf").toPath(), new byte[] {1});
        // Registers the shared storage so the chooser's "Files on this phone" view has a root that
        // holds Docs.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard"); // a phone's shared storage
        FileSelectActivity chooser = social.driver.launch(FileSelectActivity.class, pick);
        social.driver.assertHeaderRow(R.id.sel_type, R.id.more);
        social.driver.tap("File type");
        social.driver.clickRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview), "Files on this phone");
        ListView rows = chooser.findViewById(R.id.normal_listview);
        social.driver.waitForRowIn(rows, "Docs");
        JobDriver.tapIn(JobDriver.rowView(rows, "Docs"), "Docs");
        social.driver.waitForRowIn(rows, "notes.pdf");
        // Later waits and taps act on the chat again, since the chooser only showed its rows.
        social.driver.current = chat;
        ImageBean chosen = new ImageBean();
        chosen.topImagePath = doc.getPath();
        chosen.folderName = "plan.pdf";
        chosen.size = data.length;
        chosen.filetype = 1;
        ArrayList<ImageBean> files = new ArrayList<>(List.of(chosen));
        // Delivers the chooser's answer to the original request, with the chosen file as a
        // one-item "file" list.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("file", files));

        // The message content is Base64 of a JSON object; sent also asserts it went to Lin.
        JSONObject link = new JSONObject(new String(Base64.getDecoder().decode(ChatMediaTest.sent(social, 26).content), StandardCharsets.UTF_8));
        assertEquals("plan.pdf", link.getString("title"));
        // stored looks up the link's path in StandInServer.FILES; equal bytes mean every segment
        // arrived and was joined in order.
        assertArrayEquals(data, ChatMediaTest.stored(link.getString("fileUrl")));
    }
}
