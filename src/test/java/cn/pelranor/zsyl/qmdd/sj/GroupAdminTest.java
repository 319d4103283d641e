package cn.pelranor.zsyl.qmdd.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.common.activity.BaseTypeSelectActivity;
import cn.pelranor.zsyl.qmdd.personal.insurance.AddInsuranceActivity;
import cn.pelranor.zsyl.qmdd.personal.insurance.InsuranceListActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_members;
import home.menu.MenuTabManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;
import stub.server.SocialHandlers;

/** Group administration: the creator agrees to a join notice (and links a policy from an insurance notice, then listed among its policies), sees, removes and invites members, renames and dissolves; invited into Lin's group, the user gets its messages; a member mutes and leaves; my nickname in a group is set. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GroupAdminTest {
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    /** The group page as GroupCreateActivity and the group lists open it. */
    private GroupInformation groupPage(int crowd) {
        GroupInformation page = social.driver.launch(GroupInformation.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInformation.class).putExtra("crowd_id", crowd));
        social.driver.waitFor("the group's details", () -> page.infoView != null && page.workThread == null);
        return page;
    }

    /** Confirms the dialog that the screen keeps open. */
    private void confirm(GroupInformation page) {
        social.driver.waitFor("the dialog laid out", () -> StartDriver.find(page.dialog.getWindow().getDecorView(), "OK") != null);
        JobDriver.tapIn(page.dialog.getWindow().getDecorView(), "OK");
        social.driver.idle(1);
    }

    @Test
    public void creatorAuditsAndDissolvesMemberMutesAndLeaves() throws Exception {
        social.start().befriendLin();
        int mine = social.as(DEMO, "create_crowd", "crowd_name", "Runners").getInt("crowd_id");
        int theirs = social.as(SocialDriver.LIN, "create_crowd", "crowd_name", "Swimmers").getInt("crowd_id");
        String mineThere = social.as(DEMO, "apply_join_crowd", "crowd_id", "" + theirs, "ask_msg", "hi").getString("apply_id");
        social.as(SocialDriver.LIN, "audit_join_crowd_apply", "id", mineThere, "reply", "1");
        social.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);

        // The notices page (menu 135) with the IM link up: Lin's application arrives as a type-337 notice.
        social.driver.launch(TabBar.class, new Intent(RuntimeEnvironment.getApplication(), TabBar.class)); // the main screen that the log-in starts
        social.driver.openMenu("135", "Notices");
        GFNotifyMsg notices = social.driver.next(GFNotifyMsg.class);
        social.linkUp();
        social.as(SocialDriver.LIN, "apply_join_crowd", "crowd_id", "" + mine, "ask_msg", "Can I join?");
        social.driver.waitFor("the notice", () -> notices.adapter.items.size() == 1);
        ListView list = notices.findViewById(R.id.normal_listview);
        JobDriver.tapIn(JobDriver.rowView(list, "Join request"), "Accept");
        social.driver.waitFor("Lin in the group", () -> SocialHandlers.CROWDS.get(mine).members.containsKey(SocialDriver.LIN));

        // Lin adds an insurance policy naming the demo user as insured: it comes as a type-332 notice, which opens the
        // policy's form (AddInsuranceActivity) offering to link it; linked (relate_insurance), the button offers to unlink.
        social.as(SocialDriver.LIN, "add_insurance", "insured_name", "Demo", "policy_holder_name", "Lin Senior", "insurance_date_star", "2030-01-01");
        social.driver.waitFor("the policy notice", () -> notices.adapter.items.size() == 2);
        JobDriver.tapIn(JobDriver.rowView(list, "Insurance policy"), "Insurance policy");
        AddInsuranceActivity policy = social.driver.next(AddInsuranceActivity.class);
        Button link = policy.findViewById(R.id.more);
        social.driver.waitFor("the policy to link", () -> policy.getString(R.string.insurance_relation).contentEquals(link.getText())
                && social.driver.texts().containsAll(List.of("Lin Senior", "2030-01-01", policy.getString(R.string.insurance_lifetime))));
        social.driver.tap(policy.getString(R.string.insurance_relation));
        social.driver.waitFor("the policy linked", () -> policy.getString(R.string.insurance_cancel_relation).contentEquals(link.getText()));
        assertTrue(PersonalHandlers.INSURANCES.get("1").getBoolean("linked"));
        // The linked policy is among the user's associated policies (the policy types' second row), on the insured tab.
        InsuranceListActivity associated = social.driver.launch(InsuranceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InsuranceListActivity.class).putExtra("view_type", 1));
        social.driver.tap("Insured");
        social.driver.waitFor("the linked policy", () -> associated.adapter.items.size() == 1 && social.driver.texts().contains("Lin Senior"));
        // The demo user adds one for Lin on the empty form (as the policy list's add button opens it): the insured
        // person typed into its input, the company chosen from its options (its id kept in the row before), OK sends them.
        AddInsuranceActivity add = social.driver.launch(AddInsuranceActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddInsuranceActivity.class));
        social.driver.waitFor("the empty form", () -> add.editListView.getChildCount() > 14); // a row, then its divider
        ((EditText) add.editListView.getChildAt(14).findViewById(R.id.type_edit)).setText("Lin");
        social.driver.waitFor("Choose a company", () -> JobDriver.hinted(add.editListView, "Choose a company") != null);
        JobDriver.tapHint(add.editListView, "Choose a company");
        BaseTypeSelectActivity companies = social.driver.next(BaseTypeSelectActivity.class);
        social.driver.clickRow(companies.findViewById(R.id.normal_listview), "Safe Sports Insurance");
        social.driver.tap("OK");
        shadowOf(add).receiveResult(companies.getIntent(), shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        social.driver.current = add;
        social.driver.tap("OK");
        social.driver.waitFor("the policy added", () -> PersonalHandlers.INSURANCES.containsKey("2"));
        assertEquals(List.of("Lin", "1", "Safe Sports Insurance"), List.of(PersonalHandlers.INSURANCES.get("2").getString("insured_name"),
                PersonalHandlers.INSURANCES.get("2").getString("company_id"), PersonalHandlers.INSURANCES.get("2").getString("company_name")));

        // The group page's QR code row shows the group's card; its member row ("2 members") opens the members page: the creator on top, the others in the grid.
        GroupInformation page = groupPage(mine);
        social.driver.tap("Group QR code");
        assertTrue(page.dialog.isShowing());
        page.dialog.dismiss();
        social.driver.tap(page.getString(R.string.group_member_number, "2"));
        GroupMemberActivity members = social.driver.next(GroupMemberActivity.class);
        social.driver.waitFor("the members", () -> members.memberAdapter.items.size() == 1);
        assertEquals("Demo", ((TextView) members.findViewById(R.id.creater_name)).getText().toString());
        assertEquals("Lin", ((Crowd_members) members.memberAdapter.items.get(0)).getMEMBER_MARK());
        // The members page's menu (its "more" button), "remove": Lin picked and removed.
        GroupInviteMember remove = pickLinFromMenu(members, R.string.crowd_delete_btn);
        social.driver.waitFor("Lin removed", () -> !SocialHandlers.CROWDS.get(mine).members.containsKey(SocialDriver.LIN));
        // The menu's "invite": Lin, a friend outside the group again, picked and invited, joins it.
        social.driver.waitFor("the removal's screen closed", remove::isFinishing);
        social.driver.current = members;
        GroupInviteMember invite = pickLinFromMenu(members, R.string.crowd_invite_btn);
        social.driver.waitFor("Lin in the group again", () -> SocialHandlers.CROWDS.get(mine).members.containsKey(SocialDriver.LIN));
        social.driver.waitFor("the invitation's screen closed", invite::isFinishing);
        // Lin creates Quay Striders and invites the demo user: its app hears it (a group notice), listens to the group and
        // gets what Lin sends there next, read in the group's chat (Messages > Groups > Groups I joined > its row).
        int quay = social.as(SocialDriver.LIN, "create_crowd", "crowd_name", "Quay Striders").getInt("crowd_id");
        social.as(SocialDriver.LIN, "invite_join_crowd", "crowd_id", "" + quay, "invite_gfid", StartDriver.ACCOUNT);
        social.driver.waitFor("the invite's notice", () -> notices.adapter.items.size() == 3);
        social.driver.idle(10);
        String text = Base64.getEncoder().encodeToString("Meet at the quay".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", "" + quay, "s_g", "1", "m_type", "1", "content", text, "device", "5");
        // Its row on the Chats page names it, a group the user is in; the Groups page lists it and no "No groups yet".
        MenuTabManager pages = social.mainTab(24).infoTab.pagerController;
        social.driver.waitFor("the group's chat row", () -> pages.orderTab != null && StartDriver.find(pages.orderTab.getView(), "Quay Striders") != null);
        assertNull(StartDriver.find(pages.orderTab.getView(), pages.orderTab.getView().getContext().getString(R.string.strange_crowd)));
        // The notices row names the invite's section; a tap on it opens the notices.
        android.app.Activity main = social.driver.current;
        social.driver.waitFor("the notices row", () -> StartDriver.find(pages.orderTab.getView(), "Group notices") != null);
        JobDriver.tapIn(pages.orderTab.getView(), "Group notices");
        GFNotifyMsg opened = social.driver.next(GFNotifyMsg.class);
        social.driver.waitFor("the notices", () -> opened.adapter.items.size() == 3);
        social.driver.current = main;
        // A long press on the notices row shows its Delete, which clears the notices: the reloaded list has no such row.
        ListView chats = pages.orderTab.getView().findViewById(R.id.refresh_listview);
        social.driver.idle(10);
        social.driver.waitFor("the list settled", () -> pages.orderTab.syncThread == null);
        android.view.View noticesRow = StartDriver.find(chats, "Group notices");
        while (noticesRow.getParent() != chats) noticesRow = (android.view.View) noticesRow.getParent();
        noticesRow.performLongClick();
        social.driver.idle(1);
        JobDriver.tapIn(noticesRow, "Delete");
        social.driver.idle(10);
        social.driver.waitFor("the reload", () -> pages.orderTab.syncThread == null);
        assertFalse(JobDriver.rowTexts(chats).contains("Group notices"));
        assertTrue(JobDriver.rowTexts(chats).contains("Quay Striders"));
        social.driver.tap("Groups");
        social.driver.waitFor("the group on the Groups page", () -> StartDriver.find(pages.historyTab.getView(), "Quay Striders") != null);
        assertNull(StartDriver.find(pages.historyTab.getView(), pages.historyTab.getView().getContext().getString(R.string.group_none)));
        JobDriver.tapIn(pages.historyTab.getView(), "Quay Striders");
        ListView chat = social.driver.next(ChatActivity.class).findViewById(R.id.chatting_history_lv);
        social.driver.waitForRowIn(chat, "Meet at the quay");

        // A member mutes Lin's group and leaves it.
        GroupInformation theirPage = groupPage(theirs);
        assertEquals(theirPage.getString(R.string.group_quit), theirPage.btnAdd.getText().toString());
        social.driver.tap("Mute notifications");
        social.driver.waitFor("do-not-disturb at the server", () -> SocialHandlers.CROWDS.get(theirs).disturb.getOrDefault(DEMO, 0) == 1);
        social.driver.waitFor("the box checked", () -> theirPage.optSilent.isChecked());
        social.driver.tap(theirPage.getString(R.string.group_quit));
        confirm(theirPage);
        social.driver.waitFor("leaving", () -> theirPage.isFinishing());
        assertFalse(SocialHandlers.CROWDS.get(theirs).members.containsKey(DEMO));

        // My nickname in the group (its row > edit dialog > OK) is kept by the server: the page opened again shows it.
        GroupInformation nickPage = groupPage(mine);
        social.driver.tap(nickPage.getString(R.string.group_my_card));
        // The editor is a white box that holds its field and buttons, so the page does not show through.
        android.view.View box = nickPage.dialog.findViewById(R.id.dialog_setlay);
        assertTrue(box.getBackground() != null && box.findViewById(R.id.edit_normal) != null);
        ((EditText) box.findViewById(R.id.edit_normal)).setText("Captain");
        JobDriver.tapIn(box, "Ok");
        social.driver.waitFor("the nickname at the server", () -> "Captain".equals(SocialHandlers.CROWDS.get(mine).nicknames.get(DEMO)));
        social.driver.waitFor("the nickname shown", () -> nickPage.tvMemberNich.getText().toString().equals("Captain"));

        // The creator renames the own group (name row > edit dialog > OK) and dissolves it.
        GroupInformation myPage = groupPage(mine);
        assertEquals("Captain", myPage.tvMemberNich.getText().toString());
        social.driver.tap("Group name");
        ((EditText) myPage.dialog.findViewById(R.id.edit_normal)).setText("Trail runners");
        JobDriver.tapIn(myPage.dialog.findViewById(R.id.dialog_setlay), "Ok");
        social.driver.waitFor("the new name at the server", () -> "Trail runners".equals(SocialHandlers.CROWDS.get(mine).name));
        social.driver.waitFor("the new name shown", () -> myPage.tvName.getText().toString().equals("Trail runners"));
        assertEquals(myPage.getString(R.string.group_dissolve), myPage.btnAdd.getText().toString());
        social.driver.tap(myPage.getString(R.string.group_dissolve));
        confirm(myPage);
        social.driver.waitFor("dissolving", () -> myPage.isFinishing());
        assertTrue(SocialHandlers.CROWDS.get(mine) == null);
    }



    /** The members page's menu row (invite or remove members): Lin picked on the screen it opens, and confirmed. */
    private GroupInviteMember pickLinFromMenu(GroupMemberActivity members, int row) {
        // The header's picture (More, which the page sets in the shared header), then the menu's row by its word.
        social.driver.tapPicture(R.drawable.gd_black_66x66);
        social.driver.clickRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview), members.getString(row));
        GroupInviteMember screen = social.driver.next(GroupInviteMember.class);
        ListView picks = screen.findViewById(R.id.listview);
        social.driver.waitFor("Lin to pick", () -> JobDriver.rowTexts(picks).contains("Lin"));
        JobDriver.tapIn(JobDriver.rowView(picks, "Lin"), "Lin");
        social.driver.waitFor("the pick", () -> screen.selectedFriends.size() == 1);
        social.driver.tap(screen.getString(R.string.ok_btn_selnum, 1));
        return screen;
    }
}
