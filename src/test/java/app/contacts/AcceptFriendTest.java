package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendAddMsgActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendReplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** The new-friends page shows an application; accepting it makes the two friends; deleting it drops its row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AcceptFriendTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void acceptingAnApplicationMakesFriends() throws Exception {
        social.start();
        social.as(SocialDriver.LIN, "add_friend_apply", "gfid", StartDriver.ACCOUNT, "ask_msg", "hi");
        social.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // The Friends page's New friends row (its list's header) opens the applications.
        ListView friends = social.messagesPage(60).recordTab.baseLayoutView.findViewById(R.id.listview);
        JobDriver.tapIn(friends, "New friends");
        FriendAddMsgActivity page = social.driver.next(FriendAddMsgActivity.class);
        social.driver.waitFor("the application from Lin", () -> page.adapter.items.size() == 1);
        ListView list = page.findViewById(R.id.normal_listview);
        // The application, tapped by its name, opens the reply page with its words.
        JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Lin");
        social.driver.next(FriendReplyActivity.class);
        social.driver.waitFor("the application's words", () -> social.driver.texts().contains("hi"));
        social.driver.current = page;
        JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Accept");

        social.driver.waitFor("the friendship", () -> SocialHandlers.FRIENDS.getOrDefault(SocialDriver.LIN, java.util.Map.of()).size() == 1);
        social.driver.waitFor("the server's word", () -> social.driver.texts().contains("Friend request accepted"));
        assertTrue(SocialHandlers.FRIENDS.get(SocialDriver.LIN).containsKey(Integer.parseInt(StartDriver.ACCOUNT)));
        // The answered application's Delete drops its row, from the page and the server's list for the user.
        social.driver.waitFor("the list again", () -> JobDriver.rowTexts(list).contains(page.getString(R.string.agreed_btn)));
        JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Delete");
        social.driver.waitFor("the row gone", () -> page.adapter.items.isEmpty());
        assertEquals(0, social.as(Integer.parseInt(StartDriver.ACCOUNT), "get_add_friend").getJSONArray("datas").length());
        // The chat with Lin, opened from the Chats page (menu 171), starts with the stand-in's reply.
        OrderTab chats = social.messagesPage(171).orderTab;
        social.driver.waitFor("the chat with Lin", () -> chats.adapter.data.size() == 1);
        JobDriver.tapIn(JobDriver.rowView(chats.getView().findViewById(R.id.refresh_listview), "Lin"), "Lin");
        social.driver.next(ChatActivity.class);
        social.driver.waitFor("the reply", () -> social.driver.texts().contains("I accepted your friend request. Let's chat!"));
    }
}
