package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.api.ImServerApi;
import chatcore.ApiConfig;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import stub.server.StandInServer;

/** Settings (menu 44): its labels say what each control does, the silent switch turns over, and clearing chat records reaches the server (a refused clear is sent again at the next sync). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void silentSwitchAndClearingChatRecords() throws Exception {
        driver.signIn();
        driver.openMenu("44", "");
        Setting settings = driver.next(Setting.class);
        driver.assertHeaderRow(R.id.title);
        // The switches and rows say what they do: no text on the screen is its view's id of two words or more spelled
        // out (a one-word id such as back may be its own label), the silent switch shows its label from the layout,
        // and the cache row shows the size the screen works out.
        ArrayDeque<View> views = new ArrayDeque<>(List.of(settings.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views.push(((ViewGroup) v).getChildAt(i));
            String id = v.getId() >>> 24 == 0x7f ? settings.getResources().getResourceEntryName(v.getId()).replace('_', ' ') : "";
            if (v instanceof TextView && v.isShown() && id.contains(" "))
                assertNotEquals(id, ((TextView) v).getText().toString().trim().toLowerCase());
        }
        View layout = LayoutInflater.from(settings).inflate(R.layout.activity_setting, null);
        assertTrue(driver.texts().contains(((TextView) layout.findViewById(R.id.auto_jingyin)).getText().toString()));
        driver.waitFor("the cache size", () -> ((TextView) settings.findViewById(R.id.cache_size)).getText().toString().matches("[0-9.]+[MG]B"));
        // The translation's language and the cache's size each stand on their own row, beside its label.
        for (int[] row : new int[][] {{R.id.chat_translate, R.id.chat_translate_to}, {R.id.clear_cache, R.id.cache_size}}) {
            int[] label = new int[2], value = new int[2];
            settings.findViewById(row[0]).getLocationOnScreen(label);
            settings.findViewById(row[1]).getLocationOnScreen(value);
            assertTrue(label[1] + " " + value[1], Math.abs(label[1] - value[1]) < settings.findViewById(row[0]).getHeight());
        }
        // Chat background, tapped by its word, opens the background picker.
        driver.tap("Chat background");
        driver.next(Chat_background.class);
        // Each square's name is its colour: Pink, tapped and kept with OK, is the pink preset the chat shows.
        driver.tap("Pink");
        driver.tap(settings.getString(R.string.ok_btn));
        assertEquals("3", ApiConfig.chatBackground);
        driver.current = settings;
        int silent = ApiConfig.silentOn;
        driver.tap("Mute");
        assertEquals(1 - silent, ApiConfig.silentOn);
        // Either way the switch turns, the sound row stays hidden: from Android 8 the system's notification row stands for it.
        assertFalse(driver.shown(R.id.type_music));
        driver.tap("Mute");
        assertFalse(driver.shown(R.id.type_music));
        driver.tap("Clear chat history");
        driver.waitFor("the question", () -> JobDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok_btn)) != null);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok_btn));
        driver.waitFor("the cleared records", () -> driver.texts().contains("Chat records cleared"));
        // A clear that the server refuses stays pending and the next offline sync sends it again.
        ChatDao.insertChatMessage(0, AppState.userId, 100001, 0, "", "hi", "", "", 1, "2026-01-01 10:00:00", 0, "", 0, 0, "");
        driver.server.on("Clear_all_im_message", r -> StandInServer.fail(1, "Server busy"));
        driver.tap("Clear chat history");
        driver.waitFor("the question", () -> JobDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok_btn)) != null);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok_btn));
        driver.waitFor("the refused clear", () -> driver.texts().contains("Server busy"));
        AtomicBoolean replayed = new AtomicBoolean();
        driver.server.on("Clear_all_im_message", r -> { replayed.set(true); return StandInServer.ok(); });
        ImServerApi.syncAllMessages(AppState.userId);
        assertTrue(replayed.get());
        // Chat size opens the text size screen, whose header OK (a picture with its word) saves the size and closes it.
        driver.tap("Chat size");
        ChatTextSizeActivity size = driver.next(ChatTextSizeActivity.class);
        driver.assertHeaderRow(R.id.title, R.id.more);
        driver.tap("OK");
        assertTrue(size.isFinishing());
        driver.current = settings;

        // On Android 8 and above Notifications stands in place of the sound row and opens the system's page of the app's notifications.
        driver.tap("Notifications");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }
}
