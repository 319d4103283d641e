package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.task.MenuLoader;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.sj.Activity_txl;
import cn.pelranor.zsyl.qmdd.sj.FrendSearchActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendAddMsgActivity;
import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;
import stub.server.StandInServer;

/** The Friends page (menu 60) lists the friends that the server keeps; its letter bar marks the letter's first row. */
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
        social.start().befriendLin();
        AccountHandlers.User ann = new AccountHandlers.User();
        ann.uid = ann.account = 100062;
        ann.mob = "13900000062";
        ann.mobCode = "86";
        ann.name = "Ann";
        ann.passwordMd5 = StandInServer.md5("ann12345");
        ann.msgKey = "0123456789abcdef0123456789abcdef";
        AccountHandlers.USERS.put(ann.uid, ann);
        String apply = social.as(ann.uid, "add_friend_apply", "gfid", StartDriver.ACCOUNT, "ask_msg", "hi").getString("apply_id");
        social.as(Integer.parseInt(StartDriver.ACCOUNT), "reply_add_friend", "id", apply, "reply", "1");
        // Lin posts a mood with a picture, which her profile's Moods row shows to the user.
        social.as(SocialDriver.LIN, "Publish_ddq_message", "content", "", "media_url", "lin.jpg");
        social.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        social.driver.waitFor("the Messages header's menu (75)", () -> MenuLoader.loadMenus(0, "75", false, null, 0).size() > 0);

        FriendListView friends = social.messagesPage(60).recordTab;
        social.driver.waitFor("the friend list", () -> friends.friendAdapter.items.size() == 2);
        assertEquals("Lin", ((FriendListInfo) friends.friendAdapter.items.get(1)).getShowName());
        // Lin's row opens the chat with Lin, whose header button opens her profile with its Moods row.
        TabBar main = (TabBar) social.driver.current;
        JobDriver.tapIn(JobDriver.rowView(friends.getView().findViewById(R.id.listview), "Lin"), "Lin");
        assertEquals("Lin", social.driver.next(ChatActivity.class).getIntent().getStringExtra("name"));
        social.driver.tap("More");
        FUserInfoActivity lin = social.driver.next(FUserInfoActivity.class);
        social.driver.waitFor("Lin's Moods row", () -> lin.findViewById(R.id.career_view).isShown());
        social.driver.current = main;

        // The Messages header's Contacts icon (menu 75, item 60) opens the Friends screen: the letter bar's L marks Lin's row (below the new-friends header row) in orange.
        social.driver.tap("Contacts");
        Activity_txl txl = social.driver.next(Activity_txl.class);
        social.driver.waitFor("the friends screen's list", () -> txl.adapter.items.size() == 2);
        // Its letter bar shows on the right, and the share screen's left one stays hidden.
        assertTrue(txl.findViewById(R.id.sidebar).getVisibility() == View.VISIBLE && txl.findViewById(R.id.sidrbar).getVisibility() == View.GONE);
        ListView list = txl.findViewById(R.id.listview);
        social.driver.idle(1);
        txl.adapter.scrollToSection("L", list);
        social.driver.idle(1);
        int orange = txl.getResources().getColor(R.color.orange_ff9936), rows = 0;
        for (int i = Math.max(0, list.getHeaderViewsCount() - list.getFirstVisiblePosition()); i < list.getChildCount(); i++, rows++) {
            TextView letter = list.getChildAt(i).findViewById(androidx.media.R.id.title);
            assertEquals(letter.getText() + " in orange", "L".equals(letter.getText().toString()), letter.getCurrentTextColor() == orange);
        }
        assertTrue(rows > 0);
        // Its search bar opens the friend search.
        social.driver.tap(txl.getString(R.string.search));
        social.driver.next(FrendSearchActivity.class);
        social.driver.current = txl;
        // Its New friends row opens the applications.
        JobDriver.tapIn(JobDriver.rowView(list, "New friends"), "New friends");
        social.driver.next(FriendAddMsgActivity.class);
    }
}
