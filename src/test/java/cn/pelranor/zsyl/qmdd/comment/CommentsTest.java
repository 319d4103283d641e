package cn.pelranor.zsyl.qmdd.comment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentItem;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Comments: a comment sent from the comment pop-up of a news page is kept and listed under it, then praised and deleted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CommentsTest {
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void sentCommentIsListed() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // The intent that UniMpBridge builds for a page's comment button. No way in by taps: only the mini-program host's "comment" event starts this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentPopActivity.class)
                .putExtra("type_id", 1).putExtra("news_id", "7").putExtra("news_title", "Club news");
        CommentPopActivity page = social.driver.launch(CommentPopActivity.class, intent);
        // What the send button hands on for a typed text (the generated layout leaves the box no size to focus).
        page.submitComment(0, "Well played", null);

        social.driver.waitFor("the comment at the server", () -> SocialHandlers.COMMENTS.containsKey("1/7"));
        social.driver.waitFor("the comment in the list", () -> page.adapter.items.size() == 1);
        assertEquals("Well played", ((CommentItem) page.adapter.items.get(0)).getContent());

        // Praise from the row's thumb: the server counts it and the row shows it.
        CommentItem mine = (CommentItem) page.adapter.items.get(0);
        social.driver.waitFor("the row", () -> page.workThread == null && JobDriver.rowTexts(page.commentListView).contains("Well played"));
        JobDriver.tapIn(JobDriver.rowView(page.commentListView, "Well played"), "Like");
        social.driver.waitFor("the praise at the server", () -> SocialHandlers.COMMENT_PRAISES.getOrDefault(mine.getId(), Set.of()).contains(DEMO));
        social.driver.waitFor("the row praised", () -> mine.is_praise == 1 && mine.getAgree_num() == 1);

        // Delete one's own from the long-press menu: gone from the server and the list.
        social.driver.waitFor("the praise done", () -> page.workThread == null);
        JobDriver.rowView(page.commentListView, "Well played").findViewById(R.id.comment_content).performLongClick();
        social.driver.idle(1);
        JobDriver.tapIn(page.adapter.popup.getContentView(), "Delete");
        social.driver.waitFor("the comment gone at the server", () -> SocialHandlers.COMMENTS.get("1/7").isEmpty());
        social.driver.waitFor("the comment gone from the list", () -> page.adapter.items.isEmpty());
    }
}
