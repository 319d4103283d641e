package cn.pelranor.zsyl.qmdd.xq;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Moods: a mood published from the publish page is kept by the server and shown in the Moods feed (menu 62). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MoodsTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void publishedMoodShowsInTheFeed() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        Activity_xqfs publish = social.driver.launch(Activity_xqfs.class, new Intent(RuntimeEnvironment.getApplication(), Activity_xqfs.class));
        social.driver.type(R.id.xq_con, "Morning run");
        social.driver.click(R.id.xq_release);
        social.driver.waitFor("the mood at the server", () -> SocialHandlers.MOODS.size() == 1);
        assertEquals("Morning run", SocialHandlers.MOODS.get(0).content);
        social.driver.waitFor("the publish page to close", publish::isFinishing);

        MoodFeedView feed = social.messagesPage(62).reviewTab;
        social.driver.waitFor("the mood in the feed", () -> feed.adapter.items.size() > 0);
        assertEquals("Morning run", ((XqInfo) feed.adapter.items.get(0)).getContent());
    }
}
