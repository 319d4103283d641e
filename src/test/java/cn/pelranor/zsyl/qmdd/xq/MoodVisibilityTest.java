package cn.pelranor.zsyl.qmdd.xq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Moods: "who can see it" on the publish page, set to everyone but Lin (picked from the contacts), goes with the mood. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MoodVisibilityTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void moodHiddenFromLinIsPublishedSo() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        Activity_xqfs publish = social.driver.launch(Activity_xqfs.class, new Intent(RuntimeEnvironment.getApplication(), Activity_xqfs.class));
        social.driver.type(R.id.xq_con, "Secret training");

        social.driver.click(R.id.limit_lay);
        Intent rangeAsked = shadowOf(publish).peekNextStartedActivityForResult().intent;
        Activity_xqfs_limit range = social.driver.next(Activity_xqfs_limit.class);
        social.driver.click(R.id.choose_no_look);
        social.driver.click(R.id.choose_no_look_txl);
        Intent pickAsked = shadowOf(range).peekNextStartedActivityForResult().intent;
        XqFsLimitSelFriendActivity pick = social.driver.next(XqFsLimitSelFriendActivity.class);
        ListView friends = pick.findViewById(R.id.listview);
        social.driver.waitFor("the contacts", () -> JobDriver.rowTexts(friends).contains("Lin"));
        JobDriver.rowView(friends, "Lin").findViewById(R.id.xq_mind_tree_list_item).performClick();
        social.driver.idle(1);
        social.driver.click(R.id.btn_more);
        // Not saved as a label: the pick goes back as it is.
        pick.dialog.findViewById(R.id.cancel).performClick();
        shadowOf(range).receiveResult(pickAsked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        social.driver.current = range;
        social.driver.click(R.id.more);
        shadowOf(publish).receiveResult(rangeAsked, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        assertEquals(publish.getString(R.string.visible_range_part_not), ((TextView) publish.findViewById(R.id.limit_xq)).getText().toString());

        social.driver.current = publish;
        social.driver.click(R.id.xq_release);
        social.driver.waitFor("the mood at the server", () -> SocialHandlers.MOODS.size() == 1);
        SocialHandlers.Mood mood = SocialHandlers.MOODS.get(0);
        assertEquals(4, mood.show);
        assertEquals(Set.of(SocialDriver.LIN), mood.showFriends);
    }
}
