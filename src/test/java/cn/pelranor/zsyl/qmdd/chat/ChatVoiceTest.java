package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import stub.server.SocialHandlers;

/** One-to-one chat: a voice message recorded on the voice panel (app/audio/VoiceRecorder) goes to the file server and reaches Lin; its menu turns it to text. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatVoiceTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    /** A finger on the word: the word takes no tap, the picture under it does. */
    private static void touch(View word) {
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        word.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        word.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aRecordedVoiceIsUploadedAndSent() throws Exception {
        ChatActivity chat = ChatMediaTest.chat(social);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        ChatMediaTest.bar(social, chat, "Voice");
        // Stopped within two seconds, a recording is dropped and the screen may sleep again.
        touch(StartDriver.find(chat.findViewById(R.id.chat_audio_view), "Tap to record"));
        social.driver.idle(1);
        Files.write(new File(AppState.audioPath + ReflectionHelpers.getField(chat.chatEditView.speechPanel, "audioFileName")).toPath(), ChatMediaTest.bytes(4000));
        social.driver.idle(3);
        JobDriver.tapIn(chat.findViewById(R.id.audio_bottom), "Stop");
        social.driver.waitFor("too short", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.toastTx) != null
                && "Recording is too short".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toastTx)).getText()));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        touch(StartDriver.find(chat.findViewById(R.id.chat_audio_view), "Tap to record"));
        social.driver.idle(1);
        // What the microphone writes while the recording runs.
        String name = ReflectionHelpers.getField(chat.chatEditView.speechPanel, "audioFileName");
        byte[] data = ChatMediaTest.bytes(4000);
        Files.write(new File(AppState.audioPath + name).toPath(), data);
        social.driver.idle(3);
        Thread.sleep(2100); // recordings under two seconds are dropped
        JobDriver.tapIn(chat.findViewById(R.id.audio_bottom), "Stop"); // ends the recording
        JobDriver.tapIn(chat.findViewById(R.id.audio_bottom), "Send"); // sends it
        social.driver.idle(1);

        ListAdapter rows = ((ListView) chat.findViewById(R.id.chatting_history_lv)).getAdapter();
        SocialHandlers.Message m;
        try {
            m = ChatMediaTest.sent(social, 16);
        } catch (AssertionError e) { // what the chat held (type/state of each row) when the voice did not arrive
            StringBuilder held = new StringBuilder();
            for (int i = 0; i < rows.getCount(); i++) {
                held.append(rows.getItem(i) instanceof ChatMsgEntity ? " " + ((ChatMsgEntity) rows.getItem(i)).getMsgType() + "/" + ((ChatMsgEntity) rows.getItem(i)).getZt() : "");
            }
            throw new AssertionError(e.getMessage() + "; rows" + held + "; Lin a friend with a key: " + FriendDb.isFriendWithKey(SocialDriver.LIN) + "; messages at the server: " + SocialHandlers.MESSAGES.size(), e);
        }
        assertArrayEquals(data, ChatMediaTest.stored(m.content));

        // To text, from the voice's long-press menu (audio_word; the stand-in answers the size of the voice file it holds).
        ChatMsgEntity voice = null;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof ChatMsgEntity && ((ChatMsgEntity) rows.getItem(i)).getMsgType() == 2) {
                voice = (ChatMsgEntity) rows.getItem(i);
            }
        }
        ChatMsgEntity sentVoice = voice;
        social.driver.waitFor("the voice marked sent", () -> sentVoice.getZt() == 0 || sentVoice.getZt() == 1);
        ChatExtrasTest.menu(social, chat, voice.getText(), R.string.im_msg_so_toword);
        social.driver.waitFor("the voice's text", () -> ("Voice message of " + data.length + " bytes").equals(sentVoice.translation));
    }
}
