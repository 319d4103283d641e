package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.sj.FriendApplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** An application to someone who is already a friend is refused; the apply page stays open and says why. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApplyToFriendTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void applicationToAFriendIsRefused() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // The intent that a search row's add button builds (TreeAdapterAdd).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendApplyActivity.class)
                .putExtra("add_msg", "hi").putExtra("gfid", SocialDriver.LIN).putExtra("name", "Lin").putExtra("account", SocialDriver.LIN);
        FriendApplyActivity page = social.driver.launch(FriendApplyActivity.class, intent);
        social.driver.tap("Send");

        social.driver.waitFor("the refusal", () -> social.driver.texts().contains("already friends"));
        assertFalse(page.isFinishing());
        assertEquals(1, SocialHandlers.APPLIES.size());
        assertTrue(SocialHandlers.FRIENDS.get(SocialDriver.LIN).containsKey(Integer.parseInt(StartDriver.ACCOUNT)));
    }
}
