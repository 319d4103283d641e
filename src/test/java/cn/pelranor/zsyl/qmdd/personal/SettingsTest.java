package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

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
import java.util.concurrent.atomic.AtomicBoolean;
import stub.server.StandInServer;

/** Settings (menu 44): the silent switch turns over, and clearing chat records reaches the server (a refused clear is sent again at the next sync). */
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
        driver.next(Setting.class);
        int silent = ApiConfig.silentOn;
        driver.click(R.id.auto_jingyin);
        assertEquals(1 - silent, ApiConfig.silentOn);
        driver.click(R.id.clear_chat_record);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        driver.waitFor("the cleared records", () -> driver.texts().contains("Chat records cleared"));
        // A clear that the server refuses stays pending and the next offline sync sends it again.
        ChatDao.insertChatMessage(0, AppState.userId, 100001, 0, "", "hi", "", "", 1, "2026-01-01 10:00:00", 0, "", 0, 0, "");
        driver.server.on("Clear_all_im_message", r -> StandInServer.fail(1, "Server busy"));
        driver.click(R.id.clear_chat_record);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        driver.waitFor("the refused clear", () -> driver.texts().contains("Server busy"));
        AtomicBoolean replayed = new AtomicBoolean();
        driver.server.on("Clear_all_im_message", r -> { replayed.set(true); return StandInServer.ok(); });
        ImServerApi.syncAllMessages(AppState.userId);
        assertTrue(replayed.get());
    }
}
