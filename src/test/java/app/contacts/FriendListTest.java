package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.sj.FrendSearchActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendAddMsgActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendApplyActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** The Friends page (menu 60) lists the friends that the server keeps. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FriendListTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void friendsPageListsTheFriendsOfTheServer() throws Exception {
        social.start();
        String apply = social.as(SocialDriver.LIN, "add_friend_apply", "gfid", StartDriver.ACCOUNT, "ask_msg", "hi").getString("apply_id");
        social.as(Integer.parseInt(StartDriver.ACCOUNT), "reply_add_friend", "id", apply, "reply", "1");
        social.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);

        FriendListView friends = social.messagesPage(60).recordTab;
        social.driver.waitFor("the friend list", () -> friends.friendAdapter.items.size() == 1);
        assertEquals("Lin", ((FriendListInfo) friends.friendAdapter.items.get(0)).getShowName());
    }
}
