package app.contacts;

import static org.junit.Assert.assertEquals;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.sj.GroupCreateActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Groups: a group created from the create page (the Messages header's icon) is kept by the server, listed on the Groups page (menu 61) and chatted in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GroupsTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void createdGroupIsListedAsMine() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // The main screen opened again (as after signing in anew): a new group refreshes the Groups page now shown.
        social.messagesPage(61);
        CrowdView groups = social.messagesPage(61).historyTab;
        // the Messages header's create-group icon (menu 75, item 172) opens the create page
        social.driver.tap("Create group");
        social.driver.next(GroupCreateActivity.class);
        social.driver.type(R.id.type_edit, "Runners");
        social.driver.tap("Add");

        social.driver.waitFor("the group at the server", () -> SocialHandlers.CROWDS.size() == 1);
        social.driver.waitFor("the group on the Groups page", () -> groups.creatorAdapter.items.size() == 1);
        assertEquals("Runners", ((Crowd_List) groups.creatorAdapter.items.get(0)).getName());

        // The group's row opens its chat (group 1); a text sent there goes to the group at the server.
        JobDriver.tapIn(groups.getView(), "Runners");
        social.driver.next(ChatActivity.class);
        social.driver.type(R.id.et_sendmessage, "Hello runners");
        social.driver.tap("Send");
        social.driver.waitFor("the message at the server", () -> SocialHandlers.MESSAGES.size() == 1);
        SocialHandlers.Message m = SocialHandlers.MESSAGES.get(0);
        assertEquals(1, m.group);
        assertEquals(((Crowd_List) groups.creatorAdapter.items.get(0)).getId(), m.to);
        assertEquals("Hello runners", new String(Base64.getDecoder().decode(m.content), StandardCharsets.UTF_8));
    }
}
