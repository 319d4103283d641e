package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertEquals;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import chatcore.ApiConfig;

/** Settings (menu 44): the silent switch turns over, and clearing chat records reaches the server. */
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
    }
}
