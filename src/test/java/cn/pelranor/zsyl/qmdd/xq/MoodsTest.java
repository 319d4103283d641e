package cn.pelranor.zsyl.qmdd.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.fwpt.VideoPlaying;
import cn.pelranor.zsyl.qmdd.live.view.LivePlayerController;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import stub.server.SocialHandlers;

/** Moods: a mood published from the publish page is kept by the server and shown in the Moods feed (menu 62); a friend's comment on it is replied to, and my reply deleted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MoodsTest {
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    /** The Moods page (Messages tab, menu 62): its header's Send opens the publish page. */
    static Activity_xqfs openPublish(SocialDriver social) {
        MoodFeedView feed = social.messagesPage(62).reviewTab;
        social.driver.waitFor("the Moods header", () -> StartDriver.find(feed.xqList.headerLayout, "Send") != null);
        JobDriver.tapIn(feed.xqList.headerLayout, "Send");
        return social.driver.next(Activity_xqfs.class);
    }

    @Test
    public void publishedMoodShowsInTheFeed() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        Activity_xqfs publish = openPublish(social);
        // Its Remind who lists the friends; a search that matches none of them lists none.
        social.driver.tap("Remind who");
        XqFs_remind remind = social.driver.next(XqFs_remind.class);
        android.widget.ListView friends = remind.findViewById(R.id.listview);
        social.driver.waitFor("the friends", () -> JobDriver.rowTexts(friends).contains("Lin"));
        social.driver.type(R.id.search_edit, "zzz");
        social.driver.waitFor("no friend listed", () -> JobDriver.rowTexts(friends).isEmpty());
        social.driver.tap("Cancel");
        social.driver.current = publish;
        // The text, who may see it, who is reminded and Post stand one under another.
        ToIntFunction<Integer> y = id -> { int[] at = new int[2]; publish.findViewById(id).getLocationOnScreen(at); return at[1]; };
        assertTrue(y.applyAsInt(R.id.xq_con) < y.applyAsInt(R.id.limit_xq) && y.applyAsInt(R.id.limit_xq) < y.applyAsInt(R.id.xq_remind) && y.applyAsInt(R.id.xq_remind) < y.applyAsInt(R.id.xq_release));
        // Its Add picture offers the pictures to pick from.
        social.driver.tap("Add picture");
        social.driver.waitFor("the picture choices", () -> social.driver.texts().contains(publish.getString(R.string.select_picture)));
        social.driver.type(R.id.xq_con, "Morning run");
        JobDriver.tapIn((View) publish.findViewById(R.id.mScrollView).getParent(), "Post"); // the page's Post, below its title Post
        social.driver.idle(1);
        social.driver.waitFor("the mood at the server", () -> SocialHandlers.MOODS.size() == 1);
        assertEquals("Morning run", SocialHandlers.MOODS.get(0).content);
        social.driver.waitFor("the publish page to close", publish::isFinishing);

        MoodFeedView feed = social.messagesPage(62).reviewTab;
        social.driver.waitFor("the mood in the feed", () -> feed.adapter.items.size() > 0);
        assertEquals("Morning run", ((XqInfo) feed.adapter.items.get(0)).getContent());

        // Like from the row's button: the server keeps it and the row shows it.
        SocialHandlers.Mood mood = SocialHandlers.MOODS.get(0);
        social.driver.waitFor("the row", () -> JobDriver.rowTexts(feed.xqList).contains("Morning run"));
        JobDriver.tapIn(JobDriver.rowView(feed.xqList, "Morning run"), "Like");
        social.driver.waitFor("the like at the server", () -> Integer.valueOf(1).equals(mood.likes.get(DEMO)));
        social.driver.waitFor("the row liked", () -> ((XqInfo) feed.adapter.items.get(0)).if_praise == 1);
        TextView likers = JobDriver.rowView(feed.xqList, "Morning run").findViewById(R.id.xq_zan);
        assertEquals(AppState.userName, likers.getText().toString());

        // Comment from the row's button and the chat bar: kept by the server and listed under the mood.
        social.driver.waitFor("the like done", () -> feed.loadThread == null);
        JobDriver.tapIn(JobDriver.rowView(feed.xqList, "Morning run"), "Comment");
        social.driver.waitFor("the chat bar", () -> feed.chatOpen);
        feed.chatEdit.setText("Nice pace");
        JobDriver.tapIn(feed.chatToolBar, "Send");
        social.driver.waitFor("the comment at the server", () -> mood.comments.size() == 1);
        assertEquals("Nice pace", mood.comments.get(0).getString("content"));
        social.driver.waitFor("the comment under the mood", () -> ((XqInfo) feed.adapter.items.get(0)).getComments().size() == 1);
        assertEquals("Nice pace", ((XqInfo) feed.adapter.items.get(0)).getComments().get(0).getComment());

        // Lin's comment on it (the feed opened again): its line opens the chat bar for a reply, which the server lists under the comment.
        social.as(SocialDriver.LIN, "Comment", "xq_id", String.valueOf(mood.id), "content", base64("Windy today"));
        MoodFeedView again = social.messagesPage(62).reviewTab;
        social.driver.waitFor("Lin's comment under the mood", () -> JobDriver.rowTexts(again.xqList).contains("Windy today"));
        JobDriver.tapIn(JobDriver.rowView(again.xqList, "Windy today"), "Windy today");
        social.driver.waitFor("the chat bar", () -> again.chatOpen);
        again.chatEdit.setText("Stay safe");
        JobDriver.tapIn(again.chatToolBar, "Send");
        social.driver.waitFor("the reply at the server", () -> mood.comments.size() == 3);
        assertEquals(mood.comments.get(1).getInt("comment_id"), mood.comments.get(2).getInt("reply_id"));
        social.driver.waitFor("the reply listed", () -> JobDriver.rowTexts(again.xqList).contains("Stay safe"));

        // My reply, long-pressed: Delete removes it at the server and from the mood.
        social.driver.waitFor("the reply done", () -> again.loadThread == null);
        StartDriver.find(JobDriver.rowView(again.xqList, "Stay safe"), "Stay safe").performLongClick();
        social.driver.idle(1);
        JobDriver.tapIn(social.driver.windows().stream().filter(w -> w.findViewById(R.id.pop_del) != null).findFirst().get(), "Delete");
        social.driver.waitFor("the reply gone at the server", () -> mood.comments.size() == 2);
        social.driver.waitFor("the reply gone from the mood", () -> !JobDriver.rowTexts(again.xqList).contains("Stay safe"));

        // The mood's row, tapped by its author's name, opens its detail.
        JobDriver.tapIn(JobDriver.rowView(again.xqList, "Morning run"), AppState.userName);
        assertEquals("Morning run", social.driver.next(XqInfoActivity.class).getIntent().getStringExtra("f_con"));

        // A video link in a mood's text, tapped, opens the player on it.
        String linked = "Race https://video.example/race.mp4";
        social.as(DEMO, "Publish_ddq_message", "content", base64(linked));
        MoodFeedView withLink = social.messagesPage(62).reviewTab;
        social.driver.waitFor("the linked mood", () -> JobDriver.rowTexts(withLink.xqList).contains(linked));
        JobDriver.tapIn(JobDriver.rowView(withLink.xqList, linked), linked);
        Intent played = shadowOf(social.driver.current).getNextStartedActivity();
        assertEquals(VideoPlaying.class.getName(), played.getComponent().getClassName());
        assertEquals("https://video.example/race.mp4", played.getStringExtra("url"));
        // The player (ExoPlayer, as on an x86 device), closed by its Back, stops with its screen: it is not started again.
        String[] abis = Build.SUPPORTED_ABIS;
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64", "x86"});
        Activity linkedFeed = social.driver.current;
        VideoPlaying video = social.driver.launch(VideoPlaying.class, played);
        LivePlayerController exo = ReflectionHelpers.getField(video.findViewById(R.id.player_control_view), "exoPlayerView");
        JobDriver.tapIn(video.getWindow().getDecorView(), "Back");
        social.driver.back(linkedFeed);
        assertTrue(exo.player == null || !exo.player.isStarted());
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        // So does the link in the mood's detail (its row tapped by the author's name).
        JobDriver.tapIn(JobDriver.rowView(withLink.xqList, linked), AppState.userName);
        XqInfoActivity detail = social.driver.next(XqInfoActivity.class);
        social.driver.waitFor("the detail", () -> detail.workThread == null && linked.contentEquals(((TextView) detail.findViewById(R.id.friend_con)).getText()));
        JobDriver.tapIn(detail.findViewById(R.id.friend_con), linked);
        assertEquals(VideoPlaying.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
