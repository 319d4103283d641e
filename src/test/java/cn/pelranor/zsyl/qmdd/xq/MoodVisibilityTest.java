package cn.pelranor.zsyl.qmdd.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Moods: "who can see it" on the publish page, set to everyone but Lin (picked from the contacts, or a saved friend label), goes with the mood; labels are saved, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MoodVisibilityTest {
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void moodHiddenFromLinIsPublishedSo() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        Activity_xqfs publish = MoodsTest.openPublish(social);
        social.driver.type(R.id.xq_con, "Secret training");

        social.driver.tap("Public");
        Intent rangeAsked = shadowOf(publish).peekNextStartedActivityForResult().intent;
        Activity_xqfs_limit range = social.driver.next(Activity_xqfs_limit.class);
        social.driver.assertHeaderRow(R.id.title, R.id.more);
        // Each choice reads once, its tick box beside it.
        assertEquals(social.driver.texts().toString(), 1, java.util.Collections.frequency(social.driver.texts(), "Public"));
        social.driver.tap("Hidden from some");
        social.driver.tap("Pick from contacts");
        Intent pickAsked = shadowOf(range).peekNextStartedActivityForResult().intent;
        XqFsLimitSelFriendActivity pick = pickLin();
        // Not saved as a label: the pick goes back as it is.
        JobDriver.tapIn(pick.dialog.findViewById(R.id.dialog_setlay), pick.getString(R.string.dont_save_btn));
        shadowOf(range).receiveResult(pickAsked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        social.driver.current = range;
        social.driver.tap("OK");
        shadowOf(publish).receiveResult(rangeAsked, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        assertEquals(publish.getString(R.string.visible_range_part_not), ((TextView) publish.findViewById(R.id.limit_xq)).getText().toString());

        social.driver.current = publish;
        // the page's Post button, under its header (whose title reads Post too)
        JobDriver.tapIn((View) publish.findViewById(R.id.xq_release).getParent(), "Post");
        social.driver.idle(1);
        social.driver.waitFor("the mood at the server", () -> SocialHandlers.MOODS.size() == 1);
        SocialHandlers.Mood mood = SocialHandlers.MOODS.get(0);
        assertEquals(4, mood.show);
        assertEquals(Set.of(SocialDriver.LIN), mood.showFriends);

        // Another mood: Lin picked from the contacts is saved as the label "Team" on the New label page (its Save).
        Activity_xqfs second = MoodsTest.openPublish(social);
        social.driver.type(R.id.xq_con, "Team news");
        social.driver.tap("Public");
        Intent secondAsked = shadowOf(second).peekNextStartedActivityForResult().intent;
        Activity_xqfs_limit secondRange = social.driver.next(Activity_xqfs_limit.class);
        social.driver.tap("Hidden from some");
        social.driver.tap("Pick from contacts");
        XqFsLimitSelFriendActivity label = pickLin();
        JobDriver.tapIn(label.dialog.findViewById(R.id.dialog_setlay), label.getString(R.string.txl_lable_save));
        // Back on the New label page saves nothing and leaves the contacts pick open.
        Intent addAsked = shadowOf(label).peekNextStartedActivityForResult().intent;
        XqFsLimitLableAddActivity quit = social.driver.next(XqFsLimitLableAddActivity.class);
        social.driver.tap("Back");
        shadowOf(label).receiveResult(addAsked, shadowOf(quit).getResultCode(), shadowOf(quit).getResultIntent());
        assertFalse(label.isFinishing());
        social.driver.current = label;
        social.driver.tap("OK (1)");
        JobDriver.tapIn(label.dialog.findViewById(R.id.dialog_setlay), label.getString(R.string.txl_lable_save));
        XqFsLimitLableAddActivity add = social.driver.next(XqFsLimitLableAddActivity.class);
        social.driver.type(R.id.lable_name, "Team");
        social.driver.tap(add.getString(R.string.txl_lable_save));
        social.driver.waitFor("the label at the server", () -> SocialHandlers.LABELS.getOrDefault(DEMO, Map.of()).size() == 1);
        social.driver.waitFor("the New label page closed", add::isFinishing);

        // The mood, not shown to the label picked from the labels list, is hidden from Lin.
        social.driver.current = secondRange;
        social.driver.tap("Pick from labels");
        Intent labelsAsked = shadowOf(secondRange).peekNextStartedActivityForResult().intent;
        XqFsLimitLableListActivity labels = social.driver.next(XqFsLimitLableListActivity.class);
        ListView list = labels.findViewById(R.id.normal_listview);
        social.driver.waitFor("the label", () -> JobDriver.rowTexts(list).contains("Team"));
        social.driver.clickRow(list, "Team");
        shadowOf(secondRange).receiveResult(labelsAsked, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        social.driver.current = secondRange;
        social.driver.tap("OK");
        shadowOf(second).receiveResult(secondAsked, shadowOf(secondRange).getResultCode(), shadowOf(secondRange).getResultIntent());
        social.driver.current = second;
        JobDriver.tapIn((View) second.findViewById(R.id.xq_release).getParent(), "Post");
        social.driver.idle(1);
        social.driver.waitFor("the second mood at the server", () -> SocialHandlers.MOODS.size() == 2);
        assertEquals(Set.of(SocialDriver.LIN), SocialHandlers.MOODS.get(1).showFriends);

        // The label's edit page (its row's arrow) starts with Lin ticked; its Delete removes the label.
        social.driver.current = secondRange;
        social.driver.tap("Pick from labels");
        XqFsLimitLableListActivity again = social.driver.next(XqFsLimitLableListActivity.class);
        ListView listAgain = again.findViewById(R.id.normal_listview);
        social.driver.waitFor("the label", () -> JobDriver.rowTexts(listAgain).contains("Team"));
        JobDriver.tapIn(JobDriver.rowView(listAgain, "Team"), "Choose friends");
        Intent editAsked = shadowOf(again).peekNextStartedActivityForResult().intent;
        XqFsLimitSelFriendActivity edit = social.driver.next(XqFsLimitSelFriendActivity.class);
        social.driver.waitFor("the contacts", () -> edit.adapter.items.size() == 1);
        assertEquals("Lin", edit.adapter.selectedIds.get(SocialDriver.LIN));
        // A search that matches no friend shows none.
        social.driver.type(R.id.search_edit, "Nobody");
        social.driver.waitFor("no match", () -> social.driver.texts().contains(edit.getString(R.string.no_friend)));
        social.driver.tap("Delete label");
        social.driver.waitFor("the label deleted", () -> SocialHandlers.LABELS.get(DEMO).isEmpty());
        // The labels list, reloaded empty, shows no list text.
        social.driver.waitFor("the edit page closed", edit::isFinishing);
        shadowOf(again).receiveResult(editAsked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        social.driver.current = again;
        social.driver.waitFor("the empty labels list", () -> again.adapter.items.isEmpty() && again.loadThread == null);
        assertFalse(social.driver.texts().toString(), social.driver.texts().contains("[]"));
    }

    /** The contacts page the range page opened: Lin ticked > OK; it then asks whether to save the pick as a label. */
    private XqFsLimitSelFriendActivity pickLin() {
        XqFsLimitSelFriendActivity pick = social.driver.next(XqFsLimitSelFriendActivity.class);
        ListView contacts = pick.findViewById(R.id.listview);
        social.driver.waitFor("the contacts", () -> JobDriver.rowTexts(contacts).contains("Lin"));
        JobDriver.tapIn(JobDriver.rowView(contacts, "Lin"), "Lin");
        social.driver.idle(1);
        social.driver.tap("OK (1)");
        return pick;
    }
}
