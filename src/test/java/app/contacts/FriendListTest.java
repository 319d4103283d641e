package app.contacts;

import static org.junit.Assert.assertEquals;

import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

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
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);

        FriendListView friends = social.messagesPage(60).recordTab;
        social.driver.waitFor("the friend list", () -> friends.friendAdapter.items.size() == 1);
        assertEquals("Lin", ((FriendListInfo) friends.friendAdapter.items.get(0)).getShowName());
    }
}
