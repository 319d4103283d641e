package cn.pelranor.zsyl.qmdd.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.sj.FriendProfileTest;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Moods: the own timeline lists the moods; one opened in its detail is liked, commented, made private, then deleted and leaves the timeline; a friend's like and comment reach its second tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MoodTimelineTest {
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    private void publish(String text) throws Exception {
        social.as(DEMO, "Publish_ddq_message", "content", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void timelineMoodIsMadePrivateAndDeleted() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        publish("Morning run");
        publish("Evening swim");

        // The timeline, as the own profile's Moods row opens it.
        FriendProfileTest.openOwnProfile(social);
        social.driver.tap("Moods");
        PersonCareerActivity timeline = social.driver.next(PersonCareerActivity.class);
        ListView list = timeline.msgPage.getView().findViewById(R.id.refresh_listview);
        social.driver.waitFor("the moods", () -> JobDriver.rowTexts(list).contains("Morning run") && JobDriver.rowTexts(list).contains("Evening swim"));

        JobDriver.tapIn(JobDriver.rowView(list, "Morning run"), "Morning run");
        Intent opened = shadowOf(timeline).peekNextStartedActivityForResult().intent;
        XqInfoActivity detail = social.driver.next(XqInfoActivity.class);
        social.driver.waitFor("the detail", () -> detail.workThread == null);
        // The mood's author, text and time stand one under another.
        ToIntFunction<Integer> y = id -> { int[] at = new int[2]; detail.findViewById(id).getLocationOnScreen(at); return at[1]; };
        assertTrue(y.applyAsInt(R.id.friend_name) < y.applyAsInt(R.id.friend_con) && y.applyAsInt(R.id.friend_con) < y.applyAsInt(R.id.friend_time));
        SocialHandlers.Mood run = SocialHandlers.MOODS.stream().filter(m -> m.content.equals("Morning run")).findFirst().get();

        // Like and comment from the detail's buttons: kept by the server and shown on the detail.
        social.driver.tap("Like");
        social.driver.waitFor("the like at the server", () -> Integer.valueOf(1).equals(run.likes.get(DEMO)));
        social.driver.waitFor("the detail liked", () -> detail.workThread == null && detail.xqInfo.if_praise == 1);
        // (The screen takes one tap a second.)
        social.driver.idle(22);
        social.driver.tap("Comment");
        social.driver.type(R.id.single_chat_edit, "Nice pace");
        social.driver.idle(22);
        social.driver.tap("Send");
        social.driver.waitFor("the comment at the server", () -> run.comments.size() == 1);
        social.driver.waitFor("the comment on the detail", () -> detail.workThread == null && detail.commentAdapter.items.size() == 1);

        // The more menu of one's own mood (the header's More picture): "set private".
        social.driver.idle(22);
        social.driver.tapPicture(R.drawable.gd_black_66x66);
        View menu = social.driver.windows().stream().skip(1).filter(w -> w.findViewById(R.id.listview) != null).findFirst().get();
        social.driver.clickRow(menu.findViewById(R.id.listview), detail.getString(R.string.career_set_private));
        social.driver.waitFor("the mood private at the server", () -> run.show == 2);
        social.driver.waitFor("the detail private", () -> detail.xqInfo.is_show == 2);

        // Delete, confirmed: the detail closes with the deletion and the timeline drops the row. (The screen takes one tap a second.)
        social.driver.idle(22);
        social.driver.tap("Delete");
        JobDriver.tapIn(detail.dialog.findViewById(R.id.dialog_setlay), detail.getString(R.string.delete_btn));
        social.driver.waitFor("the detail closed", detail::isFinishing);
        assertFalse(SocialHandlers.MOODS.contains(run));
        shadowOf(timeline).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        social.driver.waitFor("the row gone", () -> !JobDriver.rowTexts(list).contains("Morning run"));
        assertTrue(JobDriver.rowTexts(list).contains("Evening swim"));

        // The second tab: what others did on one's moods. Lin, a friend, likes and comments on one (notices 349 and 350 over MQTT).
        social.befriendLin();
        social.driver.current = timeline;
        social.linkUp();
        String swim = String.valueOf(SocialHandlers.MOODS.get(0).id);
        social.as(SocialDriver.LIN, "Like", "xq_id", swim, "mType", "1");
        social.as(SocialDriver.LIN, "Comment", "xq_id", swim, "content", Base64.getEncoder().encodeToString("Looks cold".getBytes(StandardCharsets.UTF_8)));
        social.driver.waitFor("both notices kept", () -> XqDatabase.getMsgCount() == 2);
        JobDriver.tapIn(timeline.findViewById(R.id.tabPager), timeline.getString(R.string.career_mine_msg_title));
        ListView notices = timeline.releasePage.getView().findViewById(R.id.refresh_listview);
        social.driver.waitFor("the notices", () -> JobDriver.rowTexts(notices).contains("Looks cold"));
        // Newest first: the comment's row (time, who, the comment, the mood), then the like's.
        assertEquals(List.of("Lin", "Looks cold", "Evening swim"), JobDriver.rowTexts(notices).subList(1, 4));
        assertEquals(2, notices.getAdapter().getCount() - notices.getHeaderViewsCount() - notices.getFooterViewsCount());
    }
}
