package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.tool.picture.CamerapActivty;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageScanActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.SocialHandlers;
import stub.server.StandInServer;

/**
 * One-to-one chat: a picked picture, or a photo taken with the camera button, goes to the file
 * server (app/upload/FileUploader) and reaches Lin as its address;  Its helpers serve the other kinds' tests (video, file, voice, card).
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
        return ChatSendTest.openLin(social);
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

    /** Taps the input bar's button showing the word and answers the screen it opens with the given result. */
    static void answer(SocialDriver social, ChatActivity chat, String button, Intent result) {
        bar(social, chat, button);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /** Taps the input bar's button showing the word (the header holds another More). */
    static void bar(SocialDriver social, ChatActivity chat, String word) {
        JobDriver.tapIn(chat.findViewById(R.id.chat_edit_view), word);
        social.driver.idle(1);
    }

    /** Opens the more panel and taps its cell with the label, as a user does. */
    static void more(SocialDriver social, ChatActivity chat, int label) {
        bar(social, chat, "More");
        social.driver.tap(chat.getString(label));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureIsUploadedAndSentAsItsAddress() throws Exception {
        ChatActivity chat = chat(social);
        File pic = new File(chat.getFilesDir(), "park.jpg");
        byte[] data = bytes(3000);
        Files.write(pic.toPath(), data);
        ArrayList<String> picked = new ArrayList<>(List.of(pic.getPath()));
        answer(social, chat, "Picture", new Intent().putStringArrayListExtra("pic", picked));

        SocialHandlers.Message m = sent(social, 17);
        assertArrayEquals(data, stored(m.content));

        // The camera button: a photo taken goes the same way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bar(social, chat, "Camera");
        ShadowActivity.IntentForResult toCamera = shadowOf(chat).getNextStartedActivityForResult();
        CamerapActivty camera = social.driver.launch(CamerapActivty.class, toCamera.intent);
        // The camera is a device: the test's own photo is what it writes to the file it is handed.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = camera.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(chat).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // The chat shows the photo before it is sent (ShowImageScanActivity), and its send button sends it.
        ShowImageScanActivity preview = social.driver.next(ShowImageScanActivity.class);
        Intent toPreview = preview.getIntent();
        // Its Original image row, tapped once the photo shows, sends the photo as taken.
        android.widget.CheckBox original = preview.findViewById(R.id.type_check);
        social.driver.waitFor("the photo as original", () -> {
            social.driver.tap("Original image");
            return original.isChecked();
        });
        social.driver.tap("Send");
        social.driver.waitFor("the photo made ready", () -> shadowOf(preview).getResultIntent() != null);
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("original", false));
        shadowOf(chat).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        social.driver.waitFor("the photo at the server", () -> SocialHandlers.MESSAGES.stream().filter(x -> x.type == 17).count() == 2);
        byte[] taken = stored(SocialHandlers.MESSAGES.stream().filter(x -> x.type == 17).skip(1).findFirst().get().content);
        Bitmap sentPhoto = BitmapFactory.decodeByteArray(taken, 0, taken.length);
        int middle = sentPhoto.getPixel(sentPhoto.getWidth() / 2, sentPhoto.getHeight() / 2);
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 200 && Color.red(middle) < 40);
    }

}
